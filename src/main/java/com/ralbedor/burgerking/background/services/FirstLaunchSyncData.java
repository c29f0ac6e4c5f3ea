/*
 * Runs as an Android service that downloads the country's coupons, promotions, categories,
 * products per category, restaurants and facilities page by page into local tables, on first
 * launch or on a re-sync. checkForSyncCompletion drives everything: it picks the first type, in
 * that order, that still has pages and is not marked failed, or the type the UI focused, and
 * starts one request. Each response handler stores its page on a background AsyncTask, advances
 * that type's last index in AppPreference and calls checkForSyncCompletion again. Totals and last
 * indexes live in preferences, so a restarted service resumes at the next page. pendingDataRequest
 * allows at most one request per type, and failDataRequest holds types that are skipped until
 * connectivity returns or the 100-second recheck runs. When every type is done with no failures,
 * the service marks first launch as finished, records the country, starts SyncData unless
 * re-syncing, and stops itself.
 */
package com.ralbedor.burgerking.background.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.CategoriesDatasource;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.CouponsScheduleDatasource;
import com.ralbedor.burgerking.db.DownloadedCountriesDatasource;
import com.ralbedor.burgerking.db.FacilitiesDatasource;
import com.ralbedor.burgerking.db.ProductsDatasource;
import com.ralbedor.burgerking.db.PromotionsDatasource;
import com.ralbedor.burgerking.db.PromotionsScheduleDatasource;
import com.ralbedor.burgerking.db.RestaurantDeliveryHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantFacilitiesDatasource;
import com.ralbedor.burgerking.db.RestaurantOpeningHoursDatasource;
import com.ralbedor.burgerking.db.RestaurantsDatasource;
import com.ralbedor.burgerking.model.CategoriesModel;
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
import com.ralbedor.burgerking.retrofit.pojos.categoriesModel.CategoriesModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.couponsModel.CouponsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.facilities.FacilitiesModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.productsModel.ProductsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.promotionsModel.PromotionsModelResponse;
import com.ralbedor.burgerking.retrofit.pojos.resturantsModel.ResturantsModelResponse;
import com.ralbedor.burgerking.util.ExceptionHelper;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.PicassoCallback;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;

public class FirstLaunchSyncData extends Service {
    /**
     * Only the presence of this extra on the start intent matters, not its value. It puts the
     * service in re-sync mode: the focused-tab priority is ignored, SyncData is not started at the
     * end, and many error branches also broadcast a UI update so the screen can stop waiting.
     */
    public static final String KEY_RESYNC = "re-sync";
    /**
     * Mirrored in App.isServiceRunning and in the first-launch-running preference. onCreate sets
     * all three true after the country check, and onDestroy clears them.
     */
    public static boolean isServiceRunning = false;
    public static long onBoardingStartTime = 0;
    String BASE_IMAGE_URL;
    /**
     * Sent unchanged with the coupon, promotion, category, restaurant and facility requests. Four
     * of the getMore* methods also store it as the coupon time.
     */
    final String timestamp = Constants.DEFAULT_TIMESTAMP;
    private boolean isInReSyncMode;
    /**
     * Tab name from the last "PriorityTab" broadcast. While it is set and the service is not
     * re-syncing, checkForSyncCompletion hands over to priorityCase, which clears it once that
     * type is finished or failed.
     */
    private String priority = null;
    /**
     * Category id from the same broadcast whose products should go first. getMoreProducts switches
     * to it only between categories, and the products handler clears it when that category's last
     * page is stored.
     */
    private String PriorityProductId = null;
    // The page the latest getMore* call chose; each request keeps its own copy for its answer,
    // since another type's request may set this field while it is in flight.
    private String servicPageNumber;
    private CouponsDatasource couponsDatasource;
    private CouponsScheduleDatasource couponsScheduleDatasource;
    private PromotionsDatasource promotionsDatasource;
    private PromotionsScheduleDatasource promotionsScheduleDatasource;
    private CategoriesDatasource categoriesDatasource;
    private RestaurantsDatasource restaurantsDatasource;
    private ProductsDatasource productsDatasource;
    private RestaurantDeliveryHoursDatasource restaurantDeliveryHoursDatasource;
    private RestaurantOpeningHoursDatasource restaurantOpeningHoursDatasource;
    private RestaurantFacilitiesDatasource restaurantFacilitiesDatasource;
    /**
     * Type codes with a request in flight. The getMore* methods return early for a listed code, so
     * at most one request per type runs. Each handler removes its code first on any response.
     */
    private ArrayList<Integer> pendingDataRequest = new ArrayList<>();
    /**
     * Type codes whose last request hit a network or server error. checkForSyncCompletion skips
     * them so the remaining types still load. The list is cleared by a connectivity broadcast, or
     * by autoCheckRunner once online, which makes those types eligible again.
     */
    private ArrayList<Integer> failDataRequest = new ArrayList<>();
    final Handler handler = new Handler();
    /**
     * Runs 100 seconds after autoCheckCompletion schedules it. Online, it keeps polling while
     * requests are pending, and it retries failed types by clearing the list and rerunning
     * checkForSyncCompletion, which can schedule it again.
     */
    final Runnable autoCheckRunner = new Runnable() {
        @Override
        public void run() {
            // A status of 0 from NetworkUtil is treated as no connection.
            if (NetworkUtil.getConnectivityStatus(FirstLaunchSyncData.this) != 0) {
                if (pendingDataRequest.size() > 0) autoCheckCompletion();
                if (failDataRequest.size() > 0) {
                    failDataRequest.clear();
                    checkForSyncCompletion();
                }
            } else {
                // Offline, the runner only reschedules itself, so it keeps waking every 100
                // seconds until a connection is seen.
                autoCheckCompletion();
            }
        }
    };
    private String currentId;
    long ServiceStart;
    /**
     * Calls not yet answered. Each handler removes its own call on response, and onDestroy cancels
     * whatever is left.
     */
    private ArrayList<Call> serverCalls = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Each response time is measured from that type's start time, which the handler then resets to
     * the moment of the response.
     */
    long cat_responseTime;
    long res_responseTime;
    long cop_responseTime;
    long fac_responseTime;
    long prom_responseTime;
    long prod_responseTime;
    long cat_processTime;
    long res_processTime;
    long cop_processTime;
    long fac_processTime;
    long prom_processTime;
    long prod_processTime;
    long cat_startTime;
    long res_startTime;
    long cop_startTime;
    long fac_startTime;
    long prom_startTime;
    long prod_startTime;
    /**
     * Declared as Integer, so pendingDataRequest.remove and failDataRequest.contains with these
     * resolve to the Object overloads. As an int, remove would pick remove(int) and treat 11 as a
     * list index, which throws on a short list.
     */
    private static final Integer DATA_REQUEST_COUPONS = 11;
    private static final Integer DATA_REQUEST_PROMOTIONS = 22;
    private static final Integer DATA_REQUEST_CATEGORIES = 33;
    private static final Integer DATA_REQUEST_PRODUCTS = 44;
    private static final Integer DATA_REQUEST_RESTAURANTS = 55;
    private static final Integer DATA_REQUEST_FACILITIES = 66;
    private static final String TAG = "FirstLaunchSyncData";
    private static final int REQUEST_TIMEOUT = 100000;
    /**
     * Category ids whose products are still to be fetched, in order. The head is the category
     * getMoreProducts works on unless a priority category takes over. The categories handler and
     * onCreate (on a resumed run) fill it, and removeIdFromList takes each id out once its last
     * product page is stored.
     */
    private ArrayList<String> categorieIds = new ArrayList<>();
    private FacilitiesDatasource facilitiesDatasource;
    private String UDID = null;
    private String token = null;
    /**
     * Holds only the most recently started storage task. onDestroy cancels this one, not earlier
     * tasks that may still be running.
     */
    AsyncTask<Object, Void, Void> firstTask;

    String countryId;
    /**
     * Binding is not offered: this returns null, so the service is driven only through start
     * commands and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "inside on bind first launch sync");
        return null;
    }


    /**
     * Posts autoCheckRunner 100000 ms (100 seconds) ahead. Repeated calls are not merged, so
     * several posts can be queued; onDestroy removes all of them.
     */
    private void autoCheckCompletion() {
        handler.postDelayed(autoCheckRunner, 100000);
    }

    /**
     * Starts at most one request per call. It returns true only when the whole sync has finished
     * and the service is stopping. Every handler calls it after each page, so repeated calls walk
     * the types page by page.
     */
    public boolean checkForSyncCompletion() {
        Log.i(TAG, "inside is complete first launch sync");
        // Priority applies only outside re-sync mode. priorityCase calls back here with priority
        // cleared once its type needs nothing more, which resumes the fixed order.
        if (priority != null && !isInReSyncMode) {
            priorityCase();
        } else {
            // A type still has pages when its total is -1 (nothing fetched yet) or greater than
            // the last stored page. Example: total 3 and last index 2 fetches page 3; with last
            // index 3 the chain moves on to promotions. If the chosen type is already pending,
            // getMore* returns and nothing else starts this round.
            if (!failDataRequest.contains(DATA_REQUEST_COUPONS) && (AppPreference.getCpTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getCpTotal(FirstLaunchSyncData.this) > AppPreference.getCpLastIndex(FirstLaunchSyncData.this))) {
                getMoreCoupons();
            } else if (!failDataRequest.contains(DATA_REQUEST_PROMOTIONS) && (AppPreference.getPROTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getPROTotal(FirstLaunchSyncData.this) > AppPreference.getPROLastIndex(FirstLaunchSyncData.this))) {
                getMorePromotions();
            } else if (!failDataRequest.contains(DATA_REQUEST_CATEGORIES) && (AppPreference.getCatTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getCatTotal(FirstLaunchSyncData.this) > AppPreference.getCatLastIndex(FirstLaunchSyncData.this))) {
                getMoreCategories();
            } else if (!failDataRequest.contains(DATA_REQUEST_PRODUCTS) && !categorieIds.isEmpty()) {
                getMoreProducts();
            } else if (!failDataRequest.contains(DATA_REQUEST_RESTAURANTS) && (AppPreference.getRTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getRTotal(FirstLaunchSyncData.this) > AppPreference.getRLastIndex(FirstLaunchSyncData.this))) {
                getMoreRestaurants();
            } else if (!failDataRequest.contains(DATA_REQUEST_FACILITIES) && (AppPreference.getFacTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getFacTotal(FirstLaunchSyncData.this) > AppPreference.getFacLastIndex(FirstLaunchSyncData.this))) {
                getMoreFacilities();
            } else {
                // Reached when every type is done or failed. These broadcasts let the UI refresh
                // in either case.
                sendBroadcast(getUiIntent("coupons"));
                sendBroadcast(getUiIntent("categories"));
                sendBroadcast(getUiIntent("resturants"));
                // Only a run with no failed type counts as finished. Otherwise the 100-second
                // recheck retries the failed types.
                if (failDataRequest.size() == 0) {
                    AppPreference.setFirstLaunch(this, false);
                    AppPreference.setisFirstLaunchServiceCompleted(this, true);

                    // In re-sync mode the regular SyncData service is not started again.
                    if (!isInReSyncMode) {
                        Intent intent = new Intent(getApplicationContext(), SyncData.class);
                        getApplicationContext().startService(intent);
                    }
                    // Records the country as downloaded in its own table before the service stops.
                    DownloadedCountriesDatasource downloadedCountriesDatasource = new DownloadedCountriesDatasource(App.getContext());
                    downloadedCountriesDatasource.add(App.countryId);
                    stopSelf();
                    Log.i(TAG, "First launch sync service stopped");
                    return true;
                } else {
                    // Some types failed, so the service polls again in 100 seconds instead of
                    // stopping. The failed types stay skipped until then, or until connectivity
                    // returns.
                    autoCheckCompletion();
                }
            }
        }
        // Also returned when a request was started or priorityCase took over, even if that path
        // ends up stopping the service further down.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "SERVICE STARTED");
        // Registered before the country check, so the early stopSelf path still leaves a receiver
        // for onDestroy to unregister.
        IntentFilter intentFilter = new IntentFilter("PriorityTab");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Without a country id nothing can be requested, so the service stops before any running
        // flag or datasource is set up.
        if(TextUtils.isEmpty(App.countryId)){
            stopSelf();
            return;
        }
        AppPreference.setisFirstLaunchServiceRunning(this, true);
        App.isServiceRunning = true;
        isServiceRunning = true;
        // The device id and the user token are sent only with the coupon request.
        UDID = UtilityClass.getUDID(this);
        ServiceStart = System.currentTimeMillis();
        // Prefix for the full-size image keys that are invalidated in the image cache for deleted
        // rows. Thumbnails are fetched from a separate thumb path.
        BASE_IMAGE_URL = "https://images.example/uploads/";
        couponsDatasource = new CouponsDatasource(this);
        couponsScheduleDatasource = new CouponsScheduleDatasource(this);
        promotionsDatasource = new PromotionsDatasource(this);
        promotionsScheduleDatasource = new PromotionsScheduleDatasource(this);
        categoriesDatasource = new CategoriesDatasource(this);
        restaurantsDatasource = new RestaurantsDatasource(this);
        restaurantDeliveryHoursDatasource = new RestaurantDeliveryHoursDatasource(this);
        restaurantOpeningHoursDatasource = new RestaurantOpeningHoursDatasource(this);
        restaurantFacilitiesDatasource = new RestaurantFacilitiesDatasource(this);
        productsDatasource = new ProductsDatasource(this);
        restaurantFacilitiesDatasource = new RestaurantFacilitiesDatasource(this);
        facilitiesDatasource = new FacilitiesDatasource(this);
       // Copied once, so every request in this run uses this value even if App.countryId changes
       // later.
       countryId = App.countryId;
        // Categories an earlier run stored whose products are not all fetched: their ids were
        // kept in memory only, and the pages already fetched are not requested again.
        if (AppPreference.getCatLastIndex(this) != -1) {
            for (CategoriesModel category : categoriesDatasource.findAll(countryId)) {
                if (!AppPreference.getProcessedProductList(this).contains(category.getId())) categorieIds.add(category.getId());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the mode from the previous start unchanged.
        if (intent != null) {
            isInReSyncMode = intent.hasExtra(KEY_RESYNC);
        }
        // A start command that arrives while requests are in flight, or while failed types are
        // waiting, starts nothing new; the running chain or the recheck carries on. Otherwise this
        // call starts the chain, including on the first start right after onCreate.
        if (pendingDataRequest.size() == 0 && failDataRequest.size() == 0) {
            checkForSyncCompletion();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles only the focused type named by priority. On completion or failure it drops the
     * priority and falls back to the normal order. Facilities and unknown names fall into default,
     * which drops the priority at once.
     */
    private void priorityCase() {
        // A null priority never reaches this switch, because checkForSyncCompletion tests it
        // first.
        switch (priority) {
            case "coupons":
                if (!failDataRequest.contains(DATA_REQUEST_COUPONS) && (AppPreference.getCpTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getCpTotal(FirstLaunchSyncData.this) > AppPreference.getCpLastIndex(FirstLaunchSyncData.this))) {
                    getMoreCoupons();
                } else {
                    priority = null;
                    checkForSyncCompletion();
                }
                break;
            case "promotions":
                if (!failDataRequest.contains(DATA_REQUEST_PROMOTIONS) && (AppPreference.getPROTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getPROTotal(FirstLaunchSyncData.this) > AppPreference.getPROLastIndex(FirstLaunchSyncData.this))) {
                    getMorePromotions();
                } else {
                    priority = null;
                    checkForSyncCompletion();
                }
                break;
            case "categories":
                if (!failDataRequest.contains(DATA_REQUEST_CATEGORIES) && (AppPreference.getCatTotal(FirstLaunchSyncData.this) == -1 || AppPreference.getCatTotal(FirstLaunchSyncData.this) > AppPreference.getCatLastIndex(FirstLaunchSyncData.this))) {
                    getMoreCategories();
                } else {
                    priority = null;
                    checkForSyncCompletion();
                }
                break;
            case "products":
                // Focused products still go through getMoreProducts, which moves to
                // PriorityProductId only when no category is in the middle of paging.
                if (!failDataRequest.contains(DATA_REQUEST_PRODUCTS) && !categorieIds.isEmpty()) {
                    getMoreProducts();
                } else {
                    priority = null;
                    checkForSyncCompletion();
                }
                break;
            case "resturants":
                if (!failDataRequest.contains(DATA_REQUEST_RESTAURANTS) && (AppPreference.getRTotal(FirstLaunchSyncData.this) == -1
                        || AppPreference.getRTotal(FirstLaunchSyncData.this) > AppPreference.getRLastIndex(FirstLaunchSyncData.this))) {
                    getMoreRestaurants();
                } else {
                    priority = null;
                    checkForSyncCompletion();
                }
                break;
            default:
                priority = null;
                checkForSyncCompletion();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Outstanding calls and the latest storage task are cancelled and queued rechecks dropped
        // before the receiver is unregistered, so neither the runner nor a connectivity broadcast
        // restarts the chain.
        for (Call call : serverCalls) call.cancel();
        if (firstTask != null) firstTask.cancel(true);
        handler.removeCallbacks(autoCheckRunner);
        unregisterReceiver(mBroadcastReceiver);
        AppPreference.setisFirstLaunchServiceRunning(this, false);
        App.isServiceRunning = false;
        isServiceRunning = false;
        Log.v(TAG, "SERVICE STOPPED");
        super.onDestroy();
    }
/*
*
* Network response processing starts from here onwards
* */

    //Get coupons data
    public void getMoreCoupons() {
        // Returns when a coupons request is already out. This also stops a second call from
        // overwriting servicPageNumber for coupons.
        if (pendingDataRequest.contains(DATA_REQUEST_COUPONS)) return;
        Log.i(TAG, "inside getmorecoupons first launch sync");
        // Stores the constant timestamp under the coupon time key. The promotion, category and
        // restaurant getMore* methods store it under the same key.
        AppPreference.setCpTime(FirstLaunchSyncData.this, timestamp);
        // The user token is read fresh for each coupon page; no other type sends one.
        token = UtilityClass.getUserToken(FirstLaunchSyncData.this);
        // Page numbers start at 1, and -1 means nothing is stored yet. Example: last index 4
        // requests page "5".
        if (AppPreference.getCpLastIndex(FirstLaunchSyncData.this) == -1) {
            servicPageNumber = "1";
        } else {
            servicPageNumber = Integer.toString(AppPreference.getCpLastIndex(FirstLaunchSyncData.this) + 1);
        }
        makeCouponsJsonObjectRequest(timestamp, UDID, token);
    }

    public void getMorePromotions() {
        if (pendingDataRequest.contains(DATA_REQUEST_PROMOTIONS)) return;
        Log.i(TAG, "inside getmoreprmotions first launch sync");
        AppPreference.setCpTime(FirstLaunchSyncData.this, timestamp);
        Log.i(TAG, "got new time stamp: " + timestamp);
        if (AppPreference.getPROLastIndex(FirstLaunchSyncData.this) == -1) {
            servicPageNumber = "1";
        } else {
            servicPageNumber = Integer.toString(AppPreference.getPROLastIndex(FirstLaunchSyncData.this) + 1);
        }
        makePromotionsJsonObjectRequest();
    }

    public void getMoreCategories() {
        if (pendingDataRequest.contains(DATA_REQUEST_CATEGORIES)) return;
        Log.i(TAG, "inside getmoreCategories first launch sync");
        AppPreference.setCpTime(FirstLaunchSyncData.this, timestamp);
        Log.i(TAG, "got new time stamp: " + timestamp);
        if (AppPreference.getCatLastIndex(FirstLaunchSyncData.this) == -1) {
            servicPageNumber = "1";
        } else {
            servicPageNumber = Integer.toString(AppPreference.getCatLastIndex(FirstLaunchSyncData.this) + 1);
        }
        makeCategoriesJsonObjectRequest();
    }

    public void getMoreRestaurants() {
        if (pendingDataRequest.contains(DATA_REQUEST_RESTAURANTS)) return;
        Log.i(TAG, "inside get more Restaurant first launch sync");
        AppPreference.setCpTime(FirstLaunchSyncData.this, timestamp);
        Log.i(TAG, "got new time stamp: " + timestamp);
        if (AppPreference.getRLastIndex(FirstLaunchSyncData.this) == -1) {
            servicPageNumber = "1";
        } else {
            servicPageNumber = Integer.toString(AppPreference.getRLastIndex(FirstLaunchSyncData.this) + 1);
        }
        makeRestaurantJsonObjectRequest();
    }

    public void getMoreProducts() {
        if (pendingDataRequest.contains(DATA_REQUEST_PRODUCTS)) return;
        Log.i(TAG, "inside getmoreproducts first launch sync");
        // Without a priority category the head of categorieIds is used. It stays at index 0 until
        // its last page is stored, so successive calls keep paging the same category.
        if (PriorityProductId == null) {
            currentId = categorieIds.get(0);
        } else if (AppPreference.getProductTotal(FirstLaunchSyncData.this) == -1) currentId = PriorityProductId;
        // The total and last index are shared by all categories and reset to -1 after each one
        // finishes. If they already show the current category as complete (for example total 2 and
        // last index 2), its id moves to the processed list here without a request.
        if (AppPreference.getProductTotal(FirstLaunchSyncData.this) != -1
                && AppPreference.getProductLastIndex(FirstLaunchSyncData.this) != 0
                && (AppPreference.getProductTotal(FirstLaunchSyncData.this) <= AppPreference.getProductLastIndex(FirstLaunchSyncData.this))) {
            removeIdFromList(currentId);
        } else {
            // Both -1 and 0 mean no page of this category is stored yet, so paging restarts at
            // "1".
            if (AppPreference.getProductLastIndex(FirstLaunchSyncData.this) == -1
                    || AppPreference.getProductLastIndex(FirstLaunchSyncData.this) == 0) {
                servicPageNumber = "1";
            } else {
                servicPageNumber = Integer.toString(AppPreference.getProductLastIndex(FirstLaunchSyncData.this) + 1);
            }
            makeProductsJsonObjectRequest(currentId);
        }
    }

    /**
     * Unlike most other getMore* methods, this one stores no coupon time.
     */
    public void getMoreFacilities() {
        if (pendingDataRequest.contains(DATA_REQUEST_FACILITIES)) return;
        Log.i(TAG, "inside get more facility first launch sync");
        Log.i(TAG, "got new time stamp: " + timestamp);
        if (AppPreference.getFacLastIndex(FirstLaunchSyncData.this) == -1) {
            servicPageNumber = "1";
        } else {
            servicPageNumber = Integer.toString(AppPreference.getFacLastIndex(FirstLaunchSyncData.this) + 1);
        }
        makeFacilitiesJsonObjectRequest();
    }

    /**
     * Method to make json object request where json response starts wtih {
     */
    public void makeCouponsJsonObjectRequest(String timestamp, String udid, String userToken) {
        final String servicPageNumber = this.servicPageNumber;
        // Marks the first-launch sync as unfinished once coupon paging starts.
        // checkForSyncCompletion sets it back to true only at the very end.
        AppPreference.setisFirstLaunchServiceCompleted(FirstLaunchSyncData.this, false);
        cop_startTime = System.currentTimeMillis();
        Call call = ApiManager.getInstance().getCoupons(timestamp,countryId, udid, userToken, Integer.parseInt(servicPageNumber), new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                // Bookkeeping runs first on every outcome: the call is forgotten and the type is
                // no longer pending, so a checkForSyncCompletion from any branch can request this
                // type again.
                serverCalls.remove(response.call);
                cop_responseTime = System.currentTimeMillis() - cop_startTime;
                cop_startTime = System.currentTimeMillis();
                pendingDataRequest.remove(DATA_REQUEST_COUPONS);
                // 204 means no content for this page. The page still counts as fetched so paging
                // can finish. If no total is known yet, a total of 1 makes a single empty page end
                // the type; each handler seeds its own.
                if (response.code == DataUpdate.ERROR_204) {
                    Log.d("FirstLaunchSyncData->RETROFIT-GET COUPONS", "ERROR 204");
                    if (AppPreference.getCpTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setCpTotal(FirstLaunchSyncData.this, 1);
                    }
                    Log.i(TAG, "database closing in onboarding 204");
                    AppPreference.setCpLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    sendBroadcast(getUiIntent("coupons"));
                    checkForSyncCompletion();

                } else if (response.code == DataUpdate.ERROR_406) {
                    // Invalid parameters are reported, but the type is neither marked failed nor
                    // advanced, and no further check is called. The same page is asked for again
                    // only when something else calls checkForSyncCompletion, such as a
                    // connectivity broadcast or a new start command.
                    Log.d("FirstLaunchSyncData->RETROFIT-GET COUPONS", "ERROR 406");
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "While fetching coupons, in methodName=couponsModel");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("coupons"));
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    // A server or network error marks the type failed and moves on at once, so the
                    // other types still load. The failed type is retried after connectivity
                    // returns or the recheck runs.
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Coupons, Server Error");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("coupons"));
                    failDataRequest.add(DATA_REQUEST_COUPONS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("coupons"));
                    failDataRequest.add(DATA_REQUEST_COUPONS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    CouponsModelResponse.Data data = (CouponsModelResponse.Data) response.data;
                    Log.d("FirstLaunchSyncData->RETROFIT-GET COUPONS", response.toString());
                    Log.d("FirstLaunchSyncData->RETROFIT-GET COUPONS", "Handling On Bording Response");
                    UtilityClass.setOnboarding(FirstLaunchSyncData.this, "yes");
                    // The total is a page count; checkForSyncCompletion compares it with the last
                    // stored page number. A total that is not a number makes parseInt throw.
                    AppPreference.setCpTotal(FirstLaunchSyncData.this, Integer.parseInt(data.getTotal()));

                    //async inserts into database
                    firstTask = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            // Runs off the main thread on the shared pool, so storage tasks of
                            // different types can overlap.
                            ArrayList<CouponsModel> models = (ArrayList<CouponsModel>) objects[0];
                            ArrayList<CouponScheduleModel> copScheduleDays = new ArrayList<>();
                            for (Iterator<CouponsModel> iterator = models.iterator(); iterator.hasNext(); ) {
                                CouponsModel copModel = iterator.next();
                                // Rows flagged deleted have their cached full image invalidated
                                // and are dropped from the list, so they are not inserted. The
                                // rest start as not HD and not downloaded until their thumbnail
                                // arrives.
                                if (copModel.getIsDeleted().equals("yes")) {
                                    Picasso.get().invalidate(BASE_IMAGE_URL + copModel.getImage());
                                    iterator.remove();
                                } else {
                                    copModel.setIsHd("no");
                                    copModel.setIsDownloaded("no");

                                    // Opening days arrive as a comma list. The coupon's existing
                                    // schedule rows are removed first, so a changed list replaces
                                    // the old one. Example: "1,3,5" yields three rows with days
                                    // "1", "3" and "5".
                                    if (!(copModel.getOpeningDays() == null) && !(copModel.getOpeningDays().isEmpty())){
                                        String[] days = copModel.getOpeningDays().split(",");
                                        if (days != null && days.length > 0) {
                                            couponsScheduleDatasource.remove(copModel.getId());
                                            for(int i=0; i<days.length;i++){
                                                CouponScheduleModel couponScheduleModel = new CouponScheduleModel();
                                                couponScheduleModel.setDay(days[i]);
                                                couponScheduleModel.setCouponId(copModel.getId());
                                                copScheduleDays.add(couponScheduleModel);
                                            }
                                        }

                                    }
                                }
                            }

                            //inserting models in background
                            couponsDatasource.insertAll(models);
                            // Schedule rows for the whole page are inserted in one batch after the
                            // coupons.
                            couponsScheduleDatasource.insertAll(copScheduleDays);
                            // Prefetches a thumbnail for each kept coupon. On success the row is
                            // marked downloaded by its image name, and a "fan" broadcast with
                            // "coupon_image" tells the UI. These callbacks may arrive after the
                            // page is already counted as stored.
                            for (CouponsModel couponsModel : models) {
                                //download thumbnail image
                                Picasso.get().load("https://images.example/uploads/thumb/" + couponsModel.getImage()).fetch(new PicassoCallback(couponsModel.getImage()) {
                                    @Override
                                    public void onSuccess() {
                                        couponsDatasource.updateIsDownloaded((String) value);
                                        Intent intent = new Intent("fan");
                                        intent.putExtra("callingFunction", "coupon_image");
                                        sendBroadcast(intent);
                                    }
                                });
                            }

                            return null;
                        }

                        // Back on the main thread, the page counts as stored only now, after the
                        // inserts. A service stopped during the task requests this page again on
                        // the next run.
                        @Override
                        protected void onPostExecute(Void aVoid) {
                            //setting last index in preference
                            AppPreference.setCpLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                            sendBroadcast(getUiIntent("coupons"));
                            checkForSyncCompletion();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getCouponsModel());

                }
            }
        });
        // Recorded after the call is created. Listing the code as pending is what makes the
        // getMore* guard and autoCheckRunner treat coupons as in flight.
        serverCalls.add(call);
        pendingDataRequest.add(DATA_REQUEST_COUPONS);
    }


    /**
     * Method to make json object request where json response starts wtih Categories
     */
    private void makeCategoriesJsonObjectRequest() {
        final String servicPageNumber = this.servicPageNumber;
        cat_startTime = System.currentTimeMillis();
        Call call = ApiManager.getInstance().getCategories(timestamp, countryId, Integer.parseInt(servicPageNumber), new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                serverCalls.remove(response.call);
                cat_responseTime = System.currentTimeMillis() - cat_startTime;
                cat_startTime = System.currentTimeMillis();
                Log.d(TAG, "->RETROFIT-GET CATEGORIES" + response.toString());
                pendingDataRequest.remove(DATA_REQUEST_CATEGORIES);
                if (response.code == DataUpdate.ERROR_204) {
                    UtilityClass.setOnboarding(FirstLaunchSyncData.this, "yes");
                    Log.i(TAG, "database closing in onboarding 204");
                    if (AppPreference.getCatTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setCatTotal(FirstLaunchSyncData.this, 1);
                    }
                    AppPreference.setCatLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    sendBroadcast(getUiIntent("categories"));
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_406) {
                    // Same as the coupons invalid-params branch, except that no UI broadcast goes
                    // out, even in re-sync mode.
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "While fetching categories, in methodName=categoriesModel");
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("categories"));
                    failDataRequest.add(DATA_REQUEST_CATEGORIES);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Categories, Server Error");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("categories"));
                    failDataRequest.add(DATA_REQUEST_CATEGORIES);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    CategoriesModelResponse.Data data = (CategoriesModelResponse.Data) response.data;
                    // Stored before the rows are written. The last index moves only in
                    // onPostExecute.
                    AppPreference.setCatTotal(FirstLaunchSyncData.this, Integer.parseInt(data.getTotal()));

                    //async task to insert data into db
                    firstTask = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            ArrayList<CategoriesModel> categoryModelList = (ArrayList<CategoriesModel>) objects[0];
                            // A null list stores nothing, but onPostExecute still advances the
                            // last index past this page.
                            if (categoryModelList != null) {
                                for (Iterator<CategoriesModel> iterator = categoryModelList.iterator(); iterator.hasNext(); ) {
                                    CategoriesModel categoriesModel = iterator.next();
                                    if (categoriesModel.getIsDeleted().equals("yes")) {
                                        Picasso.get().invalidate(BASE_IMAGE_URL + categoriesModel.getImage());
                                        iterator.remove();
                                    } else {
                                        // Each kept id is queued in categorieIds, which later
                                        // drives one product paging run per category. Deleted
                                        // categories are not queued.
                                        categorieIds.add(categoriesModel.getId());
                                        categoriesModel.setIsHd("no");
                                        categoriesModel.setIsDownloaded("no");
                                    }
                                }
                                categoriesDatasource.insertAll(categoryModelList);
                                for (CategoriesModel categoriesModel : categoryModelList) {
                                    //download thumbs
                                    Picasso.get().
                                            load("https://images.example/uploads/thumb/" + categoriesModel.getImage())
                                            .fetch(new PicassoCallback(categoriesModel.getImage()) {
                                                @Override
                                                public void onSuccess() {
                                                    categoriesDatasource.updateIsDownloaded((String) value);
                                                }
                                            });
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // The index advances only after the ids are queued, so once categories
                            // are complete the products branch already sees every id from this
                            // page.
                            AppPreference.setCatLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                            sendBroadcast(getUiIntent("categories"));
                            checkForSyncCompletion();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getCategoriesModel());
                }

            }
        });
        serverCalls.add(call);
        pendingDataRequest.add(DATA_REQUEST_CATEGORIES);
    }

    /**
     * The category id is a parameter, so the handler finishes the category it requested even if
     * the currentId field moves on.
     */
    private void makeProductsJsonObjectRequest(final String currentId) {
        final String servicPageNumber = this.servicPageNumber;
        prod_startTime = System.currentTimeMillis();
        // Persists the category in progress before the request goes out.
        AppPreference.setCurrentProcessingProduct(this, currentId);
        // Sends category, country and page; the products request takes no timestamp.
        Call call = ApiManager.getInstance().getProducts(currentId, countryId, servicPageNumber, new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                serverCalls.remove(response.call);
                prod_responseTime = System.currentTimeMillis() - prod_startTime;
                prod_startTime = System.currentTimeMillis();
                pendingDataRequest.remove(DATA_REQUEST_PRODUCTS);
                // An empty page ends the category when the stored total is reached. A total of -1
                // is first seeded to 1, so an empty page "1" ends the category at once.
                if (response.code == DataUpdate.ERROR_204) {
                    UtilityClass.setOnboarding(FirstLaunchSyncData.this, "yes");
                    if (AppPreference.getProductTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setProductTotal(FirstLaunchSyncData.this, 1);
                    }
                    Log.i(TAG, "database closing in onboarding 204");
                    AppPreference.setProductLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    // On the category's last page both counters go back to -1 for the next
                    // category, and the id moves to the processed list. If this was the priority
                    // category, the priority is cleared so the queue head is used again.
                    if (AppPreference.getProductTotal(FirstLaunchSyncData.this) <= AppPreference.getProductLastIndex(FirstLaunchSyncData.this)) {
                        AppPreference.setProductTotal(FirstLaunchSyncData.this, -1);
                        AppPreference.setProductLastIndex(FirstLaunchSyncData.this, -1);
                        removeIdFromList(currentId);
                        if (currentId.equals(PriorityProductId)) PriorityProductId = null;
                    }
                    Intent intent = getUiIntent("products");
                    intent.putExtra("Category_id", currentId);
                    sendBroadcast(intent);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_406) {
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "In methodName=productsModel");
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("products"));
                    pendingDataRequest.remove(DATA_REQUEST_PRODUCTS);
                    failDataRequest.add(DATA_REQUEST_PRODUCTS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Products, Server Error");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("products"));
                    failDataRequest.add(DATA_REQUEST_PRODUCTS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    ProductsModelResponse.Data data = (ProductsModelResponse.Data) response.data;
                    // This is the current category's page count. It overwrites the value an
                    // earlier category left, which is why both counters go back to -1 between
                    // categories.
                    AppPreference.setProductTotal(FirstLaunchSyncData.this, Integer.parseInt(data.getTotal()));

                    //async task to process data
                    firstTask = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            ArrayList<ProductsModel> modelList = (ArrayList<ProductsModel>) objects[0];
                            for (Iterator<ProductsModel> iterator = modelList.iterator(); iterator.hasNext(); ) {
                                ProductsModel productsModel = iterator.next();
                                if (productsModel.getIsDeleted().equals("yes")) {
                                    Picasso.get().invalidate(BASE_IMAGE_URL + productsModel.getImage());
                                    iterator.remove();
                                } else {
                                    productsModel.setIsHd("no");
                                    productsModel.setIsDownloaded("no");
                                    // Nutrition details are stored as a JSON string that Gson
                                    // builds from the model's nutrition object.
                                    String jsString = gson.toJson(productsModel.getNutritions());
                                    productsModel.setNutrition(jsString);
                                }
                            }
                            productsDatasource.insertAll(modelList);
                            for (ProductsModel productsModel : modelList) {
                                //download thumbs
                                Picasso.get().
                                        load("https://images.example/uploads/thumb/" + productsModel.getImage())
                                        .fetch(new PicassoCallback(productsModel.getImage()) {
                                            @Override
                                            public void onSuccess() {
                                                productsDatasource.updateIsDownloaded((String) value);
                                            }
                                        });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            AppPreference.setProductLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                            // Example: total 3 with page "3" stored resets both counters and
                            // retires the category. Page "2" leaves them, so getMoreProducts next
                            // asks for page "3" of the same id.
                            if (AppPreference.getProductTotal(FirstLaunchSyncData.this) <= AppPreference.getProductLastIndex(FirstLaunchSyncData.this)) {
                                AppPreference.setProductTotal(FirstLaunchSyncData.this, -1);
                                AppPreference.setProductLastIndex(FirstLaunchSyncData.this, -1);
                                removeIdFromList(currentId);
                                if (currentId.equals(PriorityProductId)) PriorityProductId = null;
                            }
                            Intent intent = getUiIntent("products");
                            intent.putExtra("Category_id", currentId);
                            sendBroadcast(intent);
                            checkForSyncCompletion();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getProductsModel());

                }
            }
        });
        serverCalls.add(call);
        pendingDataRequest.add(DATA_REQUEST_PRODUCTS);
    }

    private void makeRestaurantJsonObjectRequest() {
        final String servicPageNumber = this.servicPageNumber;
        res_startTime = System.currentTimeMillis();
        // Sends timestamp, country and page.
        Call call = ApiManager.getInstance().getResturants(timestamp, countryId, servicPageNumber, new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                serverCalls.remove(response.call);
                res_responseTime = System.currentTimeMillis() - res_startTime;
                res_startTime = System.currentTimeMillis();
                pendingDataRequest.remove(DATA_REQUEST_RESTAURANTS);
                if (response.code == DataUpdate.ERROR_204) {
                    UtilityClass.setOnboarding(FirstLaunchSyncData.this, "yes");
                    Log.i(TAG, "database closing in onboarding 204");
                    if (AppPreference.getRTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setRTotal(FirstLaunchSyncData.this, 1);
                    }
                    AppPreference.setRLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    sendBroadcast(getUiIntent("resturants"));
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_406) {
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "In methodName=restaurantsModel");
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("resturants"));
                    failDataRequest.add(DATA_REQUEST_RESTAURANTS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Restaurants, Server Error");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("resturants"));
                    failDataRequest.add(DATA_REQUEST_RESTAURANTS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    ResturantsModelResponse.Data data = (ResturantsModelResponse.Data) response.data;
                    AppPreference.setRTotal(FirstLaunchSyncData.this, Integer.parseInt(data.getTotal()));

                    //async task to insert data into db
                    firstTask = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            ArrayList<RestaurantsModel> restaurants = (ArrayList<RestaurantsModel>) objects[0];
                            ArrayList<TimingsModel> opingTimings = new ArrayList<>();
                            ArrayList<TimingsModel> deliveryTimings = new ArrayList<>();
                            ArrayList<RestaurantFacilitiesModel> mFacilities = new ArrayList<>();
                            for (Iterator<RestaurantsModel> iterator = restaurants.iterator(); iterator.hasNext(); ) {
                                RestaurantsModel restaurantsModel = iterator.next();
                                // Deleted restaurants are only dropped from the list; no cached
                                // image is invalidated for them.
                                if (restaurantsModel.getIsDeleted().equals("yes")) {
                                    iterator.remove();
                                } else {
                                    // Delivering restaurants get facility id 9 appended to their
                                    // comma list, matching the "Delivery" facility that the
                                    // facilities handler adds. Example: "3,5" becomes "3,5,9", and
                                    // an empty list becomes "9".
                                    if (restaurantsModel.getDelivery().equals("yes")) {
                                        if (restaurantsModel.getFacilitiesRest() != null && restaurantsModel.getFacilitiesRest().length() > 0) {
                                            restaurantsModel.setFacilitiesRest(restaurantsModel.getFacilitiesRest() + ",9");
                                        } else {
                                            restaurantsModel.setFacilitiesRest(restaurantsModel.getFacilitiesRest() + "9");
                                        }
                                    }

                                    // Opening hours, and delivery hours below, replace the stored
                                    // rows for each restaurant. The old rows are removed by
                                    // restaurant id, and the new ones are tagged with that id
                                    // before the batch inserts further down.
                                    if(restaurantsModel.getOpeningDays() != null && restaurantsModel.getOpeningDays().size() > 0){

                                        restaurantOpeningHoursDatasource.remove(""+restaurantsModel.getId());

                                        for(TimingsModel t : restaurantsModel.getOpeningDays()){
                                            t.setRestaurantId(restaurantsModel.getId());
                                            opingTimings.add(t);
                                        }
                                    }
                                    if(restaurantsModel.getDeliveryDays() != null && restaurantsModel.getDeliveryDays().size() > 0){
                                        restaurantDeliveryHoursDatasource.remove(""+restaurantsModel.getId());

                                        for(TimingsModel tm : restaurantsModel.getDeliveryDays()){
                                            tm.setRestaurantId(restaurantsModel.getId());
                                            deliveryTimings.add(tm);
                                        }
                                    }

                                    // Facility links are rebuilt from the comma list after the
                                    // delivery id is appended, with one row per id.
                                    if (restaurantsModel.getFacilitiesRest() != null &&
                                            !restaurantsModel.getFacilitiesRest().isEmpty()) {
                                        restaurantFacilitiesDatasource.remove("" + restaurantsModel.getId());
                                        String[] facilityIds = restaurantsModel.getFacilitiesRest().split(",");

                                        if (facilityIds != null && facilityIds.length > 0) {
                                            for (int i = 0; i < facilityIds.length; i++) {
                                                RestaurantFacilitiesModel restaurantFacilitiesModel = new RestaurantFacilitiesModel();
                                                restaurantFacilitiesModel.setRestaurantId(restaurantsModel.getId());
                                                restaurantFacilitiesModel.setFacilitesId(facilityIds[i]);
                                                mFacilities.add(restaurantFacilitiesModel);
                                            }
                                        }
                                    }

                            }
                        }
                        // Inserted once the deleted restaurants are out of the list; the hours
                        // and facilities collected across the restaurants, once each.
                        restaurantsDatasource.insertAll(restaurants);
                        restaurantOpeningHoursDatasource.insertAll(opingTimings);
                        restaurantDeliveryHoursDatasource.insertAll(deliveryTimings);
                        restaurantFacilitiesDatasource.insertAll(mFacilities);

                        // After the batch inserts, each restaurant model's delivery days are
                        // reloaded from the delivery-hours table.
                        if(restaurants != null && restaurants.size() >0 ){
                            for(int i=0;i<restaurants.size();i++){
                                ArrayList<TimingsModel> deliveryHours = restaurantDeliveryHoursDatasource.findRestaurantDeliverygHoursById(restaurants.get(i).getId());
                                restaurants.get(i).setDeliveryDays(deliveryHours);

                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // As with the other types, the index advances only after the inserts.
                        AppPreference.setRLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                        sendBroadcast(getUiIntent("resturants"));
                        checkForSyncCompletion();
                    }
                }.

                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getRestaurantsModel());

            }

        }
    });
        serverCalls.

    add(call);
        pendingDataRequest.

    add(DATA_REQUEST_RESTAURANTS);
}

    private void makeFacilitiesJsonObjectRequest() {
        final String servicPageNumber = this.servicPageNumber;
        fac_startTime = System.currentTimeMillis();
        // Sends timestamp and page, with no country id.
        Call call = ApiManager.getInstance().getFacilities(timestamp, servicPageNumber, new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                serverCalls.remove(response.call);
                fac_responseTime = System.currentTimeMillis() - fac_startTime;
                fac_startTime = System.currentTimeMillis();
                pendingDataRequest.remove(DATA_REQUEST_FACILITIES);
                // An empty page tells the UI that loading is not complete (false), while a stored
                // page sends true.
                if (response.code == DataUpdate.ERROR_204) {
                    Log.i(TAG, "database closing in onboarding 204");
                    if (AppPreference.getFacTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setFacTotal(FirstLaunchSyncData.this, 1);
                    }
                    AppPreference.setFacLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    Intent intent = new Intent("fan");
                    intent.putExtra("isLoadingComplete", false);
                    sendBroadcast(intent);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_406) {
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "In methodName=getFacilities");
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    // Unlike the other types, facilities send no UI broadcast on errors, even in
                    // re-sync mode.
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    failDataRequest.add(DATA_REQUEST_FACILITIES);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Facilities, Server Error");
                    failDataRequest.add(DATA_REQUEST_FACILITIES);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    FacilitiesModelResponse.Data fc = (FacilitiesModelResponse.Data) response.data;
                    AppPreference.setFacTotal(FirstLaunchSyncData.this, Integer.parseInt(fc.getTotal()));

                    //async task to insert data
                    firstTask = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            ArrayList<FacilitiesModel> models = (ArrayList<FacilitiesModel>) objects[0];
                            // An empty or null page inserts nothing, so it adds no Delivery row
                            // either, even when it is the last page.
                            if (models != null && models.size() > 0) {
                                // The synthetic "Delivery" facility with id 9 matches the id
                                // appended to delivering restaurants. It is added with the last
                                // page, when the stored total equals the page being stored.
                                if (AppPreference.getFacTotal(FirstLaunchSyncData.this) == Integer.parseInt(servicPageNumber)) {
                                    // Example: with a total of 2, page "1" stores only the server
                                    // rows, and page "2" also adds the Delivery row. Its update
                                    // time is copied from the first row of the page.
                                    FacilitiesModel facilitiesModel = new FacilitiesModel();
                                    facilitiesModel.setId("9");
                                    facilitiesModel.setDatetimeUpdated(models.get(0).getDatetimeUpdated());
                                    facilitiesModel.setName("Delivery");
                                    facilitiesModel.setStatus("active");
                                    facilitiesModel.setIsDeleted("no");
                                    models.add(facilitiesModel);
                                }
                                facilitiesDatasource.insertAll(models);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            AppPreference.setFacLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                            Intent intent = new Intent("fan");
                            intent.putExtra("isLoadingComplete", true);
                            sendBroadcast(intent);
                            checkForSyncCompletion();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fc.getFicilitiesModel());

                }
            }
        });
        serverCalls.add(call);
        pendingDataRequest.add(DATA_REQUEST_FACILITIES);
    }

    private void makePromotionsJsonObjectRequest() {
        final String servicPageNumber = this.servicPageNumber;
        prom_startTime = System.currentTimeMillis();
        Call call = ApiManager.getInstance().getPromotions(timestamp, countryId, servicPageNumber, new DataCallBack() {
            @Override
            public void update(DataUpdate response) {
                serverCalls.remove(response.call);
                prom_responseTime = System.currentTimeMillis() - prom_startTime;
                prom_startTime = System.currentTimeMillis();
                pendingDataRequest.remove(DATA_REQUEST_PROMOTIONS);
                if (response.code == DataUpdate.ERROR_204) {
                    UtilityClass.setOnboarding(FirstLaunchSyncData.this, "yes");
                    Log.i(TAG, "database closing in onboarding 204");
                    if (AppPreference.getPROTotal(FirstLaunchSyncData.this) == -1) {
                        AppPreference.setProTotal(FirstLaunchSyncData.this, 1);
                    }
                    AppPreference.setPROLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                    sendBroadcast(getUiIntent("promotions"));
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_406) {
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "While fetching promotions, in methodName=promotionsModel");
                } else if (response.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("promotions"));
                    failDataRequest.add(DATA_REQUEST_PROMOTIONS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Promotions, Server Error");
                    if (isInReSyncMode)
                        sendBroadcast(getUiIntent("promotions"));
                    failDataRequest.add(DATA_REQUEST_PROMOTIONS);
                    checkForSyncCompletion();
                } else if (response.code == DataUpdate.OK) {
                    PromotionsModelResponse.Data pc = (PromotionsModelResponse.Data) response.data;
                    // Follows the coupons flow: the total is set first, the rows are written in
                    // the background, and the last index and next check come in onPostExecute.
                    AppPreference.setProTotal(FirstLaunchSyncData.this, Integer.parseInt(pc.getTotal()));

                    firstTask = new AsyncTask<Object,
                            Void,
                            Void>() {
                        @Override
                        protected Void doInBackground(Object... objects) {
                            ArrayList<PromotionsModel> models = (ArrayList<PromotionsModel>) objects[0];
                            // Promotion schedule rows reuse CouponScheduleModel, with the
                            // promotion id set as its coupon id.
                            ArrayList<CouponScheduleModel> promotionsModelsList = new ArrayList<>();
                            for (Iterator<PromotionsModel> iterator = models.iterator(); iterator.hasNext(); ) {
                                PromotionsModel promotionsModel = iterator.next();
                                if (promotionsModel.getIsDeleted().equals("yes")) {
                                    Picasso.get().invalidate(BASE_IMAGE_URL + promotionsModel.getImage());
                                    iterator.remove();
                                } else {
                                    promotionsModel.setIsHd("no");
                                    promotionsModel.setIsDownloaded("no");
                                    // A non-empty comma list of days becomes one schedule row per
                                    // day, after the promotion's old schedule rows are removed.
                                    if (!(promotionsModel.getOpeningDays() == null) && !(promotionsModel.getOpeningDays().isEmpty())) {

                                        String[] days = promotionsModel.getOpeningDays().split(",");
                                        promotionsScheduleDatasource.remove("" + promotionsModel.getId());
                                        for(int i=0; i<days.length;i++){
                                            CouponScheduleModel couponScheduleModel = new CouponScheduleModel();
                                            couponScheduleModel.setDay(days[i]);
                                            couponScheduleModel.setCouponId(promotionsModel.getId());
                                            promotionsModelsList.add(couponScheduleModel);
                                        }
                                    }
                                }

                            }

                            promotionsDatasource.insertAll(models);
                            promotionsScheduleDatasource.insertAll(promotionsModelsList);

                            for (PromotionsModel promotionsModel : models) {
                                //download thumbnail image
                                Picasso.get().load("https://images.example/uploads/thumb/" + promotionsModel.getImage()).fetch(new PicassoCallback(promotionsModel.getImage()) {
                                    @Override
                                    public void onSuccess() {
                                        promotionsDatasource.updateIsDownloaded((String) value);
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            AppPreference.setPROLastIndex(FirstLaunchSyncData.this, Integer.parseInt(servicPageNumber));
                            sendBroadcast(getUiIntent("promotions"));
                            checkForSyncCompletion();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pc.getPromotionsModel());

                }
            }
        });
        serverCalls.add(call);
        pendingDataRequest.add(DATA_REQUEST_PROMOTIONS);
    }

    //    Builds the "fan" intent that tells the UI which data was updated
    private Intent getUiIntent(String request) {
        Intent intent = new Intent("fan");
        intent.putExtra("callingFunction", request);
        return intent;
    }

    /**
     * Removes the first matching id and appends it to the persisted processed list, which onCreate
     * reads to skip finished categories on a later run. An id that is not in categorieIds is not
     * persisted.
     */
    private void removeIdFromList(String id) {
        if (categorieIds != null) {
            for (int i = 0; i < categorieIds.size(); i++) {
                if (categorieIds.get(i).equals(id)) {
                    categorieIds.remove(i);
                    ArrayList<String> list = AppPreference.getProcessedProductList(this);
                    list.add(id);
                    AppPreference.setProcessedProductList(this, list);
                    break;
                }
            }
        }
    }

    /**
     * Connectivity and wifi changes retry failed types at once when a connection is present. A
     * "PriorityTab" broadcast only sets the focus, which takes effect at the next
     * checkForSyncCompletion.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Offline, nothing changes: failures are kept until a later broadcast or the
                // recheck finds a connection.
                if (NetworkUtil.getConnectivityStatus(FirstLaunchSyncData.this) != 0) {
                    failDataRequest.clear();
                    checkForSyncCompletion();
                }
            } else {
                // Without "focuseTab" the broadcast is ignored. "Priority_Product" is read only
                // together with it, and when it is absent any existing PriorityProductId is kept.
                if (intent.hasExtra("focuseTab")) {
                    priority = intent.getStringExtra("focuseTab");
                    if (intent.hasExtra("Priority_Product"))
                        PriorityProductId = intent.getStringExtra("Priority_Product");
                }
            }
        }
    };
}
