/*
 * STAND-IN for com.google.android.gms.gcm.GcmListenerService from Google Play services GCM
 * (play-services-gcm), which is not available to this build. No push message can arrive from
 * Google's servers here: a push is delivered by starting the service with an Intent whose extras
 * are the message data ("from" names the sender). Only what MyGcmListenerService uses is provided.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Hands the started intent's extras (without "from") to onMessageReceived on the main
     * thread, then stops this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Bundle data = extras != null ? new Bundle(extras) : new Bundle();
            data.remove("from");
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called once for each delivered message.
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
