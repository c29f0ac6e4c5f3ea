/*
 * Handles push messages on a background work queue and turns them into system notifications.
 * enqueueWork hands an Intent to onHandleWork, which records whether the app is in the foreground.
 * It then either posts a generic notification or parses the "data" extra as JSON into PushData,
 * whose status picks the screen the notification opens. A parsed push is posted only when the push
 * setting is "yes" and the app is not in the foreground. Both paths use the same notification id,
 * so a new push replaces the one still showing.
 */
package com.ralbedor.burgerking.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.ralbedor.burgerking.R;
import com.ralbedor.burgerking.model.PushData;
import com.ralbedor.burgerking.ui.NavigationDrawerActivity;
import com.ralbedor.burgerking.ui.coupons.CouponDetailsFragmentActivity;
import com.ralbedor.burgerking.ui.whatsnew.WhatsNewDetailsFragmentActivity;
import com.ralbedor.burgerking.util.UtilityClass;
import com.google.gson.Gson;

public class NotificationJobService extends JobIntentService {

    private static final String TAG = "MyGcmListenerService";

    private NotificationManager mNotificationManager;
    /**
     * Application context set in onCreate and used to load the resources for the large icon.
     */
    Context context;
    /**
     * Target activity intent, rebuilt from each parsed push before the notification is built.
     */
    Intent intent;
    private static final int NOTIFICATION_ID = 1;
    Gson gson = new Gson();
    Handler handler;
    /**
     * Assigned at the start of each onHandleWork and read later inside sendNotification, so it
     * must be set before either notification path runs.
     */
    boolean foreground = false;
    /**
     * JobIntentService expects the same job id for every enqueue of one service class.
     */
    static final int JOB_ID = 1001;

    /**
     * Queues the intent so that onHandleWork processes it off the main thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationJobService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        context = getApplicationContext();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle data = intent.getExtras();
        foreground = MyLifecycleHandler.isApplicationInForeground();
        // A push without a "data" extra still produces a generic notification, under the same
        // user setting and foreground rule as the others, then stops.
        if (!intent.hasExtra("data")) {
            if ("yes".equals(UtilityClass.getPushNotificationSetting(this)) && !foreground)
                sendNotification("Test push with out data", 1);
            return;
        }
        sendNotification(intent.getStringExtra("data"));
        if (data.isEmpty()) {
            return;
        }
    }


    private void sendNotification(String msg, int type) {
        Intent intent;
        intent = new Intent(this, NavigationDrawerActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its
        // extras rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, App.CHANNEL_ID)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentTitle("GCM Message")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is shared with the parsed-push path, so this replaces any notification from this
        // service that is still showing.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "Push string: " + msg);
        PushData data;
        try {
            // Malformed JSON drops the push without notifying, and so does an empty string or
            // "null", which parse to null.
            data = gson.fromJson(msg, PushData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (data == null) return;


        Log.i(TAG, "Push data status" + data.getStatus());
        Log.i(TAG, "Push data id: " + data.getId());

        // A status other than "1" or "2", or none, opens the main screen as "3" does.
        switch ("" + data.getStatus()) {
            case "1":
                intent = new Intent(this, CouponDetailsFragmentActivity.class);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", data.getId());
                intent.putExtra("status", data.getStatus());
                intent.putExtra("push_id", data.getPush_id());
                break;
            case "2":
                intent = new Intent(this, WhatsNewDetailsFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", data.getId());
                intent.putExtra("status", data.getStatus());
                intent.putExtra("push_id", data.getPush_id());
                break;
            case "3":
            default:
                intent = new Intent(this, NavigationDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("push_id", data.getPush_id());
                break;
        }
        // The setting is read twice; null or any value other than "yes" means no notification is
        // shown.
        if (UtilityClass.getPushNotificationSetting(this) != null && UtilityClass.getPushNotificationSetting(this).equals("yes")) {
            // In the foreground the push is only logged; no notification is built.
            if (foreground) {
                Log.i(TAG, "" + msg);
            } else {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, App.CHANNEL_ID)
                                .setSmallIcon(R.drawable.appicon)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon))
                                .setContentTitle("BurgerKing")
                                .setColor(Color.WHITE)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(data.getMessage()))
                                .setContentText(data.getMessage());
                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0
                // first, so the notification carries this push's id, status and push_id extras.
                mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
