package com.google.android.gms.maps.model;

/* Stand-in for Play services' map Marker: its options, and whether its info window shows. */
public class Marker {

    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
