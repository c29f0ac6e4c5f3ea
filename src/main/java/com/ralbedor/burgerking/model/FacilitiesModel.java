/*
 * Holds one facility as strings, with a getter and setter per field and no checks, so every value
 * is null until set.
 */
package com.ralbedor.burgerking.model;

/**
 * A restaurant facility (drive-through, delivery, ...), also the element of a saved filter.
 */
public class FacilitiesModel {

    /**
     * Nothing here overrides equals or hashCode, so two instances with the same id count as
     * different objects in lists and sets.
     */
    private String id;
    private String name;
    private String status;
    private String isDeleted;
    private String datetimeUpdated;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }
}
