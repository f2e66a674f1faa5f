/*
 * Stand-in for Google Play services' GCM library: GcmListenerService, the service that receives
 * push messages. There is no GCM server here: a message is an intent started at this service.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    /**
     * Hands the message intent's extras to onMessageReceived, then stops for this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any started intent is a message here, whatever its action; the library's service checks
        // the action.
        if (intent != null) {
            Bundle data = intent.getExtras();
            onMessageReceived(intent.getStringExtra("from"), data != null ? data : new Bundle());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A message has arrived from the sender "from" with the given data.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
