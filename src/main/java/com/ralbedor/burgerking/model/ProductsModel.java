/*
 * Holds one product as strings plus a list of nutrition facts. The facts appear twice: nutritions
 * is a list with only a getter, while nutrition is a string with a getter and setter. Nothing here
 * converts between them, so changing one leaves the other as it was. Every field is null until
 * set, and no value is checked. It is Serializable, and nutritions holds Serializable
 * NutritionModel items, so writing a product also writes its facts.
 */
package com.ralbedor.burgerking.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product of a category. nutritions is the list sent by the server; nutrition holds it as the
 * JSON string stored in the products table.
 */
public class ProductsModel implements Serializable {

    private String id;
    private String categoryId;
    private String name;
    private String image;
    private String description;
    /**
     * Free text; nothing here parses or checks it.
     */
    private String allergens;
    private String nutrition;
    private String status;
    private String countryId;
    private String isDeleted;
    private String isHd;
    private String isDownloaded;
    /**
     * Text, so string comparison would put "10" before "9"; parse it before sorting numerically.
     */
    private String order;
    private String datetimeUpdated;
    /**
     * Null until assigned directly, since there is no setter; callers must handle null as well as
     * an empty list.
     */
    private ArrayList<NutritionModel> nutritions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getAllergens() {
        return allergens;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }

    public String getNutrition() {
        return nutrition;
    }

    public void setNutrition(String nutrition) {
        this.nutrition = nutrition;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getDatetimeUpdated() {
        return datetimeUpdated;
    }

    public void setDatetimeUpdated(String datetimeUpdated) {
        this.datetimeUpdated = datetimeUpdated;
    }

    public ArrayList<NutritionModel> getNutritions() {
        return nutritions;
    }
}
