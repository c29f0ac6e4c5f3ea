/*
 * Gson-shaped envelope for the restaurants call: status and message describe the outcome, and data
 * holds one page of RestaurantsModel rows, filled by reflection and read only through the getters.
 */
package com.ralbedor.burgerking.retrofit.pojos.resturantsModel;

import com.google.gson.annotations.SerializedName;
import com.ralbedor.burgerking.model.RestaurantsModel;

import java.util.ArrayList;

/**
 * Response of the restaurantsModel action.
 */
public class ResturantsModelResponse {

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
     * One page of the restaurantsModel action: total is the count of all items.
     */
    public static class Data {

        /**
         * Kept as the text that was sent; it can be larger than the size of the list on this page.
         */
        private String total;
        @SerializedName("restaurantsModel")
        private ArrayList<RestaurantsModel> restaurantsModel;

        public String getTotal() {
            return total;
        }

        public ArrayList<RestaurantsModel> getRestaurantsModel() {
            return restaurantsModel;
        }
    }
}
