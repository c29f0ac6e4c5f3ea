/*
 * Requests the privacy policy and terms for a country, sending the timestamps the caller already
 * holds. The outcome is stored in response, and observers are told through triggerObservers. When
 * ApiManager reports ERROR_NETWORK or ERROR_SERVER, a new response with status "0" and the
 * localized time_out message replaces the payload. Observers can then treat a failure like any
 * other reply and read it through getResponse.
 */
package com.ralbedor.burgerking.services;

import android.content.Context;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.BaseDataSource;
import com.ralbedor.burgerking.model.GetPrivacyAndTermsResponse;
import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;

public class GetPrivacyAndTermsService extends BaseDataSource {

    private Context context;
    private GetPrivacyAndTermsResponse response;

    public GetPrivacyAndTermsResponse getResponse() {
        return response;
    }

    public void getPrivacyAndTerms(final Context context, String privacy_timestamp, String terms_timestamp, String countryId) {

        this.context = context;
        // The reply arrives later in this callback, so getResponse returns the old value or null
        // until it runs.
        ApiManager.getInstance().getPrivacyNTerms(privacy_timestamp, terms_timestamp, countryId, new DataCallBack() {
            @Override
            public void update(DataUpdate object) {
                
                GetPrivacyAndTermsResponse data = (GetPrivacyAndTermsResponse) object.data;

                // Failure is judged only by these two codes; the payload is ignored in that
                // branch.
                if (object.code == DataUpdate.ERROR_NETWORK || object.code == DataUpdate.ERROR_SERVER){
                    response = new GetPrivacyAndTermsResponse();
                    response.setStatus("0");
                    response.setMessage(context.getResources().getString(R.string.time_out));
                    triggerObservers();
                } else {
                try {
                    // Every other code, 204 and 406 included, passes the payload through as-is for
                    // observers to check.
                    response = data;
                }catch (Exception e){
                    response = new GetPrivacyAndTermsResponse();
                    response.setStatus("0");
                    response.setMessage(context.getResources().getString(R.string.time_out));
                }
                triggerObservers();
            }
        }
        });
    }
}
