/*
 * Wraps one Retrofit client for the app's backend and turns most replies into a DataUpdate handed
 * to the caller's DataCallBack. One instance is built by init and fetched through getInstance,
 * which throws until init has run. The constructor wires Gson, an OkHttp client with logging and
 * timeouts, and a main-thread callback executor into the BKApi proxy that every request method
 * calls. Each request method builds its parameters, enqueues the call and turns the outcome into
 * either the server's own status, message and payload, or ERROR_SERVER, ERROR_NETWORK or ERROR_204
 * with a fixed message. Ten of them return the enqueued Call so the caller can cancel it.
 * getBkSettings, checkFilter, updatePushToken and sendAnEmail2Support return nothing.
 */
package com.ralbedor.burgerking.retrofit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide singleton: the static instance keeps the first Context passed to init for its whole
 * life, and that Context supplies every localized error text below.
 */
public class ApiManager {

    private static final String TAG = "ApiManager";
    /**
     * Read only for string resources in the error paths and, in the constructor, for the
     * debuggable flag that picks the log level.
     */
    private final Context context;
    /**
     * Retrofit-generated implementation of BKApi. Each request method below gets exactly one Call
     * from it and enqueues that Call once.
     */
    private final BKApi bkApi;
    /**
     * Stays null until init runs, which is why getInstance checks it instead of returning it
     * directly.
     */
    private static ApiManager instance = null;
    /**
     * Sent under the key accessScope by getAllData and getCountry only. Nothing in this class
     * assigns it again, so those two requests always carry public.
     */
    private String AccesScope="public";
    /**Initialize Api implementations */
    private ApiManager(Context context) {
        this.context = context;


        // Default Gson with no custom adapters: response fields map by name onto the pojo classes.
        // A body that does not fit them is raised as JsonSyntaxException, and Retrofit delivers
        // that to onFailure rather than onResponse.
        Gson gson = new GsonBuilder().create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies carry tokens and device ids: only a debuggable build writes them to the log.
        logging.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Reads and writes each give up after ten seconds. retryOnConnectionFailure lets OkHttp
        // retry some connection-level failures itself before the call is reported as failed, so
        // onFailure can arrive later than one timeout.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(logging)
                .build();


        // Relative paths declared in BKApi resolve against BASE_SERVICE_URL. Retrofit rejects a
        // base URL that does not end with a slash when build runs.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okClient)
                .baseUrl(BKApiConst.BASE_SERVICE_URL)
                // Callbacks touch views and toasts: deliver them on the main thread on any host.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Created once, so every request shares okClient's connection pool, interceptor and
        // timeouts.
        this.bkApi = retrofit.create(BKApi.class);
    }

    /** Initialize in App#onCreate() */
    public static void init(Context context) {
        // A second call is ignored even if it passes a different Context; the first Context stays
        // in use.
        if (instance == null) {
            instance = new ApiManager(context);
        }
    }

    /** Returns the reference of ApiManager instance that should be initialized in App#onCreate() as ApiManager.init(context); */
    public static ApiManager getInstance() {
        if (instance == null)
            throw new RuntimeException("initialize first in App.onCreate using ApiManager.init(Context)");
        return instance;
    }

    /**
     * Reports getData() of the settings reply, not the wrapper. callBack is dereferenced on every
     * path, so it must be non-null, unlike in checkFilter.
     */
    public void getBkSettings(final DataCallBack callBack) {
        Call<ApplicationSettingsResponse> call = bkApi.getBkSettings();
        call.enqueue(new Callback<ApplicationSettingsResponse>() {
            @Override
            public void onResponse(Call<ApplicationSettingsResponse> call, Response<ApplicationSettingsResponse> response) {
                // Retrofit yields a null body for any non-2xx code and for 204 or 205 replies. So
                // an HTTP 500, for example, lands here as ERROR_SERVER with the generic
                // unavailable text, not in onFailure.
                ApplicationSettingsResponse bkSettingsResponse = response.body();

                if (bkSettingsResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    // Status and message are passed through exactly as the server sent them, so
                    // callers must compare the status against DataUpdate's codes themselves.
                    callBack.update(new DataUpdate(bkSettingsResponse.getStatus(), bkSettingsResponse.getMessage(), bkSettingsResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<ApplicationSettingsResponse> call, Throwable t) {

                // Reaching onFailure means no usable HTTP reply was read or converted, and the
                // exception type alone picks the code.
                t.printStackTrace();
                // JsonSyntaxException is unchecked and not an IOException, so the two tests never
                // both match. Any other throwable falls to ERROR_SERVER.
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    // ERROR_204 uses a fixed English text instead of a string resource, so this
                    // message is not localized, unlike the other two.
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
    }


    /**
     * Two modes chosen by callBack. With a callback, the whole CheckFilterResponse is the payload.
     * With null, the reply only sets the global App.isCouponColorOn and nothing is reported to
     * anyone.
     */
    public void checkFilter(String filter, final DataCallBack callBack){
        Call<CheckFilterResponse> call=bkApi.checkFilter(filter);
        call.enqueue(new Callback<CheckFilterResponse>() {
            @Override
            public void onResponse(Call<CheckFilterResponse> call, Response<CheckFilterResponse> response) {
                CheckFilterResponse checkFilterResponse=response.body();

                // In the null-callback mode a missing body is dropped silently, and the flag keeps
                // its previous value.
                if (checkFilterResponse == null) {
                    if (callBack != null) {
                        callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                    }
                }else{
                    if (callBack == null){
                        // Example: status OK with data 0 sets the flag false, and data 1 or any
                        // other value sets it true. A status other than OK leaves the flag as it
                        // was.
                        if (checkFilterResponse.getStatus() == DataUpdate.OK){
                            if (checkFilterResponse.getData().equals("0")) {
                                App.isCouponColorOn = false;
                            } else {
                                App.isCouponColorOn = true;
                            }
                        }
                    }else{
                        // Here the payload is the response object itself, not getData(), and
                        // App.isCouponColorOn is left untouched when a callback is given.
                        callBack.update(new DataUpdate(checkFilterResponse.getStatus(),checkFilterResponse.getMessage(),checkFilterResponse,call));
                    }

                }



            }

            @Override
            public void onFailure(Call<CheckFilterResponse> call, Throwable t) {
                t.printStackTrace();
                // Without a callback a failure is only printed, so a network error never changes
                // App.isCouponColorOn.
                if (callBack!=null) {
                    if (t instanceof IOException) {
                        callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                    } else if (t instanceof JsonSyntaxException) {
                        callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                    } else {
                        callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                    }
                }

            }
        });
    }


    /**Get All Data*/
    public Call getAllData(String cTimestamp, String rTimestamp, String cpTimeStamp, String catTimeStamp, String pTimeStamp, String facTimestamp, String proTimestamp, String countryId, String udid, String token, final DataCallBack callBack) {
        // Every argument goes into one map under its server key. The signature takes facTimestamp
        // before proTimestamp, while the map lists pro_timestamp first. Only the key matters, so
        // check argument order at call sites, not here.
        HashMap<String,Object> params = new HashMap<>();
        params.put("c_timestamp",cTimestamp);
        params.put("r_timestamp",rTimestamp);
        params.put("cp_timestamp",cpTimeStamp);
        params.put("cat_timestamp",catTimeStamp);
        params.put("p_timestamp",pTimeStamp);
        params.put("pro_timestamp",proTimestamp);
        params.put("fac_timestamp",facTimestamp);
        params.put("country_id",countryId);
        params.put("udid",udid);
        params.put("token",token);
        params.put("accessScope",AccesScope);
        // How the map is encoded into the request is decided by BKApi's annotation on getAllData,
        // not by this method.
        Call<GetAllDataResponse> call = bkApi.getAllData(params);
        //noinspection unchecked
        call.enqueue(new Callback<GetAllDataResponse>() {
            @Override
            public void onResponse(Call<GetAllDataResponse> call, Response<GetAllDataResponse> response) {
                GetAllDataResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    // The payload is getData(), so receivers see the data block without the status
                    // wrapper.
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<GetAllDataResponse> call, Throwable t) {
                t.printStackTrace();
                // In Retrofit a cancelled call also reaches onFailure as an IOException.
                // Cancelling through the returned Call therefore reports ERROR_NETWORK with the
                // connection-error text.
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        // The returned Call has already been enqueued. It can be cancelled, but Retrofit allows
        // only one execution per Call, so a retry needs clone() or a new call to this method.
        return call;
    }

    /**Get Countries*/
    public Call getCountry(String cTimeStamp, final DataCallBack callBack) {
        // Only the country timestamp and the fixed access scope are sent. No country_id or device
        // fields are sent here.
        HashMap<String,Object> params = new HashMap<>();
        params.put("c_timestamp",cTimeStamp);
        params.put("accessScope",AccesScope);
        Call<GetCountryResponse> call = bkApi.getCountries(params);
        //noinspection unchecked
        call.enqueue(new Callback<GetCountryResponse>() {
            @Override
            public void onResponse(Call<GetCountryResponse> call, Response<GetCountryResponse> response) {
                GetCountryResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    // Unlike getAllData, the status passes through Integer.valueOf and the whole
                    // GetCountryResponse becomes the payload, so receivers must cast the payload
                    // to that type.
                    callBack.update(new DataUpdate(Integer.valueOf(apiResponse.getStatus()), apiResponse.getMessage(), apiResponse, call));
                }
            }

            @Override
            public void onFailure(Call<GetCountryResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }

    /**Get Privacy policy and Terms*/
    public Call getPrivacyNTerms(String privacyTimestamp, String termsTimestamp, String countryId, final DataCallBack callBack) {
        // The three arguments go straight to BKApi.getPrivacyAndTerms in this order: privacy
        // timestamp, terms timestamp, country id. No map is built.
        Call<GetPrivacyAndTermsResponse> call = bkApi.getPrivacyAndTerms(privacyTimestamp, termsTimestamp, countryId);
        //noinspection unchecked
        call.enqueue(new Callback<GetPrivacyAndTermsResponse>() {
            @Override
            public void onResponse(Call<GetPrivacyAndTermsResponse> call, Response<GetPrivacyAndTermsResponse> response) {
                GetPrivacyAndTermsResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    // As in getCountry, the payload is the full GetPrivacyAndTermsResponse, and
                    // its status goes through Integer.valueOf.
                    callBack.update(new DataUpdate(Integer.valueOf(apiResponse.getStatus()), apiResponse.getMessage(), apiResponse, call));
                }
            }

            @Override
            public void onFailure(Call<GetPrivacyAndTermsResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }

    /**Get push message data*/
    public Call getPushData(String status, String id, final DataCallBack callBack) {
        // status and id are forwarded unchanged as two separate arguments, and the reply's full
        // object becomes the payload.
        Call<GetPushDataResponse> call = bkApi.getPushData(status, id);
        //noinspection unchecked
        call.enqueue(new Callback<GetPushDataResponse>() {
            @Override
            public void onResponse(Call<GetPushDataResponse> call, Response<GetPushDataResponse> response) {
                GetPushDataResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(Integer.valueOf(apiResponse.getStatus()), apiResponse.getMessage(), apiResponse, call));
                }
            }

            @Override
            public void onFailure(Call<GetPushDataResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }

    /**Get coupons*/
    public Call getCoupons(String timestamp, String countryId, String udid, String token, int index, final DataCallBack callBack) {
        // The map has no type arguments, so put accepts any value. index is stored as text, so
        // index 3 goes in as the String 3, whereas getCategories stores an Integer.
        HashMap params = new HashMap<>();
        params.put("cp_timestamp",timestamp);
        params.put("country_id",countryId);
        params.put("udid",udid);
        // TextUtils.isEmpty is true for both null and a zero-length token. Either is replaced by a
        // fixed non-empty placeholder, so the token key always carries some value.
        if (TextUtils.isEmpty(token)) token = "dummy-token-to-stop-invalid params-abc123";
        params.put("token",token);
        params.put("index",index+"");
        Call<CouponsModelResponse> call = bkApi.getCouponsModel(params);
        //noinspection unchecked
        call.enqueue(new Callback<CouponsModelResponse>() {
            @Override
            public void onResponse(Call<CouponsModelResponse> call, Response<CouponsModelResponse> response) {
                CouponsModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    // The payload is getData() of the coupons reply, matching getAllData rather
                    // than getCountry.
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<CouponsModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }





    /**
     * index goes in as an Integer, so its text form comes from the request encoding, not from this
     * method.
     */
    public Call getCategories(String catTimeStamp, String countryId, int index, final DataCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("cat_timestamp",catTimeStamp);
        params.put("country_id",countryId);
        params.put("index",index);
        Call<CategoriesModelResponse> call = bkApi.getCategoriesModel(params);
        //noinspection unchecked
        call.enqueue(new Callback<CategoriesModelResponse>() {
            @Override
            public void onResponse(Call<CategoriesModelResponse> call, Response<CategoriesModelResponse> response) {
                CategoriesModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<CategoriesModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }




    /**
     * Unlike the other list fetches, no timestamp key is sent. category_id, country_id and an
     * index that is already a String make up the whole request.
     */
    public Call getProducts(String catgoriesId, String countryId, String index, final DataCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("country_id",countryId);
        params.put("index",index);
        params.put("category_id",catgoriesId);
        Call<ProductsModelResponse> call = bkApi.getProductsModel(params);
        //noinspection unchecked
        call.enqueue(new Callback<ProductsModelResponse>() {
            @Override
            public void onResponse(Call<ProductsModelResponse> call, Response<ProductsModelResponse> response) {
                ProductsModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<ProductsModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }


    /**
     * Same request-and-reply pattern as getPromotions, with r_timestamp as the timestamp key and
     * the BKApi method getRestaurantsModel.
     */
    public Call getResturants(String resturantstimestamp, String countryId, String index,  final DataCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("r_timestamp",resturantstimestamp);
        params.put("country_id",countryId);
        params.put("index",index);
        Call<ResturantsModelResponse> call = bkApi.getRestaurantsModel(params);
        //noinspection unchecked
        call.enqueue(new Callback<ResturantsModelResponse>() {
            @Override
            public void onResponse(Call<ResturantsModelResponse> call, Response<ResturantsModelResponse> response) {
                ResturantsModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<ResturantsModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }


    /**
     * The only method here that sends an index but no country_id: the request carries
     * fac_timestamp and index alone.
     */
    public Call getFacilities(String facilitiestimestamp, String index,  final DataCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("fac_timestamp",facilitiestimestamp);
        params.put("index",index);

        Call<FacilitiesModelResponse> call = bkApi.getFacilities(params);
        //noinspection unchecked
        call.enqueue(new Callback<FacilitiesModelResponse>() {
            @Override
            public void onResponse(Call<FacilitiesModelResponse> call, Response<FacilitiesModelResponse> response) {
                FacilitiesModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<FacilitiesModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }




    /**
     * pro_timestamp, country_id and index go in one map, and the reply's getData() becomes the
     * payload on success.
     */
    public Call getPromotions(String promotionstimestamp, String countryId, String index,  final DataCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("pro_timestamp",promotionstimestamp);
        params.put("country_id",countryId);
        params.put("index",index);
        Call<PromotionsModelResponse> call = bkApi.getPromotionsModel(params);
        //noinspection unchecked
        call.enqueue(new Callback<PromotionsModelResponse>() {
            @Override
            public void onResponse(Call<PromotionsModelResponse> call, Response<PromotionsModelResponse> response) {
                PromotionsModelResponse apiResponse = response.body();
                if (apiResponse == null) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                } else {
                    callBack.update(new DataUpdate(apiResponse.getStatus(), apiResponse.getMessage(), apiResponse.getData(), call));
                }
            }

            @Override
            public void onFailure(Call<PromotionsModelResponse> call, Throwable t) {
                t.printStackTrace();
                if (t instanceof IOException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_NETWORK, context.getResources().getString(R.string.connection_error), null, call));
                } else if (t instanceof JsonSyntaxException) {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_204, "Sorry! There's nothing to see here.", null, call));
                } else {
                    callBack.update(new DataUpdate(DataUpdate.ERROR_SERVER, context.getResources().getString(R.string.service_not_available), null, call));
                }
            }
        });
        return call;
    }

    /**Update push token*/
    public void updatePushToken(String pushToken) {
        // Takes no callback: the outcome is only logged under the tag GCM, so callers cannot learn
        // whether the server accepted the token.
        Call<JsonElement> call = bkApi.updateToken(pushToken);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JsonElement jsonElement = response.body();
                // A null body, as for an HTTP error code, logs the prefix with an empty string
                // appended rather than a null.
                Log.i("GCM", "Update push response" + (jsonElement != null ? jsonElement.toString() : ""));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                t.printStackTrace();
                Log.i("GCM", "Update push token error response");
            }
        });
    }

    /**
     * Enqueues the support message and returns at once. The caller gets neither a Call nor a
     * callback, so success and failure stay invisible to it.
     */
    public void sendAnEmail2Support(String emailBody) {
        Call<JsonElement> call = bkApi.sendSupportEmail(emailBody);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

}
