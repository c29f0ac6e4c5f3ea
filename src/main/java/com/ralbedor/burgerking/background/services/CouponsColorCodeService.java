/*
 * Started service that asks the server whether coupon colour coding applies to the country in
 * App.countryId. It stores the answer in the shared static App.isCouponColorOn. A reply of "0"
 * turns it off and any other value turns it on. On a non-OK reply the flag keeps its previous
 * value. Every branch, including a missing country id, ends with stopSelf, so each start makes at
 * most one request.
 */
package com.ralbedor.burgerking.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralbedor.burgerking.app.App;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;
import com.ralbedor.burgerking.retrofit.pojos.checkfilter.CheckFilterResponse;

public class CouponsColorCodeService extends Service {
    private static final String TAG = "CouponsColorCodeService";
    public CouponsColorCodeService() {

    }


    String countryId;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The country is read once at creation. Without it no request is sent and the service
        // stops at once.
        countryId = App.countryId;
        if (countryId == null) {
            Log.i("CouponsColorParams", "Country id not found");
            stopSelf();
        } else {
            ApiManager.getInstance().checkFilter(countryId, new DataCallBack() {
                @Override
                public void update(final DataUpdate dataUpdate) {
                    Log.d(TAG, "RETROFIT-CHECK FILTER" + dataUpdate.toString());
                    // The cast happens before the code check, but data is only dereferenced on the
                    // OK path.
                    final CheckFilterResponse data = (CheckFilterResponse) dataUpdate.data;
                    if (dataUpdate.code == DataUpdate.OK) {

                        if (data.getData().equals("0")) {
                            App.isCouponColorOn = false;
                            stopSelf();
                        } else {
                            App.isCouponColorOn = true;
                            stopSelf();
                        }

                    } else {
                        stopSelf();
                    }
                }

            });
        }
    }
}
