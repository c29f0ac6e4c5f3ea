package com.ralbedor.burgerking.model;

/**
 * The data of a push message: status tells what it is about ("1", "2" or "3"), id the item.
 */
public class PushData {

    /**
     * There are only getters, so fields are null unless filled by reflection. status is text and
     * must be compared as a String.
     */
    private String id;
    private String status;
    private String push_id;
    private String message;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getPush_id() {
        return push_id;
    }

    public String getMessage() {
        return message;
    }
}
