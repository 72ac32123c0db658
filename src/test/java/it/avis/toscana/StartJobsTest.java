/*
 * Robolectric tests for the app's numbered jobs. Each test launches the app through AppHarness,
 * drives it with clicks, back presses, menu actions and broadcast events, and then checks
 * fragments, views, the database, notifications, toasts and started intents. The private helpers
 * end each step by idling the main looper, so posted work has run before any assertion. The field
 * h holds the current test's harness, and tearDown stops it.
 */
package it.avis.toscana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import it.avis.dbase.objects.SedeObject;
import it.avis.dbase.receiver.EventReceiver;
import it.avis.fragments.donatore.DivDonatoreFragment;
import it.avis.fragments.home.nazionale.HomeNazionaleFragment;
import it.avis.fragments.login.AccessDataAvisFragment;
import it.avis.fragments.news.NewsFragment;
import it.avis.fragments.news.NewsPageFragment;
import it.avis.fragments.prenota.PrenotaFragment;
import it.avis.fragments.profilo.ProfiloFragment;
import it.avis.fragments.sedi.SedeFragment;
import it.avis.fragments.sedi.SediFragment;
import it.avis.fragments.sos.SosFragment;
import it.avis.fragments.timer.TimerFragment;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.server.AVISClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Set by each test when it launches; it stays null if the launch itself failed, which is why
	 * tearDown checks it.
	 */
	private AppHarness h;

	@After
	public void tearDown() {
		// The flag is static and logsSenderMailsLogs turns it on, so it is reset here to keep it
		// from carrying into later tests.
		AvisConstant.ENABLE_LOGS_TO_FILE = false;
		if (h != null)
			h.stop();
	}

	/**
	 * Expects launchAndSync to leave a dialog fragment current; with none, the cast or dismiss
	 * fails before the test starts.
	 */
	private void syncAndDismiss() {
		h = AppHarness.launchAndSync();
		((DialogFragment) h.currentDialog()).dismiss();
		AppHarness.idle();
	}

	/**
	 * Broadcasts an event/status pair under EventReceiver's action, the same shape the test
	 * listener in clientLogsInBeforeItsFirstRequest records; idling lets every receiver run before
	 * the caller asserts.
	 */
	private void send(String event, String status) {
		h.app.sendBroadcast(new Intent(EventReceiver.EVENT_BUNDLE_ID).putExtra("event", event).putExtra("status", status));
		AppHarness.idle();
	}

	/**
	 * Returns h.top() after the click has been processed; it is null once the user is back on
	 * home, as bannerBackButton shows.
	 */
	private Fragment click(int id) {
		h.activity.findViewById(id).performClick();
		AppHarness.idle();
		return h.top();
	}

	private void back() {
		h.activity.onBackPressed();
		AppHarness.idle();
	}

	/**
	 * Idling first lets a menu that was invalidated be rebuilt before items are looked up on the
	 * Toolbar found under action_bar.
	 */
	private Menu menu() {
		AppHarness.idle();
		return ((Toolbar) h.activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
	}

	private NotificationManager notifications() {
		return (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String bannerTitle() {
		TextView t = h.activity.getSupportActionBar().getCustomView().findViewById(R.id.avis_title);
		// A hidden title reads as empty, so a wait on a title only succeeds once the title is both
		// set and visible.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Job 1: the launcher shows the banner and the four tabs and its service syncs news, SOS, sedi and the last notification. */
	@Test
	public void startShowsTabsAndSyncs() throws Exception {
		h = AppHarness.launchAndSync();
		assertNotNull(h.activity.getSupportActionBar().getCustomView().findViewById(R.id.avis_banner));
		// The tab labels must match in this order, because the list comparison is positional.
		assertEquals(Arrays.asList("HOME", "NEWS", "METEO", "PROFILO"), AppHarness.texts(h.activity.findViewById(R.id.avis_tabs)));
		// These counts and the setting values below are what the first sync stored in the
		// database, read back directly.
		assertEquals(3, h.db.getNewsTable().selectAll().size());
		assertEquals(3, h.db.getSosTable().selectAll().size());
		assertTrue(h.db.getSettingsTable().getJSONObject("sedi_list").toString().contains("Comunale Sesto Fiorentino"));
		assertTrue(h.db.getSettingsTable().getString("last_notification").contains("9 marzo"));
		// The dialog left current after the sync must show the same last-notification text as the
		// stored setting.
		View dialog = ((DialogFragment) h.currentDialog()).getDialog().getWindow().getDecorView();
		assertTrue(AppHarness.texts(dialog).toString().contains("9 marzo"));
	}

	/** Job 1 rule: the client logs in before it handles its first queued request. */
	@Test
	public void clientLogsInBeforeItsFirstRequest() {
		// launch is used rather than launchAndSync, so nothing has been requested yet and the
		// first events come from this client.
		h = AppHarness.launch();
		List<String> events = new ArrayList<>();
		// The listener is registered before the client starts, so no event from the first request
		// can be missed.
		h.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getStringExtra("event") + " " + intent.getStringExtra("status"));
			}
		}, new IntentFilter(EventReceiver.EVENT_BUNDLE_ID), Context.RECEIVER_NOT_EXPORTED);
		AVISClient client = h.app.getAVISClient();
		// The request is queued before start(), so the first thing the client handles is this
		// request together with any login it does before it.
		client.updateSediList();
		client.start();
		AppHarness.waitFor("the request handled", () -> events.contains("update ended"));
		// The client is shut down before the assertion, so its thread does not outlive the test
		// even when the assertion fails.
		client.shutdown();
		assertEquals("login logged", events.get(0));
	}

	private View backButton() {
		return h.activity.getSupportActionBar().getCustomView().findViewById(R.id.avis_back);
	}

	/** Job 1 rule: the banner's back button shows on an opened screen and takes the user back home, where it hides again. */
	@Test
	public void bannerBackButton() {
		h = AppHarness.launch();
		click(R.id.home_timer);
		assertEquals(View.VISIBLE, backButton().getVisibility());
		backButton().performClick();
		AppHarness.idle();
		// A null top means no fragment is stacked above home any more.
		assertNull(h.top());
		assertEquals(View.GONE, backButton().getVisibility());
	}

	/** Job 2: the home tiles open Prenota, Sedi, the regional sede, Diventa donatore, Timer, the Dat@vis login and the first news; the ask-PIN tile hides once the PIN is verified. */
	@Test
	public void homeTilesOpenTheirScreens() {
		syncAndDismiss();
		// tiles and screens are parallel arrays, so index i pairs a tile with the fragment class
		// it must open; both must stay the same length.
		int[] tiles = { R.id.home_prenota, R.id.home_sedi, R.id.home_donatore, R.id.home_timer, R.id.home_ask_pin };
		Class<?>[] screens = { PrenotaFragment.class, SediFragment.class, DivDonatoreFragment.class, TimerFragment.class, AccessDataAvisFragment.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i], click(tiles[i]).getClass());
			// Going back after each tile means the next tile is clicked from the home screen
			// again.
			back();
		}
		Fragment news = click(R.id.home_news);
		assertTrue(news instanceof NewsPageFragment);
		// The news tile opens the first stored news, identified by the title passed in its
		// arguments.
		assertEquals("Nuovi orari dei centri di raccolta", news.getArguments().getString("title"));
		back();
		// Both directions are checked: success hides the ask-PIN tile, and failure shows it again.
		send("pin_verify", "success");
		assertEquals(View.GONE, h.activity.findViewById(R.id.home_ask_pin).getVisibility());
		send("pin_verify", "failure");
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.home_ask_pin).getVisibility());
		assertEquals(SedeFragment.class, click(R.id.home_associazione).getClass());
		// The association tile opens the sede with id 100000, and the banner shows that sede's
		// title.
		assertEquals("100000", h.top().getArguments().getString("sedeID"));
		// The sede title is filled in after the screen opens, so the test polls for it instead of
		// reading it once.
		AppHarness.waitFor("regional sede", () -> "Sede Regionale Toscana".equals(bannerTitle()));
	}

	private void choosePreferredSede() {
		click(R.id.home_associazione);
		// The sede screen gives the avis_sede button a listener only once the sede is loaded, so
		// clicking earlier would do nothing.
		AppHarness.waitFor("sede buttons", () -> h.activity.findViewById(R.id.avis_sede).hasOnClickListeners());
		click(R.id.avis_sede);
		assertEquals(h.activity.getString(R.string.sede_selezionata_successo), ShadowToast.getTextOfLatestToast());
		back();
	}

	/** Job 2: with no preferred sede the home menu has no "open sede"; once one is chosen, the next start offers it and it opens that sede. */
	@Test
	public void homeMenuOpensPreferredSede() {
		syncAndDismiss();
		// findItem returning null means the item is absent from the menu, not merely hidden.
		assertNull(menu().findItem(R.id.action_open_sede));
		choosePreferredSede();
		// Stopping and launching again makes the menu be built fresh, so it reflects the preferred
		// sede saved in the previous run.
		h.stop();
		h = AppHarness.launch();
		menu().performIdentifierAction(R.id.action_open_sede, 0);
		AppHarness.idle();
		assertEquals("100000", h.top().getArguments().getString("sedeID"));
	}

	/** Job 17: the national home rotates its banner, its buttons open sedi, donatore, news, profile, SOS and the preferred sede; without one the sede button only explains; back home, a refresh shows a new preferred sede. */
	@Test
	public void nationalHomeBannerAndButtons() throws Exception {
		syncAndDismiss();
		h.open(0);
		ImageView banner = h.activity.findViewById(R.id.home_bannercampagna_img);
		// The banner counts as rotating once its image has been created from home_bannercampagna1;
		// shadowOf reports which resource a drawable came from.
		AppHarness.waitFor("banner rotation", () -> shadowOf(banner.getDrawable()).getCreatedFromResId() == R.drawable.home_bannercampagna1);
		int[] buttons = { R.id.main_sedi, R.id.main_donatore, R.id.main_news, R.id.main_profilo, R.id.main_sos };
		Class<?>[] screens = { SediFragment.class, DivDonatoreFragment.class, NewsFragment.class, ProfiloFragment.class, SosFragment.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i], click(buttons[i]).getClass());
			back();
		}
		// With no preferred sede, this button leaves the national home on top and only shows a
		// toast.
		assertTrue(click(R.id.home_sede_appartenenza_btn) instanceof HomeNazionaleFragment);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Non hai ancora selezionato"));
		back();
		choosePreferredSede();
		// Opening the screen again makes it show the sede just chosen.
		h.open(0);
		assertEquals("Sede Regionale Toscana", ((TextView) h.activity.findViewById(R.id.home_sede_appartenenza)).getText().toString());
		assertEquals("100000", click(R.id.home_sede_appartenenza_btn).getArguments().getString("sedeID"));
		back();
		// The new sede and the preference are written straight to the database, so only the
		// refresh broadcast below can bring them onto the open screen.
		h.db.getSediTable().update(new SedeObject("{\"sedeID\":\"100101\",\"descrizione\":\"Sede Comunale Firenze\"}"));
		h.db.getSettingsTable().setString("preferred_sede", "100101");
		// The percentual extra is sent as a long, 100L; the screen must update without being
		// reopened.
		h.app.sendBroadcast(new Intent("it.avis.refresh").putExtra("it.avis.toscana.percentual", 100L));
		AppHarness.idle();
		assertEquals("Sede Comunale Firenze", ((TextView) h.activity.findViewById(R.id.home_sede_appartenenza)).getText().toString());
	}

	/** Job 17: the radio panel plays, pauses (clearing the title), closes and opens again. */
	@Test
	public void nationalHomeRadioPanel() {
		h = AppHarness.launch();
		h.open(0);
		click(R.id.home_radio_play);
		assertTrue(h.app.isRadioStarted());
		assertEquals(View.GONE, h.activity.findViewById(R.id.home_radio_play).getVisibility());
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.home_radio_pause).getVisibility());
		send("radio_title", "Canzone uno");
		TextView title = h.activity.findViewById(R.id.radio_description);
		assertEquals("Canzone uno", title.getText().toString());
		click(R.id.home_radio_pause);
		assertFalse(h.app.isRadioStarted());
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.home_radio_play).getVisibility());
		assertEquals("", title.getText().toString());
		click(R.id.home_radio_close);
		// Advancing the main looper clock by one second runs work that was posted with a delay,
		// before the panel's visibility is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, h.activity.findViewById(R.id.home_main).getVisibility());
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.home_radio_open).getVisibility());
		click(R.id.home_radio_open);
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.home_main).getVisibility());
		assertEquals(View.GONE, h.activity.findViewById(R.id.home_radio_open).getVisibility());
	}

	/** Job 19: a radio title change posts the notification that opens the app; the radio's pause removes it. */
	@Test
	public void serviceRadioNotification() {
		h = AppHarness.launch();
		// The service is started so that its receiver is listening when the radio events are sent.
		h.startService();
		send("radio_title", "Canzone due");
		// The notification is looked up by id 1; its content intent must target
		// MainFragmentActivity.
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("Canzone due", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(h.activity.getString(R.string.radio_notif), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		send("radio_status", "pause");
		// A size of 0 means no notification at all remains, not only that id 1 is gone.
		assertEquals(0, shadowOf(notifications()).size());
	}

	/** Job 19: on destroy the service stops its client and stops listening to radio events. */
	@Test
	public void serviceShutdownOnDestroy() {
		syncAndDismiss();
		h.stop();
		// The client is a thread that stops on its own time, so the test waits until it is no
		// longer alive.
		AppHarness.waitFor("client stopped", () -> !h.app.getAVISClient().isAlive());
		// After the service is destroyed, a title event must post nothing, which shows its
		// receiver is gone.
		send("radio_title", "Canzone tre");
		assertEquals(0, shadowOf(notifications()).size());
	}

	private void relaunch(int times) {
		for (int i = 0; i < times; i++) {
			// Each cycle runs the activity through restart and resume, which these tests count as
			// one more launch.
			h.controller.pause().stop().restart().resume();
			AppHarness.idle();
		}
	}

	private SharedPreferences rater() {
		// A mode of 0 is MODE_PRIVATE.
		return h.app.getSharedPreferences("apprater", 0);
	}

	/** Job 22: from the 7th launch, 3 days after the first, the app asks to be rated and "rate" opens the store page. */
	@Test
	public void appRaterOpensStore() {
		h = AppHarness.launch();
		// The first launch is moved 4 × 24 × 3600 × 1000 = 345,600,000 ms back, which is 4 days
		// and past the 3-day wait.
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
		// The first launch plus 5 relaunches makes 6 launches, one short of the 7 needed, so no
		// dialog may exist yet.
		relaunch(5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// This relaunch is the 7th launch, so the dialog must now appear.
		relaunch(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button is "rate".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		Intent store = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=it.avis.toscana", store.getDataString());
	}

	/** Job 22 rule: without a store app, "rate" opens the store's web page. */
	@Test
	public void appRaterFallsBackToWebStore() {
		h = AppHarness.launch();
		// The date is backdated and the count is preset to 6 after launch, so the single relaunch
		// below is the 7th launch and brings up the dialog.
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).putLong("launch_count", 6).apply();
		relaunch(1);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
		// that no activity resolves, so the store intent fails.
		shadowOf(h.app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.avis.toscana"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web page intent is given an activity to resolve to, so it is the one the app
		// can start.
		shadowOf(h.app.getPackageManager()).addResolveInfoForIntent(web, browser);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		// Only the data is compared, because the started intent may differ in other fields.
		assertEquals(web.getData(), shadowOf(h.activity).getNextStartedActivity().getData());
	}

	/** Job 22 rule: seven launches within 3 days do not ask; "never" stops asking for good. */
	@Test
	public void appRaterWaitsDaysAndNeverStops() {
		h = AppHarness.launch();
		// The first launch plus 7 relaunches makes 8 launches, all with a first-launch date of
		// now, so the 3-day rule alone keeps the dialog away.
		relaunch(7);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).apply();
		relaunch(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is "never".
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		relaunch(8);
		// assertSame proves that no new dialog was created in the eight later launches; the latest
		// is still the one answered with "never".
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Job 23: with logging to file on, the logs menu item e-mails the logged lines. */
	@Test
	public void logsSenderMailsLogs() {
		h = AppHarness.launch();
		// The flag is turned on after launch and before the screen opens, and tearDown turns it
		// off again.
		AvisConstant.ENABLE_LOGS_TO_FILE = true;
		h.open(0);
		// A known line is logged, so the e-mail body can be checked for it.
		it.avis.util.MyLogger.Debug("T1", "riga di prova");
		// performIdentifierAction returns true only when the action was handled.
		assertTrue(menu().performIdentifierAction(R.id.action_logs, 0));
		Intent chooser = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("logs"));
		assertTrue("log line missing from the e-mail", mail.getStringExtra(Intent.EXTRA_TEXT).contains("riga di prova"));
	}
}
