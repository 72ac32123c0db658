/*
 * Shows a grid of drop icons, one for each blood group and Rh sign, whose colours come from letter
 * codes fetched in the background and cached in the settings table. onCreateView first draws
 * whatever is cached, then updateData fetches fresh data on a new thread. The fetch stores eight
 * codes plus an update time in settings and posts update() back to the UI thread. update() treats
 * an empty cached time as having no data, so it hides the panel and shows the network error.
 */
package it.avis.fragments.meteo;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.avis.dbase.SettingsTable;
import it.avis.fragments.AvisFragment;
import it.avis.fragments.AvisTabFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.meteo.AvisToscanaMeteo;
import it.avis.meteo.xml.Meteo;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MeteoFragment extends AvisTabFragment {
	private static final String TAGNAME = MeteoFragment.class.getCanonicalName();
	static final String TAG = "MeteoFragment";
	/**
	 * Parses the stored update time: day/month/year, then 24-hour time.
	 */
	static SimpleDateFormat BASE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN);
	/**
	 * Formats the update time for display as Italian weekday, day, month name and year.
	 */
	static SimpleDateFormat DATA_FORMATTER = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ITALIAN);
	
	/**
	 * Single-letter codes cached for each group; updateImage maps each one to a drop colour.
	 */
	private static String METEO_COLOR_GIALLO = "E";
	private static String METEO_COLOR_VERDE = "S";
	private static String METEO_COLOR_ARANCIONE = "F";
	private static String METEO_COLOR_ROSSO = "U";
	private static String METEO_COLOR_NERO = "Z";
	
	private Button mLegenda;
	
	public MeteoFragment() {
		super(TAGNAME);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Runs AvisToscanaMeteo.update() off the UI thread. A null result changes nothing, so the
	 * cached codes and the panel or error state stay as they were. Otherwise all settings are
	 * written first, and only then is update() posted, so it reads the new values.
	 */
	private void updateData() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final Meteo meteo = AvisToscanaMeteo.update();
				
				if (meteo != null) {
					SettingsTable settingsTable = mApp.getDatabase().getSettingsTable();
					settingsTable.setString("meteo_ap", meteo.getAp());
					settingsTable.setString("meteo_an", meteo.getAn());
					settingsTable.setString("meteo_bp", meteo.getBp());
					settingsTable.setString("meteo_bn", meteo.getBn());
					
					settingsTable.setString("meteo_abp", meteo.getABp());
					settingsTable.setString("meteo_abn", meteo.getABn());
					settingsTable.setString("meteo_zp", meteo.getZp());
					settingsTable.setString("meteo_zn", meteo.getZn());
					
					settingsTable.setString("meteo_data", meteo.getData());
					// Views may only be touched on the UI thread, so the redraw is posted there
					// from the worker thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							update();
						}
					});
				}
			}
		};
		
		new Thread(runnable).start();
	}

	@Override
	public synchronized View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRoot = inflater.inflate(R.layout.avis_meteo, container, false);
		mLegenda = (Button) mRoot.findViewById(R.id.meteo_legenda);
		mLegenda.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AvisFragment fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_METEO_LEGENDA);
				openFragment(fragment);
			}
		});
		setHasOptionsMenu(true);
		registerBcastEvents();
		
		// The fetch is asynchronous, so the update() that follows draws the cached values at once;
		// update() runs again when the fetch finishes.
		updateData();
		
		update();
		return mRoot;
	}
	
	@Override
	public synchronized void onDestroyView() {
		unRegisterBcastEvents();
		super.onDestroyView();
	}
	
	public void update() {
		SettingsTable settingsTable = mApp.getDatabase().getSettingsTable();
		TextView meteo_aggiornamento = null;
		
		try{
			// An empty meteo_data is taken to mean no stored data, so the panel is hidden and the
			// network error shown in its place.
			boolean empty_update = "".equals(settingsTable.getString("meteo_data"));
			
			TextView error = ((TextView) mRoot.findViewById(R.id.meteo_network_error));
			LinearLayout panel = (LinearLayout) mRoot.findViewById(R.id.meteo_panel);
			if(empty_update){
				panel.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			} else {
				panel.setVisibility(View.VISIBLE);
				error.setVisibility(View.GONE);
			}
			
			// Each cached code picks the drop image for its group; the images are set even while
			// the panel is hidden.
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_A_plus), settingsTable.getString("meteo_ap"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_A_minus), settingsTable.getString("meteo_an"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_B_plus), settingsTable.getString("meteo_bp"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_B_minus), settingsTable.getString("meteo_bn"));
			
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_AB_plus), settingsTable.getString("meteo_abp"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_AB_minus), settingsTable.getString("meteo_abn"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_0_plus), settingsTable.getString("meteo_zp"));
			updateImage((ImageButton) mRoot.findViewById(R.id.meteo_0_minus), settingsTable.getString("meteo_zn"));
			
			meteo_aggiornamento = (TextView)mRoot.findViewById(R.id.meteo_aggiornamento);
		} catch(Exception e){
			MyLogger.Error(TAGNAME, "Exception while fetching meteo data", e);
			return;
		}
		
		try {
			// Reformats the cached time for display; if it fails to parse, the label silently
			// keeps its previous text.
			String sDate = settingsTable.getString("meteo_data");
			Date date = BASE_FORMATTER.parse(sDate);
			meteo_aggiornamento.setText(DATA_FORMATTER.format(date));
		} catch (Exception e) {
		}
	}

	/**
	 * Codes are compared case-sensitively. An empty or unknown code leaves the button's current
	 * image, while a null value throws.
	 */
	private void updateImage(ImageButton button, String value) {
		Drawable drawable = null;
		if (value.equals(METEO_COLOR_VERDE)) {
			drawable = mActivity.getResources().getDrawable(R.drawable.goccia_verde);
		} else if (value.equals(METEO_COLOR_GIALLO)) {
			drawable = mActivity.getResources().getDrawable(R.drawable.goccia_giallo);
		} else if (value.equals(METEO_COLOR_ARANCIONE)) {
			drawable = mActivity.getResources().getDrawable(R.drawable.goccia_arancio);
		} else if (value.equals(METEO_COLOR_ROSSO)) {
			drawable = mActivity.getResources().getDrawable(R.drawable.goccia_rossa);
		} else if (value.equals(METEO_COLOR_NERO)) {
			drawable = mActivity.getResources().getDrawable(R.drawable.goccia_nera);
		}

		if (drawable != null){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				button.setImageDrawable(drawable);
			else
				button.setImageDrawable(drawable);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {}

	@Override
	public void onSelectedTab() {
		showLogoAndTitle("AVIS");
		backButton(false);
	}

	@Override
	public void updateView(long percentual) {
		
	}
}
