// A plain stand-in for the Google Maps Android API: a polyline on a map (not drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Object> mShapes;
    private boolean mVisible;
    private float mZIndex;
    private boolean mClickable;

    public Polyline(PolylineOptions options, List<Object> shapes) {
        mShapes = shapes;
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
        mClickable = options.isClickable();
    }

    public void remove() {
        mShapes.remove(this);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
}
