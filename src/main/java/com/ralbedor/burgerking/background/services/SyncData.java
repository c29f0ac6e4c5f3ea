/*
 * Runs as a plain started service. onStartCommand builds one request from the newest stored update
 * time of seven tables, and the callback hands a successful body to a background task that writes
 * it. done broadcasts the outcome and stops the service, and onDestroy cancels the request and the
 * write task if the service ends early. Tables are applied in turn: rows marked deleted are
 * removed, the rest are inserted, and child rows (schedules, hours, facility links) are rebuilt
 * from fields on their parent.
 */
package com.ralbedor.burgerking.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.CategoriesDatasource;
import com.ralbedor.burgerking.db.CountriesDatasource;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.CouponsScheduleDatasource;
import com.ralbedor.burgerking.db.FacilitiesDatasource;
import com.ralbedor.burgerking.db.ProductsCategoriesDatasource;
import com.ralbedor.burgerking.db.ProductsDatasource;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.db.PromotionsScheduleDatasource;
import com.ralbedor.burgerking.db.RestaurantDeliveryHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantFacilitiesDatasource;
import com.ralbedor.burgerking.db.RestaurantOpeningHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.model.CouponScheduleModel;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.model.FacilitiesModel;
import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.model.RestaurantFacilitiesModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.model.TimingsModel;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;
import com.ralbedor.burgerking.retrofit.pojos.getAllData.GetAllDataResponse;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

/**
 * The regular sync of a country already downloaded: one getAllData request with the newest stored
 * timestamp of each table, every list written through its datasource (items marked deleted are
 * removed instead), then the "ban" broadcast that the screens reload on.
 */
public class SyncData extends Service {
    private static final String TAG = "SyncData";
    // Sent for a table holding nothing of this country yet, so the server sends all of it.
    final String timestamp = Constants.DEFAULT_TIMESTAMP;
    /**
     * Assigned only while null and never cleared, so one service instance makes at most one
     * request; later start commands while it runs do nothing.
     */
    private Call call;
    /**
     * The background write, kept so onDestroy can cancel it.
     */
    AsyncTask<Object, Void, Void> firstTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String countryId = App.countryId;
        // With no country chosen or no connection, the service stops at once and sends no
        // broadcast.
        if (TextUtils.isEmpty(countryId) || NetworkUtil.getConnectivityStatus(this) == 0) {
            stopSelf();
        } else if (call == null) {
            // Countries and facilities are looked up without a country id, while the other five
            // tables are read for the current country only.
            CountriesModel c = new CountriesDatasource(this).findMaxTimestamp();
            RestaurantsModel r = new RestaurantsDatasource(this).findMaxTimestamp(countryId);
            CouponsModel cp = new CouponsDatasource(this).findMaxTimestamp(countryId);
            CategoriesModel cat = new CategoriesDatasource(this).findMaxTimestamp(countryId);
            ProductsModel p = new ProductsDatasource(this).findMaxTimestamp(countryId);
            FacilitiesModel fac = new FacilitiesDatasource(this).findMaxTimestamp();
            PromotionsModel pro = new PromotionsDatasource(this).findMaxTimestamp(countryId);
            // The timestamps are passed in this order: countries, restaurants, coupons,
            // categories, products, facilities, promotions. The order must match the API method's
            // parameters.
            call = ApiManager.getInstance().getAllData(
                    c == null ? timestamp : c.getDatetimeUpdated(),
                    r == null ? timestamp : r.getDatetimeUpdated(),
                    cp == null ? timestamp : cp.getDatetimeUpdated(),
                    cat == null ? timestamp : cat.getDatetimeUpdated(),
                    p == null ? timestamp : p.getDatetimeUpdated(),
                    fac == null ? timestamp : fac.getDatetimeUpdated(),
                    pro == null ? timestamp : pro.getDatetimeUpdated(),
                    countryId, UtilityClass.getUDID(this), UtilityClass.getUserToken(this), new DataCallBack() {
                        @Override
                        public void update(DataUpdate response) {
                            Log.d(TAG, "->RETROFIT-GET ALL DATA " + response.code);
                            if (response.code == DataUpdate.OK && response.data != null) {
                                // Saving runs off the main thread on the shared pool executor,
                                // with the response body passed as the task's single parameter.
                                firstTask = new AsyncTask<Object, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Object... objects) {
                                        save((GetAllDataResponse.Data) objects[0]);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // Runs on the main thread after save returns. It is
                                        // skipped if the task was cancelled, so a stopped service
                                        // sends no broadcast.
                                        done(true);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.data);
                            } else {
                                // 204: nothing changed since the stored timestamps.
                                done(response.code == DataUpdate.ERROR_204);
                            }
                        }
                    });
        }
        // The default result asks the system to restart the service if its process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * complete is true after a successful save or a 204 reply. Other replies send the broadcast
     * without the flag, so a receiver can tell a finished sync from a failed one.
     */
    private void done(boolean complete) {
        Intent intent = new Intent("ban");
        if (complete) intent.putExtra("isLoadingComplete", true);
        // An implicit broadcast, delivered to any receiver registered for the "ban" action.
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (call != null) call.cancel();
        // cancel(true) only interrupts the worker thread. save never checks for cancellation, so a
        // running save may still finish, but onPostExecute is then skipped.
        if (firstTask != null) firstTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Copies the server list so entries can be removed while iterating. A missing list becomes an
     * empty one, so each table loop below needs no null check.
     */
    private static <T> ArrayList<T> list(List<T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }

    /**
     * Runs on the background thread. No transaction spans the tables, so a failure partway through
     * leaves the tables already applied written.
     */
    private void save(GetAllDataResponse.Data data) {
        CountriesDatasource countriesDatasource = new CountriesDatasource(this);
        ArrayList<CountriesModel> countries = list(data.getCountriesModel());
        for (Iterator<CountriesModel> it = countries.iterator(); it.hasNext(); ) {
            CountriesModel m = it.next();
            // Deletion is marked by exactly "yes". A deleted row is removed locally and dropped
            // from the list, so insertAll does not add it back.
            if ("yes".equals(m.getIsDeleted())) {
                countriesDatasource.remove(m);
                it.remove();
            }
        }
        countriesDatasource.insertAll(countries);

        FacilitiesDatasource facilitiesDatasource = new FacilitiesDatasource(this);
        // Facilities, like countries, are not filtered by country, matching the timestamp lookup.
        ArrayList<FacilitiesModel> facilities = list(data.getFicilities());
        for (Iterator<FacilitiesModel> it = facilities.iterator(); it.hasNext(); ) {
            FacilitiesModel m = it.next();
            if ("yes".equals(m.getIsDeleted())) {
                facilitiesDatasource.remove(m);
                it.remove();
            }
        }
        facilitiesDatasource.insertAll(facilities);

        // Coupons and promotions: schedule rows replaced from the comma separated opening days.
        CouponsDatasource couponsDatasource = new CouponsDatasource(this);
        CouponsScheduleDatasource couponsScheduleDatasource = new CouponsScheduleDatasource(this);
        ArrayList<CouponsModel> coupons = list(data.getCouponsModel());
        ArrayList<CouponScheduleModel> couponDays = new ArrayList<>();
        for (Iterator<CouponsModel> it = coupons.iterator(); it.hasNext(); ) {
            CouponsModel m = it.next();
            // Schedule rows are removed for every coupon, deleted or not, and rebuilt only for
            // kept ones. A coupon whose days change from "1,3" to "2" therefore ends with one row.
            couponsScheduleDatasource.remove(m.getId());
            if ("yes".equals(m.getIsDeleted())) {
                couponsDatasource.removeById(m.getId());
                it.remove();
            } else {
                // Every new or changed coupon is stored with both flags set to "no", whatever the
                // stored row held before.
                m.setIsHd("no");
                m.setIsDownloaded("no");
                couponDays.addAll(days(m.getId(), m.getOpeningDays()));
            }
        }
        couponsDatasource.insertAll(coupons);
        couponsScheduleDatasource.insertAll(couponDays);

        PromotionsDatasource promotionsDatasource = new PromotionsDatasource(this);
        PromotionsScheduleDatasource promotionsScheduleDatasource = new PromotionsScheduleDatasource(this);
        ArrayList<PromotionsModel> promotions = list(data.getPromotions());
        ArrayList<CouponScheduleModel> promotionDays = new ArrayList<>();
        for (Iterator<PromotionsModel> it = promotions.iterator(); it.hasNext(); ) {
            PromotionsModel m = it.next();
            promotionsScheduleDatasource.remove(m.getId());
            if ("yes".equals(m.getIsDeleted())) {
                promotionsDatasource.removeById(m.getId());
                it.remove();
            } else {
                m.setIsHd("no");
                m.setIsDownloaded("no");
                promotionDays.addAll(days(m.getId(), m.getOpeningDays()));
            }
        }
        promotionsDatasource.insertAll(promotions);
        promotionsScheduleDatasource.insertAll(promotionDays);

        CategoriesDatasource categoriesDatasource = new CategoriesDatasource(this);
        ArrayList<CategoriesModel> categories = list(data.getCategoriesModel());
        for (Iterator<CategoriesModel> it = categories.iterator(); it.hasNext(); ) {
            CategoriesModel m = it.next();
            if ("yes".equals(m.getIsDeleted())) {
                categoriesDatasource.remove(m);
                it.remove();
            } else {
                m.setIsHd("no");
                m.setIsDownloaded("no");
            }
        }
        categoriesDatasource.insertAll(categories);

        ProductsDatasource productsDatasource = new ProductsDatasource(this);
        ArrayList<ProductsModel> products = list(data.getProductsModel());
        Gson gson = new Gson();
        for (Iterator<ProductsModel> it = products.iterator(); it.hasNext(); ) {
            ProductsModel m = it.next();
            if ("yes".equals(m.getIsDeleted())) {
                productsDatasource.remove(m);
                it.remove();
            } else {
                m.setIsHd("no");
                m.setIsDownloaded("no");
                // The nutrition list is stored as JSON text in a single field; Gson writes a null
                // list as the text null.
                m.setNutrition(gson.toJson(m.getNutritions()));
            }
        }
        productsDatasource.insertAll(products);
        // Product-category links are inserted as sent, without the deleted filter used for the
        // other lists.
        new ProductsCategoriesDatasource(this).insertAll(list(data.getProductsCategory()));

        // Restaurants as in FirstLaunchSyncData: delivery is facility id 9, hours and facilities
        // of each restaurant replaced.
        RestaurantsDatasource restaurantsDatasource = new RestaurantsDatasource(this);
        RestaurantOpeningHoursDatasource openingHoursDatasource = new RestaurantOpeningHoursDatasource(this);
        RestaurantDeliveryHoursDatasource deliveryHoursDatasource = new RestaurantDeliveryHoursDatasource(this);
        RestaurantFacilitiesDatasource restaurantFacilitiesDatasource = new RestaurantFacilitiesDatasource(this);
        ArrayList<RestaurantsModel> restaurants = list(data.getRestaurantsModel());
        ArrayList<TimingsModel> openingHours = new ArrayList<>();
        ArrayList<TimingsModel> deliveryHours = new ArrayList<>();
        ArrayList<RestaurantFacilitiesModel> restaurantFacilities = new ArrayList<>();
        for (Iterator<RestaurantsModel> it = restaurants.iterator(); it.hasNext(); ) {
            RestaurantsModel m = it.next();
            // Hours and facility links are cleared before the deleted check, so they go for
            // deleted restaurants too and are rebuilt for kept ones.
            openingHoursDatasource.remove(m.getId());
            deliveryHoursDatasource.remove(m.getId());
            restaurantFacilitiesDatasource.remove(m.getId());
            if ("yes".equals(m.getIsDeleted())) {
                restaurantsDatasource.removeById(m.getId());
                it.remove();
                continue;
            }
            if ("yes".equals(m.getDelivery())) {
                // For example, facilities "2,5" with delivery "yes" become "2,5,9", and empty
                // facilities become "9". This happens before the split below, so the delivery link
                // is stored with the others.
                m.setFacilitiesRest(TextUtils.isEmpty(m.getFacilitiesRest()) ? "9" : m.getFacilitiesRest() + ",9");
            }
            // Timings arrive nested under their restaurant, so each gets the restaurant id here. A
            // missing opening or delivery list adds no rows.
            if (m.getOpeningDays() != null) {
                for (TimingsModel t : m.getOpeningDays()) {
                    t.setRestaurantId(m.getId());
                    openingHours.add(t);
                }
            }
            if (m.getDeliveryDays() != null) {
                for (TimingsModel t : m.getDeliveryDays()) {
                    t.setRestaurantId(m.getId());
                    deliveryHours.add(t);
                }
            }
            if (!TextUtils.isEmpty(m.getFacilitiesRest())) {
                // split keeps empty middle items and does not trim, so "2,,5" gives an empty
                // facility id between 2 and 5.
                for (String facilityId : m.getFacilitiesRest().split(",")) {
                    RestaurantFacilitiesModel f = new RestaurantFacilitiesModel();
                    f.setRestaurantId(m.getId());
                    f.setFacilitesId(facilityId);
                    restaurantFacilities.add(f);
                }
            }
        }
        // Parents are inserted first, then the hours and facility rows that refer to them by
        // restaurant id.
        restaurantsDatasource.insertAll(restaurants);
        openingHoursDatasource.insertAll(openingHours);
        deliveryHoursDatasource.insertAll(deliveryHours);
        restaurantFacilitiesDatasource.insertAll(restaurantFacilities);
    }

    /**
     * Makes one schedule row per comma-separated day. For example, id "7" with "1,3,5" gives three
     * rows, "1,3," gives two because split drops trailing empty items, and null or empty text
     * gives none. Promotions reuse this coupon schedule model.
     */
    private static ArrayList<CouponScheduleModel> days(String id, String openingDays) {
        ArrayList<CouponScheduleModel> days = new ArrayList<>();
        if (!TextUtils.isEmpty(openingDays)) {
            for (String day : openingDays.split(",")) {
                CouponScheduleModel m = new CouponScheduleModel();
                m.setDay(day);
                m.setCouponId(id);
                days.add(m);
            }
        }
        return days;
    }
}
