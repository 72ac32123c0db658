/*
 * Shows a donor's personal details and lets each one be edited in a dialog before the whole record
 * is sent to the AVIS client. The details are parsed into a JSON object from the settings entry
 * "info_donatore". Each edit button opens a text, list or date dialog whose tag is the JSON key it
 * edits. The dialog reports back through the DialogListener callbacks, which write the new value
 * into mInfoObj under that tag and redraw every row with update(). Edits live only in mInfoObj
 * until the send button passes it, with the PIN and fiscal code from settings, to setInfoDonatore.
 */
package it.avis.fragments.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.avis.dialogs.DateDialog;
import it.avis.dialogs.DialogListener;
import it.avis.dialogs.ListDialog;
import it.avis.dialogs.TextDialog;
import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;

import java.util.Calendar;

import org.json.JSONObject;

public class InfoDonatoreFragment extends AvisFragment implements View.OnClickListener, DialogListener {
	final static String TAGNAME = InfoDonatoreFragment.class.toString();
	
	/**
	 * Working copy of the donor record: every dialog callback writes into it and update() reads
	 * from it. It stays null if onCreateView fails before parsing succeeds.
	 */
	private JSONObject mInfoObj;
	/**
	 * The dialog opened most recently; its tag names the JSON key that the next callback writes
	 * to, so a callback reads whichever dialog onClick opened last.
	 */
	private DialogFragment mDialog = null;
	private StringHelper mHelper = null;
	
	/**
	 * Values stored for sex: index 0 is written for list row 0, index 1 for any other row.
	 */
	private final CharSequence[] sexList = { "Maschile", "Femminile" };
	
	
	public InfoDonatoreFragment() {
		super(TAGNAME);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBcastEvents();
		mHelper = new StringHelper();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBcastEvents();
	}
	
	@Override
	public synchronized View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			// A missing or malformed JSON string throws here, is logged, and skips the layout
			// inflation and listener setup below.
			final String infoJson = mSettingsTable.getString("info_donatore");
			mInfoObj = new JSONObject(infoJson);
			mRoot = inflater.inflate(R.layout.avis_dati_donatore, container, false);
			setHasOptionsMenu(true);
			
			registerBcastEvents();
			
			// Only the send button is wired here; the edit buttons get their listener from setText
			// inside update().
			mRoot.findViewById(R.id.invia_dati_avis).setOnClickListener(this);
			
			// The percentage is ignored, since updateView only calls update() to fill every row
			// from mInfoObj.
			updateView(100);
		} catch (final Throwable e) {
			MyLogger.Error(TAGNAME, "exception on onCreateView", e);
		}
		
		return mRoot;
	}
	
	@Override
	public synchronized void onDestroyView() {
		unRegisterBcastEvents();
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showLogoAndTitle("ACCESSO A DAT@VIS");
		
		backButton(true);
	}
	
	@Override
	public void onTextChanged(String text) {
		try {
			// The tag of the open dialog selects the key, so the text is stored under whatever key
			// that dialog was shown with. The name dialog edits "nome cognome": the stored surname
			// stays while the text ends with it, else the last word is the surname.
			if ("nome".equals(mDialog.getTag())) {
				final String cognome = mInfoObj.getString("cognome");
				// Example with stored surname "Y": "X Y" ends with " Y", so cut = 3-1-1 = 1,
				// giving surname "Y" and name "X". "W X Z" does not, so cut = lastIndexOf(' ') =
				// 3, giving surname "Z" and name "W X". With no space cut is -1, and with a
				// leading-space match cut is 0; either way the whole text becomes the name and the
				// surname is kept.
				final int cut = text.endsWith(" " + cognome) ? text.length() - cognome.length() - 1 : text.lastIndexOf(' ');
				if (cut > 0) {
					mInfoObj.put("cognome", text.substring(cut + 1));
					text = text.substring(0, cut);
				}
			}
			// For every dialog other than the name dialog this is the only write, and the text is
			// stored as typed, with no trimming or checking.
			mInfoObj.put(mDialog.getTag(), text);
		} catch (final Throwable e) {
			MyLogger.Error(TAGNAME, "Exception on onTextChanged", e);
		}
		
		// Runs whether or not the write succeeded, so the rows are redrawn from mInfoObj either
		// way.
		update();
	}
	
	@Override
	public void onItemSelected(final int selected) {
		try {
			if ("sesso".equals(mDialog.getTag())) {
				mInfoObj.put(mDialog.getTag(), (selected == 0) ? sexList[0] : sexList[1]);
			}
		} catch (final Throwable e) {
			MyLogger.Error(TAGNAME, "Exception on onItemSelected", e);
		}
		
		update();
	}
	
	@Override
	public void onDateSelected(final int year, final int month, final int day) {
		try {
			if ("data_nascita".equals(mDialog.getTag())) {
				// Month and day are written without zero padding, so 7 March 1990 (the picker's
				// month 2, 0-based) is stored as "1990-3-7".
				mInfoObj.put(mDialog.getTag(), String.format("%d-%d-%d", year, month + 1, day));
			}
		} catch (final Throwable e) {
			MyLogger.Error(TAGNAME, "Exception on onDateSelected", e);
		}
		
		update();
	}
	
	@Override
	public void updateView(final long percentual) {
		update();
	}
	
	/**
	 * Redraws the twelve rows from mInfoObj and attaches each row's edit listener. getString
	 * throws on a missing key, which stops the sequence there: later rows keep their previous text
	 * and, on the first draw, get no click listener.
	 */
	public void update() {
		MyLogger.Debug(TAGNAME, "Start update()");
		
		try {
			backButton(true);
			// Name and surname share one row, joined by a single space; onTextChanged splits them
			// apart again.
			setText(R.id.avis_info_nome, R.id.avis_info_nome_modifica, mInfoObj.getString("nome") + " " + mInfoObj.getString("cognome"));
			setText(R.id.avis_info_sesso, R.id.avis_info_sesso_modifica, mInfoObj.getString("sesso"));
			setText(R.id.avis_info_data, R.id.avis_info_data_modifica, mInfoObj.getString("data_nascita"));
			setText(R.id.avis_info_stato_nascita, R.id.avis_info_stato_nascita_modifica, mInfoObj.getString("stato_nascita"));
			setText(R.id.avis_info_comune_nascita, R.id.avis_info_comune_nascita_modifica, mInfoObj.getString("comune_nascita"));
			setText(R.id.avis_info_cittadinanza, R.id.avis_info_cittadinanza_modifica, mInfoObj.getString("cittadinanza"));
			setText(R.id.avis_info_via_domicilio, R.id.avis_info_via_domicilio_modifica, mInfoObj.getString("via_domicilio"));
			setText(R.id.avis_info_cap, R.id.avis_info_cap_modifica, mInfoObj.getString("cap_domicilio"));
			setText(R.id.avis_info_comune_domicilio, R.id.avis_info_comune_modifica, mInfoObj.getString("comune_domicilio"));
			setText(R.id.avis_info_telefono, R.id.avis_info_telefono_modifica, mInfoObj.getString("telefono"));
			setText(R.id.avis_info_cellulare, R.id.avis_info_cellulare_modifica, mInfoObj.getString("cellulare"));
			setText(R.id.avis_info_skype, R.id.avis_info_skype_modifica, mInfoObj.getString("skype"));
		} catch (final Exception e) {
			MyLogger.Error(TAGNAME, "Exception while updating view:", e);
		}
		
		MyLogger.Debug(TAGNAME, "End update()");
	}
	
	@Override
	public void onClick(final View v) {
		final FragmentManager fm = mActivity.getSupportFragmentManager();
		try {
			if (v.getId() == R.id.avis_info_nome_modifica) {
				// Each dialog is shown with its JSON key as the tag, which the callbacks later
				// read back through mDialog.getTag().
				mDialog = TextDialog.newInstance(mInfoObj.getString("nome") + " " + mInfoObj.getString("cognome"), "Inserisci nome e cognome", InputType.TYPE_TEXT_VARIATION_PERSON_NAME, this);
				mDialog.show(fm, "nome");
			} else if (v.getId() == R.id.avis_info_sesso_modifica) {
				final String Sesso = mInfoObj.getString("sesso");
				// A stored value starting with "M" ("M" from the server, "Maschile" once chosen here),
				// ignoring case, preselects row 0. Every other value preselects row 1.
				mDialog = ListDialog.newInstance(sexList, "Inserisci il tuo gruppo sanguigno", Sesso.toUpperCase().startsWith("M") ? 0 : 1, this);
				mDialog.show(fm, "sesso");
			} else if (v.getId() == R.id.avis_info_data_modifica) {
				final String DataNascita = mInfoObj.getString("data_nascita");
				final Calendar calendar = Calendar.getInstance();

				try {
					// If the stored date can't be parsed, the error is swallowed and the picker
					// opens on the current date from Calendar.getInstance().
					calendar.setTime(StringHelper.getSimpleDate(DataNascita));
				} catch (final Throwable t) {}

				// Unlike the text and list dialogs built by newInstance, the date dialog gets its
				// title, starting date and listener through setters before show.
				mDialog = new DateDialog();
				((DateDialog) mDialog).setTitle("Inserisci la data di nascita");
				((DateDialog) mDialog).setDate(calendar);
				((DateDialog) mDialog).setListener(this);
				mDialog.show(fm, "data_nascita");
			} else if (v.getId() == R.id.avis_info_stato_nascita_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("stato_nascita"), "Inserisci Stato di Nascita", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "stato_nascita");
			} else if (v.getId() == R.id.avis_info_comune_nascita_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("comune_nascita"), "Inserisci Comune di Nascita", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "comune_nascita");
			} else if (v.getId() == R.id.avis_info_cittadinanza_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("cittadinanza"), "Inserisci Cittadinanza", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "cittadinanza");
			} else if (v.getId() == R.id.avis_info_via_domicilio_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("via_domicilio"), "Inserisci Indirizzo di residenza", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "via_domicilio");
			} else if (v.getId() == R.id.avis_info_cap_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("cap_domicilio"), "Inserisci CAP", InputType.TYPE_CLASS_NUMBER, this);
				mDialog.show(fm, "cap_domicilio");
			} else if (v.getId() == R.id.avis_info_comune_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("comune_domicilio"), "Inserisci Comune di residenza", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "comune_domicilio");
			} else if (v.getId() == R.id.avis_info_telefono_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("telefono"), "Inserisci Telefono fisso", InputType.TYPE_CLASS_PHONE, this);
				mDialog.show(fm, "telefono");
			} else if (v.getId() == R.id.avis_info_cellulare_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("cellulare"), "Inserisci Cellulare", InputType.TYPE_CLASS_PHONE, this);
				mDialog.show(fm, "cellulare");
			} else if (v.getId() == R.id.avis_info_skype_modifica) {
				mDialog = TextDialog.newInstance(mInfoObj.getString("skype"), "Inserisci Contatto Skype", InputType.TYPE_CLASS_TEXT, this);
				mDialog.show(fm, "skype");
			}else if (v.getId() == R.id.invia_dati_avis) {
				// Sends the in-memory record together with the credentials read from settings.
				String pin = mSettingsTable.getString("profile_pin");
				String fiscal_code = mSettingsTable.getString("profile_fiscal_code");
				mApp.getAVISClient().setInfoDonatore(fiscal_code, pin, mInfoObj);
			}
		} catch (final Exception e) {
			// Any failure, such as a missing JSON key, is only printed: no dialog opens and
			// nothing is sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills one row: id must be a TextView, and modify_id is the row's edit button, whose clicks
	 * go back to onClick.
	 */
	void setText(final int id, final int modify_id, final String text) {
		((TextView) mRoot.findViewById(id)).setText(text);
		mRoot.findViewById(modify_id).setOnClickListener(this);
	}
}
