package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/* Stand-in for Play services' BitmapDescriptor: the marker's image. */
public class BitmapDescriptor {

    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
