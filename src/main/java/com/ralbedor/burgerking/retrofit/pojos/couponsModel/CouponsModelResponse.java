package com.ralbedor.burgerking.retrofit.pojos.couponsModel;

import com.google.gson.annotations.SerializedName;
import com.ralbedor.burgerking.model.CouponsModel;

import java.util.ArrayList;

/**
 * Response of the couponsModel action.
 */
public class CouponsModelResponse {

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
     * One page of the couponsModel action: total is the count of all items.
     */
    public static class Data {

        /**
         * Text counting every item, so it can exceed this page's list size.
         */
        private String total;
        /**
         * The key starts with a capital letter, unlike the field; Gson matches keys
         * case-sensitively, so it must stay as written.
         */
        @SerializedName("CouponsModel")
        private ArrayList<CouponsModel> couponsModel;

        public String getTotal() {
            return total;
        }

        public ArrayList<CouponsModel> getCouponsModel() {
            return couponsModel;
        }
    }
}
