/*
 * Holds one product id and one category id as strings; a product in several categories needs one
 * instance per pair.
 */
package com.ralbedor.burgerking.model;

/**
 * Links a product to a category.
 */
public class ProductsCategory {

    private String productId;
    private String categoryId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
