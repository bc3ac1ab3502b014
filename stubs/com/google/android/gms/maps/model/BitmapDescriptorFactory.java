/*
 * Wraps the bitmap without any map setup, unlike Play services, which throws if the maps library
 * is not yet initialized.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/* Stand-in for Play services' BitmapDescriptorFactory. */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
