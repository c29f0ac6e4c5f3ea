/*
 * Holds the offer a push message refers to, with coupon-like fields plus offerType and restsIds,
 * all as strings. It has getters only: nothing in the class assigns a field, so a new instance
 * returns null from every getter unless its private fields are written directly. Values are never
 * parsed or checked here.
 */
package com.ralbedor.burgerking.model;

/**
 * The coupon or promotion a push message points at.
 */
public class GetPushDataModel {

    private String id;
    private String countryId;
    private String name;
    private String image;
    private String description;
    private String disclaimer;
    private String tracking;
    private String code;
    /**
     * The offer kind as raw text; this class defines no values for it.
     */
    private String offerType;
    private String message;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String status;
    private String order;
    private String datetimeUpdated;
    private String isDeleted;
    private String openingDays;
    /**
     * Returned as one string; nothing here splits it into separate ids.
     */
    private String restsIds;

    public String getId() {
        return id;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getTracking() {
        return tracking;
    }

    public String getCode() {
        return code;
    }

    public String getOfferType() {
        return offerType;
    }

    public String getMessage() {
        return message;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder() {
        return order;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getOpeningDays() {
        return openingDays;
    }

    public String getRestsIds() {
        return restsIds;
    }
}
