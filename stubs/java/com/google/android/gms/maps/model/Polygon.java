// A plain stand-in for the Google Maps Android API: a polygon on a map (not drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Object> mShapes;
    private boolean mVisible;
    private float mZIndex;
    private boolean mClickable;

    public Polygon(PolygonOptions options, List<Object> shapes) {
        mShapes = shapes;
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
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
