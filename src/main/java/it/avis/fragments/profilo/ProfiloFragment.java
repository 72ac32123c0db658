/*
 * Displays and edits the donor profile kept in the settings table, and shows the user's Facebook
 * picture and sede. onCreateView binds the views and click listeners, reads app constants and the
 * current Facebook Profile, then calls update. update copies the settings into the labels and
 * resolves the preferred sede, asking the AVIS client for it when the local table lacks it. Clicks
 * open date, list or text dialogs and store the open one in mDialog; the DialogListener callbacks
 * read that dialog's tag to choose which setting to write, then call update. Broadcast events are
 * registered from onCreate to onDestroy, and the EventBus subscription from onStart to onStop.
 */
package it.avis.fragments.profilo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;

import it.avis.dbase.SedeEntry;
import it.avis.dialogs.DateDialog;
import it.avis.dialogs.DialogListener;
import it.avis.dialogs.ListDialog;
import it.avis.dialogs.TextDialog;
import it.avis.events.UpdateEvent;
import it.avis.fragments.AvisFragment;
import it.avis.fragments.AvisTabFragment;
import it.avis.fragments.FacebookListener;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfiloFragment extends AvisTabFragment implements
		View.OnClickListener, DialogListener, FacebookListener {
	static final String TAGNAME = ProfiloFragment.class.toString();

	/**
	 * Static, so the decoded default avatar is shared by all instances and decoded only once per
	 * process.
	 */
	private static Bitmap mDefaultBitmapAvatar = null;

	private TextView mProfiloDatanascita = null;

	private TextView mProfiloNome = null;

	private TextView mProfiloGruppo = null;

	private TextView mProfiloCellulare = null;

	private TextView mProfiloEmail = null;

	private TextView mProfiloSede = null;

	private Profile mProfile = null;

	private ProfilePictureView mProfilePicture = null;

	private DialogFragment mDialog = null;
	
	private StringHelper mHelper = null;
	
	private SedeEntry mSedeObject;

	/**
	 * Indexed by the stored "profile_blood" integer, which is the position picked in the list
	 * dialog. Position 0 means "not specified".
	 */
	private final CharSequence[] bloodGroups = { "Non specificato", "Gruppo A+",
			"Gruppo A-", "Gruppo B+", "Gruppo B-", "Gruppo AB+", "Gruppo AB-",
			"Gruppo 0+", "Gruppo 0-" };
	
	private String mGooglePlayLink = null;
	
	private String mEmailHintsLink = null;
	
	private String mAppName = null;
	
	private LoginButton mLoginButton = null;
	
	private Button mUpdatedInfo = null;
	
	public ProfiloFragment() {

		super(TAGNAME);
		
		mSedeObject = null;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration follows the fragment's lifetime, not its view's, so events can arrive when
		// there is no view; update returns early while mRoot is null.
		registerBcastEvents();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unRegisterBcastEvents();

	}

	@Override
	public void onStart() {
		super.onStart();
		
		// UpdateEvent messages reach onMessageEvent only between onStart and onStop.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		MyLogger.Debug(TAGNAME, "Start on onCreateView:");

		try 
		{
		
			// Registers for Facebook callbacks such as setProfile before the view is built.
			mApp.setFbListener(this);

			
			mRoot = inflater.inflate(R.layout.avis_profilo, container, false);
	
			setHasOptionsMenu(true);
	
			mHelper = new StringHelper();
			
			mProfilePicture = (ProfilePictureView) mRoot.findViewById(R.id.profilo_avatar);
	
			mProfiloDatanascita = (TextView) mRoot.findViewById(R.id.profilo_datanascita);
	
			mProfiloNome = (TextView) mRoot.findViewById(R.id.profilo_nome_cognome);
	
			mProfiloGruppo = (TextView) mRoot.findViewById(R.id.profilo_gruppo_sanguigno);
	
			mProfiloCellulare = (TextView) mRoot.findViewById(R.id.profilo_telefono);
	
			mProfiloEmail = (TextView) mRoot.findViewById(R.id.profilo_email);
	
			mProfiloSede = (TextView) mRoot.findViewById(R.id.profilo_sede);
	
			mRoot.findViewById(R.id.profilo_datanascita_modifica).setOnClickListener(this);
	
			mRoot.findViewById(R.id.profilo_nome_cognome_modifica).setOnClickListener(this);
			
			mRoot.findViewById(R.id.profilo_gruppo_sanguigno_modifica).setOnClickListener(this);
			
			mRoot.findViewById(R.id.profilo_telefono_modifica).setOnClickListener(this);
	
			mRoot.findViewById(R.id.profilo_email_modifica).setOnClickListener(this);
	
			mRoot.findViewById(R.id.profilo_sede_modifica).setOnClickListener(this);
            
			mRoot.findViewById(R.id.profilo_suggerimenti_btn).setOnClickListener(this);
			
			mRoot.findViewById(R.id.profilo_vota_btn).setOnClickListener(this);

			mUpdatedInfo = (Button)mRoot.findViewById(R.id.avis_update_info);
			
			mUpdatedInfo.setOnClickListener(this);

			if (mDefaultBitmapAvatar == null) 
			{
	
				mDefaultBitmapAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.profilo_avatardefault);
	
			}
	
			mProfilePicture.setDefaultProfilePicture(mDefaultBitmapAvatar);
	
			mLoginButton = (LoginButton) mRoot.findViewById(R.id.profilo_login_facebook);
	
			// A Facebook login through this button asks only for the public profile and email read
			// permissions.
			mLoginButton.setReadPermissions("public_profile", "email");
			
			mGooglePlayLink = mConstant.getGooglePlayLink();
			
			mEmailHintsLink = mConstant.getEmailHints();
			
			mAppName = mConstant.getAppName();
	
			mProfile = Profile.getCurrentProfile();
		    
			
			String sdk = mApp.getAVISConstants().getBundleID();
			
			// The update-info button is hidden when the bundle ID is "it.avis.nazionale".
			if(sdk.equals("it.avis.nazionale"))
			{
			    mUpdatedInfo.setVisibility(View.GONE);
			}
	

			
			// Initial fill. mProfile is read just above so that update can sync the Facebook name
			// into the settings.
			update();
		}
		catch(Throwable err)
		{
		    // Any failure is logged and the partly bound mRoot is still returned.
		    MyLogger.Error(TAGNAME, "Exception on onCreateView:", err);
		    
		}
		
		MyLogger.Debug(TAGNAME, "End on onCreateView:");
		
		return mRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onClick(View v) {

		FragmentManager fm = mActivity.getSupportFragmentManager();

		DialogFragment dialog = null;

		try {

			if (v.getId() == R.id.profilo_datanascita_modifica)
			{

				Calendar mDefaultDate = null;
				
				// If the stored date is missing or cannot be parsed, the picker starts at today.
				try
				{
				
					String mBornDate = mSettingsTable.getString("profile_born_date");
					
					mDefaultDate = StringHelper.getDate(mBornDate);
				
				}
				catch(Throwable err)
				{
					
					mDefaultDate = Calendar.getInstance();
				
				}
				
				dialog = new DateDialog();
				
				((DateDialog)dialog).setTitle("Inserisci la data di nascita");
				
				((DateDialog)dialog).setDate(mDefaultDate);
				
				((DateDialog)dialog).setListener(this);

				dialog.show(fm, "date_dialog");

				// Each dialog's show tag must match the tag tested in onTextChanged or
				// onItemSelected; mDialog lets those callbacks know which dialog replied.
				mDialog = dialog;

			} 
			else if (v.getId() == R.id.profilo_gruppo_sanguigno_modifica)
			{

				int bloodGroup = mSettingsTable.getInteger("profile_blood");
				
				// The stored index preselects the current group in the list.
				dialog = ListDialog.newInstance(bloodGroups,
						"Inserisci il tuo gruppo sanguigno", bloodGroup, this);

				dialog.show(fm, "gruppo_sangue_dialog");

				mDialog = dialog;

			} 
			else if (v.getId() == R.id.profilo_nome_cognome_modifica)
			{

				String mName = mSettingsTable.getString("profile_name");
				
				dialog = TextDialog.newInstance(mName, "Inserisci nome e cognome", InputType.TYPE_TEXT_VARIATION_PERSON_NAME, this);
				
				dialog.show(fm, "nome_cognome_dialog");

				mDialog = dialog;

			} 
			else if (v.getId() == R.id.profilo_telefono_modifica)
			{
				String mPhone = mSettingsTable.getString("profile_cell");
				
				dialog = TextDialog.newInstance(mPhone, "Inserisci numero di telefono", InputType.TYPE_CLASS_PHONE, this);

				dialog.show(fm, "cell_dialog");

				mDialog = dialog;

			} 
			else if (v.getId() == R.id.profilo_email_modifica) 
			{
				String mEmail = mSettingsTable.getString("profile_email");
				
				dialog = TextDialog.newInstance(mEmail, "Inserisci indirizzo email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this);

				dialog.show(fm, "email_dialog");

				mDialog = dialog;
			} 
			else if (v.getId() == R.id.profilo_sede_modifica)
			{

				// Opens the sede search screen with "select_sede" set to true in its arguments.
				AvisFragment fr = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDI_CERCA_ID);
				
				Bundle args = new Bundle();
				
				args.putBoolean("select_sede", true);
				
				fr.setArguments(args);

				openFragment(fr);
			}
			else if (v.getId() == R.id.profilo_vota_btn) 
			{
				openWebView(mGooglePlayLink);
			}
			else if (v.getId() == R.id.profilo_suggerimenti_btn) 
			{
				sendEmail(mEmailHintsLink, "Suggerimenti per migliorare " + mAppName, "Aiutaci con i tuoi suggerimenti a migliorare l'app");
			}
			else if (v.getId() == R.id.avis_update_info)
			{
				String pin = mSettingsTable.getString("profile_pin");
				
				String fiscalCode = mSettingsTable.getString("profile_fiscal_code");
			
				// Sends the stored fiscal code and PIN to the client to request donor info;
				// nothing here handles the reply.
				mApp.getAVISClient().getInfoDonatore(fiscalCode,pin);
				
			}
		}
		catch (Exception e) 
		{

			e.printStackTrace();
		}

	}

	@Override
	public void updateView(long updatePercentual) {
	    
		update();
	}

	public void update() {

		MyLogger.Debug(TAGNAME, "Start update()");

		try {

		    if(mRoot == null) return;
		    
			backButton(true);

			// While a Facebook profile is present, its name overwrites "profile_name" on every
			// update. A name typed in the dialog is therefore replaced straight away by the update
			// call in onTextChanged.
			if (mProfile != null) {
			    
				mSettingsTable.setString("profile_name", mProfile.getName());

			}
			
            
			// The picture is set at once only when the fragment is visible; otherwise the retry
			// timer started in onFragmentVisible handles it.
			if (isVisible()) {

				showProfilePicture(null);
			}

			mProfiloNome.setText(mSettingsTable.getString("profile_name"));

			mProfiloDatanascita.setText(mSettingsTable
					.getString("profile_born_date"));

			mProfiloEmail.setText(mSettingsTable.getString("profile_email"));

			mProfiloCellulare.setText(mSettingsTable.getString("profile_cell"));
			
			// The stored position maps into bloodGroups; for example, 3 displays "Gruppo B+".
			mProfiloGruppo.setText(bloodGroups[mSettingsTable.getInteger("profile_blood")]);
			
			
			String mPrAvisCod = mSettingsTable.getString("preferred_sede");
			
			mSedeObject = mApp.getDatabase().getSediTable().select(mPrAvisCod);
			
			// When the sede is not in the local table and a code is stored, it is requested from
			// the remote sedi collection. The label is left as it was in the meantime.
			if (mSedeObject != null) 
			{
				mProfiloSede.setText(mSedeObject.getDescrizione());
			} else 
			if(mPrAvisCod.isEmpty() == false)
		    {
		    	mApp.getAVISClient().updateSede(mApp.getAVISConstants().getSediCollection(), mPrAvisCod);
		    }

		} catch (Exception e) {

			MyLogger.Error(TAGNAME, "Exception while updating view:", e);

		}

		MyLogger.Debug(TAGNAME, "End update()");

	}
	
	@Override
	public void onTextChanged(String value) {
		

		// mDialog is the dialog most recently opened by onClick. Its tag picks the key: the name,
		// cell and email dialogs write "profile_name", "profile_cell" and "profile_email".
		if ("nome_cognome_dialog".equals(mDialog.getTag())) {

			mSettingsTable.setString("profile_name", value);

		}

		if ("cell_dialog".equals(mDialog.getTag())) {
		    
			mSettingsTable.setString("profile_cell", value);

		}

		if ("email_dialog".equals(mDialog.getTag())) {

			mSettingsTable.setString("profile_email", value);

		}

		update();
	}

	@Override
	public void onItemSelected(int pos) {

		// Only the blood-group list dialog stores a position; the value is the index later used
		// with bloodGroups.
		if ("gruppo_sangue_dialog".equals(mDialog.getTag())) {
			
			mSettingsTable.setInteger("profile_blood", pos);
		
		}

		update();

	}

	@Override
	public void onDateSelected(int year, int month, int day) {
		
		// The date is formatted by StringHelper and stored as a string; onClick parses it back
		// with StringHelper.getDate to preset the picker.
		mSettingsTable.setString("profile_born_date", StringHelper.getDate(year, month, day));

		update();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	public void onLoggedIn() {

	}
	
	@Override
	public void onSelectedTab() {
		
		showLogoAndTitle("AVIS");
		
		backButton(false);
	}
	
	@Override
	public void setProfile(final Profile profile) {

		mProfile = profile;

		// A null profile clears the stored name, so a name taken from the previous profile is not
		// kept.
		if (profile == null) {

			mSettingsTable.setString("profile_name", "");

		}

		update();

	}// setProfile


	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		update();

		// Retry every second until the profile picture has been set
		final Timer timer = new Timer();

		// Runs every 1000 ms, starting after 1 s. showProfilePicture cancels the timer after the
		// first attempt that throws nothing, so retries continue only while setting the picture
		// fails.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				showProfilePicture(timer);
			}
		}, 1000, 1000);

	}

	private void showProfilePicture(final Timer timer) {

		// ProfilePictureView is changed on the UI thread because timer callbacks arrive on another
		// thread. mActivity is kept after the fragment is detached, when getActivity() is null.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {

					MyLogger.Debug(TAGNAME, "trying to set profile");

					if (mProfile == null) {
						// With a null id the view falls back to the default avatar set in
						// onCreateView.
						mProfilePicture.setProfileId(null);
					} else {
						mProfilePicture.setProfileId(mProfile.getId());
					}
					
					// A null timer means a one-off call from update, so there is nothing to
					// cancel.
					if (timer != null) {
						timer.cancel();
					}

				} catch (Throwable err) {
					MyLogger.Error(TAGNAME,
							"Exception while trying to set picture",
							err);
				}
				
			}
		});

	}

	/**
	 * Delivered on the main thread, so update can touch views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(UpdateEvent event)
	{

		update();

	}

}
