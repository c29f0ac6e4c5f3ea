/*
 * Plain serializable holder for one schedule row of a restaurant, tied to it by restaurantId; its
 * accessors do no checking or conversion, so every value stays the text it was stored as, and
 * being Serializable lets it travel in an Intent extra or Bundle.
 */
package com.ralbedor.burgerking.model;

import java.io.Serializable;

/**
 * Opening or delivery hours of a restaurant on one day: name is the day index, startTime and
 * endTime are "HH:mm".
 */
public class TimingsModel implements Serializable {

    private String id;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * Id of the restaurant this row belongs to; nothing here checks that such a restaurant exists.
     */
    private String restaurantId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }
}
