package com.ralbedor.burgerking.model;

import java.util.ArrayList;

/**
 * The restaurant filters saved as JSON: the chosen facilities and the distance ("2", "5" or "30").
 */
public class FiltersModel {

    /**
     * Stays null until set; nothing here creates an empty list.
     */
    private ArrayList<FacilitiesModel> facilities;
    /**
     * distance is text; parse it before using it as a number.
     */
    private String distance;

    public ArrayList<FacilitiesModel> getFacilities() {
        return facilities;
    }

    public void setFacilities(ArrayList<FacilitiesModel> facilities) {
        this.facilities = facilities;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
