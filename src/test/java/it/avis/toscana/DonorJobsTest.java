/*
 * Drives the donor screens end to end through AppHarness: profile edits, the donor record, the
 * donation timer and its calculator, login with PIN, the donation card list, and SettingsTable
 * defaults and persistence. Each test either only launches the activity or launches it and waits
 * for the first sync with the server. It then acts as a user would, with tab clicks, button taps
 * and dialog input, and asserts on views and on values written to SettingsTable. The default time
 * zone is forced to UTC around every test, and the harness is stopped afterwards when one was
 * created.
 */
package it.avis.toscana;

import static it.avis.toscana.AppHarness.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baasbox.android.json.JsonArray;
import com.baasbox.android.json.JsonObject;
import com.google.zxing.client.android.Intents;

import it.avis.dbase.Database;
import it.avis.dbase.SettingsTable;
import it.avis.dialogs.ErrorDialog;
import it.avis.dialogs.InfoDialog;
import it.avis.fragments.login.AccessDataAvisFragment;
import it.avis.fragments.login.InfoDonatoreFragment;
import it.avis.fragments.sedi.SediCercaFragment;
import it.avis.fragments.tessera.TesseraFragment;
import it.avis.fragments.timer.CalcTimerFragment;
import it.avis.fragments.timer.TimerFragment;
import it.avis.manager.AvisFragmentManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonorJobsTest {
	/**
	 * CF with PIN is the pair the login and card tests expect the server to accept. CF2 is the
	 * code the scan test feeds in and then expects a PIN for.
	 */
	private static final String CF = "RSSMRA80A01D612X", PIN = "24680", CF2 = "BNCLRA85M41G999Y";
	/**
	 * Donor record JSON written straight into KEY_INFO_DONATORE by tests that skip the network;
	 * its "via_domicilio" is what the restart test reads back.
	 */
	private static final String RECORD = "{\"nome\":\"Mario\",\"cognome\":\"Rossi\",\"sesso\":\"M\",\"data_nascita\":\"1980-1-1\","
			+ "\"stato_nascita\":\"Italia\",\"comune_nascita\":\"Firenze\",\"cittadinanza\":\"Italiana\",\"via_domicilio\":\"Via delle Rose 4\","
			+ "\"cap_domicilio\":\"50129\",\"comune_domicilio\":\"Firenze\",\"telefono\":\"055 1111111\",\"cellulare\":\"333 1111111\","
			+ "\"skype\":\"\",\"mail\":\"mario.rossi@mail.example\",\"mail_pec\":\"\"}";
	/**
	 * Milliseconds in a day, used to turn the current time into a day number comparable with the
	 * stored next-donation days.
	 */
	private static final long DAY = CalcTimerFragment.MILLSEC_INADAY;
	private AppHarness h;
	/**
	 * Holds the default zone seen before the test so tearDown can put it back.
	 */
	private TimeZone mZone;

	@Before
	public void setUp() {
		mZone = TimeZone.getDefault();
		// With UTC, the Calendar dates picked in pickDaysAgo line up with days counted as millis
		// divided by DAY, which calc compares against. In another zone, a date picked near
		// midnight could differ by one day.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		// A test that fails before assigning h leaves it null, so stop is skipped.
		if (h != null)
			h.stop();
		TimeZone.setDefault(mZone);
	}

	private SettingsTable settings() {
		return h.app.getDatabase().getSettingsTable();
	}

	private FragmentManager fm() {
		return h.activity.getSupportFragmentManager();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks every touchable TextView in the tab bar whose text equals title. It then returns the
	 * fragment cached under fid in AvisFragmentManager, not whatever is on top.
	 */
	private Fragment tab(String title, int fid) {
		for (View v : h.activity.findViewById(R.id.avis_tabs).getTouchables())
			if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
				v.performClick();
		AppHarness.idle();
		return AvisFragmentManager.getFragment(fid);
	}

	/**
	 * The dialog must already be showing under tag in the support fragment manager; its
	 * DialogFragment's AlertDialog is returned.
	 */
	private AlertDialog dialog(String tag) {
		return (AlertDialog) ((DialogFragment) fm().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * The dialog's custom view must be an EditText; the value is typed and confirmed with the
	 * positive button, as the profile and record editors expect.
	 */
	private void type(String tag, String value) {
		((EditText) shadowOf(dialog(tag)).getView()).setText(value);
		dialog(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/**
	 * month is 0-based as in Calendar, so (1990, 2, 7) means 7 March 1990.
	 */
	private void pickDate(String tag, int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) dialog(tag);
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/**
	 * Picks the date that lies days before today in the UTC default zone; a negative days gives a
	 * future date, as the refusal test uses.
	 */
	private void pickDaysAgo(String tag, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		pickDate(tag, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private static String dialogText(Fragment d) {
		return text(((DialogFragment) d).getDialog().getWindow().getDecorView(), R.id.avis_error_dialog_description);
	}

	/**
	 * Polls until the current dialog is of type, has created its Dialog and shows word in its
	 * description. Server answers arrive off the main thread, so a single idle is not enough.
	 */
	private void waitDialog(Class<?> type, String word) {
		h.waitFor(type.getSimpleName() + " with " + word, () -> type.isInstance(h.currentDialog())
				&& ((DialogFragment) h.currentDialog()).getDialog() != null && dialogText(h.currentDialog()).contains(word));
	}

	/**
	 * After the tap, SediCercaFragment must be on top. Each adapter row is rendered, and every row
	 * whose visible texts include name is clicked.
	 */
	private void chooseSede(Fragment from, int button, String name) {
		click(from, button);
		SediCercaFragment search = (SediCercaFragment) h.top();
		ListView list = search.getView().findViewById(R.id.sedi_cerca_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHarness.texts(list.getAdapter().getView(i, null, list)).contains(name))
				list.performItemClick(null, i, i);
		AppHarness.idle();
	}

	private String get(String key) throws Exception {
		return settings().getString(key);
	}

	/** Job 5: the profile's name, phone, email, birth date and blood group are edited in dialogs; Facebook login and picture show. */
	@Test
	public void profileEditsFieldsThroughDialogs() throws Exception {
		h = AppHarness.launch();
		// The PROFILO tab gives the fragment cached under 4, which stays the same instance for all
		// clicks below.
		Fragment p = tab("PROFILO", 4);
		View v = p.getView();
		click(p, R.id.profilo_nome_cognome_modifica);
		type("nome_cognome_dialog", "Anna Verdi");
		click(p, R.id.profilo_telefono_modifica);
		type("cell_dialog", "333 4444444");
		click(p, R.id.profilo_email_modifica);
		type("email_dialog", "anna@mail.example");
		click(p, R.id.profilo_datanascita_modifica);
		// Month 2 is March, hence the "07/03/1990" asserted below.
		pickDate("date_dialog", 1990, 2, 7);
		click(p, R.id.profilo_gruppo_sanguigno_modifica);
		// Item 3 of the blood-group list must be stored as integer 3 and shown as "Gruppo B+".
		shadowOf(dialog("gruppo_sangue_dialog")).clickOnItem(3);
		AppHarness.idle();
		assertEquals("Anna Verdi", text(v, R.id.profilo_nome_cognome));
		assertEquals("333 4444444", text(v, R.id.profilo_telefono));
		assertEquals("anna@mail.example", get(SettingsTable.KEY_PROFILE_EMAIL));
		assertEquals("07/03/1990", text(v, R.id.profilo_datanascita));
		assertEquals("Gruppo B+", text(v, R.id.profilo_gruppo_sanguigno));
		assertEquals(3, (int) settings().getInteger(SettingsTable.KEY_PROFILE_BLOODGROUP));
		assertEquals(View.VISIBLE, v.findViewById(R.id.profilo_login_facebook).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.profilo_avatar).getVisibility());
	}

	/** Job 5: the profile chooses its sede in the search (select mode, then UpdateEvent), opens the store link and the suggestions mail. */
	@Test
	public void profileChoosesSedeVotesAndSuggests() throws Exception {
		h = AppHarness.launchAndSync();
		Fragment p = tab("PROFILO", 4);
		// Choosing the sede stores its id at once, but the name appears later, so it is polled
		// for.
		chooseSede(p, R.id.profilo_sede_modifica, "Sede Comunale Sesto Fiorentino");
		assertEquals("100102", get(SettingsTable.KEY_PREFERRED_SEDE));
		h.waitFor("sede name", () -> text(p.getView(), R.id.profilo_sede).equals("Sede Comunale Sesto Fiorentino"));
		click(p, R.id.profilo_vota_btn);
		Intent vote = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vote.getAction());
		assertTrue(vote.getDataString().contains("id=it.avis.toscana"));
		click(p, R.id.profilo_suggerimenti_btn);
		// The suggestions mail goes through a chooser, so the ACTION_SEND intent is the
		// EXTRA_INTENT of the one actually started.
		Intent mail = shadowOf(h.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Profile rule: leaving the app within a second of opening the profile does not crash the picture timer. */
	@Test
	public void profileLeftAtOnceKeepsThePictureTimerAlive() throws Exception {
		h = AppHarness.launch();
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the default handler so an exception thrown on any thread, such as a timer
		// thread, is caught in crash instead of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			tab("PROFILO", 4);
			h.stop();
			// Sleeps past one second so a delayed picture task fires after the activity has been
			// torn down.
			Thread.sleep(1500);
		} finally {
			// Restores the handler even when tab, stop or the sleep throws.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(String.valueOf(crash[0]), crash[0]);
	}

	/** Jobs 5 and 15: "update info" opens the donor record; fields edited in dialogs are sent and come back from the server. */
	@Test
	public void donorRecordIsFetchedEditedAndSent() throws Exception {
		h = AppHarness.launchAndSync();
		// Credentials are set straight in settings, so "update info" can fetch the record without
		// going through the login screen.
		settings().setString(SettingsTable.KEY_PROFILE_FISCAL_CODE, CF);
		settings().setString(SettingsTable.KEY_PROFILE_PIN, PIN);
		Fragment p = tab("PROFILO", 4);
		click(p, R.id.avis_update_info);
		h.waitFor("donor record", () -> h.top() instanceof InfoDonatoreFragment);
		Fragment r = h.top();
		assertEquals("Mario Rossi", text(r.getView(), R.id.avis_info_nome));
		click(r, R.id.avis_info_via_domicilio_modifica);
		type("via_domicilio", "Via Nuova 5");
		click(r, R.id.avis_info_cellulare_modifica);
		type("cellulare", "333 9999999");
		assertEquals("Via Nuova 5", text(r.getView(), R.id.avis_info_via_domicilio));
		click(r, R.id.invia_dati_avis);
		// Leaves the record screen and opens it again, so the fields shown next come from a new
		// fetch.
		h.activity.onBackPressed();
		AppHarness.idle();
		click(p, R.id.avis_update_info);
		// "h.top() != r" demands a new InfoDonatoreFragment, so the values checked below are the
		// server's copy and not the edited screen.
		h.waitFor("record sent back", () -> h.top() instanceof InfoDonatoreFragment && h.top() != r);
		assertEquals("Via Nuova 5", text(h.top().getView(), R.id.avis_info_via_domicilio));
		assertEquals("333 9999999", text(h.top().getView(), R.id.avis_info_cellulare));
	}

	/** Donor record rule: the name, sex and birth-date dialogs show back what the donor chose (the picker's month is 0-based). */
	@Test
	public void donorRecordDialogsShowWhatWasChosen() throws Exception {
		h = AppHarness.launch();
		// The stored record lets fragment 19 open with no sync.
		settings().setString(SettingsTable.KEY_INFO_DONATORE, RECORD);
		Fragment r = h.open(19);
		click(r, R.id.avis_info_nome_modifica);
		type("nome", "Mario Rossi");
		assertEquals("Mario Rossi", text(r.getView(), R.id.avis_info_nome));
		click(r, R.id.avis_info_sesso_modifica);
		// Item 1 of the sex list must come back as "Femminile".
		shadowOf(dialog("sesso")).clickOnItem(1);
		AppHarness.idle();
		click(r, R.id.avis_info_data_modifica);
		pickDate("data_nascita", 1990, 2, 7);
		View v = r.getView();
		// The picker's (1990, 2, 7) must show as "1990-3-7": year first, with the month made
		// 1-based and no zero padding.
		assertEquals(Arrays.asList("Femminile", "1990-3-7"),
				Arrays.asList(text(v, R.id.avis_info_sesso), text(v, R.id.avis_info_data)));
	}

	/** Job 12: the calculator stores the next dates from the last donation and the timer shows the days left. */
	@Test
	public void timerShowsDaysLeftAfterCalculator() {
		h = AppHarness.launch();
		Fragment t = h.open(14);
		click(t, R.id.select_last_donation);
		Fragment c = h.top();
		assertTrue(c instanceof CalcTimerFragment);
		click(c, R.id.calc_timer_blood);
		// Blood given 10 days ago leaves 90 - 10 = 80 days. The plasma counter reads 20, a 30-day
		// wait counted from that same date.
		pickDaysAgo("blood_date", 10);
		click(c, R.id.calc_timer_confirm);
		assertTrue(h.top() instanceof TimerFragment);
		assertEquals("80", text(h.top().getView(), R.id.timer_blood_counter));
		assertEquals("20", text(h.top().getView(), R.id.timer_plasma_counter));
	}

	/**
	 * Fills the calculator with both dates, the sex spinner (0 man, 1 woman, per the labels in the
	 * test below) and the type spinner (0 whole blood, 1 plasma), then confirms. It returns the
	 * stored next blood and plasma days minus today's day number, that is, the days left.
	 */
	private int[] calc(int sex, int type, int bloodAgo, int plasmaAgo) throws Exception {
		Fragment c = h.open(15);
		click(c, R.id.calc_timer_blood);
		pickDaysAgo("blood_date", bloodAgo);
		click(c, R.id.calc_timer_plasma);
		pickDaysAgo("plasma_date", plasmaAgo);
		((Spinner) c.getView().findViewById(R.id.calc_timer_sex)).setSelection(sex);
		((Spinner) c.getView().findViewById(R.id.calc_timer_bloodtype)).setSelection(type);
		click(c, R.id.calc_timer_confirm);
		// Integer division gives today's day number on the same scale as the stored values; it
		// matches the picked dates because setUp forced UTC.
		int today = (int) (System.currentTimeMillis() / DAY);
		return new int[] { settings().getInteger(SettingsTable.KEY_TIMER_DATE_NEXT_DONATION_DAY_BLOOD) - today,
				settings().getInteger(SettingsTable.KEY_TIMER_DATE_NEXT_DONATION_DAY_PLASMA) - today };
	}

	/** Calculator rule: waits of 90/180 days for blood by sex, 30 for plasma after whole blood, 15 after plasma, overdue blood reset. */
	@Test
	public void calculatorWaitsBySexAndType() throws Exception {
		h = AppHarness.launch();
		// Woman, whole blood 10 days ago: blood 180 - 10 = 170. Plasma gets 20 although its date
		// is today, which matches 30 days from the blood date.
		assertEquals("DONNA INTERO", "[170, 20]", Arrays.toString(calc(1, 0, 10, 0)));
		// Woman, plasma 5 days ago: plasma 15 - 5 = 10, while blood stays 180 - 10 = 170.
		assertEquals("DONNA PLASMA", "[170, 10]", Arrays.toString(calc(1, 1, 10, 5)));
		// Man, blood 200 days ago is well past 90 days; blood must read 10, the same as plasma (15
		// - 5), not a negative count.
		assertEquals("UOMO PLASMA overdue", "[10, 10]", Arrays.toString(calc(0, 1, 200, 5)));
	}

	/** Calculator rule: a future donation date is refused with a toast and nothing is stored. */
	@Test
	public void calculatorRefusesFutureDate() throws Exception {
		h = AppHarness.launch();
		Fragment c = h.open(15);
		click(c, R.id.calc_timer_blood);
		// -1 picks tomorrow, which must be refused.
		pickDaysAgo("blood_date", -1);
		click(c, R.id.calc_timer_confirm);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("sangue intero"));
		assertTrue(h.top() instanceof CalcTimerFragment);
		// The next blood day must stay at the integer default 0.
		assertEquals(0, (int) settings().getInteger(SettingsTable.KEY_TIMER_DATE_NEXT_DONATION_DAY_BLOOD));
	}

	private Fragment loginFromHome() {
		// Home is cached under 8; its ask-PIN tile must open AccessDataAvisFragment.
		Fragment home = AvisFragmentManager.getFragment(8);
		click(home, R.id.home_ask_pin);
		assertTrue(h.top() instanceof AccessDataAvisFragment);
		return h.top();
	}

	/** Job 13: the login screen scans the fiscal code, chooses the sede and requests a PIN, which the server sends by SMS. */
	@Test
	public void loginScansChoosesSedeAndRequestsPin() throws Exception {
		h = AppHarness.launchAndSync();
		Fragment login = loginFromHome();
		click(login, R.id.tessera_camera);
		Intent scan = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intents.Scan.ACTION, scan.getAction());
		// The result is delivered between pause and resume, as when the activity comes back from
		// the scanner.
		h.controller.pause();
		shadowOf(h.activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra(Intents.Scan.RESULT, CF2).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_39"));
		h.controller.resume();
		AppHarness.idle();
		assertEquals(CF2, get(SettingsTable.KEY_PROFILE_FISCAL_CODE));
		assertEquals(CF2, text(login.getView(), R.id.tessera_fiscalcode));
		chooseSede(login, R.id.tessera_select_sede, "Sede Comunale Sesto Fiorentino");
		assertEquals("100102", get(SettingsTable.KEY_PREFERRED_SEDE));
		h.waitFor("sede button", () -> text(login.getView(), R.id.tessera_select_sede).equals("Sede Comunale Sesto Fiorentino"));
		click(login, R.id.tessera_request_pin);
		waitDialog(InfoDialog.class, "SMS");
		// Every "message" broadcast must carry this app's package, so only this app receives it.
		for (Intent sent : shadowOf(h.app).getBroadcastIntents())
			if ("message".equals(sent.getStringExtra("event")))
				assertEquals("the answer goes to this app alone", h.app.getPackageName(), sent.getPackage());
		String last = null;
		// Lines in this file start with a code and a space; the last one for CF2 must be the code
		// followed by five digits.
		for (String line : Files.readAllLines(Paths.get("target/standin/pin-outbox.txt")))
			if (line.startsWith(CF2 + " "))
				last = line;
		assertTrue(last, last.matches(CF2 + " \\d{5}"));
	}

	/** Job 13: the typed fiscal code and PIN are saved, "accedi" verifies them, the screen closes and home hides the ask-PIN tile. */
	@Test
	public void loginVerifiesPinAndHomeHidesAskPin() throws Exception {
		h = AppHarness.launchAndSync();
		Fragment login = loginFromHome();
		((TextView) login.getView().findViewById(R.id.tessera_fiscalcode)).setText(CF);
		((TextView) login.getView().findViewById(R.id.tessera_pin)).setText(PIN);
		// Setting the text alone must save both values, before accedi is tapped.
		assertEquals(CF, get(SettingsTable.KEY_PROFILE_FISCAL_CODE));
		assertEquals(PIN, get(SettingsTable.KEY_PROFILE_PIN));
		click(login, R.id.tessera_accedi);
		// The tile view is taken now; the wait needs both the login screen gone and the tile GONE.
		View askPin = AvisFragmentManager.getFragment(8).getView().findViewById(R.id.home_ask_pin);
		h.waitFor("login closed, tile hidden", () -> !(h.top() instanceof AccessDataAvisFragment) && askPin.getVisibility() == View.GONE);
	}

	/** Login rule: empty fields, a sede not the donor's and a wrong PIN each show an error, and the screen stays open. */
	@Test
	public void loginReportsMistakesAndServerErrors() throws Exception {
		h = AppHarness.launchAndSync();
		Fragment login = h.open(16);
		click(login, R.id.tessera_request_pin);
		List<String> errors = new ArrayList<>();
		// Both validation errors show at once as separate ErrorDialogs, read in fragment order:
		// sede first, then fiscal code.
		for (Fragment f : fm().getFragments())
			if (f instanceof ErrorDialog)
				errors.add(dialogText(f));
		assertTrue(errors.toString(), errors.size() == 2 && errors.get(0).contains("sede") && errors.get(1).contains("codice fiscale"));
		// With sede 100102 and CF, the server must answer that the pair does not match.
		settings().setString(SettingsTable.KEY_PREFERRED_SEDE, "100102");
		((TextView) login.getView().findViewById(R.id.tessera_fiscalcode)).setText(CF);
		click(login, R.id.tessera_request_pin);
		waitDialog(ErrorDialog.class, "non corrisponde");
		((TextView) login.getView().findViewById(R.id.tessera_pin)).setText("11111");
		click(login, R.id.tessera_accedi);
		waitDialog(ErrorDialog.class, "PIN non valido");
		assertEquals(login, h.top());
	}

	/** Job 14: the tessera is refused before the PIN is verified, then fetched and listed newest first, coloured by type. */
	@Test
	public void tesseraListsDonationsNewestFirstByColour() throws Exception {
		h = AppHarness.launchAndSync();
		settings().setString(SettingsTable.KEY_PROFILE_FISCAL_CODE, CF);
		settings().setString(SettingsTable.KEY_PROFILE_PIN, PIN);
		Fragment home = AvisFragmentManager.getFragment(8);
		click(home, R.id.home_tessera);
		// Before verification, the card tap must be refused with an access error.
		waitDialog(ErrorDialog.class, "accesso");
		// Pause and resume lead the app to verify the stored credentials; the hidden ask-PIN tile
		// shows that this worked.
		h.controller.pause().resume();
		h.waitFor("pin verified", () -> home.getView().findViewById(R.id.home_ask_pin).getVisibility() == View.GONE);
		click(home, R.id.home_tessera);
		h.waitFor("tessera", () -> h.top() instanceof TesseraFragment);
		ListAdapter rows = ((ListView) h.top().getView()).getAdapter();
		// Rows must be newest first. Each row's background colour depends on its type, with
		// "Multicomponent" using the piastrine colour.
		String[][] expected = { { "14/02/2025", "Multicomponent" }, { "05/11/2024", "Sangue intero" }, { "20/07/2024", "Plasma" },
				{ "12/03/2024", "Sangue intero" } };
		int[] colours = { R.color.tessera_piastrine, R.color.tessera_sangueintero, R.color.tessera_plasma, R.color.tessera_sangueintero };
		assertEquals(4, rows.getCount());
		for (int i = 0; i < 4; i++) {
			View row = rows.getView(i, null, null);
			assertEquals(expected[i][0], text(row, R.id.tessera_date));
			assertEquals(expected[i][1], text(row, R.id.tessera_type));
			assertEquals(h.activity.getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
		}
	}

	/** Restart fix: a tessera and a donor record stored before a restart show after it. */
	@Test
	public void storedTesseraAndRecordShowAfterRestart() throws Exception {
		h = AppHarness.launch();
		settings().setString(SettingsTable.KEY_DONATIONS_LIST,
				"{\"success\":1,\"data_result\":{\"1\":{\"data\":\"2024-3-12\",\"quantita\":\"450\",\"tipo\":\"Sangue intero\"}}}");
		settings().setString(SettingsTable.KEY_INFO_DONATORE, RECORD);
		// Destroys the activity, runs the application's onCreate again and builds a new harness,
		// so both stored values must come back through startup.
		h.controller.pause().stop().destroy();
		h.app.onCreate();
		h = AppHarness.launch();
		ListAdapter rows = ((ListView) h.open(17).getView()).getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("12/03/2024", text(rows.getView(0, null, null), R.id.tessera_date));
		assertEquals("Via delle Rose 4", text(h.open(19).getView(), R.id.avis_info_via_domicilio));
	}

	/**
	 * Passes only if c throws an exception whose message starts with "No default value"; a call
	 * that returns normally fails.
	 */
	private static void assertThrows(Callable<?> c) {
		try {
			c.call();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("No default value"));
			return;
		}
		fail("no exception");
	}

	/** SettingsTable rule: defaults per type, "" for the tessera and donor record, and keys without a default throwing. */
	@Test
	public void settingsDefaultsPerType() throws Exception {
		h = AppHarness.launch();
		SettingsTable s = settings();
		assertEquals("", s.getString(SettingsTable.KEY_PROFILE_NAME));
		// A string key can have a non-empty default, here a fixed birthday.
		assertEquals("05/05/1950", s.getString(SettingsTable.KEY_PROFILE_BIRTHDAY));
		assertFalse(s.getString(SettingsTable.KEY_REGIONE_TELEFONO).isEmpty());
		assertEquals("", s.getString(SettingsTable.KEY_DONATIONS_LIST));
		assertEquals("", s.getString(SettingsTable.KEY_INFO_DONATORE));
		assertEquals("", s.getString(SettingsTable.KEY_PREFERRED_SEDE));
		assertEquals(0, (int) s.getInteger(SettingsTable.KEY_PROFILE_BLOODGROUP));
		// A JSON key defaults to an empty object, while reading a string key as JSON must give
		// null.
		assertEquals("{}", s.getJSONObject(SettingsTable.KEY_SEDI_LIST).toString());
		assertNull(s.getJSONObject(SettingsTable.KEY_PROFILE_NAME));
		// These keys have no default of the requested type, so each read must throw.
		assertThrows(() -> s.getString(SettingsTable.KEY_CALCBLOOD_SEX));
		assertThrows(() -> s.getInteger(SettingsTable.KEY_PROFILE_NAME));
		assertThrows(() -> s.getBoolean(SettingsTable.KEY_PROFILE_NAME));
	}

	/** SettingsTable rule: values are upserted, read from the cache and, after a restart, from the table, JSON included. */
	@Test
	public void settingsUpsertAndSurviveRestart() throws Exception {
		h = AppHarness.launch();
		SettingsTable s = settings();
		s.setString(SettingsTable.KEY_PROFILE_NAME, "Anna");
		// Writing the same key again upserts it; the null write that follows must leave "Anna
		// Verdi" in place, as read below.
		s.setString(SettingsTable.KEY_PROFILE_NAME, "Anna Verdi");
		s.setString(SettingsTable.KEY_PROFILE_NAME, null);
		s.setInteger(SettingsTable.KEY_PROFILE_BLOODGROUP, 5);
		s.setJSONObject(SettingsTable.KEY_SEDI_LIST, JsonObject.decode("{\"data\":[{\"sedeID\":\"100101\"}]}"));
		assertEquals("Anna Verdi", s.getString(SettingsTable.KEY_PROFILE_NAME));
		// A new Database starts without the cached values, so these reads must come from the
		// table.
		SettingsTable after = new Database(h.app, h.app).getSettingsTable();
		assertEquals("Anna Verdi", after.getString(SettingsTable.KEY_PROFILE_NAME));
		// hasDefaultString is false once a value is stored, and true for the email, which was
		// never written.
		assertFalse(after.hasDefaultString(SettingsTable.KEY_PROFILE_NAME));
		assertTrue(after.hasDefaultString(SettingsTable.KEY_PROFILE_EMAIL));
		assertEquals(5, (int) after.getInteger(SettingsTable.KEY_PROFILE_BLOODGROUP));
		assertEquals("100101", ((JsonArray) after.getJSONObject(SettingsTable.KEY_SEDI_LIST).get("data")).getObject(0).getString("sedeID"));
	}
}
