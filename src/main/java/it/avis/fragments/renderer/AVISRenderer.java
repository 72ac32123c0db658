/*
 * Draws office markers on the map through the clustering library. Each single marker's pin icon
 * comes from its type code, unless it is the preferred office. Cluster markers are titled with
 * their item count. The preferred office ID is fixed at construction and used for every item.
 */
package it.avis.fragments.renderer;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import it.avis.sdk.R;

public class AVISRenderer extends DefaultClusterRenderer<AVISCluster> {

    private String mPreferredSedeID;

    public AVISRenderer(Context context, GoogleMap map, ClusterManager<AVISCluster> clusterManager, String preferredSedeID) {
        super(context, map, clusterManager);
        mPreferredSedeID = preferredSedeID;
    }

    @Override
    protected void onBeforeClusterItemRendered(AVISCluster item, MarkerOptions markerOptions) {
        int icon;

        // Type codes 0, 7, 6 and 1 each get their own pin; any other code, say 3, falls through to
        // the group pin.
        if (item.getType() == 0) {
            icon = R.drawable.sedi_pin_sedenazionali;
        } else if (item.getType() == 7) {
            icon = R.drawable.sedi_pin_sederegionale;
        } else if (item.getType() == 6) {
            icon = R.drawable.sedi_pin_sedeprovinciale;
        } else if (item.getType() == 1) {
            icon = R.drawable.sedi_pin_sedecomunale;
        } else {
            icon = R.drawable.sedi_pin_gruppo;
        }

        // This check comes after the type, so the preferred office pin replaces whatever the type
        // chose; equals is called on the stored ID, so that ID must be non-null.
        if (mPreferredSedeID.equals(item.getSedeID())) {
            icon = R.drawable.sedi_pin_sedeappartenenza;
        }

        markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
        markerOptions.title(item.getTitle());
        markerOptions.snippet("Premi per maggiori info");
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<AVISCluster> cluster, MarkerOptions markerOptions) {
        markerOptions.title("Sedi AVIS trovate: " + cluster.getItems().size());
        // A cluster of 11 or more items asks the user to zoom in, while one of 10 or fewer keeps
        // the same tap hint as a single marker.
        if (cluster.getItems().size() > 10)
            markerOptions.snippet("Ingrandisci per selezionare la singola sede");
        else
            markerOptions.snippet("Premi per maggiori info");

        super.onBeforeClusterRendered(cluster, markerOptions);
    }

}
