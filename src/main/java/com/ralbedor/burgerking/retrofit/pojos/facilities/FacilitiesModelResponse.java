package com.ralbedor.burgerking.retrofit.pojos.facilities;

import com.google.gson.annotations.SerializedName;
import com.ralbedor.burgerking.model.FacilitiesModel;

import java.util.ArrayList;

/**
 * Response of the ficilities action.
 */
public class FacilitiesModelResponse {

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
     * One page of the ficilities action: total is the count of all items.
     */
    public static class Data {

        /**
         * Text counting every item, so it can exceed this page's list size.
         */
        private String total;
        /**
         * The JSON key is "getFacilities", not the field name; the list stays null when that key
         * is missing.
         */
        @SerializedName("getFacilities")
        private ArrayList<FacilitiesModel> ficilitiesModel;

        public String getTotal() {
            return total;
        }

        public ArrayList<FacilitiesModel> getFicilitiesModel() {
            return ficilitiesModel;
        }
    }
}
