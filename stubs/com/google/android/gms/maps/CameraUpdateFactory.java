package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/* Stand-in for Play services' CameraUpdateFactory. */
public class CameraUpdateFactory {

    /**
     * Keeps target and zoom as readable fields, whereas the SDK's CameraUpdate is opaque.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
