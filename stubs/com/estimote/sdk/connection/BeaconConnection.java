package com.estimote.sdk.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Estimote SDK's BeaconConnection: authenticates a beacon in range (BeaconManager.setBeaconsInRange)
   and reports onDisconnected() when the beacon leaves the range. Callbacks come on the main looper. */
public class BeaconConnection {

    private static final List<BeaconConnection> open = new ArrayList<>();
    private final Beacon beacon;
    private final ConnectionCallback callback;

    public BeaconConnection(Context context, Beacon beacon, ConnectionCallback callback) {
        this.beacon = beacon;
        this.callback = callback;
    }

    public static void outOfRange() {
        for (final BeaconConnection connection : new ArrayList<>(open))
            if (!BeaconManager.inRange(connection.beacon)) {
                connection.close();
                later(new Runnable() {
                    public void run() {
                        connection.callback.onDisconnected();
                    }
                });
            }
    }

    /**
     * Succeeds only when a test has put the beacon in range, and no Bluetooth link is made, unlike
     * the SDK.
     */
    public void authenticate() {
        final boolean reached = BeaconManager.inRange(beacon);
        if (reached)
            open.add(this);
        later(new Runnable() {
            public void run() {
                if (reached)
                    callback.onAuthenticated(new BeaconCharacteristics());
                else
                    callback.onAuthenticationError();
            }
        });
    }

    public boolean isConnected() {
        return open.contains(this);
    }

    public void close() {
        open.remove(this);
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface ConnectionCallback {
        void onAuthenticated(BeaconCharacteristics beaconChars);

        void onDisconnected();

        void onAuthenticationError();
    }

    /**
     * Empty in this stub, unlike the SDK's, which carries the beacon's readings such as battery
     * and broadcasting power.
     */
    public static class BeaconCharacteristics {
    }
}
