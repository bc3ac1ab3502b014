package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.estimote.sdk.connection.BeaconConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Stand-in for the Estimote SDK's BeaconManager (no Bluetooth device here): the beacons in range are those of the
   last setBeaconsInRange(...) that a test calls; each ranging manager gets them on the main looper, and the
   connections to beacons that left the range are closed with onDisconnected(). */
public class BeaconManager {

    private static final List<BeaconManager> ranging = new ArrayList<>();
    private static List<Beacon> inRange = new ArrayList<>();
    private RangingListener listener;
    private Region region;

    public BeaconManager(Context context) {
    }

    public static void setBeaconsInRange(Beacon... beacons) {
        inRange = new ArrayList<>(Arrays.asList(beacons));
        for (BeaconManager manager : new ArrayList<>(ranging))
            manager.deliver();
        BeaconConnection.outOfRange();
    }

    public static boolean inRange(Beacon beacon) {
        for (Beacon b : inRange)
            if (b.same(beacon))
                return true;
        return false;
    }

    /**
     * Always true in this stub, unlike the SDK, which reports whether the device supports
     * Bluetooth Low Energy.
     */
    public boolean hasBluetooth() {
        return true;
    }

    public void setRangingListener(RangingListener listener) {
        this.listener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /**
     * Here ranging delivers once at start and again on each setBeaconsInRange, unlike the SDK,
     * which reports on every scan cycle.
     */
    public void startRanging(Region region) throws RemoteException {
        this.region = region;
        ranging.add(this);
        deliver();
    }

    public void disconnect() {
        ranging.remove(this);
    }

    private void deliver() {
        final List<Beacon> found = new ArrayList<>();
        for (Beacon beacon : inRange)
            if (region.contains(beacon))
                found.add(beacon);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ranging.contains(BeaconManager.this))
                    listener.onBeaconsDiscovered(region, found);
            }
        });
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }
}
