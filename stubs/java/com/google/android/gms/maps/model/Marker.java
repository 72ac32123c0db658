// A plain stand-in for the Google Maps Android API: a marker on a map, made from its MarkerOptions.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMarkers;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private boolean mVisible;
    private float mZIndex;

    /**
     * Keeps only position, title, snippet, icon and visibility from the options. The library's
     * marker also takes alpha, anchor, rotation, draggable and flat.
     */
    public Marker(MarkerOptions options, List<Marker> markers) {
        mMarkers = markers;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mVisible = options.mVisible;
    }

    public void remove() {
        mMarkers.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    // Test-facing: the marker's image and whether it shows.
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
