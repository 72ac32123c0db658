/*
 * Hosts the app's screens: each fragment goes into android.R.id.content under a custom action-bar
 * banner that holds a back button, a logo and a title. openFragment swaps fragments and pushes
 * each one onto the back stack, and the back button and the logo both pop it. As the event
 * receiver's listener, the activity shows an indeterminate progress indicator while data updates
 * run and shows error or info dialogs under the shared "current" tag. A QR scan result is saved as
 * the fiscal code and announced with an "it.avis.update" broadcast.
 */
package it.avis.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.avis.dbase.receiver.EventReceiver;
import it.avis.dbase.receiver.OnEventReceiver;
import it.avis.dialogs.ErrorDialog;
import it.avis.dialogs.InfoDialog;
import it.avis.dialogs.WaitDialog;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

/**
 * Fragments reach the header methods and openFragment through this activity, and it receives app
 * events once registerBcastEvents has added it as a listener.
 */
public class MainActivity extends AppCompatActivity implements OnEventReceiver, View.OnClickListener {
    //-----------------------------------------------
    //--------------------- Constant ----------------
    //-----------------------------------------------
    private final static String TAGNAME = MainActivity.class.getName();


    //-----------------------------------------------
    //---------------------- Variable----------------
    //-----------------------------------------------
    protected AvisApplication mApp = null;
    /**
     * Set by registerBcastEvents and cleared by unRegisterBcastEvents; it is null while the
     * activity is not listening.
     */
    private EventReceiver mReceiver = null;
    private boolean mPinVerified;

    //Header
    private ImageButton mBackButton = null;
    private ImageView mLogoView = null;
    private TextView mTitleView = null;
    private boolean mEnableBackBtn = false;

    /**
     * Created in onCreate and stopped in onDestroy; its callback ignores token changes.
     */
    private AccessTokenTracker mAccessTokenTracker = null;

    //Permission
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;


    //-----------------------------------------------
    //-------------- Override --------------------
    //-----------------------------------------------


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is added, as window features must be; onUpdateDataStarted
        // and onUpdateDataEnded rely on it to toggle the progress indicator.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        mApp = (AvisApplication) getApplication();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The banner is inflated without a parent because the action bar adopts it as its custom
        // view below.
        View cView = inflater.inflate(R.layout.banner, null);
        // getSupportActionBar() is used without a null check, so the activity's theme must provide
        // an action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(cView);


        // The back button and the logo share this activity as click listener, and onClick treats
        // both as "go back".
        mBackButton = (ImageButton) cView.findViewById(R.id.avis_back);
        mBackButton.setOnClickListener(this);

        mTitleView = (TextView)cView.findViewById(R.id.avis_title);

        mLogoView = (ImageView) cView.findViewById(R.id.avis_banner);
        mLogoView.setOnClickListener(this);


        // Facebook is initialized before the token tracker is built, so the SDK is ready when
        // tracking begins.
        mApp.initFacebook();
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };

        //location permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request only when no explanation is expected
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // The request code is matched in onRequestPermissionsResult; when a rationale
                // would be shown, no request is made at all.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * The listener key is this class's name, and unRegisterBcastEvents removes the listener with
     * the same key.
     */
    public void registerBcastEvents(){
        if (mReceiver != null){
            mReceiver = null;
        }

        mReceiver = mApp.getEventReceiver();
        mReceiver.addListener(TAGNAME, this);
    }

    /**
     * unregister() runs before the listener is removed; once mReceiver is null, a repeated call
     * only sets it to null again.
     */
    public void unRegisterBcastEvents(){
        if (mReceiver != null){
            mReceiver.unregister();
            mReceiver.removeListener(TAGNAME);
        }

        mReceiver = null;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first; the same result is then parsed as a
        // ZXing scan.
        mApp.getFacebookManager().onActivityResult(requestCode, resultCode, data);

        //QR
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult yields null for results that are not scans, and null contents mean
        // no code was read, so both cases are skipped.
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                MyLogger.Debug(TAGNAME, contents);

                // The scanned text becomes the stored fiscal code, and the broadcast with
                // "percentual" 100 lets listeners of "it.avis.update" refresh.
                mApp.getDatabase().getSettingsTable().setString("profile_fiscal_code", contents);
                Intent intent = new Intent();
                intent.setAction("it.avis.update");
                intent.putExtra("percentual", 100);
                mApp.sendBroadcast(intent);
            }
        }
    }

    @Override
    public boolean onLogEvent(boolean success) {
        return false;
    }

    //Download
    @Override
    public boolean onUpdateDataStarted(){
        // Shows the indeterminate spinner requested in onCreate; onUpdateDataEnded hides it again.
        setProgressBarIndeterminateVisibility(true);
        return true;
    }

    @Override
    public boolean onUpdateDataEnded(){
        setProgressBarIndeterminateVisibility(false);
        return true;
    }

    @Override
    public boolean onPinVerified(boolean pinVerified) {
        return false;
    }
    /**
     * Builds the dialog for dialogId: the wait dialog cannot be cancelled, and the error and info
     * dialogs receive message as "description". Any other id shows nothing. The tag "current" is
     * what dismissDialog looks up.
     */
    public void showDialog(int dialogId, String message){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        DialogFragment dialog = null;

        if (dialogId == WaitDialog.DIALOG_ID){
            dialog = WaitDialog.newInstance();
            dialog.setCancelable(false);
        }else if (dialogId == ErrorDialog.DIALOG_ID){
            dialog = ErrorDialog.newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("description", message);
            dialog.setArguments(bundle);
        }else if (dialogId == InfoDialog.DIALOG_ID){
            dialog = InfoDialog.newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("description", message);
            dialog.setArguments(bundle);
        }

        if(dialog != null)
            dialog.show(ft, "current");
    }

    /**
     * Removes the dialog tagged "current" if there is one; the transaction is committed even when
     * nothing was found.
     */
    public void dismissDialog(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("current");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.commit();
    }

    @Override
    public void onError(String message){
        // The current dialog is removed before the error dialog is added under the same "current"
        // tag.
        dismissDialog();
        showDialog(ErrorDialog.DIALOG_ID, message);

    }

    @Override
    public void onMessage(String message){

        dismissDialog();
        showDialog(InfoDialog.DIALOG_ID, message);
    }

    @Override
    public void openFragment(int fid){
        // AvisBaseFragmentManager maps fid to a fragment; an unknown id gives null and nothing
        // changes.
        AvisFragment fragment = AvisBaseFragmentManager.getFragment(fid);

        if (fragment == null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, fragment);

        // Each replacement is added to the back stack under its class name, so back navigation
        // restores the previous fragment.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    synchronized public void closeFragment(){
        // Pops at once instead of scheduling the pop, so the back stack is already updated when
        // the call returns.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Shows the back button only when the back stack is not empty; for example, after one
     * openFragment the count is 1 and the button is visible.
     */
    synchronized public void backButton(){
        final int count = getSupportFragmentManager().getBackStackEntryCount();
        mBackButton.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * These header methods switch between logo, title or both for the fragment on screen.
     */
    synchronized public void hideLogoAndTitle(){
        mTitleView.setVisibility(View.GONE);
        mLogoView.setVisibility(View.GONE);
    }

    synchronized public void showText(final String text){
        mLogoView.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(text);
    }

    synchronized public void showLogo(){
        mTitleView.setVisibility(View.GONE);
        mLogoView.setVisibility(View.VISIBLE);
    }

    synchronized public void showLogoAndTitle(CharSequence title){
        mTitleView.setVisibility(View.VISIBLE);
        mLogoView.setVisibility(View.VISIBLE);


        mTitleView.setText(title);
    }



    //Radio
    @Override
    public void radioPlay(){
        //Do nothing
    }

    @Override
    public void radioPause(){
        //Do nothing
    }

    @Override
    public void onRadioPlay(){
        //Do nothing
    }

    @Override
    public void onRadioPause(){
        //Do nothing
    }

    @Override
    public void onRadioTitleChanged(String title) {
        //Do nothing
    }



    @Override
    public void onClick(View v) {
        // With an empty back stack both the back button and the logo do nothing, so the root
        // screen is not closed from the header.
        if ((v.getId() == R.id.avis_back) || (v.getId() == R.id.avis_banner)){
            if (getSupportFragmentManager().getBackStackEntryCount() != 0){
                backButton();
                onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAccessTokenTracker.stopTracking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // The result is not acted upon
                return;
            }
        }
    }

    /**
     * Opens the update-info screen once donor information has arrived; any Throwable from the
     * transaction is logged rather than thrown.
     */
    @Override
    public void onGotInfoDonatore() {
        //Call next Fragment
        try {
           openFragment(AvisBaseFragmentManager.FRAGMENT_AGGIORNA_INFO);
        } catch (Throwable e) {
            MyLogger.Error(TAGNAME, "Exception onGotInfoDonatore()", e);
        }
    }
}
