// A plain stand-in for the Google Maps Android API: an image laid on a map (not drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<Object> mShapes;
    private boolean mVisible;

    public GroundOverlay(GroundOverlayOptions options, List<Object> shapes) {
        mShapes = shapes;
        mVisible = options.mVisible;
    }

    public void remove() {
        mShapes.remove(this);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
