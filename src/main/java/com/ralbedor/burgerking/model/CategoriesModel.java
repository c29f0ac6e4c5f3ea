/*
 * Holds one menu category as plain strings, with a getter and setter for each field and no logic,
 * so callers may fill or change fields in any order. Every field starts null, and nothing checks
 * or converts a value, so numbers and flags such as order or isDeleted stay text exactly as given.
 * It is Serializable and all its fields are Strings, so an instance can be written whole with Java
 * serialization.
 */
package com.ralbedor.burgerking.model;

import java.io.Serializable;

/**
 * A menu category, as sent by the categoriesModel action and kept in the categories table.
 * isHd and isDownloaded are local flags for the cached image.
 */
public class CategoriesModel implements Serializable {

    private String id;
    private String name;
    private String description;
    /**
     * Kept as text, so comparing two orders as strings puts "10" before "9"; numeric ordering
     * needs the values parsed first.
     */
    private String order;
    private String image;
    private String mainCategory;
    private String isDeleted;
    /**
     * Stored as free text like every other flag here; no accepted values are defined or checked.
     */
    private String isHd;
    private String isDownloaded;
    private String status;
    private String countryId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsHd() {
        return isHd;
    }

    public void setIsHd(String isHd) {
        this.isHd = isHd;
    }

    public String getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }
}
