package com.estimote.sdk;

/* Stand-in for the Estimote SDK's Beacon: what a test puts in range (BeaconManager.setBeaconsInRange). */
public class Beacon {

    private final String proximityUUID;
    private final int major, minor;
    /**
     * These have no public getters here, unlike Estimote's getMeasuredPower() and getRssi(); only
     * Utils reads them.
     */
    final int measuredPower, rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    boolean same(Beacon beacon) {
        return proximityUUID.equalsIgnoreCase(beacon.proximityUUID) && major == beacon.major && minor == beacon.minor;
    }
}
