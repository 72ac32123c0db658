/*
 * Home screen: it shows the preferred sede, a campaign banner that changes every eight seconds,
 * buttons to the other sections and a slide-in radio panel. onCreateView adds this fragment as an
 * event listener, builds the view through updateView and starts a Timer. onDestroyView removes the
 * listener and cancels that Timer. Radio state is read from AvisApplication; play, pause and
 * title-change events update the controls and the scrolling description on the UI thread. Radio
 * and log sharing both depend on AvisConstant flags.
 */
package it.avis.fragments.home.nazionale;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.avis.dbase.objects.SedeObject;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.dbase.receiver.OnEventReceiver;
import it.avis.fragments.AvisFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.util.LogsSender;
import it.avis.util.MyLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for every home button and listens to app events only between onCreateView and
 * onDestroyView.
 */
public class HomeNazionaleFragment extends AvisFragment implements View.OnClickListener, OnEventReceiver {
    //---------------------------------------------------------------
    //------------------------ CONSTANTS ----------------------------
    //---------------------------------------------------------------
    static final String TAGNAME = HomeNazionaleFragment.class.toString();

    //---------------------------------------------------------------
    //------------------------- Variables ---------------------------
    //---------------------------------------------------------------
    private AvisApplication mApp = null;
    /**
     * The preferred sede loaded in updateView; it stays null while the user has chosen none, which
     * the sede button checks.
     */
    private SedeObject mSedeObj = null;

    private ImageButton mRadioPlay = null;
    private ImageButton mRadioPause = null;
    /**
     * A new Timer is created in each onCreateView, then cancelled and cleared in onDestroyView.
     */
    private Timer mTimer = null;
    private ImageView mBannerView = null;
    private TextView mRadioDescription = null;
    /**
     * The app's shared EventReceiver, used to add and remove this fragment's listener under
     * TAGNAME.
     */
    private EventReceiver mReceiver = null;

    //---------------------------------------------------------------
    //------------------------ Override ---------------------------
    //---------------------------------------------------------------
    public HomeNazionaleFragment() {
        super(TAGNAME);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // mApp is needed by onCreateView and updateView, so it is set here, before the view
        // exists.
        mApp = (AvisApplication) mActivity.getApplication();
    }

    @Override
    public synchronized View onCreateView (LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        MyLogger.Debug(TAGNAME, "Start onCreateView");

        // Registers under TAGNAME; onDestroyView removes the same key before unregistering the
        // broadcast events.
        mReceiver = mApp.getEventReceiver();
        mReceiver.addListener(TAGNAME, this);
        registerBcastEvents();

        mRoot = inflater.inflate(R.layout.avis_home_nazionale, container, false);
        setHasOptionsMenu(true);

        updateView(100);
        backButton(false);

        mTimer = new Timer();
        // The first banner change comes 8000 ms after the view is built and then every 8000 ms at
        // a fixed rate.
        mTimer.scheduleAtFixedRate(new RollingPictureTask(), 8000, 8000);
        MyLogger.Debug(TAGNAME, "End onCreateView");

        return mRoot;
    }

    /**
     * Rebuilds the screen from stored settings: it reads "preferred_sede", loads that sede and
     * attaches this fragment as click listener to every button. Exceptions are logged, and the
     * radio controls are refreshed afterwards.
     */
    @Override
    public synchronized void updateView(long percentual){
        if (mRoot == null)
            return;

        try {
            String sedeId = mSettingsTable.getString("preferred_sede");
            mSedeObj = mApp.getDatabase().getSediTable().select(sedeId);

            mBannerView = (ImageView)mRoot.findViewById(R.id.home_bannercampagna_img);

            mRadioPlay = (ImageButton)mRoot.findViewById(R.id.home_radio_play);
            mRadioPlay.setOnClickListener(this);

            mRadioPause = (ImageButton)mRoot.findViewById(R.id.home_radio_pause);
            mRadioPause.setOnClickListener(this);

            ImageButton donatore = (ImageButton)mRoot.findViewById(R.id.main_donatore);
            donatore.setOnClickListener(this);

            ImageButton main_news = (ImageButton)mRoot.findViewById(R.id.main_news);
            main_news.setOnClickListener(this);

            ImageButton main_profilo = (ImageButton)mRoot.findViewById(R.id.main_profilo);
            main_profilo.setOnClickListener(this);

            ImageButton main_sedi = (ImageButton)mRoot.findViewById(R.id.main_sedi);
            main_sedi.setOnClickListener(this);

            ImageButton main_sos = (ImageButton)mRoot.findViewById(R.id.main_sos);
            main_sos.setOnClickListener(this);

            ImageButton home_radio_close = (ImageButton)mRoot.findViewById(R.id.home_radio_close);
            home_radio_close.setOnClickListener(this);

            ImageButton open = (ImageButton)mRoot.findViewById(R.id.home_radio_open);
            open.setOnClickListener(this);


            TextView sede = (TextView)mRoot.findViewById(R.id.home_sede_appartenenza);
            // With no preferred sede the label keeps the text from the layout.
            if (mSedeObj != null)
                sede.setText(mSedeObj.getDescrizione());


            mRadioDescription = (TextView)mRoot.findViewById(R.id.radio_description);
            mRadioDescription.setSelected(true);

            ImageButton home_sede_appartenenza_btn = (ImageButton)mRoot.findViewById(R.id.home_sede_appartenenza_btn);
            home_sede_appartenenza_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a preferred sede a toast tells the user to choose one from the SEDI
                    // screen.
                    if (mSedeObj == null) {
                        Toast.makeText(mActivity.getApplicationContext(),
                                "Non hai ancora selezionato la tua sede di appartenza, per farlo premi sul bottone SEDI, cerca la tua sede di appartenza e selezionala come preferita.",
                                Toast.LENGTH_LONG).show();
                    }else{
                        Bundle args = new Bundle();
                        args.putString("sedeID", mSedeObj.getID());

                        // Opens the sede fragment with the preferred sede's id as "sedeID".
                        AvisFragment fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDE_ID);
                        fragment.setArguments(args);
                        openFragment(fragment);
                    }
                }
            });

            // With the radio turned off, both the panel and its open button are hidden, and
            // updateRadio returns early.
            if (!AvisConstant.ENABLE_RADIO) {
                RelativeLayout r = (RelativeLayout)mRoot.findViewById(R.id.home_main);

                open.setVisibility(View.GONE);
                r.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            MyLogger.Error(TAGNAME, "Exception on prepare view" , e);
        }

        updateRadio();
    }


    /**
     * Shows exactly one of play and pause: the pause button while the app's radio is running, the
     * play button otherwise. The open button's image follows the same state.
     */
    private void updateRadio(){
        if (!AvisConstant.ENABLE_RADIO)
            return;

        ImageButton open = (ImageButton)mRoot.findViewById(R.id.home_radio_open);

        if(mApp.isRadioStarted()){
            mRadioPlay.setVisibility(View.GONE);
            mRadioPause.setVisibility(View.VISIBLE);
            open.setImageResource(R.drawable.radio_open2_button);
        }else{
            mRadioPlay.setVisibility(View.VISIBLE);
            mRadioPause.setVisibility(View.GONE);
            open.setImageResource(R.drawable.radio_open1_button);
        }

    }

    @Override
    public synchronized void onDestroyView(){
        // The listener is removed before the broadcast events are unregistered and before the view
        // is torn down.
        mReceiver.removeListener(TAGNAME);
        unRegisterBcastEvents();

        super.onDestroyView();

        // Stops the banner task, so no further UI updates are posted after the view is gone.
        if (mTimer != null)
            mTimer.cancel();

        mTimer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLogo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * The section buttons select a fragment, and the radio buttons act at once and leave fragment
     * null. In every case the radio controls are refreshed, and then openFragment receives the
     * selection.
     */
    @Override
    public void onClick(View view) {
        AvisFragment fragment = null;
        if (view.getId() == R.id.main_sedi){
            fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDI_ID);
        }else if (view.getId() == R.id.main_donatore){
            fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_DONATORE);
        }else if (view.getId() == R.id.main_news){
            fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_NEWS);
        }else if (view.getId() == R.id.main_profilo){
            fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_PROFILO);
        }else if (view.getId() == R.id.main_sos){
            fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SOS);
        }else if (view.getId() == R.id.home_radio_play){
            mApp.play();
        }else if (view.getId() == R.id.home_radio_pause){
            mApp.pause();

            // Clears the scrolling title on the UI thread after pausing; mRadioDescription is kept
            // selected from updateView on.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRadioDescription.setSelected(false);
                    mRadioDescription.setText("");
                    mRadioDescription.setSelected(true);
                }
            });

        }else if (view.getId() == R.id.home_radio_close){
            final ImageButton openButton = (ImageButton)mRoot.findViewById(R.id.home_radio_open);
            final RelativeLayout radioView = (RelativeLayout)mRoot.findViewById(R.id.home_main);
            // The panel slides down by its own height, from (0,0) to (0,h); the Runnable passed to
            // move hides the panel and shows the open button.
            int h = radioView.getHeight();
            move(radioView, new Point(0, 0), new Point(0, h), new Runnable() {
                @Override
                public void run(){
                    radioView.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                }
            });

        }else if (view.getId() == R.id.home_radio_open){
            mRoot.findViewById(R.id.home_radio_open).setVisibility(View.GONE);

            RelativeLayout r = (RelativeLayout)mRoot.findViewById(R.id.home_main);
            r.setVisibility(View.VISIBLE);
            // The panel is made visible first and then moved from an offset of its own height back
            // to (0,0), the reverse of the close slide.
            int h = r.getHeight();
            move(r, new Point(0, h), new Point(0, 0), null);
        }
        updateRadio();

        openFragment(fragment);
    }

    /**
     * Fragment changes go through the inherited openFragment(AvisFragment) used in onClick, so
     * this int overload does nothing.
     */
    @Override
    public void openFragment(int fid){}
    @Override
    public void radioPlay(){}
    @Override
    public void radioPause(){}
    @Override
    public void onRadioPlay(){}
    @Override
    public void onRadioPause(){}

    @Override
    public void onError(String message) {

    }
    @Override
    public void onMessage(String message){

    }

    @Override
    public void onRadioTitleChanged(final String title){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mRadioDescription.setSelected(false);
                mRadioDescription.setText(title);
                mRadioDescription.setSelected(true);

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // The logs item is added only when logging to a file is enabled.
        if (AvisConstant.ENABLE_LOGS_TO_FILE){
            inflater.inflate(R.menu.sedi_logs, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (AvisConstant.ENABLE_LOGS_TO_FILE){
            if (item.getItemId() == R.id.action_logs) {
                // Shares the collected logs through the activity, and returning true marks the
                // item as handled.
                LogsSender logsSender = new LogsSender(mApp);
                logsSender.send(mActivity);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onUpdateDataStarted() {
        return false;
    }

    @Override
    public boolean onUpdateDataEnded() {
        return false;
    }

    @Override
    public boolean onLogEvent(boolean success) {
        return false;
    }

    @Override
    public boolean onPinVerified(boolean pinVerified) {
        // Returns the received flag, while the other event callbacks return false.
        return pinVerified;
    }

    /**
     * Each tick posts a UI update that picks the banner drawable by pos, then moves pos on; pos
     * takes the values 1 and 2 in turn, so the two campaign images alternate.
     */
    private class RollingPictureTask extends TimerTask {
        int pos = 1;

        public RollingPictureTask(){

        }

        @Override
        public void run(){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run(){
                    Drawable i = null;
                    if (pos==1) {
                        i = mApp.getResources().getDrawable(R.drawable.home_bannercampagna);
                    }
                    else if (pos==2) {
                        i = mApp.getResources().getDrawable(R.drawable.home_bannercampagna1);
                    }
                    mBannerView.setImageDrawable(i);

                }
            });

            pos++;
            // Wraps 3 back to 1, so pos stays within the two handled cases.
            if (pos > 2) pos = 1;

        }

    }

    @Override
    public void onGotInfoDonatore() {

    }
}
