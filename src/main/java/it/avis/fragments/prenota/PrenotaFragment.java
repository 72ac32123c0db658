/*
 * Shows the user's preferred sede and lets them book a donation through one of four contact rows:
 * phone, Facebook share, email or SMS. onCreateView inflates the layout, registers broadcast
 * events and calls updateView, and onDestroyView unregisters them. updateView looks up the sede
 * named by the "preferred_sede" setting, caches it in mSedeObj and makes this fragment the click
 * listener of the four rows. onClick relies on that cached sede, so it depends on updateView
 * having run; with no sede it only shows instructions.
 */
package it.avis.fragments.prenota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.avis.dbase.objects.SedeObject;
import it.avis.dialogs.InfoDialog;
import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;

public class PrenotaFragment extends AvisFragment implements View.OnClickListener
{
    
    private static final String TAGNAME = "it.avis.fragments.prenota.PrenotaFragment";
    
    
	/**
	 * Set by updateView and read by onClick. It stays null until updateView runs, and is null when
	 * the stored code matches no row in the sedi table.
	 */
	private SedeObject mSedeObj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public PrenotaFragment() { 
		
		super(TAGNAME);
		
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.avis_prenota, container, false);

		setHasOptionsMenu(true);

		registerBcastEvents();
		// Fills the view right after inflation. This is needed because updateView returns early
		// while mRoot is still null.
		updateView(100);
		
		return mRoot;
	}

	@Override
	public synchronized void onDestroyView() {
		
		unRegisterBcastEvents();
		
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes every menu item, so this screen adds no options of its own even though
		// setHasOptionsMenu(true) is called.
		menu.clear();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateView(long updatePercentual) {
	    
	    // Calls can arrive before onCreateView has inflated the layout; there is nothing to bind
	    // then.
	    if(mRoot==null) return;
	    
		try {
			
			String mPrAvisCod = mSettingsTable.getString("preferred_sede");
			
			mSedeObj = mApp.getDatabase().getSediTable().select(mPrAvisCod);
			
			// Without a matching sede the name label keeps its layout text. The listeners below
			// are still attached, so a click can explain how to choose a sede.
			if (mSedeObj != null) {
				
				TextView tv_sede_name = (TextView) mRoot.findViewById(R.id.prenota_sede_name);
				
				tv_sede_name.setText(mSedeObj.getDescrizione());
			}
			
			
			final LinearLayout tvFb = (LinearLayout) mRoot.findViewById(R.id.prenota_fb);
			tvFb.setOnClickListener(this);

			final LinearLayout tvMail = (LinearLayout) mRoot.findViewById(R.id.prenota_mail);
			tvMail.setOnClickListener(this);
			
			final LinearLayout tvSms = (LinearLayout) mRoot.findViewById(R.id.prenota_sms);
			tvSms.setOnClickListener(this);
			
			final LinearLayout tvTel = (LinearLayout) mRoot.findViewById(R.id.prenota_tel);
			tvTel.setOnClickListener(this);
			
		} catch (Exception e) {
			
			// A failure here is only printed; any listeners after the failing step stay unset.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		String cell = "";
		
		// Covers both a missing "preferred_sede" setting and a code with no matching sede.
		if (mSedeObj == null) {
			
			mActivity.showDialog(InfoDialog.DIALOG_ID, "Prima di poter prenotare una donazione devi selezionare la sede di appartenenza.<br>" + "• Premi su Sedi dalla prima pagina.<br>" + "• Cerca e seleziona la sede<br>" + "• Premi su sede di appartenenza<br>");
			
			return;
			
		}

		cell = mSedeObj.getCellulare();
		
		mSedeObj.getDescrizione();

		if (v.getId() == R.id.prenota_tel) 
		{

			phoneDial(cell);
		
		} 
		else if (v.getId() == R.id.prenota_fb) 
		{

			shareFb();
		
		} else if (v.getId() == R.id.prenota_mail) 
		{
		    
			try 
			{

				String mProfileCell = mSettingsTable.getString("profile_cell");
				String mProfileName = mSettingsTable.getString("profile_name");
				String mProfileEmail = mSettingsTable.getString("profile_email");
				String mProfileDate = mSettingsTable.getString("profile_born_date");
				
				// The profile fields are appended after a separator line, each on its own line
				// with its own label.
				String bodyText = "\n-------\n" + mProfileName + "\nEmail:" + mProfileEmail + "\nCellulare:" + mProfileCell + "\nData di nascita:" + mProfileDate;
				
				sendEmail(mSedeObj.getMail(), "Prenotazione di:" + mProfileName, bodyText);
			
			} 
			
			catch (Exception e) 
			{
			
			}
		
		} else if (v.getId() == R.id.prenota_sms) 
		{
			
			// The SMS row sends nothing; it only shows the sede's mobile number in a dialog.
			mActivity.showDialog(InfoDialog.DIALOG_ID, "Inviare SMS per prenotare la donazione al numero: " + cell);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Title and back button are set on every resume, because other screens may change them.
		showLogoAndTitle("Prenota");
		
		backButton(true);
		
	}
}
