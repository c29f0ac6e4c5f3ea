/*
 * Gson model for the getAllData reply: a status, a message and one Data object that holds a list
 * for each content type. Gson fills the private fields by reflection through their @SerializedName
 * keys. @Expose only matters when Gson is built to exclude unannotated fields. Any list the JSON
 * omits stays null, so callers of the getters must null-check.
 */
package com.ralbedor.burgerking.retrofit.pojos.getAllData;

import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.model.FacilitiesModel;
import com.ralbedor.burgerking.model.ProductsCategory;
import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllDataResponse {

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Static nested, so Gson can create it without an enclosing GetAllDataResponse instance.
     */
    public static class Data {

        @SerializedName("categoriesModel")
        @Expose
        private List<CategoriesModel> categoriesModel;

        @SerializedName("restaurantsModel")
        @Expose
        private List<RestaurantsModel> restaurantsModel;

        /**
         * Key casing is mixed across fields, for example categoriesModel but CountriesModel and
         * ProductsModel. Each key must match the server's JSON exactly or the list stays null.
         */
        @SerializedName("CountriesModel")
        @Expose
        private List<CountriesModel> countriesModel;

        @SerializedName("ProductsModel")
        @Expose
        private List<ProductsModel> productsModel;

        /**
         * The JSON key getFacilities fills this field, which is read back through getFicilities.
         */
        @SerializedName("getFacilities")
        @Expose
        private List<FacilitiesModel> ficilities;

        @SerializedName("products_category")
        @Expose
        private List<ProductsCategory> productsCategory;

        @SerializedName("CouponsModel")
        @Expose
        private List<CouponsModel> couponsModel;

        /**
         * The promotions list uses the plain key promotions, unlike the Model-suffixed keys above.
         */
        @SerializedName("promotions")
        @Expose
        private List<PromotionsModel> promotions;

        public List<CategoriesModel> getCategoriesModel() {
            return categoriesModel;
        }

        public List<PromotionsModel> getPromotions() {
            return promotions;
        }

        public List<RestaurantsModel> getRestaurantsModel() {
            return restaurantsModel;
        }

        public List<CountriesModel> getCountriesModel() {
            return countriesModel;
        }

        public List<ProductsModel> getProductsModel() {
            return productsModel;
        }

        public List<FacilitiesModel> getFicilities() {
            return ficilities;
        }

        public List<CouponsModel> getCouponsModel() {
            return couponsModel;
        }

        public List<ProductsCategory> getProductsCategory() {
            return productsCategory;
        }
    }
}
