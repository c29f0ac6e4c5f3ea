/*
 * Requests push data for a given status and id through the ApiManager singleton. It stores the
 * parsed reply in response and then notifies observers through triggerObservers. On ERROR_NETWORK
 * or ERROR_SERVER, a new response with status "0" and the localized time_out message is stored in
 * its place. Observers therefore read a result from getResponse on both paths.
 */
package com.ralbedor.burgerking.services;

import android.content.Context;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.BaseDataSource;
import com.ralbedor.burgerking.model.GetPushDataResponse;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;

public class GetPushDataService extends BaseDataSource {

    private Context context;
    private GetPushDataResponse response;

    public GetPushDataResponse getResponse() {
        return response;
    }

    public void getPushData(final Context context, String status, String id) {

        this.context = context;
        // Runs asynchronously: response holds its earlier value, or null, until update is called.
        ApiManager.getInstance().getPushData(status, id, new DataCallBack() {
            @Override
            public void update(DataUpdate object) {
                
                GetPushDataResponse data = (GetPushDataResponse) object.data;

                // Only these two codes are treated as failures.
                if (object.code == DataUpdate.ERROR_NETWORK || object.code == DataUpdate.ERROR_SERVER) {
                    response = new GetPushDataResponse();
                    response.setStatus("0");
                    response.setMessage(context.getResources().getString(R.string.time_out));
                    triggerObservers();
                } else {
                    try {
                        // Any other code stores the payload unchanged, so observers must check it
                        // themselves.
                        response = data;
                    } catch (Exception e) {
                        response = new GetPushDataResponse();
                        response.setStatus("0");
                        response.setMessage(context.getResources().getString(R.string.time_out));
                    }
                    triggerObservers();
                }
            }
        });
    }
}
