/*
 * Holds one office's map marker data for the clustering library: a fixed position built from the
 * given latitude and longitude, plus a title, an address, an ID and an integer type code, all set
 * once in the constructor.
 */
package it.avis.fragments.renderer;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class AVISCluster implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;
    private final int mType;
    private final String mAddress;
    private final String mSedeID;


    public AVISCluster(double lat, double lng, final String title, final String address, final String sedeID, final int type) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mAddress = address;
        mSedeID = sedeID;
        mType = type;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * The marker snippet reuses the address, so getAddress and getSnippet return the same string.
     */
    @Override
    public String getSnippet() {
        return mAddress;
    }

    public String getSedeID() {
        return mSedeID;
    }

    public int getType() {
        return mType;
    }
}
