package com.estimote.sdk;

/* Stand-in for the Estimote SDK's Region: the beacons of a proximity UUID (and of a major/minor, when given). */
public class Region {

    private final String proximityUUID;
    private final Integer major, minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return beacon.getProximityUUID().equalsIgnoreCase(proximityUUID)
                && (major == null || major == beacon.getMajor()) && (minor == null || minor == beacon.getMinor());
    }
}
