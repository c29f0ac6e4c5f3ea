/*
 * Declares the Retrofit endpoints of the backend. Every method posts to index.php, and the
 * methodName query value picks the server action. Each returns a Call that does nothing until the
 * caller executes or enqueues it. Form-encoded methods send their arguments as form fields:
 * @FieldMap methods send one field per map entry, and the others send named @Field values. Replies
 * are parsed into the typed response classes, or left as a raw JsonElement where no model is
 * given.
 */
package com.ralbedor.burgerking.retrofit;

import com.ralbedor.burgerking.model.GetCountryResponse;
import com.ralbedor.burgerking.model.GetPrivacyAndTermsResponse;
import com.ralbedor.burgerking.model.GetPushDataResponse;
import com.ralbedor.burgerking.retrofit.pojos.bk_settings.ApplicationSettingsResponse;
import com.ralbedor.burgerking.retrofit.pojos.categoriesModel.CategoriesModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.checkfilter.CheckFilterResponse;
import com.ralbedor.burgerking.retrofit.pojos.couponsModel.CouponsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.facilities.FacilitiesModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.getAllData.GetAllDataResponse;
import com.ralbedor.burgerking.retrofit.pojos.productsModel.ProductsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.promotionsModel.PromotionsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.resturantsModel.ResturantsModelResponse;
import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BKApi {

    @POST("index.php?methodName=bk_settings")
    Call<ApplicationSettingsResponse> getBkSettings();

    /**
     * Each map key becomes a form field name, and its value is sent as the string form of the
     * Object.
     */
    @FormUrlEncoded
    @POST("index.php?methodName=restaurantsModel")
    Call<ResturantsModelResponse> getRestaurantsModel(@FieldMap HashMap<String, Object> hashMap);

    @FormUrlEncoded
    @POST("index.php?methodName=getCountry")
    Call<GetCountryResponse> getCountries(@FieldMap HashMap<String, Object> hashMap);

    /**
     * The whole email body travels as the single form field email_body.
     */
    @FormUrlEncoded
    @POST("index.php?methodName=exceptionEmail")
    Call<JsonElement> sendSupportEmail(@Field("email_body") String email_body);

    @FormUrlEncoded
    @POST("index.php?methodName=getPushData")
    Call<GetPushDataResponse> getPushData(@Field("status") String status, @Field("id") String id);

    /**
     * The two timestamps and the country id go out as the fields privacy_timestamp,
     * terms_timestamp and country_id.
     */
    @FormUrlEncoded
    @POST("index.php?methodName=getPrivacyT")
    Call<GetPrivacyAndTermsResponse> getPrivacyAndTerms(@Field("privacy_timestamp") String privacyTimestamp,
                                                        @Field("terms_timestamp") String termsTimestamp, @Field("country_id") String countryId);

    /**
     * The device token is sent under the field name id, not under a token-named field.
     */
    @FormUrlEncoded
    @POST("index.php?methodName=updatepush")
    Call<JsonElement> updateToken(@Field("id") String deviceToken);

    @FormUrlEncoded
    @POST("index.php?methodName=checkfilter")
    Call<CheckFilterResponse> checkFilter(@Field("country_id") String countryId);

    @FormUrlEncoded
    @POST("index.php?methodName=getAllData")
    Call<GetAllDataResponse> getAllData(@FieldMap HashMap<String, Object> hashMap);

    @FormUrlEncoded
    @POST("index.php?methodName=couponsModel")
    Call<CouponsModelResponse> getCouponsModel(@FieldMap HashMap<String, Object> hashMap);

    @FormUrlEncoded
    @POST("index.php?methodName=productsModel")
    Call<ProductsModelResponse> getProductsModel(@FieldMap HashMap<String, Object> hashMap);

    @FormUrlEncoded
    @POST("index.php?methodName=categoriesModel")
    Call<CategoriesModelResponse> getCategoriesModel(@FieldMap HashMap<String, Object> hashMap);

    @FormUrlEncoded
    @POST("index.php?methodName=promotionsModel")
    Call<PromotionsModelResponse> getPromotionsModel(@FieldMap HashMap<String, Object> hashMap);

    /**
     * The method name sent is spelled ficilities; it must match the server's action name exactly.
     */
    @FormUrlEncoded
    @POST("index.php?methodName=ficilities")
    Call<FacilitiesModelResponse> getFacilities(@FieldMap HashMap<String, Object> hashMap);
}
