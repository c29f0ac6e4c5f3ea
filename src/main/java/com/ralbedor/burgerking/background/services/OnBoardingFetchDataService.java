/*
 * Started service that performs the first coupon download. onCreate prepares the datasources, the
 * country and the timestamp of the newest known coupon. onStartCommand checks the network, push
 * settings, device id and token, then requests page "1" of coupons changed since that timestamp.
 * An OK reply is processed in an AsyncTask, while a 204 reply means there is nothing more to
 * fetch. Both of these paths store the last index and completion flag, start FirstLaunchSyncData,
 * set isCompleted and broadcast "ban" with isLoadingComplete true before stopping. Error replies
 * broadcast "ban" without that extra.
 */
package com.ralbedor.burgerking.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.app.AppPreference;
import com.ralbedor.burgerking.constants.Constants;
import com.ralbedor.burgerking.db.BurgerKingDBOpenHelper;
import com.ralbedor.burgerking.db.CouponsDatasource;
import com.ralbedor.burgerking.db.CouponsScheduleDatasource;
import com.ralbedor.burgerking.model.CouponScheduleModel;
import com.ralbedor.burgerking.model.CouponsModel;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;
import com.ralbedor.burgerking.retrofit.pojos.couponsModel.CouponsModelResponse;
import com.ralbedor.burgerking.util.ExceptionHelper;
import com.ralbedor.burgerking.util.NetworkUtil;
import com.ralbedor.burgerking.util.PicassoCallback;
import com.ralbedor.burgerking.util.UtilityClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class OnBoardingFetchDataService
        extends Service {
    private static final String TAG = "OnboardFetch";
    /**
     * Reset to false in onCreate and set true only on the 204 and OK paths; other classes can read
     * it without binding.
     */
    public static boolean isCompleted;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning;
    private String UDID = null;
    private String token = null;
    long processTime;
    long responseTime;
    /**
     * Kept so onDestroy can cancel the coupon processing if it is still running.
     */
    AsyncTask<Object, Void, Void> firstTask;
    String countryId;
    private String BASE_IMAGE_URL;
    private CouponsDatasource couponsDatasource;
    private CouponsScheduleDatasource couponsScheduleDatasource;
    private String couponsTimestamp;
    /**
     * Set to "1" in onStartCommand and parsed both for the request's page number and for the
     * stored last index.
     */
    private String serviceIndex;
    long serviceStart;

    public OnBoardingFetchDataService() {
    }

    long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "SERVICE STARTED");
        BASE_IMAGE_URL = "https://images.example/uploads/";
        isRunning = true;
        isCompleted = false;
        serviceStart = System.currentTimeMillis();
        // Shares this start time with FirstLaunchSyncData, which runs after onboarding completes.
        FirstLaunchSyncData.onBoardingStartTime = serviceStart;
        App.isServiceRunning = true;
        couponsDatasource = new CouponsDatasource(this);
        couponsScheduleDatasource = new CouponsScheduleDatasource(this);
        countryId = App.countryId;
        couponsTimestamp = AppPreference.getCpTime(this);
        // Only computed when no timestamp is saved: first the newest stored coupon's update time
        // for the country, otherwise Constants.DEFAULT_TIMESTAMP. The result is then saved so
        // later starts reuse it.
        if (couponsTimestamp == null) {
            CouponsModel couponsModel = couponsDatasource.findMaxTimestamp(UtilityClass.getCountryId(this));

            if (couponsModel != null) {
                couponsTimestamp = couponsModel.getDatetimeUpdated();
            } else {
                couponsTimestamp = Constants.DEFAULT_TIMESTAMP;
            }
            AppPreference.setCpTime(this, couponsTimestamp);

            Log.i(TAG, "got new time stamp: " + couponsTimestamp);
        }

        UDID = UtilityClass.getUDID(this);
        token = UtilityClass.getUserToken(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        serviceIndex = "1";

        // A connectivity status of 0 is treated as offline. The loading flag is cleared so
        // onboarding counts as incomplete.
        if (NetworkUtil.getConnectivityStatus(this) == 0) {

            Toast.makeText(this, getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            AppPreference.setisOnboardLoadingComplete(this, false);
            stopSelf();
        } else if (UtilityClass.getPushNotificationSetting(this) == null) {
            // In this branch and the next two only a toast is shown; no request is made and the
            // service is not stopped here.
            Toast.makeText(this, getResources().getString(R.string.toast_push_settings), Toast.LENGTH_LONG).show();
        } else if (UDID == null) {
            Toast.makeText(this, "UDID is missing..!", Toast.LENGTH_LONG).show();
        } else if (token == null) {
            Toast.makeText(this, "Device Token is missing..!", Toast.LENGTH_LONG).show();
        } else {
            makeJsonObjectRequest(couponsTimestamp, UDID, token);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Database closing in onBoardingService in onDestroy");
        // Cancelling before closing the database means AsyncTask calls onCancelled instead of
        // onPostExecute, so the completion steps do not run after shutdown.
        if (firstTask != null) {
            firstTask.cancel(true);
        }
        // Closes the shared database helper singleton used by both datasources.
        BurgerKingDBOpenHelper.getInstance(this).close();
        UtilityClass.logTime("OnBoardingFetch SERVICE_TIME ", System.currentTimeMillis() - serviceStart);
        isRunning = false;
        Log.v(TAG, "SERVICE STOPPED");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void makeJsonObjectRequest(String time_stamp, String UDID,
                                      String token) {


        // Measures the request round trip; it is reset when the reply arrives so that processTime
        // covers only the local processing.
        startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(token)) {
            // An empty token is replaced so the request still carries a non-empty value.
            token = "dummy-token-to-stop-invalid params-abc123";
        }
        ApiManager.getInstance().getCoupons(time_stamp, countryId, UDID, token, Integer.valueOf(serviceIndex), new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {

                Log.d(TAG + "->RETROFIT-GET COUPONS", dataUpdate.toString());
                responseTime = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
                if (dataUpdate.code == DataUpdate.OK) {
                    Log.d(TAG + "->RETROFIT-GET COUPONS", "Handling On Bording Response");
                    handleOnBoardingResponse((CouponsModelResponse.Data) dataUpdate.data);
                }else if (dataUpdate.code == DataUpdate.ERROR_204) {
                    Log.d(TAG + "->RETROFIT-GET COUPONS", "ERROR 204");
                    // end of data
                    UtilityClass.setOnboarding(OnBoardingFetchDataService.this, "yes");
                    Log.i(TAG, "database closing in onboarding 204");
                    AppPreference.setCpLastIndex(OnBoardingFetchDataService.this, Integer.parseInt(serviceIndex));
                    AppPreference.setisOnboardLoadingComplete(OnBoardingFetchDataService.this, true);

                    Intent intent = new Intent(getApplicationContext(), FirstLaunchSyncData.class);
                    startService(intent);
                    isCompleted = true;
                    // Reuses the variable for the "ban" broadcast; the true extra tells listeners
                    // that loading finished rather than failed.
                    intent = new Intent("ban");
                    intent.putExtra("isLoadingComplete", true);
                    sendBroadcast(intent);
                    stopSelf();

                } else if (dataUpdate.code == DataUpdate.ERROR_406) {

                    Log.d(TAG + "->RETROFIT-GET COUPONS", "ERROR 406");

                    Toast.makeText(getApplicationContext(),
                            "OnBoarding Invalid params",
                            Toast.LENGTH_SHORT).show();
                    // Reports the invalid-parameters reply through ExceptionHelper before
                    // signalling failure.
                    ExceptionHelper.sendException(this, new Exception("Invalid params"), "While fetching country coupons, in methodName=couponsModel");
                    Intent intent = new Intent("ban");
                    sendBroadcast(intent);
                    stopSelf();


                } else if (dataUpdate.code == DataUpdate.ERROR_SERVER) {
                    Toast.makeText(getApplicationContext(), "Server Error!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Coupons, Server Error");
                    Intent intent = new Intent("ban");
                    sendBroadcast(intent);
                    stopSelf();
                } else if (dataUpdate.code == DataUpdate.ERROR_NETWORK) {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("ban");
                    sendBroadcast(intent);
                    stopSelf();
                }
            }
        });

    }

    private void handleOnBoardingResponse(CouponsModelResponse.Data data) {
        UtilityClass.setOnboarding(OnBoardingFetchDataService.this, "yes");
        // The server's total is stored before processing so other screens can read the expected
        // coupon count.
        AppPreference.setCpTotal(this, Integer.parseInt(data.getTotal()));
        Log.i(TAG, " onboarding total : " + AppPreference.getCpTotal(OnBoardingFetchDataService.this));

        // doInBackground runs off the main thread for the database writes, and onPostExecute runs
        // on the main thread for the completion steps.
        firstTask = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {

                Log.d(TAG, "coupons process start");

                //-------------------------------bulk load coupons
                final ArrayList<CouponsModel> couponsModelList = (ArrayList<CouponsModel>) params[0];
                final ArrayList<CouponScheduleModel> couponsDaysList = new ArrayList<>();
                // An explicit iterator lets deleted coupons be removed from the list during the
                // loop without a ConcurrentModificationException.
                Iterator<CouponsModel> ite = couponsModelList.iterator();
                while (ite.hasNext()) {
                    CouponsModel couponsModel = ite.next();
                    if (couponsModel.getIsDeleted().equals("yes")) {
                        // Evicts the deleted coupon's cached image from Picasso's memory cache.
                        Picasso.get().invalidate(BASE_IMAGE_URL + couponsModel.getImage());
                        ite.remove();
                    } else {
                        // New or updated coupons start as not downloaded; the thumbnail fetch
                        // below flips this flag once the image arrives.
                        couponsModel.setIsHd("no");
                        couponsModel.setIsDownloaded("no");

                        if (couponsModel.getOpeningDays() != null && !couponsModel.getOpeningDays().isEmpty()) {
                            // For example, "1,3,5" gives three schedule rows. The coupon's old
                            // rows are removed first so a re-sent coupon does not keep stale days.
                            String days[] = couponsModel.getOpeningDays().split(",");
                            if (days != null && days.length > 0) {
                                couponsScheduleDatasource.remove(couponsModel.getId());
                                for (int i = 0; i < days.length; i++) {
                                    CouponScheduleModel couponsDaysModel = new CouponScheduleModel();
                                    couponsDaysModel.setDay(days[i]);
                                    couponsDaysModel.setCouponId(couponsModel.getId());
                                    couponsDaysList.add(couponsDaysModel);
                                }
                            }
                        }
                    }


                }

                // Runs after the loop, so only coupons that were not deleted are inserted, and the
                // schedules are inserted with them.
                couponsDatasource.insertAll(couponsModelList);
                couponsScheduleDatasource.insertAll(couponsDaysList);

                for (CouponsModel couponsModel : couponsModelList) {

                    // fetch downloads into Picasso's cache without displaying anything. Each
                    // onSuccess arrives asynchronously, possibly after onPostExecute, and marks
                    // the coupon named by the image passed to PicassoCallback as downloaded, then
                    // broadcasts "fan".
                    Picasso.get()
                            .load("https://images.example/uploads/thumb/" + couponsModel.getImage())
                            .fetch(new PicassoCallback(couponsModel.getImage()) {
                                @Override
                                public void onSuccess() {
                                    couponsDatasource.updateIsDownloaded((String) value);

                                    Intent couponImageDownloadedIntent = new Intent(
                                            "fan");
                                    couponImageDownloadedIntent.putExtra("callingFunction", "coupon_image");
                                    sendBroadcast(couponImageDownloadedIntent);

                                }
                            });
                }

                Log.d(TAG, "coupons process end");
                //-------------------------------bulk load coupons end

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Records the onboarding timing under the constants given.
                App.getInstance().trackTime(Constants.TIMECATAGORY, Constants.TIMENAMEBOARDING, Constants.TIMELABLEBOARDING);
                //setting the last loaded index
                AppPreference.setCpLastIndex(OnBoardingFetchDataService.this, Integer.parseInt(serviceIndex));
                Log.i(TAG, "lastloaded : " + serviceIndex);
                // Flagging that Loading is completed
                AppPreference.setisOnboardLoadingComplete(OnBoardingFetchDataService.this, true);
                // Covers only the time since the reply arrived, because startTime was reset in the
                // callback.
                processTime = System.currentTimeMillis() - startTime;
                UtilityClass.logTime("OnboardFetch Coupons PROCESS TIME", processTime);

                Intent intent = new Intent(getApplicationContext(), FirstLaunchSyncData.class);
                startService(intent);

                isCompleted = true;
                intent = new Intent("ban");
                intent.putExtra("isLoadingComplete", true);
                sendBroadcast(intent);
                stopSelf();
            }
        }.execute(data.getCouponsModel());
    }


}
