/*
 * Runs a queued background job that fetches the app settings from the server and compares the
 * server's Android version with the installed versionName. It then records through UtilityClass
 * whether a mandatory update is required. The versions are compared as plain strings after
 * normalisedVersion right-aligns each dot-separated part in four characters. For example, "1.10"
 * becomes "   1  10" and "1.9" becomes "   1   9", so 1.10 sorts above 1.9. The flag is set true
 * only when the installed version is older and the server marks it critical.
 */
package com.ralbedor.burgerking.background.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.ralbedor.burgerking.retrofit.ApiManager;
import com.ralbedor.burgerking.retrofit.DataCallBack;
import com.ralbedor.burgerking.retrofit.DataUpdate;
import com.ralbedor.burgerking.retrofit.pojos.bk_settings.ApplicationSettingsResponse;
import com.ralbedor.burgerking.util.UtilityClass;

import java.util.regex.Pattern;

public class ApplicationUpdateService extends JobIntentService {

    /**
     * JobIntentService uses this id for every enqueueWork call on this class, so work enqueued
     * through it goes to the same job.
     */
    static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ApplicationUpdateService.class, JOB_ID, work);
    }
    final String TAG = "AppUpdateService";

    @Override
    protected void onHandleWork(Intent intent) {
        ApiManager.getInstance().getBkSettings(new DataCallBack() {
            @Override
            public void update(final DataUpdate dataUpdate) {
                // The cast runs before the OK check, so the callback expects data to be either
                // null or this Data type.
                ApplicationSettingsResponse.Data data = (ApplicationSettingsResponse.Data) dataUpdate.data;
                Log.d(TAG, "RETROFIT_BK_SETTINGS:" + dataUpdate.toString());
                try {
                    if (dataUpdate.code == DataUpdate.OK && dataUpdate.data != null) {
                        String Current_Version_Server = data.getAndroidVersion();
                        // Any value other than "0" counts as critical. A null value throws inside
                        // the try, and the flag then keeps its previous value.
                        boolean Current_Version_Server_IsCritical = (data.getIsCritical().equals("0")) ? false : true;
                        // The installed version comes from the package manager's versionName for
                        // this package. The server's version is normalised the same way so both
                        // strings line up part by part.
                        String Application_Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        Application_Version = normalisedVersion(Application_Version);
                        Current_Version_Server = normalisedVersion(Current_Version_Server);

                        int cmp = Application_Version.compareTo(Current_Version_Server);
                        String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
                        System.out.printf("'%s' %s '%s'%n",
                                Current_Version_Server, cmpStr, Application_Version);

                        UtilityClass.isUpdateRequired(getApplicationContext());
                        // cmp < 0 means the installed version is older than the server's; an equal
                        // version is current and forces nothing.
                        if (cmp < 0 && Current_Version_Server_IsCritical) {
                            // server version is greater than the application version and is critical
                            UtilityClass.setUpdateRequired(getApplicationContext(), true);
                        } else {
                            UtilityClass.setUpdateRequired(getApplicationContext(), false);
                        }
                    }
                } catch (Exception ex) {
                }
                // Runs after every reply, whether it was handled or not, which ends the service
                // once the settings callback has fired.
                stopSelf();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    // Pads every version component to a fixed width so versions compare correctly as strings
    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // Pattern.LITERAL makes "." match a real dot instead of the regex any-character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // %4s pads on the left and does not truncate. Parts longer than four characters widen
            // the string, so the string comparison only matches numeric order while each part has
            // four characters or fewer.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

}
