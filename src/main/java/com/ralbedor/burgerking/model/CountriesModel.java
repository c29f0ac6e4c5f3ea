/*
 * Carries one country as strings, with a getter and setter per field and no checks, so each value
 * is null until set and is returned exactly as given. Unlike the category model, it does not
 * implement Serializable.
 */
package com.ralbedor.burgerking.model;

/**
 * A country the app serves. delivery is "yes" when the country has delivery; distance is the
 * unit shown for distances ("mi" for miles, otherwise kilometres).
 */
public class CountriesModel {

    private String id;
    private String name;
    private String languageName;
    private String status;
    private String isDeleted;
    /**
     * Held verbatim, so "Yes", " yes" or null reach callers unchanged and do not equal "yes".
     */
    private String delivery;
    /**
     * Any value other than "mi", including null, is not converted here; callers read the raw text.
     */
    private String distance;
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

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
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

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }
}
