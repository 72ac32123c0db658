/*
 * Shows one office's detail screen: its description text, a map pin, contact fields, and buttons
 * that save it as the preferred office or open related screens and links. The office ID comes from
 * the "sedeID" argument. onCreateView asks the client to refresh that record. updateView reloads
 * the record from the local table, follows a remote ID of the form collection_id to the linked
 * record, and requests the map child fragment asynchronously. When the map is ready, onMapReady
 * places the pin and binds the contact views and buttons to whatever mSedeObj holds at that
 * moment. onCreateView, updateView and onDestroyView are synchronized on the fragment, so a view
 * update does not interleave with view creation or teardown.
 */
package it.avis.fragments.sedi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.avis.dbase.objects.SedeObject;
import it.avis.dialogs.InfoDialog;
import it.avis.fragments.AvisFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.SedeMapFragment;

public class SedeFragment extends AvisFragment implements OnMapReadyCallback {

    static final String TAG = "it.avis.fragments.sedi.SedeFragment";
    private static final String TAGNAME = SedeFragment.class.getName();

    /**
     * The ID from the arguments stays null when the fragment has no arguments. It is also the
     * value the preferred-office button stores.
     */
    private String mSedeID = null;
    /**
     * The record currently shown; updateView may swap it for the record its remote ID points to,
     * so later reads see the linked one.
     */
    private SedeObject mSedeObj = null;
    /**
     * Set only in onMapReady, and setUpMap relies on it being assigned first.
     */
    private GoogleMap mMap;
    /**
     * Found in onMapReady; until then the map touch listener does nothing.
     */
    private ScrollView mScrollView;

    public SedeFragment() {
        super(TAGNAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the ID stays null, and the lookups below are given a null ID.
        if (getArguments() != null) {
            mSedeID = getArguments().getString("sedeID");
        }
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MyLogger.Debug(TAGNAME, "Start on onCreateView:");

        try {
            mRoot = inflater.inflate(R.layout.avis_sede, container, false);
            setHasOptionsMenu(true);
            // The first update runs right after inflation, because updateView returns early while
            // mRoot is null.
            updateView(100);
            backButton(true);

            // The refresh request depends on what is already stored. A missing record, or one
            // without a remote ID, is refreshed from the default collection. A remote ID such as
            // "abc_42" becomes updateSede("sedi_abc", "42").
            String collection = mApp.getAVISConstants().getSediCollection();
            mSedeObj = mApp.getDatabase().getSediTable().select(mSedeID);
            if (mSedeObj != null) {
                String sede_ID = mSedeObj.getRemoteID();

                if (sede_ID == null || "".equals(sede_ID)) {
                    mApp.getAVISClient().updateSede(collection, mSedeID);
                } else {
                    // remote ID has the form <collection>_<id>
                    String[] parts = sede_ID.split("_");

                    // A remote ID that does not split into exactly two parts, such as "a_b_c",
                    // triggers no refresh here.
                    if (parts.length == 2) {
                        String sedeCollection = parts[0];
                        String sedeID = parts[1];
                        mApp.getAVISClient().updateSede("sedi_" + sedeCollection, sedeID);
                    }
                }
            } else {
                mApp.getAVISClient().updateSede(collection, mSedeID);
            }
        } catch (Throwable e) {
            MyLogger.Error(TAGNAME, "Exception on onCreateView:", e);
        }

        registerBcastEvents();
        MyLogger.Debug(TAGNAME, "End on onCreateView:");

        return mRoot;
    }

    @Override
    public synchronized void updateView(long percentual) {

        if (mRoot == null)
            return;

        // The record is re-read on every call, so changes written to the table since the last call
        // are shown. A missing record stops here and leaves the previous text as it is.
        mSedeObj = mApp.getDatabase().getSediTable().select(mSedeID);

        MyLogger.Debug(TAGNAME, "updateView:" + mSedeID + " " + mSedeObj);
        if (mSedeObj == null) {
            return;
        }

        // The description text always comes from the record under mSedeID, before any swap to the
        // linked record below.
        showText(mSedeObj.getDescrizione());

        String sede_ID = mSedeObj.getRemoteID();
        // When a remote ID of the form <collection>_<id> is set, mSedeObj is replaced by the record
        // stored under its ID part, so the map and contact fields come from that record. If it is
        // not stored yet, an update is requested and the map is not set up.
        if (sede_ID != null && sede_ID.split("_").length == 2) {
            // For "abc_42" the linked record is looked up under "42", and a refresh, if needed,
            // uses the collection "sedi_abc".
            String[] parts = sede_ID.split("_");
            String sedeCollection = parts[0];
            String sedeID = parts[1];
            mSedeObj = mApp.getDatabase().getSediTable().select(sedeID);

            if (mSedeObj == null) {
                mApp.getAVISClient().updateSede("sedi_" + sedeCollection, sedeID);
                return;
            }
        }


        // The map fragment is part of the inflated layout; if it is not found, no map callback is
        // requested and onMapReady never binds the contact fields.
        SedeMapFragment frag = (SedeMapFragment) getChildFragmentManager().findFragmentById(R.id.map_sede);

        if (frag != null) {
            // Each call to updateView asks again, so onMapReady can run more than once and rebinds
            // everything from the current mSedeObj.
            frag.getMapAsync(this);
            frag.setListener(new SedeMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    // keep the scroll view from stealing map gestures
                    if (mScrollView != null)
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    @Override
    public synchronized void onDestroyView() {
        MyLogger.Debug(TAGNAME, "Start on onDestroyView:");
        // The map child fragment goes with the view; the next onCreateView inflates a new one. The
        // child manager is stopped by now, so the removal allows state loss.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.map_sede);
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
        unRegisterBcastEvents();
        MyLogger.Debug(TAGNAME, "End on onDestroyView:");
    }

    private void setUpMap() {

        try {
            double lat = mSedeObj.getLat();
            double lng = mSedeObj.getLon();

            // A zero latitude or a zero longitude counts as no position, so the map keeps its
            // previous contents and camera.
            if (lat != 0 && lng != 0) {

                LatLng coords = new LatLng(lat, lng);

                // Clearing first leaves exactly one pin even when onMapReady runs again.
                mMap.clear();
                // The pin title is read from the "descrizione" settings entry, not from the shown
                // record.
                String markerTitle = mSettingsTable.getString("descrizione");
                mMap.addMarker(new MarkerOptions().position(coords).title(markerTitle));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 16));
            }

        } catch (Exception e) {
            // Errors from the record or the map are caught here, so onMapReady still goes on to
            // bind the contact views.
            MyLogger.Error(TAGNAME, "Exception while reading latitude or longitude info", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before super removes items already in the menu; anything super adds afterwards
        // stays.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when a record was loaded; otherwise only the back button is set.
        if (mSedeObj != null) {
            showLogoAndTitle(mSedeObj.getDescrizione());
        }

        backButton(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            mMap = googleMap;

            // The pin is placed before the views are bound, and since setUpMap catches its own
            // errors the binding still happens.
            setUpMap();

            // The scroll view is looked up here rather than in onCreateView, so map touches only
            // lock scrolling once the map is ready.
            mScrollView = (ScrollView) mRoot.findViewById(R.id.contatti_scroll);

            // These values are captured once per map-ready call, and the cell and phone click
            // handlers dial these copies even if mSedeObj changes later.
            final String cellString = mSedeObj.getCellulare();
            final String faxString = mSedeObj.getFax();
            final String indirizzoString = mSedeObj.getIndirizzo();
            final String telefonoString = mSedeObj.getTelefono();

            TextView cell = (TextView) mRoot.findViewById(R.id.avis_cell);
            cell.setText(cellString);
            // Only the cell and landline numbers are tappable; the fax and address are shown as
            // plain text.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click handler swallows any exception, so a failed dial, dialog or
                    // navigation has no visible effect.
                    try {
                        phoneDial(cellString);
                    } catch (Exception e) {
                    }
                }
            });
            TextView fax = (TextView) mRoot.findViewById(R.id.avis_fax);
            fax.setText(faxString);
            TextView indirizzo = (TextView) mRoot.findViewById(R.id.avis_indirizzo);
            indirizzo.setText(indirizzoString);
            TextView tel = (TextView) mRoot.findViewById(R.id.avis_tel);
            tel.setText(telefonoString);
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        phoneDial(telefonoString);
                    } catch (Exception e) {
                    }
                }
            });


            ImageButton buttonSede = (ImageButton) mRoot.findViewById(R.id.avis_sede);
            buttonSede.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Toast.makeText(mActivity, R.string.sede_selezionata_successo, Toast.LENGTH_LONG).show();
                        // Stores mSedeID, the ID the screen was opened with, even when mSedeObj
                        // was swapped for a linked record; the toast is shown before the write.
                        mSettingsTable.setString("preferred_sede", mSedeID);
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonAss = (ImageButton) mRoot.findViewById(R.id.avis_associazione);
            buttonAss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        // Unlike the preferred-office button, this passes the ID of the record
                        // currently shown, which after a swap is the linked one.
                        bundle.putString("sedeID", mSedeObj.getID());
                        AvisFragment f = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_ASSOCIAZIONE);
                        f.setArguments(bundle);
                        openFragment(f);
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonOrario = (ImageButton) mRoot.findViewById(R.id.avis_orario);
            buttonOrario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Read at click time from mSedeObj rather than captured; an empty string
                        // shows the not-found message instead of the dialog.
                        String text = mSedeObj.getOrario();

                        if ("".equals(text)) {
                            fieldNotFound();
                        } else {
                            mActivity.showDialog(InfoDialog.DIALOG_ID, text);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonWebView = (ImageButton) mRoot.findViewById(R.id.avis_web);
            buttonWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the same empty check as the hours button, and the URL is read again
                        // for opening.
                        if ("".equals(mSedeObj.getWebsite())) {
                            fieldNotFound();
                        } else {
                            openWebView(mSedeObj.getWebsite());
                        }
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonFacebook = (ImageButton) mRoot.findViewById(R.id.sede_fb);
            buttonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The social links and the mail address are passed on without the empty
                        // check used for the hours and website.
                        String url = mSedeObj.getFacebook();
                        openWebView(url);
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonTW = (ImageButton) mRoot.findViewById(R.id.sede_tw);
            buttonTW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = mSedeObj.getTwitter();
                        openWebView(url);
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonGPlus = (ImageButton) mRoot.findViewById(R.id.sede_gplus);
            buttonGPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = mSedeObj.getGoogle();
                        openWebView(url);
                    } catch (Exception e) {
                    }
                }
            });
            ImageButton buttonMail = (ImageButton) mRoot.findViewById(R.id.sede_mail);
            buttonMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String email = mSedeObj.getMail();
                        sendEmail(email, "", "");
                    } catch (Exception e) {
                    }
                }
            });


        } catch (Exception e) {
            // Any failure, such as a view missing from the layout, stops the binding at that point
            // and is only logged.
            MyLogger.Error(TAGNAME, "Exception on onCreate:", e);
        }
    }
}
