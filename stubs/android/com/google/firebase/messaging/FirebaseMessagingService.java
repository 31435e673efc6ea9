/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which needs Google's servers.
 * A plain started Service: each Intent that starts it is one message, its String extras being the
 * message data, handed as a RemoteMessage to onMessageReceived. Binding is not offered.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called with each message; a subclass handles it (this base does nothing with it). */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
