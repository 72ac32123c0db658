/*
 * Login screen where the user enters a fiscal code and PIN, picks a preferred sede, requests a
 * PIN, scans a barcode or submits the credentials. Every edit of the two text fields is written
 * straight into the settings table under profile_fiscal_code and profile_pin, and the PIN-request
 * and access buttons read those settings back instead of the fields. Pressing access calls
 * AVISClient.pinVerify; the reply arrives through onPinVerified, which closes this fragment on
 * success. The fragment joins the shared EventReceiver in onCreateView so that reply can reach it.
 */
package it.avis.fragments.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.joanzapata.iconify.IconDrawable;

import it.avis.dbase.SedeEntry;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.dbase.receiver.OnEventReceiver;
import it.avis.fragments.AvisFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.server.AVISClient;
import it.avis.util.AVISPresentation;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;
import it.avis.util.fonts.FontAvisIcons;

public class AccessDataAvisFragment extends AvisFragment implements View.OnClickListener, OnEventReceiver  {

	/**
	 * Used as log tag and as the key for the EventReceiver listener.
	 */
	private final static String TAGNAME = AccessDataAvisFragment.class.getName();

	private Button mSelectSedeBtn;
	private Button mPinRequestBtn;
	private Button mCameraBtn;
	private Button mAccessBtn;
	private Button mGetInfoDonatoreRequestBtn;

	private TextView mProfiloFiscalCode = null;
	private TextView mProfiloPIN = null;
	private EventReceiver mReceiver = null;
	private AVISPresentation mPresentation = null;

	private AVISClient mAvisClient = null;	
	private IntentIntegrator mScanBarIntent = null;
	
	private StringHelper mHelper = null;

	public AccessDataAvisFragment() {
		super(TAGNAME);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with unRegisterBcastEvents in onDestroy; onCreateView registers again, paired
        // with the call in onDestroyView.
        registerBcastEvents();
        mHelper = new StringHelper();
        mAvisClient = mApp.getAVISClient();
	}
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
	    unRegisterBcastEvents();
    }
	
	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRoot = inflater.inflate(R.layout.avis_tessera_login, container, false);
		setHasOptionsMenu(true);

		registerBcastEvents();
		mPresentation = mApp.getAVISConstants().getPresentation();

		mSelectSedeBtn = (Button) mRoot.findViewById(R.id.tessera_select_sede);
		mSelectSedeBtn.setOnClickListener(this);

		mPinRequestBtn = (Button) mRoot.findViewById(R.id.tessera_request_pin);
		mPinRequestBtn.setOnClickListener(this);
		
		mCameraBtn = (Button) mRoot.findViewById(R.id.tessera_camera);
		IconDrawable drawable = new IconDrawable(mActivity, FontAvisIcons.avis_camera).colorRes(R.color.black).alpha(100);
		mCameraBtn.setBackground(drawable);
		mCameraBtn.setOnClickListener(this);

		mAccessBtn = (Button) mRoot.findViewById(R.id.tessera_accedi);
		mAccessBtn.setOnClickListener(this);
		
		mReceiver = mApp.getEventReceiver();
        // Registration is what lets the server's pinVerify answer reach onPinVerified below.
        mReceiver.addListener(TAGNAME, this);
        // Runs after the buttons are found, because updateView writes the sede name into
        // mSelectSedeBtn.
        updateView(100);

		return mRoot;
	}
	
	@Override
    public synchronized void onDestroyView() {
    	unRegisterBcastEvents();
    	super.onDestroyView();
    }

	@Override
	public void updateView(final long percentuale) {
		// Returns until onCreateView has inflated the layout.
		if ( mRoot  == null)
			return;

		// save codice fiscale to the database on every change //
		mProfiloFiscalCode = (TextView) mRoot.findViewById(R.id.tessera_fiscalcode);
		mProfiloFiscalCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Each change stores the whole field text, so the setting always matches the
				// field; clearing the field stores an empty string.
				mSettingsTable.setString("profile_fiscal_code", s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {	}
		});

		// save codice PIN to the database on every change //
		mProfiloPIN = (TextView) mRoot.findViewById(R.id.tessera_pin);
		mProfiloPIN.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mSettingsTable.setString("profile_pin", s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {	}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		try {
			// The watchers are attached before these setText calls, so filling the fields from
			// settings fires them and writes the same values back.
			final String fiscal_code = mSettingsTable.getString("profile_fiscal_code");
			mProfiloFiscalCode.setText(fiscal_code);
			final String pin_code = mSettingsTable
					.getString("profile_pin");
			mProfiloPIN.setText(pin_code);
		} catch (final Throwable e) {
			MyLogger.Error(TAGNAME, "Code exception: ", e);
		}

		try {
			final String sedePreferita = mSettingsTable.getString("preferred_sede");
			final SedeEntry entry = mApp.getDatabase().getSediTable().select(sedePreferita);
			if ( entry != null )
				mSelectSedeBtn.setText(entry.getDescrizione());

			// A preferred code with no local entry makes the client fetch that sede; the button
			// keeps its previous label during this call.
			if ( entry == null && !sedePreferita.isEmpty() ) {
				mApp.getAVISClient().updateSede(mApp.getAVISConstants().getSediCollection(),sedePreferita);
			}
		} catch (Throwable e) {
			MyLogger.Error(TAGNAME, "Preferred sede exception: ", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showLogoAndTitle("ACCESSO A DAT@VIS");
		backButton(true);
	}
	
	@Override
	public void onClick(View v) {
		MyLogger.Debug(TAGNAME, "Start onClick: "+ v.getId());
		try {
			// Opens the sede search in selection mode via the select_sede flag.
			if (v.getId() == R.id.tessera_select_sede) {
				final AvisFragment selezionaFrg = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDI_CERCA_ID);
				final Bundle bundle = new Bundle();
    			bundle.putBoolean("select_sede", true);
				selezionaFrg.setArguments(bundle);
				openFragment(selezionaFrg);
				
			} else if (v.getId() == R.id.tessera_request_pin) {
				try {
					// Both checks run before deciding, so one click can report a missing sede and
					// a missing fiscal code together; the request is sent only when neither is
					// empty.
					boolean error = false;
					String code = mSettingsTable.getString("preferred_sede");
					if (code.isEmpty()) {
						mActivity.onError("Seleziona la sede comunale di appartenenza prima di richeidere il PIN");
						error = true;
					}

					final String fiscal_code = mSettingsTable.getString("profile_fiscal_code");
					if (fiscal_code.isEmpty()) {
						mActivity.onError("Inserisci il tuo codice fiscale prima di richeidere il PIN");
						error = true;
					}

					if (!error)
						mAvisClient.getTesseraPin(fiscal_code, code);

				} catch (Throwable e) {
					MyLogger.Error(TAGNAME, "Generic exception: ", e);
				}
			} else if (v.getId() == R.id.tessera_camera) {
				try {
					mScanBarIntent = new IntentIntegrator(mActivity);
					// Restricts scanning to one-dimensional barcodes, uses camera 0 and turns the
					// beep off.
					mScanBarIntent.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
					mScanBarIntent.setPrompt("Posiziona di fronte alla telecamera il codice a barre della tua tessera sanitaria");
					mScanBarIntent.setCameraId(0);
					mScanBarIntent.setBeepEnabled(false);
					mScanBarIntent.initiateScan();
				} catch (final Throwable e) {
					MyLogger.Error(TAGNAME, "Generic exception: ", e);
				}

			} else if (v.getId() == R.id.tessera_accedi) {
				try {
					// Sends the stored values as they are, without the empty checks that
					// HomeToscanaFragment.pinVerify applies.
					final String pin = mSettingsTable.getString("profile_pin");
					final String fiscal = mSettingsTable.getString("profile_fiscal_code");
					mAvisClient.pinVerify(fiscal, pin);
				} catch(Throwable e) {
					MyLogger.Error(TAGNAME, "Generic exception: ", e);
				}
			} 
		}catch(Throwable e) {
			MyLogger.Error(TAGNAME, "Exception on: ", e);
		}
		MyLogger.Debug(TAGNAME, "End onClick: "+ v.getId());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items already in the menu, so this screen shows none.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onError(String errorMessage) {}
	@Override
	public void onMessage(String infoMessage) {}
	@Override
	public void openFragment(int fid) {}
	
	@Override
	public void radioPlay() {}
	@Override
	public void radioPause() {}
	@Override
	public boolean onUpdateDataEnded() {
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
	public boolean onPinVerified(final boolean pinVerified) {
		// Only a successful verification closes the screen; on failure it stays open so the user
		// can correct the data.
		if ( pinVerified )
			mActivity.closeFragment();
		return pinVerified;
	}
	@Override
	public void onGotInfoDonatore() {}
	@Override
	public void onRadioTitleChanged(String title) {}
	@Override
	public void onRadioPlay() {}
	@Override
	public void onRadioPause() {}
}
