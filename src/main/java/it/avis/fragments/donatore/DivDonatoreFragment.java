/*
 * Shows the static "donatore.html" asset as styled text on the donor screen, with the header set
 * to "Diventa donatore" and the back button enabled. updateView reads the whole asset into memory
 * and renders it with Html.fromHtml; any failure is logged and leaves the text unset. The options
 * menu is replaced with the sedi_back menu, and onDestroy restores the logo-only header.
 */
package it.avis.fragments.donatore;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

import java.io.InputStream;

public class DivDonatoreFragment extends AvisFragment {
    //---------------------------------------------------------------
    //------------------------ CONSTANTS ----------------------------
    //---------------------------------------------------------------
    private static final String TAGNAME = DivDonatoreFragment.class.getName();


    //---------------------------------------------------------------
    //------------------------ Override ---------------------------
    //---------------------------------------------------------------
    public DivDonatoreFragment() {
        super(TAGNAME);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public synchronized View onCreateView (LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // mRoot must be set before updateView runs, because updateView returns at once while it is
        // null.
        mRoot = inflater.inflate(R.layout.avis_donatore, container, false);
        setHasOptionsMenu(true);

        updateView(100);

        return mRoot;
    }

    @Override
    public synchronized void updateView(long percentual){
        if (mRoot == null)
            return;

        try {
            InputStream is = mActivity.getAssets().open("donatore.html");
            // The buffer size comes from available() and the buffer is filled by one read call;
            // the bytes are decoded with the platform default charset.
            int  size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String fileContent =  new String (buffer);
            TextView txtView = (TextView)mRoot.findViewById(R.id.donatore_description);
            // SPANNABLE keeps the styled spans from Html.fromHtml in the text.
            txtView.setText(Html.fromHtml(fileContent), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            MyLogger.Error(TAGNAME, "An exception occurred" , e);
        }
    }

    @Override
    public synchronized void onDestroyView(){
        super.onDestroyView();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Menu items added by other screens are cleared first, so only sedi_back's items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.sedi_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showLogoAndTitle("Diventa donatore");

        // The back button is enabled because this screen is opened from the home screen.
        backButton(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the logo-only header for the screen underneath.
        showLogo();
    }
}
