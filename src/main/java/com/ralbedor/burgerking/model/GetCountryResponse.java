/*
 * Holds a reply listing countries: status and message have getters and setters, while data has
 * only a getter, so it stays null until the field is assigned directly.
 */
package com.ralbedor.burgerking.model;

import java.util.ArrayList;

/**
 * Response of the getCountry action: the list of countries.
 */
public class GetCountryResponse {

    private String status;
    private String message;
    private ArrayList<CountriesModel> data;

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

    public ArrayList<CountriesModel> getData() {
        return data;
    }
}
