/*
 * Keeps both values as given, unlike Play services, which clamps latitude to -90..90 and wraps
 * longitude into -180..180.
 */
package com.google.android.gms.maps.model;

/* Stand-in for Play services' LatLng. */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
