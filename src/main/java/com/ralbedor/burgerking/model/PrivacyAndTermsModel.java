package com.ralbedor.burgerking.model;

/**
 * The privacy policy and the terms and conditions of a country, as HTML.
 */
public class PrivacyAndTermsModel {

    /**
     * There are no setters, so both fields are null unless filled by reflection.
     */
    private String privacy;
    private String terms;

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }
}
