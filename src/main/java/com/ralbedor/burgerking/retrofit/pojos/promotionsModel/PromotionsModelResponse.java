package com.ralbedor.burgerking.retrofit.pojos.promotionsModel;

import com.google.gson.annotations.SerializedName;
import com.ralbedor.burgerking.model.PromotionsModel;

import java.util.ArrayList;

/**
 * Response of the promotionsModel action.
 */
public class PromotionsModelResponse {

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
     * One page of the promotionsModel action: total is the count of all items.
     */
    public static class Data {

        /**
         * Text counting every item, so it can exceed this page's list size.
         */
        private String total;
        /**
         * Field and key are "promotions" while the getter is getPromotionsModel; the annotation
         * keeps parsing intact if the field is renamed.
         */
        @SerializedName("promotions")
        private ArrayList<PromotionsModel> promotions;

        public String getTotal() {
            return total;
        }

        public ArrayList<PromotionsModel> getPromotionsModel() {
            return promotions;
        }
    }
}
