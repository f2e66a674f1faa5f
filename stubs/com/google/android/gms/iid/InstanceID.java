/*
 * Stand-in for Google Play services' instance id library: InstanceID, which issues the tokens of
 * this install. There is no GCM server here: a token is a random UUID kept in the app's
 * SharedPreferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "instance_id_stub";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * The token of this install for the sender: issued on the first call, the same one after.
     */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // Scope and extras are ignored and no IOException is ever thrown; the library gets its
            // token over the network, which can fail.
            String key = "token:" + senderId;
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
