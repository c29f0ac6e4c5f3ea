/*
 * Holds the privacy and terms reply: a status, a message and one PrivacyAndTermsModel; data has no
 * setter, so it is null unless assigned directly.
 */
package com.ralbedor.burgerking.model;

/**
 * Response of the getPrivacyT action.
 */
public class GetPrivacyAndTermsResponse {

    private String status;
    private String message;
    private PrivacyAndTermsModel data;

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

    public PrivacyAndTermsModel getData() {
        return data;
    }
}
