/*
 * Requests the country list through the ApiManager singleton and keeps the outcome in response. It
 * then calls triggerObservers so that observers can read it through getResponse. A network or
 * server error code does not leave response unset. Instead it is replaced by a new response with
 * status "0" and the localized time_out message, so observers always see an object after a
 * failure.
 */
package com.ralbedor.burgerking.services;

import android.content.Context;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.BaseDataSource;
import com.ralbedor.burgerking.model.GetCountryResponse;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;

public class GetCountryService extends BaseDataSource {

    private Context context;
    private GetCountryResponse response;

    public GetCountryResponse getResponse() {
        return response;
    }

    /**
     * Asynchronous: response keeps its previous value, or null, until the callback has run.
     */
    public void getCountries(final Context context, String timestamp) {

        this.context = context;
        ApiManager.getInstance().getCountry(timestamp, new DataCallBack() {
            @Override
            public void update(DataUpdate object) {
                GetCountryResponse data = (GetCountryResponse) object.data;
                // Only ERROR_NETWORK and ERROR_SERVER count as failures here.
                if (object.code == DataUpdate.ERROR_NETWORK || object.code == DataUpdate.ERROR_SERVER) {
                    response = new GetCountryResponse();
                    response.setStatus("0");
                    response.setMessage(context.getResources().getString(R.string.time_out));
                    triggerObservers();
                } else {
                    try {
                        // Any other code, including 204 or 406, stores the payload unchanged, so
                        // observers must inspect it themselves.
                        response = data;
                    } catch (Exception e) {
                        response = new GetCountryResponse();
                        response.setStatus("0");
                        response.setMessage(context.getResources().getString(R.string.time_out));
                    }
                    triggerObservers();
                }
            }
        });
    }
}
