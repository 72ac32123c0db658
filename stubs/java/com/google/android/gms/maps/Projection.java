// A plain stand-in for the Google Maps Android API: Web Mercator (256-px tiles) between the map view's pixels and LatLng, for one camera position.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.0511287798;
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = worldX(mCamera.target) + point.x - mWidth / 2.0;
        double y = worldY(mCamera.target) + point.y - mHeight / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    /**
     * Only the rectangular bounds are filled in, taken from the bottom-left and top-right pixels.
     * The library's VisibleRegion also carries the four corner points nearLeft, nearRight, farLeft
     * and farRight.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, mHeight)), fromScreenLocation(new Point(mWidth, 0))));
    }

    private double worldSize() {
        return 256 * Math.pow(2, mCamera.zoom);
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, location.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}
