package com.ralbedor.burgerking.app;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages and new registration tokens. A message's data entries ("type", and
 * "data": the push as JSON) become the extras of a NotificationJobService work item; a new token is
 * stored for the server requests.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // No component is set here; enqueueWork directs the intent. A message with no data entries
        // still queues a work item, with no extras.
        Intent work = new Intent();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            work.putExtra(entry.getKey(), entry.getValue());
        }
        NotificationJobService.enqueueWork(this, work);
    }

    @Override
    public void onNewToken(String token) {
        // The token is only stored here, not sent.
        AppPreference.setRegistrationId(this, token);
    }
}
