/*
 * Home tab for the Tuscany build. It shows tiles that open other fragments, the title of the first
 * stored news entry, and a login tile that hides once the stored PIN and fiscal code are
 * confirmed. onCreateView registers the fragment with the shared EventReceiver and draws through
 * updateView. onResume and onSelectedTab call pinVerify, which sends the stored credentials to
 * AVISClient; the answer comes back through onPinVerified, which sets mPinVerified and redraws.
 * mPinVerified controls both the login tile and the card tile in onClick, and mSedeObj, reloaded
 * on every redraw from the preferred_sede setting, decides the menu and the tab title.
 */
package it.avis.fragments.home.toscana;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import it.avis.dbase.NewsEntry;
import it.avis.dbase.NewsTable;
import it.avis.dbase.objects.SedeObject;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.dbase.receiver.OnEventReceiver;
import it.avis.fragments.AvisFragment;
import it.avis.fragments.AvisTabFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.manager.AvisFragmentManager;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.server.AVISClient;
import it.avis.util.LogsSender;
import it.avis.util.MyLogger;

import java.util.List;

public class HomeToscanaFragment extends AvisTabFragment implements View.OnClickListener, OnEventReceiver  {
	
	public HomeToscanaFragment() {
		super(TAGNAME);
	}

	/**
	 * Serves as the log tag and as the key this fragment is registered under in the EventReceiver;
	 * onDestroyView removes the listener with the same key.
	 */
	final static String TAGNAME = HomeToscanaFragment.class.toString();
	private AVISClient mAvisClient = null;
	private View mRoot = null;
	private AvisApplication mApp = null;
	/**
	 * Starts false and is set only by onPinVerified or by pinVerify finding empty credentials;
	 * onSaveInstanceState does not store it, so a recreated fragment starts false until the next
	 * answer.
	 */
	private boolean mPinVerified;
	private SedeObject mSedeObj = null;
	private EventReceiver mReceiver = null;
	private NewsTable mNewsTable = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mApp = (it.avis.sdk.AvisApplication) mActivity.getApplication();

        mAvisClient = mApp.getAVISClient();
    }
	
	@Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    MyLogger.Debug(TAGNAME, "Start onCreateView");
	    
		// Detaches a root view kept from an earlier onCreateView from its old parent before a new
		// root is inflated below.
		if ( mRoot != null ) {
	    	ViewGroup parent = (ViewGroup) mRoot.getParent();
	    	if ( parent != null )
	    		parent.removeView(mRoot);
	    }
	    
	    mReceiver = mApp.getEventReceiver();
	    // Pairs with removeListener in onDestroyView, so server events reach this fragment only
	    // while its view exists.
	    mReceiver.addListener(TAGNAME, this);
	    registerBcastEvents();
	    mNewsTable = mApp.getDatabase().getNewsTable();
		
	    mRoot = inflater.inflate(R.layout.avis_home_toscana, container, false);

		setHasOptionsMenu(true);
        // Must follow the inflate, since updateView returns at once while mRoot is null; the 100
        // argument is not read by updateView.
        updateView(100);
        
        MyLogger.Debug(TAGNAME, "End onCreateView");
	    return mRoot;
    }

    @Override
    public synchronized void updateView(long percentuale) {
    	// Guards callbacks such as onPinVerified that can arrive before onCreateView has inflated
    	// the root.
    	if ( mRoot == null )
    		return;
    	
    	// Any exception is logged and ends the redraw early, so the steps after the failing one,
    	// including the login tile visibility, are skipped for that call.
    	try {
	    	// select the sede preferita//
	    	final String sedePreferita = mSettingsTable.getString("preferred_sede");
	    	// The null checks on mSedeObj in onCreateOptionsMenu, onOptionsItemSelected and
	    	// onSelectedTab cover the case where no sede is loaded.
	    	mSedeObj = mApp.getDatabase().getSediTable().select(sedePreferita);
	    	
	    	
	    	// Listeners are set again on every redraw; setOnClickListener replaces the previous
	    	// one, so repeated calls do not stack handlers.
	    	LinearLayout btn = (LinearLayout) mRoot.findViewById(R.id.home_prenota);
	    	btn.setOnClickListener(this);
	    	btn = (LinearLayout) mRoot.findViewById(R.id.home_sedi);
	    	btn.setOnClickListener(this);
	    	btn = (LinearLayout) mRoot.findViewById(R.id.home_associazione);
	    	btn.setOnClickListener(this);
	    	btn = (LinearLayout) mRoot.findViewById(R.id.home_donatore);
	    	btn.setOnClickListener(this);
	    	btn = (LinearLayout) mRoot.findViewById(R.id.home_timer);
	    	btn.setOnClickListener(this);
	    	
		    final RelativeLayout tessera = (RelativeLayout) mRoot.findViewById(R.id.home_tessera);
		    tessera.setOnClickListener(this);
		    
	    	final IconDrawable icon = new IconDrawable(mActivity, FontAwesomeIcons.fa_user).colorRes(it.avis.toscana.R.color.white).alpha(100);    	
	    	final ImageView img = (ImageView) mRoot.findViewById(R.id.image_ask_pin);
	    	img.setImageDrawable(icon);
	    	final LinearLayout ask_pin_btn = (LinearLayout) mRoot.findViewById(R.id.home_ask_pin);
	    	ask_pin_btn.setOnClickListener(this);
	    	btn = (LinearLayout) mRoot.findViewById(R.id.home_news);
	    	btn.setOnClickListener(this);
	    	final List<NewsEntry> list = mNewsTable.selectAll();
	    	// Only the first entry that selectAll returns is shown; with an empty table the news
	    	// text keeps whatever it already held.
	    	if ( list.size() > 0) {
	    		final NewsEntry entry = list.get(0);
	    		final String text = entry.getTitle().trim();
	    		final TextView newsObj = (TextView) mRoot.findViewById(R.id.home_news_txt);
	    		newsObj.setText(text);
	    	}

	    	if ( mPinVerified ) {
	    		ask_pin_btn.setVisibility(View.GONE);
	    	} else {
	    		ask_pin_btn.setVisibility(View.VISIBLE);
	    	}
    	} catch(Exception e) {
    		MyLogger.Error(TAGNAME, "Exception on prepare view", e);
    	}
    }
    
    @Override
    public synchronized void onDestroyView() {
    	mReceiver.removeListener(TAGNAME);
    	unRegisterBcastEvents();
    	super.onDestroyView();
    }
    
    @Override
	public void onResume() {
    	MyLogger.Debug(TAGNAME, "onResume()");
    	super.onResume();
    	pinVerify();
	}
    
    @Override
	public void onPause() {
    	MyLogger.Debug(TAGNAME, "onPause()");
		super.onPause();
	}
    
    @Override
    public void onDestroy() {
    	MyLogger.Debug(TAGNAME, "onDestroy()");
    	super.onDestroy();
    }

	@Override
	public void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(final View v) {
		AvisFragment selezionaFrg = null;
		// Each branch only picks the fragment to open; the association tile passes a fixed sedeID
		// to the sede page.
		if (v.getId() == R.id.home_associazione) {
			final Bundle bundle = new Bundle();
			bundle.putString("sedeID", "100000");
			selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_SEDE_ID);
			selezionaFrg.setArguments(bundle);
		} else if (v.getId() == R.id.home_prenota) {
			selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_PRENOTA);
		} else if (v.getId() == R.id.home_sedi) {
			selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_SEDI_ID);	
		} else if (v.getId() == R.id.home_donatore) {
			selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_DONATORE);
		} else if (v.getId() == R.id.home_tessera) {
			// The card tile opens no fragment: without a verified PIN it reports an error,
			// otherwise it asks the client for the card with the stored credentials and leaves
			// selezionaFrg null.
			if ( !mPinVerified ) {
				mActivity.onError("Impossibile caricare la tessera, devi prima effettuare l'accesso ad AVIS");
			} else {
				try {
					final String pin = mSettingsTable.getString("profile_pin");
					final String fiscal = mSettingsTable.getString("profile_fiscal_code");
					mAvisClient.getTesseraLogin(fiscal, pin);
				} catch(Throwable e) {
					MyLogger.Error(TAGNAME, "Generic exception: ", e);
				}	
			}		
		} else if (v.getId() == R.id.home_news) {
			final List<NewsEntry> list = mNewsTable.selectAll();
			// With no news stored, selezionaFrg stays null.
			if ( list.size() > 0) {
				final NewsEntry entry = list.get(0);
				
				final Bundle bundle = new Bundle();
				bundle.putString("title", entry.getTitle());
				bundle.putString("image", entry.getImgUrl());
				bundle.putString("description", entry.getDescription());
				selezionaFrg = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_NEWS_PAGE_ID);
				selezionaFrg.setArguments(bundle);
			}
		} else if (v.getId() == R.id.home_timer) {
			selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_TIMER_ID);
		} else if (v.getId() == R.id.home_ask_pin) {
	    	selezionaFrg = AvisFragmentManager.getFragment(AvisFragmentManager.FRAGMENT_TESSERA_LOGIN);
		} 
		
		// Reached with null for the card tile, an empty news list or an unmatched view id.
		openFragment(selezionaFrg);
	}
	
	@Override
	public void onError(String errorMessage) {}
    @Override
	public void onMessage(String infoMessage) {}
    /**
     * The int overload does nothing here; onClick uses the overload that takes an AvisFragment.
     */
    @Override
	public void openFragment(int fid) {}
    
    @Override
    public boolean onPinVerified(final boolean verifyStatus) {
    	mPinVerified = verifyStatus;
    	updateView(100);
    	return verifyStatus;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is shown until updateView has loaded a preferred sede.
        if ( mSedeObj == null )
            return; 
        else
            inflater.inflate(R.menu.menu_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == it.avis.toscana.R.id.action_logs) {
	    	// The logs item is consumed even when file logging is off and nothing is sent.
	    	if ( AvisConstant.ENABLE_LOGS_TO_FILE ) {
		    	final LogsSender sender = new LogsSender(mApp);
		    	sender.send(mActivity);
	    	}
	    } else if (item.getItemId() == R.id.action_open_sede) {

	    	// Without a loaded sede the item does nothing but still returns true.
	    	if ( mSedeObj != null ) {    		
		    	final Bundle bundle = new Bundle();
		    	bundle.putString("sedeID", mSedeObj.getID());
		    	final AvisFragment frg = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDE_ID);
				frg.setArguments(bundle);
				openFragment(frg);
	    	}
	    } else {
	    	return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
	public void onSelectedTab() {
		MyLogger.Debug(TAGNAME, "Start onSelectedTab()");
		// Used when no preferred sede is loaded.
		String title = "Seleziona la sede";
    	if ( mSedeObj != null)
    		title = mSedeObj.getDescrizione();
    	
    	showLogoAndTitle(title);
    	backButton(false);
    	// Re-checks the credentials on every tab selection, as onResume does, so the login tile
    	// reflects the current stored values.
    	pinVerify();
    	
    	MyLogger.Debug(TAGNAME, "End onSelectedTab()");
    }
    
	/**
     * Asks the server to verify the stored PIN and fiscal code
     */
    private boolean pinVerify() {
    	// The return value is always false; the server's answer reaches onPinVerified. If the pin
    	// or fiscal code is empty, no call is made, the flag is cleared and the view redrawn. An
    	// exception leaves mPinVerified unchanged.
    	try {
	    	// get the pin and the fiscal_code from database and ask to app
			final String pin = mSettingsTable.getString("profile_pin");
			final String fiscal = mSettingsTable.getString("profile_fiscal_code");
		    if ( !pin.isEmpty() && !fiscal.isEmpty())
		    	mAvisClient.pinVerify(fiscal, pin);
		    else {
		    	mPinVerified = false;
		    	updateView(100);
		    }
	    } catch (final Throwable e) {
	    	MyLogger.Error("HomeToscanaFragment", "got an esception on isPinVerified", e);
	    }
		return false;
    }
    
    /**
     * Contact server to update settings donatore
     */
    private boolean getInfoDonatore() {
	    try {
	    	final String pin = mSettingsTable.getString("profile_pin");
	    	final String fiscal = mSettingsTable.getString("profile_fiscal_code");
	    	// Skips the request when either stored value is empty; the method returns false in
	    	// every case.
	    	if ( !pin.isEmpty() && !fiscal.isEmpty())	
	    		mAvisClient.getInfoDonatore(fiscal, pin);
	    } catch (final Throwable e) {
	    	MyLogger.Error("HomeToscanaFragment", "got an exception on getInfoDonatore", e);
	    }
	    return false;
	}
	@Override
	public boolean onUpdateDataEnded() {
		// These event callbacks take no action in this fragment and report false.
		return false;
	}
	@Override
	public boolean onUpdateDataStarted() {
		return false;
	}
	@Override
	public boolean onLogEvent(final boolean success) {
		return false;
	}
	@Override
	public void onGotInfoDonatore() {}
	@Override
	public void onRadioTitleChanged(String title) {}
	@Override
	public void onRadioPlay() {}
	@Override
	public void onRadioPause() {}
	@Override
	public void radioPlay() {}
	@Override
	public void radioPause() {}
}
