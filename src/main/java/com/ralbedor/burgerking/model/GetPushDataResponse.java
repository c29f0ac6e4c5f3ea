/*
 * Holds a push data reply: a status, a message and one GetPushDataModel, where data has only a
 * getter and stays null unless assigned directly.
 */
package com.ralbedor.burgerking.model;

/**
 * Response of the getPushData action.
 */
public class GetPushDataResponse {

    private String status;
    private String message;
    private GetPushDataModel data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GetPushDataModel getData() {
        return data;
    }
}
