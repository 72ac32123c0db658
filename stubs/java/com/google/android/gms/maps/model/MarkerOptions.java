// A plain stand-in for the Google Maps Android API: what a new marker looks like, built by chained calls.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's MarkerOptions, this stub has no zIndex setting.
 */
public final class MarkerOptions {
    /**
     * The library offers getPosition for this value, but this stub has no such getter. Marker
     * reads the package-private field directly instead.
     */
    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;
    private float mAlpha = 1;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1;
    private float mInfoWindowAnchorU = 0.5f;
    private float mInfoWindowAnchorV;
    private float mRotation;
    private boolean mDraggable;
    private boolean mFlat;
    boolean mVisible = true;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        mInfoWindowAnchorU = u;
        mInfoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        mFlat = flat;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getInfoWindowAnchorU() {
        return mInfoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return mInfoWindowAnchorV;
    }

    public float getRotation() {
        return mRotation;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isFlat() {
        return mFlat;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
