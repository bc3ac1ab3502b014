package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/* Stand-in for Play services' GCM client (no Google push service here): the app's registration id lives in its own
   preferences until unregister(). Pushes are the broadcasts com.google.android.c2dm.intent.RECEIVE: a test sends them. */
public class GoogleCloudMessaging {

    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public void unregister() throws IOException {
        preferences.edit().remove("registration_id").commit();
    }
}
