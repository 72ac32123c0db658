// A plain stand-in for the Google Maps Android API: a marker image, by its source.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    // Test-facing: the drawable given to fromResource, 0 for other images.
    public int getResourceId() {
        return mResourceId;
    }
}
