// A plain stand-in for the Google Maps Android API: the map fragment; its view is a plain FrameLayout and its map draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.mMapView = new FrameLayout(inflater.getContext());
        return mMap.mMapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    // As with the real map, onMapReady comes on the main looper, once the map view exists.
    public void getMapAsync(OnMapReadyCallback callback) {
        mCallbacks.add(callback);
        if (getView() != null)
            deliverMap();
    }

    private void deliverMap() {
        for (OnMapReadyCallback callback : mCallbacks)
            mHandler.post(() -> callback.onMapReady(mMap));
        mCallbacks.clear();
    }
}
