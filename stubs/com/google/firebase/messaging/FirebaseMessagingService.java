// Stand-in for Firebase Cloud Messaging: the service an app extends to receive push messages and
// new registration tokens. No push backend runs here; the host (a test) calls onMessageReceived
// and onNewToken on the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
