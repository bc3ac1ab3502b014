package com.google.android.gms.maps;

/* Stand-in for Play services' map UiSettings: records the switches. */
public class UiSettings {

    public boolean zoomControlsEnabled = true;
    public boolean myLocationButtonEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
