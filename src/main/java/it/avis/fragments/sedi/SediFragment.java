/*
 * Shows donation sites on a Google Map, grouping nearby markers into clusters. onCreateView
 * inflates the layout, which holds the map child fragment, a progress overlay and a legend panel.
 * updateView receives a percentage, shows or hides the overlay and requests the map
 * asynchronously. onMapReady then builds the cluster manager through setUpMap, fills it through
 * updateCluster from cached JSON or the local sites table, and centres on the preferred site.
 * Tapping an info window opens the site detail fragment with a "sedeID" argument. Camera changes
 * recluster, coordinated through mPosition and mItemClicked.
 */
package it.avis.fragments.sedi;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.baasbox.android.json.JsonArray;
import com.baasbox.android.json.JsonException;
import com.baasbox.android.json.JsonObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import it.avis.dbase.SedeEntry;
import it.avis.dbase.SediTable;
import it.avis.fragments.AvisFragment;
import it.avis.fragments.renderer.AVISCluster;
import it.avis.fragments.renderer.AVISRenderer;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.util.AVISPresentation;
import it.avis.util.MyLogger;

import java.util.Collection;
import java.util.List;

public class SediFragment extends AvisFragment implements View.OnClickListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback {
	/**
	 * Class.toString() yields "class " followed by the full name; this string is both the logging
	 * tag and the tag passed to the base constructor.
	 */
	static final String TAGNAME = SediFragment.class.toString();
	/**
	 * Vista radice del fragment
	 */
	private View mRoot = null ;
	/*
	 * Tabella dove sono memorizzate le sedi
	 */
	private it.avis.dbase.SediTable mSediTable = null ;
	LocationManager mLocationManager=null;


	/**
	 * Assigned only in onMapReady, so it is null until the first async map callback arrives.
	 */
	private GoogleMap mMap;
	/**
	 * Created fresh by each setUpMap call, which replaces any earlier manager; onCameraChange uses
	 * it, but that listener is only registered after the manager exists.
	 */
	private ClusterManager<AVISCluster> mClusterManager;
	/**
	 * Last camera position that triggered a recluster; null until the first one, so the first
	 * camera change always passes the distance check.
	 */
	private CameraPosition mPosition = null;
	/**
	 * Set by the cluster and item click listeners so that the next camera change skips
	 * reclustering; those listeners return false, which lets the map apply its default click
	 * handling.
	 */
	private boolean mItemClicked = false;

	/**
	 * Progress overlay; it is hidden by its close button or by updateView with a value above 90.
	 */
	private RelativeLayout mUpdateView = null;

	private AVISPresentation mPresentation = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	public SediFragment() {
		super(TAGNAME);
	}
	
	@Override
	public synchronized View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		MyLogger.Debug(TAGNAME, "Start onCreateView()");
		// Detaches a root kept from an earlier view from its old parent before a new root is
		// inflated and stored.
		if (mRoot != null) {
			ViewGroup parent = (ViewGroup) mRoot.getParent();
			if (parent != null)
				parent.removeView(mRoot);
		}
		mPresentation = mApp.getAVISConstants().getPresentation();
		mRoot = inflater.inflate(R.layout.avis_sedi, container, false);
		mLegendaView = mRoot.findViewById(R.id.sedi_legenda_layout);
		// The legend starts hidden and is faded through the open and close buttons handled in
		// onClick.
		mLegendaView.setVisibility(View.INVISIBLE);
		mUpdateView = (RelativeLayout) mRoot.findViewById(R.id.sedi_progressbar_view);
		ImageButton aImageButton = (ImageButton) mRoot.findViewById(R.id.sedi_progressbar_close);
		aImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUpdateView.setVisibility(View.GONE);
			}
		});

		aImageButton = (ImageButton) mRoot.findViewById(R.id.sedi_chiudilegenda_btn);
		aImageButton.setOnClickListener(this);
		aImageButton = (ImageButton) mRoot.findViewById(R.id.sedi_open_btn);
		aImageButton.setOnClickListener(this);
		
		
		setHasOptionsMenu(true);
		// Paired with unRegisterBcastEvents in onDestroyView, so registration lasts as long as the
		// view does.
		registerBcastEvents();
		
		MyLogger.Debug(TAGNAME, "End onCreateView()");
		return mRoot;
	}

	@Override
	public synchronized void onDestroyView() {
		MyLogger.Debug(TAGNAME, "Start onDestroyView");
		unRegisterBcastEvents();
		// The map child fragment goes with the view; the next onCreateView inflates a new one. The
		// child manager is stopped by now, so the removal allows state loss.
		Fragment f = getChildFragmentManager().findFragmentById(R.id.map_sedi);
		if (f != null) {

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commitAllowingStateLoss();

		}
		super.onDestroyView();
		MyLogger.Debug(TAGNAME, "End onDestroyView");
	}


	@Override
	public void onResume() {
		super.onResume();
		showLogoAndTitle("Sedi");
		backButton(true);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		showLogo();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override 
	public void updateView(long percentual) {		
		// Values in 1..90 change nothing. For example, 50 returns at once, 95 hides the overlay
		// and reloads the map, and 0 or a negative value shows the overlay and also reloads it.
		if (percentual <= 90 && percentual > 0)
			return;
		if (percentual > 90)
			mUpdateView.setVisibility(View.GONE);
		else
			mUpdateView.setVisibility(View.VISIBLE);
		SupportMapFragment aSupport = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map_sedi );
		// getMapAsync leads to onMapReady, so each accepted call rebuilds the cluster manager and
		// reloads every site.
		if (aSupport != null)
			aSupport.getMapAsync(this);
	}
	
	private void setUpMap(final String aPreferredSede) {
		MyLogger.Debug(TAGNAME, "Start setUpMap");
		try {
			mClusterManager = new ClusterManager<AVISCluster>(mActivity, mMap);
			// The renderer receives the preferred site ID, which may be null when no preference is
			// stored.
			mClusterManager.setRenderer(new AVISRenderer(mActivity, mMap,mClusterManager,aPreferredSede));

			mMap.setOnCameraChangeListener(this);
			// Marker and info-window clicks go through the cluster manager so that the cluster
			// listeners registered below are invoked.
			mMap.setOnMarkerClickListener(mClusterManager);
			mMap.setOnInfoWindowClickListener(mClusterManager);
			// Initial camera: whole of Italy
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(42.29, 12.57), 5);
			mMap.moveCamera(cu);

			mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<AVISCluster>() {

				@Override
				public void onClusterItemInfoWindowClick(AVISCluster aAVISCM) {
					if (aAVISCM == null)
						return;
					Bundle aNewArgs = new Bundle();
					aNewArgs.putString("sedeID", aAVISCM.getSedeID());
					AvisFragment f = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDE_ID);
					f.setArguments(aNewArgs);
					openFragment(f);
				}
			});

			mClusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<AVISCluster>() {
				@Override
				public void onClusterInfoWindowClick(Cluster<AVISCluster> aAVISCMC) {
					if (aAVISCMC == null)
						return;
					Collection<AVISCluster> aSet = aAVISCMC.getItems();
					// Clusters of more than 10 sites ignore the info-window tap; a cluster of 12,
					// for example, shows no dialog.
					if (aSet.size() > 10)
						return;
					// The two arrays are filled in the same iteration order, so the dialog item at
					// index i maps to vSedeID[i] in MultipleSediSelectionListener.
					CharSequence[] citems = new CharSequence[aSet.size()];
					String[] vSedeID = new String[aSet.size()];
					int i = 0;
					for (AVISCluster aAVISCM : aSet) {
						citems[i] = aAVISCM.getTitle();
						vSedeID[i] = aAVISCM.getSedeID();
						i++;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.sedi_trovate).setItems(citems, new MultipleSediSelectionListener(vSedeID));
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
			mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<AVISCluster>() {

				@Override
				public boolean onClusterClick(Cluster<AVISCluster> cluster) {
					mItemClicked = true;
					return false;
				}
			});

			mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<AVISCluster>() {

				@Override
				public boolean onClusterItemClick(AVISCluster item) {
					mItemClicked = true;
					return false;
				}
			});
		} catch (Exception aEx) {
			MyLogger.Error(TAGNAME, "Exception while reading latitude or longitude info", aEx);
		}
		MyLogger.Debug(TAGNAME, "End setUpMap");
	}
	public void updateCluster() {

		try {
			// When nothing is cached under "sedi_list", the method returns with no items added.
			// The local table is used only when the cached object exists but has no "data" array.
			JsonObject cachedResponse = mSettingsTable.getJSONObject("sedi_list"); 
			if (cachedResponse == null)
				return;
			JsonArray vSedi = (JsonArray) cachedResponse.get("data");
			if (vSedi != null) {
				for (int i = 0; i < vSedi.size(); i++) {
					JsonObject aObj = vSedi.getObject(i);
					try {
						String aDescrizione = aObj.getString("descrizione");
						String aSedeID = aObj.getString("sedeID");
						double vLattitude;
						double vLongitude;
						// JSON entries carry no address, unlike entries loaded from the table.
						String aIndirizzo = "";
						
						// Defaults to type 1 when neither "profondita" nor "tipo" can be read or
						// parsed; the inner catch keeps this from skipping the entry.
						int vTipo = 1;
						try { 
							int profondita;
							// A "profondita" string takes precedence over the integer "tipo";
							// either value is mapped to a marker type by the presentation.
							if (aObj.contains("profondita"))
								profondita = Integer.parseInt(aObj.getString("profondita"));
							else
								profondita = aObj.getInt("tipo"); 
							vTipo = mPresentation.getSedeType(profondita);
						}catch(Throwable aT) {
							MyLogger.Debug(TAGNAME, "Exception handled: tipo not found or wrong" + aObj);
						}
						// Entries without coordinates are skipped. A parse failure on any field is
						// logged by the outer catch, which drops only that one entry.
						if (aObj.getString("lat") == null || aObj.getString("long") == null)
							continue;
						vLattitude = Double.parseDouble(aObj.getString("lat"));
						vLongitude = Double.parseDouble(aObj.getString("long"));
						AVISCluster oc = new AVISCluster(vLattitude, vLongitude, aDescrizione,aIndirizzo,aSedeID,vTipo);
						mClusterManager.addItem(oc);
					} catch (Throwable t) {

						MyLogger.Error(TAGNAME, "Exception while loading data:" + aObj.toString(),t);
					}
				}
			} else {
				// This fallback depends on mSediTable, which onMapReady assigns just before
				// calling this method.
				List<SedeEntry> vSede = mSediTable.selectAll();
				for (SedeEntry aSE : vSede) {
					String aDescrizione = aSE.getDescrizione();
					String aIndirizzo = aSE.getIndirizzo();
					String aSedeID = aSE.getID();
					int vTipo = aSE.getTipo();
					AVISCluster oc = new AVISCluster(aSE.getLat(), aSE.getLon(), aDescrizione,aIndirizzo,aSedeID,vTipo);
					mClusterManager.addItem(oc);
				}
			}
		} catch (JsonException vJsonE) {
			MyLogger.Error(TAGNAME,"Json Exception:", vJsonE);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * The dialog passes the tapped item's position as which; it is used as an index into the site
	 * IDs built in the cluster info-window listener.
	 */
	public class MultipleSediSelectionListener implements DialogInterface.OnClickListener {
		String[] mSedeIDs = null;

		public MultipleSediSelectionListener(final String[] aSedeIDs) {
			this.mSedeIDs = aSedeIDs;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String aSede = mSedeIDs[which];
			Bundle aNewArgs = new Bundle();
			aNewArgs.putString("sedeID", aSede);
			AvisFragment f = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDE_ID);
			f.setArguments(aNewArgs);
			openFragment(f);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared so that only the sedi_map entries appear while this fragment is
		// shown.
		menu.clear();
		inflater.inflate(R.menu.sedi_map, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cerca) { 
			AvisFragment vF = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDI_CERCA_ID);
			// The map child fragment is removed before the search fragment opens. Here commit is
			// used, whereas onDestroyView uses commitAllowingStateLoss.
			Fragment aSupport = this.getChildFragmentManager().findFragmentById(R.id.map_sedi );
			if (aSupport != null) {
				FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
				ft.remove(aSupport);
				ft.commit();
			}
			Bundle aNewArgs = new Bundle();
			aNewArgs.putBoolean("select_sede", false);
			vF.setArguments(aNewArgs);
			this.openFragment(vF);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/***************************************************************************************
	 * Gestion della Legenda delle indicazioni associate ai differenti tipi di sedi
	 ***************************************************************************************/
	View mLegendaView;
	
	@Override
	public void onClick(View v) {
		if ( R.id.sedi_open_btn  == v.getId()) { 
			fade( mLegendaView, false);
		}
		else if (R.id.sedi_chiudilegenda_btn == v.getId()) {
			fade( mLegendaView, true);
		}
	}

	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	  };

	
	/**
	 * Ignores camera events where the zoom is unchanged and the target moved less than 0.0001
	 * degrees in both latitude and longitude. Otherwise it stores the position and reclusters.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		// For example, targets 45.00000 and 45.00005 at the same zoom differ by 0.00005, which is
		// under 0.0001, so the change is ignored and mItemClicked stays set.
		if (mPosition != null) {
			double aLatDiff = mPosition.target.latitude - position.target.latitude;
			double aLonDiff = mPosition.target.longitude - position.target.longitude;
			if (mPosition.zoom == position.zoom)
				if (Math.abs(aLatDiff) < 0.0001 && Math.abs(aLonDiff) < 0.0001)
					return;
		}
		// A camera change that follows a click clears the flag and returns without storing the new
		// position, so mPosition keeps the last reclustered view.
		if (mItemClicked) {
			mItemClicked = false;
			return;
		} else {
			mPosition = position;
			mClusterManager.cluster();
		}
	}
	@Override
	public void onMapReady(GoogleMap aMap) {
		try {
		mMap = aMap;
		// May be null when no preferred site is stored; the camera then stays on the Italy view
		// set by setUpMap.
		String aSedeID = mSettingsTable.getString("preferred_sede");
		setUpMap(aSedeID);
		SedeEntry aSedeE = mApp.getDatabase().getSediTable().select(aSedeID);
		// Clearing the items, loading them and then calling cluster() keeps repeated onMapReady
		// calls from adding duplicate sites.
		mClusterManager.clearItems();
		// This assignment must come before updateCluster, whose table fallback reads mSediTable.
		mSediTable = mApp.getDatabase().getSediTable();
		updateCluster();
		// Removes markers drawn by an earlier setup so that only the new clustering renders.
		mMap.clear();
		mClusterManager.cluster();
		if (aSedeID != null && aSedeE != null) {
			double aLat = aSedeE.getLat();
			double aLon = aSedeE.getLon();
			// A zero latitude or longitude is treated as missing, and then the zoom to the
			// preferred site at level 14 does not happen.
			if (aLat != 0 && aLon != 0) {
		        LatLng latLng = new LatLng(aLat, aLon);
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 14);
				mMap.moveCamera(cu);
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
