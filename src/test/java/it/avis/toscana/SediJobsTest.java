/*
 * Robolectric tests for the sedi map and search, the sede detail, the associazione board, the
 * diventa donatore page and booking. start launches the app, synced or not, and empties the queue
 * of started activities so next() sees only intents caused by the test's own clicks. Screens open
 * either through h.open with an index or through open, which builds the fragment from
 * AvisBaseFragmentManager with one argument and pushes it on the back stack. Results are read from
 * views, the settings and sedi tables, map markers, toasts, dialogs and started intents; map
 * helpers get the GoogleMap through getMapAsync and rely on idling to deliver it.
 */
package it.avis.toscana;

import static it.avis.toscana.AppHarness.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.baasbox.android.json.JsonObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.avis.fragments.AvisFragment;
import it.avis.fragments.organigramma.AssociazioneFragment;
import it.avis.fragments.sedi.SedeFragment;
import it.avis.fragments.sedi.SediCercaFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SediJobsTest {
	/**
	 * Harness set by start; every test calls start first, since tearDown uses it unchecked.
	 */
	private AppHarness h;

	@After
	public void tearDown() {
		h.stop();
	}

	private void start(boolean sync) {
		h = sync ? AppHarness.launchAndSync() : AppHarness.launch();
		// Launch may start activities of its own; clearing them keeps next() tied to the test's
		// clicks.
		shadowOf(h.activity).clearNextStartedActivities();
	}

	/**
	 * Puts one argument into the bundle: putBoolean for a Boolean, otherwise the value is cast to
	 * String. The fragment replaces the content root and goes on the back stack under its class
	 * name, and the top fragment is returned after idling.
	 */
	private Fragment open(int fid, String key, Object value) {
		Bundle args = new Bundle();
		if (value instanceof Boolean)
			args.putBoolean(key, (Boolean) value);
		else
			args.putString(key, (String) value);
		AvisFragment f = AvisBaseFragmentManager.getFragment(fid);
		f.setArguments(args);
		h.activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f)
				.addToBackStack(f.getClass().getName()).commit();
		AppHarness.idle();
		return h.top();
	}

	/**
	 * A filled phone label means the sede record has been loaded and bound, so callers can read
	 * any contact field after this.
	 */
	private static Fragment shown(Fragment f) {
		assertTrue(f instanceof SedeFragment);
		AppHarness.waitFor("sede contacts", () -> text(f, R.id.avis_tel).length() > 0);
		return f;
	}

	/**
	 * Fragment index 3 with the sedeID argument opens a sede detail.
	 */
	private Fragment sede(String id) {
		return shown(open(3, "sedeID", id));
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Reads the description text of the dialog the current dialog fragment shows.
	 */
	private String dialogText() {
		Dialog d = ((DialogFragment) h.currentDialog()).getDialog();
		return ((TextView) d.findViewById(R.id.avis_error_dialog_description)).getText().toString();
	}

	/**
	 * Pops the next started activity, or null when none was started.
	 */
	private Intent next() {
		return shadowOf(h.activity).getNextStartedActivity();
	}

	/**
	 * The one-slot array lets the callback lambda hand out the map; idling runs the callback, and
	 * null comes back if it was never called.
	 */
	private static GoogleMap map(Fragment f, int id) {
		GoogleMap[] m = new GoogleMap[1];
		((SupportMapFragment) f.getChildFragmentManager().findFragmentById(id)).getMapAsync(g -> m[0] = g);
		AppHarness.idle();
		return m[0];
	}

	/**
	 * Title to icon resource id; with duplicate titles the last marker wins.
	 */
	private static Map<String, Integer> pins(GoogleMap map) {
		Map<String, Integer> out = new HashMap<>();
		for (Marker m : map.getMarkers())
			out.put(m.getTitle(), m.getIcon().getResourceId());
		return out;
	}

	/**
	 * Each poll clicks the info window of every marker until one of them, a cluster, has opened an
	 * AlertDialog chooser, which is then returned.
	 */
	private static AlertDialog chooser(GoogleMap map) {
		AppHarness.waitFor("cluster chooser", () -> {
			for (Marker m : map.getMarkers())
				map.performInfoWindowClick(m);
			AppHarness.idle();
			return ShadowDialog.getLatestDialog() instanceof AlertDialog;
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Moves to a fixed point at zoom 14 and waits until the map holds the expected number of
	 * markers.
	 */
	private static void zoom(GoogleMap map, int markers) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.79, 11.26), 14));
		AppHarness.waitFor(markers + " pins", () -> map.getMarkers().size() == markers);
	}

	private static List<String> rows(Fragment f) {
		ListView list = f.getView().findViewById(R.id.sedi_cerca_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(AppHarness.texts(list.getAdapter().getView(i, null, list)).get(0));
		return out;
	}

	/**
	 * Typing into the search field runs the filter; idling lets the list update.
	 */
	private static void type(Fragment f, String s) {
		((TextView) f.getView().findViewById(R.id.sedi_cerca_btn)).setText(s);
		AppHarness.idle();
	}

	private static void tap(Fragment f, int row) {
		ListView list = f.getView().findViewById(R.id.sedi_cerca_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppHarness.idle();
	}

	/** Job 6: the map clusters the synced sedi list, a cluster opens a chooser, pins show types and the preferred sede, the map stays after a return to the app, an item opens the sede, "cerca" the search. */
	@Test
	public void sediMap() {
		start(true);
		// Setting the preferred sede before the map opens gives that sede the appartenenza pin
		// below instead of its type pin.
		h.db.getSettingsTable().setString("preferred_sede", "100102");
		Fragment f = h.open(1);
		GoogleMap map = map(f, R.id.map_sedi);
		AlertDialog d = chooser(map);
		// One chooser entry per synced sede, five in all.
		assertEquals(5, d.getListView().getAdapter().getCount());
		d.dismiss();
		// At this zoom the cluster splits into five single pins, checked by title.
		zoom(map, 5);
		Map<String, Integer> pins = pins(map);
		assertEquals(R.drawable.sedi_pin_sederegionale, (int) pins.get("Sede Regionale Toscana"));
		assertEquals(R.drawable.sedi_pin_sedeprovinciale, (int) pins.get("Sede Provinciale Firenze"));
		assertEquals(R.drawable.sedi_pin_sedecomunale, (int) pins.get("Sede Comunale Firenze"));
		assertEquals(R.drawable.sedi_pin_gruppo, (int) pins.get("Gruppo Fiesole"));
		assertEquals(R.drawable.sedi_pin_sedeappartenenza, (int) pins.get("Sede Comunale Sesto Fiorentino"));
		// A small pan must keep exactly the same titles and icons.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.792, 11.262), 14));
		AppHarness.waitFor("the same pins after a pan", () -> pins(map).equals(pins));
		// A full pause, stop, restart and resume must keep the same GoogleMap instance.
		h.controller.pause().stop().restart().resume();
		AppHarness.idle();
		assertEquals(map, map(f, R.id.map_sedi));
		zoom(map, 5);
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals("Sede Comunale Firenze"))
				map.performInfoWindowClick(m);
		AppHarness.idle();
		// The info window of a pin opens that sede's detail.
		assertEquals("055 0000101", text(shown(h.top()), R.id.avis_tel));
		h.activity.onBackPressed();
		AppHarness.idle();
		shadowOf(h.activity).clickMenuItem(R.id.action_cerca);
		AppHarness.idle();
		assertTrue(h.top() instanceof SediCercaFragment);
	}

	/** Job 6 rules: "profondita" wins over "tipo", an unreadable type is local, sedi without position are left out, the national pin. */
	@Test
	public void sediMapTypesFromStoredList() {
		start(false);
		// Stored list without sync: entry 2 has profondita and tipo, entry 3 a tipo that is not a
		// number, entry 4 no lat or long.
		h.db.getSettingsTable().setJSONObject("sedi_list", JsonObject.decode("{\"data\":["
				+ "{\"sedeID\":\"1\",\"descrizione\":\"N\",\"tipo\":0,\"lat\":\"43.78\",\"long\":\"11.25\"},"
				+ "{\"sedeID\":\"2\",\"descrizione\":\"P\",\"tipo\":1,\"profondita\":\"6\",\"lat\":\"43.80\",\"long\":\"11.28\"},"
				+ "{\"sedeID\":\"3\",\"descrizione\":\"X\",\"tipo\":\"x\",\"lat\":\"43.76\",\"long\":\"11.23\"},"
				+ "{\"sedeID\":\"4\",\"descrizione\":\"Q\",\"tipo\":1}]}"));
		GoogleMap map = map(h.open(1), R.id.map_sedi);
		// Entry 4 has no position, so only three pins appear.
		AppHarness.waitFor("3 pins", () -> pins(map).size() == 3);
		Map<String, Integer> pins = pins(map);
		assertEquals(R.drawable.sedi_pin_sedenazionali, (int) pins.get("N"));
		// Here profondita "6" decides the pin, although tipo is 1.
		assertEquals(R.drawable.sedi_pin_sedeprovinciale, (int) pins.get("P"));
		assertEquals(R.drawable.sedi_pin_sedecomunale, (int) pins.get("X"));
	}

	/** Job 7: local and group sedi sorted, filtered as typed; a tap opens the sede. */
	@Test
	public void sediSearch() {
		start(true);
		Fragment f = open(2, "select_sede", false);
		// Only local and group sedi, sorted by name; regional and provincial ones are left out.
		assertEquals(Arrays.asList("Gruppo Fiesole", "Sede Comunale Firenze", "Sede Comunale Sesto Fiorentino"), rows(f));
		// Lower-case input still matches the capitalised name.
		type(f, "sesto");
		assertEquals(Arrays.asList("Sede Comunale Sesto Fiorentino"), rows(f));
		tap(f, 0);
		assertEquals("055 0000201", text(shown(h.top()), R.id.avis_tel));
	}

	/** Job 7 rules: the filter ignores case, empty text lists all, no match lists none; select mode stores the preferred sede and goes back. */
	@Test
	public void sediSearchFilterAndSelectMode() throws Exception {
		start(true);
		Fragment f = open(2, "select_sede", true);
		type(f, "FIRENZE");
		assertEquals(Arrays.asList("Sede Comunale Firenze"), rows(f));
		type(f, "zzz");
		assertEquals(0, rows(f).size());
		type(f, "");
		assertEquals(3, rows(f).size());
		// After the empty filter row 1 is the Firenze sede, stored as id 100101; an empty back
		// stack shows select mode popped the search screen.
		tap(f, 1);
		assertEquals("100101", h.db.getSettingsTable().getString("preferred_sede"));
		assertEquals(0, h.activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Job 8: the sede is fetched, its contacts and marker shown; call, preferred, hours, web, social and mail buttons. */
	@Test
	public void sedeDetail() throws Exception {
		start(true);
		Fragment f = sede("100101");
		assertEquals("Via dei Donatori 12, 50129 Firenze", text(f, R.id.avis_indirizzo));
		assertEquals("333 0000101", text(f, R.id.avis_cell));
		// One marker placed at the sede's latitude.
		Marker marker = map(f, R.id.map_sede).getMarkers().get(0);
		assertEquals(43.78, marker.getPosition().latitude, 1e-6);
		// Pause and resume must not add a second marker.
		h.controller.pause().resume();
		AppHarness.idle();
		assertEquals(1, map(f, R.id.map_sede).getMarkers().size());
		// AppHarness.click clicks the view with that id in the fragment.
		click(f, R.id.avis_tel);
		Intent call = next();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:055 0000101", call.getDataString());
		click(f, R.id.avis_sede);
		assertEquals(h.activity.getString(R.string.sede_selezionata_successo), ShadowToast.getTextOfLatestToast());
		assertEquals("100101", h.db.getSettingsTable().getString("preferred_sede"));
		click(f, R.id.avis_orario);
		assertTrue(dialogText().contains("Sab 8:00"));
		click(f, R.id.avis_web);
		assertEquals("http://www.firenze.sedi.example", next().getDataString());
		click(f, R.id.sede_fb);
		assertEquals("https://social.example/fb/sede-firenze", next().getDataString());
		click(f, R.id.sede_tw);
		assertEquals("https://social.example/tw/sede-firenze", next().getDataString());
		click(f, R.id.sede_mail);
		// Mail goes through a chooser, so the real email intent sits in EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("firenze@sedi.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(f, R.id.sede_gplus);
		assertEquals("https://social.example/gp/sede-firenze", next().getDataString());
	}

	/** Job 8 rule: a group shows the sede its remoteID links to, fetched too; a missing link is the "field not present" toast. */
	@Test
	public void sedeDetailOfGroupUsesLinkedRecord() {
		start(true);
		Fragment f = sede("100103");
		// The group's own record is stored too, while the screen shows the contacts of the sede
		// its remoteID links to.
		assertNotNull(h.db.getSediTable().select("100103"));
		assertEquals("055 0000201", text(f, R.id.avis_tel));
		click(f, R.id.sede_tw);
		assertEquals(h.activity.getString(R.string.campo_non_presente), ShadowToast.getTextOfLatestToast());
		// No Twitter link: a toast explains it and no activity starts.
		assertEquals(null, next());
	}

	/** Job 9: the sede's associazione button shows its board, roles in priority order, names capitalised. */
	@Test
	public void associazione() {
		start(true);
		click(sede("100000"), R.id.avis_associazione);
		assertTrue(h.top() instanceof AssociazioneFragment);
		List<String> board = AppHarness.texts(h.top().getView().findViewById(R.id.associazione_organigramma));
		// Roles in priority order, each followed by its names; entries 4 to 7 are not checked.
		assertEquals(Arrays.asList("Presidente", "Giulia Rossi", "Vicepresidente", "Paolo Conti"), board.subList(0, 4));
		assertEquals(Arrays.asList("Consigliere", "Anna Verdi", "Chiara Fabbri"), board.subList(8, 11));
	}

	/** Job 10: diventa donatore shows the bundled page. */
	@Test
	public void diventaDonatore() {
		start(false);
		assertTrue(text(h.open(6), R.id.donatore_description).contains("donare"));
	}

	/** Job 11: booking for the preferred sede: call, booking email with the profile, SMS number, Facebook share. */
	@Test
	public void prenota() {
		start(true);
		// Tapping the sede button makes 100102 the preferred sede that booking uses.
		click(sede("100102"), R.id.avis_sede);
		h.db.getSettingsTable().setString("profile_name", "Mario Rossi");
		h.db.getSettingsTable().setString("profile_email", "mario@example.org");
		Fragment f = h.open(9);
		assertEquals("Sede Comunale Sesto Fiorentino", text(f, R.id.prenota_sede_name));
		click(f, R.id.prenota_tel);
		assertEquals("tel:333 0000201", next().getDataString());
		click(f, R.id.prenota_mail);
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sesto@sedi.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The profile name goes into the booking subject and the email into the body.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Mario Rossi"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("mario@example.org"));
		click(f, R.id.prenota_sms);
		// SMS opens a dialog that shows the number instead of starting an activity.
		assertTrue(dialogText().contains("333 0000201"));
		click(f, R.id.prenota_fb);
		assertEquals("com.facebook.FacebookActivity", next().getComponent().getClassName());
	}

	/** Job 11 rule: without a preferred sede every button explains how to choose one. */
	@Test
	public void prenotaWithoutSede() {
		start(false);
		// No sync and no preferred sede: the call button shows an explanation and starts nothing.
		click(h.open(9), R.id.prenota_tel);
		assertTrue(dialogText().contains("selezionare la sede"));
		assertEquals(null, next());
	}
}
