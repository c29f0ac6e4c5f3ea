/*
 * Holds one restaurant id and one facility id as strings; a restaurant with several facilities
 * needs one instance for each pair.
 */
package com.ralbedor.burgerking.model;

/**
 * Links a restaurant to one of its facilities.
 */
public class RestaurantFacilitiesModel {

    private String restaurantId;
    private String facilitesId;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getFacilitesId() {
        return facilitesId;
    }

    public void setFacilitesId(String facilitesId) {
        this.facilitesId = facilitesId;
    }
}
