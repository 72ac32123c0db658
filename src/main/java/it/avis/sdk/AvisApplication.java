/*
 * Abstract application base that, on creation, opens the database, copies settings from the
 * subclass's AvisConstant into global static flags and AppRater, and builds the server client, the
 * optional radio player and the icon fonts. Facebook profile tracking starts only when
 * initFacebook is called, and profile changes go to whichever listener was last passed to
 * setFbListener. The event receiver and the Facebook callback manager are built on first request
 * and then reused.
 */
package it.avis.sdk;

import android.app.Application;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import it.avis.dbase.Database;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.fragments.FacebookListener;
import it.avis.nazionale.radio.RadioStreaming;
import it.avis.server.AVISClient;
import it.avis.util.AppRater;
import it.avis.util.MyLogger;
import it.avis.util.fonts.FontAvisModule;

/**
 * This class should be extended by application which use this module.
 * It opens the database on creation.
 *
 */
public abstract class AvisApplication extends Application implements FacebookListener{

    static final String TAGNAME = AvisApplication.class.toString();
    private Database mDb = null;
    /**
     * Gets profile changes from the tracker; while null, changes are dropped.
     */
    private FacebookListener mFbListener = null;

    private EventReceiver mReceiver = null;

    public long mPercentageUpdate = 0;
    private ProfileTracker mProfileTracker = null;
    /**
     * Built only when the constants enable radio; play, pause and isRadioStarted delegate to it.
     */
    private RadioStreaming mRadioStreaming;
    private AVISClient mClient = null;

    private CallbackManager mFbCallbackManager = null;

    static{
        // Runs once when the class is loaded, before onCreate.
        MyLogger.Debug(TAGNAME, ">>>>>>Found architecture:"+System.getProperty("os.arch"));
    }


    public void onCreate(){
        super.onCreate();
        // Created first, with this application passed in as well as the context.
        mDb = new Database(getBaseContext(),this);
        AppRater.mBundleID = getAVISConstants().getBundleID();
        // These static flags are global, so every reader of AvisConstant sees the subclass's
        // settings from here on.
        AvisConstant.ENABLE_LOGS = getAVISConstants().logDebug();
        AvisConstant.ENABLE_RADIO = getAVISConstants().enableRadio();

        mClient = new AVISClient(this);
        // ENABLE_RADIO was set just above, so this follows the subclass's enableRadio.
        if (AvisConstant.ENABLE_RADIO)
            mRadioStreaming = new RadioStreaming(this);

        // Registers both icon font modules for the whole process.
        Iconify.with(new FontAwesomeModule()).with(new FontAvisModule());
    }

    public Database getDatabase(){
        return mDb;
    }

    public void initFacebook(){
        FacebookSdk.sdkInitialize(getApplicationContext());
        mProfileTracker = new ProfileTracker()
        {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
            {
                // Reads the field at each change, so a listener set after initFacebook still gets
                // later updates.
                if(mFbListener!=null)
                    mFbListener.setProfile(currentProfile);
            }
        };
        mProfileTracker.startTracking();
    }

    /**
     * Empty FacebookListener callbacks; the application itself reacts to nothing.
     */
    public @Override void onLoggedIn(){}
    public @Override void setProfile(Profile profile){}

    public void setFbListener(FacebookListener listener){
        mFbListener = listener;
    }

    public EventReceiver getEventReceiver(){
        // Created and registered on first request only, so register runs once.
        if(mReceiver == null) {
            mReceiver = new EventReceiver(this);
            mReceiver.register();
        }
        return mReceiver;
    }

    public void play(){
        mRadioStreaming.play();
    }

    public void pause(){
        mRadioStreaming.pause();
    }

    public boolean isRadioStarted(){
        return mRadioStreaming.isRadioStarted();
    }


    public abstract AvisConstant getAVISConstants();

    public AVISClient getAVISClient(){
        return mClient;
    }

    public CallbackManager getFacebookManager(){
        if(mFbCallbackManager == null)
            mFbCallbackManager = CallbackManager.Factory.create();
        return mFbCallbackManager;
    }

    public static String getExtPath(){
        return "/mnt/sdcard";
    }
}
