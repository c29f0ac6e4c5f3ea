/*
 * Holds one restaurant: server fields as strings, coordinates as floats, and opening and delivery
 * hours as lists, each with plain getters and setters. The shared DISTANCE_COMPARATOR reads
 * distance straight from the field, so distance has to be set on every restaurant in a list before
 * the list is sorted with it. Nothing here derives one field from another; for example, setting
 * latitute leaves latLon as it was.
 */
package com.ralbedor.burgerking.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A restaurant. openingDays and deliveryDays hold its hours per day; latLon, open and distance
 * (metres from the user) are set locally. latLon is transient: LatLng is not Serializable.
 */
public class RestaurantsModel implements Serializable {

    /**
     * Orders restaurants by their distance from the user, nearest first, for the list sorted by
     * distance.
     */
    public static final Comparator<RestaurantsModel> DISTANCE_COMPARATOR = new Comparator<RestaurantsModel>() {
        // Float.compare orders by value: 30.0 against 120.5 gives a negative result, so 30.0 comes
        // first; unlike subtraction it also handles NaN, which it places after every number.
        @Override
        public int compare(RestaurantsModel first, RestaurantsModel second) {
            return Float.compare(first.distance, second.distance);
        }
    };

    private String id;
    private String name;
    private String phone;
    /**
     * Has a getter but no setter, so it stays null unless the field is assigned directly.
     */
    private String formattedPhone;
    private String deliveryLink;
    private String number;
    private String address;
    private String city;
    private String region;
    private String countryId;
    private String facilitiesRest;
    /**
     * A float keeps about seven significant digits; near 40 degrees the step between values is
     * 2^-18, about 0.0000038 degrees or roughly 0.4 m of latitude.
     */
    private float latitute;
    private float longitude;
    private String type;
    private String isDeleted;
    private String status;
    private String delivery;
    private String datetimeUpdated;
    /**
     * The setters store the caller's list itself, not a copy, so later changes to that list show
     * through this restaurant.
     */
    private ArrayList<TimingsModel> openingDays;
    private ArrayList<TimingsModel> deliveryDays;
    /**
     * After deserialization this is null while latitute and longitude are kept, so it has to be
     * rebuilt from them.
     */
    private transient LatLng latLon;
    /**
     * False until setOpen is called; nothing here works it out from openingDays.
     */
    private boolean open;
    /**
     * Defaults to 0, so a restaurant whose distance was never set sorts ahead of every restaurant
     * at a positive distance.
     */
    private float distance;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFormattedPhone() {
        return formattedPhone;
    }

    public String getDeliveryLink() {
        return deliveryLink;
    }

    public void setDeliveryLink(String deliveryLink) {
        this.deliveryLink = deliveryLink;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getFacilitiesRest() {
        return facilitiesRest;
    }

    public void setFacilitiesRest(String facilitiesRest) {
        this.facilitiesRest = facilitiesRest;
    }

    public float getLatitute() {
        return latitute;
    }

    public void setLatitute(float latitute) {
        this.latitute = latitute;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }

    public ArrayList<TimingsModel> getOpeningDays() {
        return openingDays;
    }

    public void setOpeningDays(ArrayList<TimingsModel> openingDays) {
        this.openingDays = openingDays;
    }

    public ArrayList<TimingsModel> getDeliveryDays() {
        return deliveryDays;
    }

    public void setDeliveryDays(ArrayList<TimingsModel> deliveryDays) {
        this.deliveryDays = deliveryDays;
    }

    public LatLng getLatLon() {
        return latLon;
    }

    public void setLatLon(LatLng latLon) {
        this.latLon = latLon;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
