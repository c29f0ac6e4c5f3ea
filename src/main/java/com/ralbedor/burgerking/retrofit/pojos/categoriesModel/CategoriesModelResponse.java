package com.ralbedor.burgerking.retrofit.pojos.categoriesModel;

import com.google.gson.annotations.SerializedName;
import com.ralbedor.burgerking.model.CategoriesModel;

import java.util.ArrayList;

/**
 * Response of the categoriesModel action.
 */
public class CategoriesModelResponse {

    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * One page of the categoriesModel action: total is the count of all items.
     */
    public static class Data {

        /**
         * Text counting every item, so it can exceed the size of this page's list; parse it before
         * comparing.
         */
        private String total;
        /**
         * Gson leaves the list null when the key is absent, so callers get null rather than an
         * empty list.
         */
        @SerializedName("categoriesModel")
        private ArrayList<CategoriesModel> categoriesModel;

        public String getTotal() {
            return total;
        }

        public ArrayList<CategoriesModel> getCategoriesModel() {
            return categoriesModel;
        }
    }
}
