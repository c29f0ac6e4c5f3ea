/*
 * Holds one promotion as plain strings, each with a getter and setter and no logic or checks, so
 * every field is null until set. It has the coupon fields except tracking, code and offerType.
 * Dates, times, day lists and restaurant lists are never parsed here, and it does not implement
 * Serializable.
 */
package com.ralbedor.burgerking.model;

/**
 * A promotion shown in What's New. openingDays is the comma separated list of day indexes it
 * runs on and promotionsRests the comma separated ids of its restaurants.
 */
public class PromotionsModel {

    private String id;
    private String name;
    private String image;
    private String description;
    private String disclaimer;
    private String message;
    /**
     * One string, not a list: checking one restaurant needs splitting on commas, since a plain
     * contains check on "13,7" would also match id "3".
     */
    private String promotionsRests;
    private String status;
    private String countryId;
    private String isDeleted;
    /**
     * Free-text flag like isDeleted and isDownloaded; no accepted values are defined in this
     * class.
     */
    private String isHd;
    private String isDownloaded;
    /**
     * No date format is enforced; the value is stored and returned as received and never compared
     * or parsed here.
     */
    private String startDate;
    private String endDate;
    /**
     * Text, so string comparison would put "10" before "9"; parse it before sorting numerically.
     */
    private String order;
    /**
     * The times are raw text with no format or range check, so an end time earlier than the start
     * time is stored without complaint.
     */
    private String startTime;
    private String endTime;
    private String datetimeUpdated;
    /**
     * Nothing here splits or trims the list, so "0, 6" keeps " 6" with its leading space until a
     * caller handles it.
     */
    private String openingDays;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPromotionsRests() {
        return promotionsRests;
    }

    public void setPromotionsRests(String promotionsRests) {
        this.promotionsRests = promotionsRests;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }

    public String getOpeningDays() {
        return openingDays;
    }

    public void setOpeningDays(String openingDays) {
        this.openingDays = openingDays;
    }
}
