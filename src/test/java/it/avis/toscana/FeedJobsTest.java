/*
 * Robolectric tests that drive the launched app through AppHarness to check the news, meteo and
 * SOS screens, the sedi sync and the stored notification. Each test puts a running app into the
 * shared field h, reaches a screen by clicking a tab label or opening a fragment by index, then
 * checks views, tables read through h.db, and the activities and broadcasts that Robolectric
 * shadows record. Database writes reach the screen only after the update broadcast or a client
 * update call, so tests poll with AppHarness.waitFor until the UI matches. tearDown stops the
 * harness after every test.
 */
package it.avis.toscana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baasbox.android.BaasBox;
import com.facebook.FacebookActivity;

import it.avis.dbase.SedeEntry;
import it.avis.dbase.SettingsTable;
import it.avis.dbase.objects.SosObject;
import it.avis.dialogs.InfoDialog;
import it.avis.fragments.meteo.MeteoFragment;
import it.avis.fragments.meteo.MeteoLegendaFragment;
import it.avis.fragments.news.NewsFragment;
import it.avis.fragments.news.NewsPageFragment;
import it.avis.fragments.sos.SosFragment;
import it.avis.news.rss.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
	/**
	 * Harness of the running test; it stays null until the test launches the app.
	 */
	private AppHarness h;

	@After
	public void tearDown() {
		// A test that fails before assigning h leaves nothing to stop, so the null check keeps
		// teardown from throwing over the real failure.
		if (h != null)
			h.stop();
	}

	/**
	 * Clicks the tab whose label matches title, lets the main looper run the page change, then
	 * returns what the pager's adapter gives for the current position.
	 */
	private Fragment tab(String title) {
		// Fails the test when no TextView in the tab strip carries exactly that text.
		assertTrue(click(h.activity.findViewById(R.id.avis_tabs), title));
		AppHarness.idle();
		ViewPager pager = h.activity.findViewById(R.id.avis_pager);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	/**
	 * Depth-first search of the view tree that clicks the first TextView, buttons included, whose
	 * text equals text exactly, and stops there with true; false means nothing matched.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Builds each row afresh from the adapter with no convertView and keeps its first text, so the
	 * result follows the adapter's data rather than what is laid out on screen.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(AppHarness.texts(list.getAdapter().getView(i, null, list)).get(0));
		return out;
	}

	private static void clickRow(ListView list, int i) {
		// Position and id are both passed as i; idling afterwards runs the fragment transaction
		// the click starts.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppHarness.idle();
	}

	/**
	 * Drains Robolectric's queue of started activities and returns the first match: with c null,
	 * any ACTION_VIEW intent; otherwise one whose component class name is c's. Intents skipped on
	 * the way are consumed, and an empty queue fails the test.
	 */
	private Intent started(Class<?> c) {
		Intent i;
		while ((i = shadowOf(h.activity).getNextStartedActivity()) != null)
			if (c == null ? Intent.ACTION_VIEW.equals(i.getAction())
					: i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
				return i;
		throw new AssertionError("no activity started for " + c);
	}

	private static int drop(View root, int id) {
		// Reads, through the drawable's shadow, the resource id it was built from, so tests can
		// compare an icon with an R.drawable constant.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Minimal feed item with key, title and a fixed RFC 822 publication date, for writing straight
	 * into the news table.
	 */
	private static News news(String key, String title) {
		News n = new News();
		n.setKey(key);
		n.setTitle(title);
		n.setPubDate("Tue, 04 Mar 2025 10:00:00 +0100");
		return n;
	}

	private void broadcastUpdate(int percentual) {
		// Receivers run only once the looper idles, so tests can assert right after this returns.
		h.app.sendBroadcast(new Intent("it.avis.update").putExtra("percentual", percentual));
		AppHarness.idle();
	}

	/** Job 3: the news tab lists the stored feed, refreshes on the update broadcast, opens a page and shares it. */
	@Test
	public void newsTabListsFeedOpensPageAndShares() throws Exception {
		// The sync fills the news table with the three feed items listed below.
		h = AppHarness.launchAndSync();
		assertTrue(tab("NEWS") instanceof NewsFragment);
		ListView list = h.activity.findViewById(R.id.news_list);
		assertEquals(Arrays.asList("Nuovi orari dei centri di raccolta", "Festa del donatore",
				"Donare il plasma: come funziona"), rows(list));
		// A row's second text holds the date formatted for display.
		assertTrue(AppHarness.texts(list.getAdapter().getView(0, null, list)).get(1).contains("03 mar 2025"));

		// A local write, shown through a full broadcast, puts this item first; the client refresh
		// then brings the list back to the three feed items.
		h.db.getNewsTable().update(Collections.singletonList(news("old", "Notizia vecchia")));
		broadcastUpdate(100);
		assertEquals("Notizia vecchia", rows(list).get(0));
		h.app.getAVISClient().updateNews();
		AppHarness.waitFor("news refresh", () -> rows(list).size() == 3);

		clickRow(list, 0);
		// h.top() is the fragment now on top, here the page opened by the row click.
		Fragment page = h.top();
		assertTrue(page instanceof NewsPageFragment);
		List<String> texts = AppHarness.texts(page.getView());
		assertEquals("Nuovi orari dei centri di raccolta", texts.get(0));
		assertTrue(texts.get(1).contains("sabato pomeriggio"));
		ImageView image = page.getView().findViewById(R.id.page_news_image);
		// The tag holds the image URL before loading ends; the wait then covers the asynchronous
		// fetch.
		assertEquals("https://news.example/img/news3.png", image.getTag());
		AppHarness.waitFor("news image", () -> image.getDrawable() != null);

		assertTrue(shadowOf(h.activity).clickMenuItem(R.id.action_share));
		// The share may start other activities first; started skips them until the Facebook one.
		Intent share = started(FacebookActivity.class);
		assertTrue(share.getExtras().toString().contains("blood-donors.example"));
	}

	/** Job 4: the meteo tab downloads and stores the codes, shows one drop colour per group and the date; legenda opens. */
	@Test
	public void meteoTabShowsDropsDateAndLegenda() throws Exception {
		// No sync here: the meteo tab downloads its own data, so the filled date label marks the
		// end of loading.
		h = AppHarness.launch();
		Fragment meteo = tab("METEO");
		assertTrue(meteo instanceof MeteoFragment);
		View root = meteo.getView();
		TextView date = root.findViewById(R.id.meteo_aggiornamento);
		AppHarness.waitFor("meteo", () -> date.getText().length() > 0);
		SettingsTable s = h.db.getSettingsTable();
		// Raw download date as stored, then the same date formatted for the label below.
		assertEquals("03/03/2025 08:30", s.getString(SettingsTable.KEY_METEO_DATA));
		assertEquals("Z", s.getString(SettingsTable.KEY_METEO_Zn));
		assertEquals("lunedì, 03 marzo 2025", date.getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.meteo_network_error).getVisibility());
		// Each of the eight blood-group drops is checked against the colour resource the test data
		// leads to.
		assertEquals(R.drawable.goccia_verde, drop(root, R.id.meteo_A_plus));
		assertEquals(R.drawable.goccia_giallo, drop(root, R.id.meteo_A_minus));
		assertEquals(R.drawable.goccia_verde, drop(root, R.id.meteo_B_plus));
		assertEquals(R.drawable.goccia_arancio, drop(root, R.id.meteo_B_minus));
		assertEquals(R.drawable.goccia_verde, drop(root, R.id.meteo_AB_plus));
		assertEquals(R.drawable.goccia_giallo, drop(root, R.id.meteo_AB_minus));
		assertEquals(R.drawable.goccia_rossa, drop(root, R.id.meteo_0_plus));
		assertEquals(R.drawable.goccia_nera, drop(root, R.id.meteo_0_minus));

		root.findViewById(R.id.meteo_legenda).performClick();
		AppHarness.idle();
		assertTrue(h.top() instanceof MeteoLegendaFragment);
		// The legend view holds exactly five texts.
		assertEquals(5, AppHarness.texts(h.top().getView()).size());
	}

	/** Job 16: the SOS list shows the newest id first, opens a row's PDF and refreshes on the update broadcast. */
	@Test
	public void sosListsNewestFirstOpensPdfAndRefreshes() throws Exception {
		h = AppHarness.launchAndSync();
		// Opens the SOS screen by its fragment index.
		Fragment sos = h.open(7);
		assertTrue(sos instanceof SosFragment);
		ListView list = h.activity.findViewById(R.id.sos_list);
		// Newest id first: row 0 is the item whose PDF the click below opens.
		assertEquals(Arrays.asList("Appello per le piastrine", "Scorte estive", "Carenza di sangue gruppo 0 negativo"),
				rows(list));

		clickRow(list, 0);
		// A PDF row opens an ACTION_VIEW intent carrying both the link and the PDF MIME type.
		Intent pdf = started(null);
		assertEquals("https://news.example/sos/sos-12.pdf", pdf.getDataString());
		assertEquals("application/pdf", pdf.getType());

		// The new id 20 is above all synced ids, so once the refresh ends it must head the list of
		// four.
		h.db.getSosTable().update(Collections.singletonList(new SosObject("{\"sosID\":20,\"title\":\"Nuovo appello\","
				+ "\"description\":\"d\",\"date\":\"05/03/2025\",\"documentPdf\":\"\",\"thumb\":\"\"}")));
		h.app.getAVISClient().updateNews();
		AppHarness.waitFor("sos refresh", () -> rows(list).size() == 4);
		assertEquals("Nuovo appello", rows(list).get(0));
	}

	/** Job 20: updateSediNazionale stores every sede page in the sedi table and reports the progress up to 100. */
	@Test
	public void sediNazionaleFillsTableWithProgress() {
		h = AppHarness.launchAndSync();
		// Broadcasts already recorded are skipped, so only those sent by this update count.
		int mark = shadowOf(h.app).getBroadcastIntents().size();
		h.app.getAVISClient().updateSediNazionale();
		List<Long> progress = new ArrayList<>();
		// Each poll rebuilds the list from a copy of the recorded broadcasts; clearing first keeps
		// repeats from piling up over polls.
		AppHarness.waitFor("sedi pages", () -> {
			progress.clear();
			List<Intent> sent = new ArrayList<>(shadowOf(h.app).getBroadcastIntents());
			for (Intent i : sent.subList(mark, sent.size()))
				if ("it.avis.refresh".equals(i.getAction()))
					progress.add(i.getLongExtra("it.avis.toscana.percentual", -1));
			// The update counts as done once a progress value of 100 arrives.
			return progress.contains(100L);
		});
		// Every reported value must lie in 1..100; a zero or the -1 default for a missing extra
		// fails.
		for (long p : progress)
			assertTrue(p > 0 && p <= 100);
		List<String> ids = new ArrayList<>();
		for (SedeEntry e : h.db.getSediTable().selectAll())
			ids.add(e.getID());
		// selectAll yields the five synced sedi in this id order.
		assertEquals(Arrays.asList("100000", "100100", "100101", "100102", "100103"), ids);
		assertEquals("Gruppo Fiesole", h.db.getSediTable().select("100103").getDescrizione());
	}

	/** Sync rule: with the network down, updateSediNazionale reports the network error and ends its update. */
	@Test
	public void sediNazionaleReportsFailedCount() {
		h = AppHarness.launchAndSync();
		// Points the BaasBox client at a local port with nothing listening, so every request of
		// the update fails.
		new BaasBox.Builder(h.app).setApiDomain("127.0.0.1").setPort(1).setUseHttps(true).init();
		int mark = shadowOf(h.app).getBroadcastIntents().size();
		h.app.getAVISClient().updateSediNazionale();
		String error = h.activity.getString(R.string.rete_non_attiva_sedi);
		List<String> events = new ArrayList<>();
		// Keeps only the network error and "ended" statuses, in the order they were sent.
		AppHarness.waitFor("error, then the end of the update", () -> {
			events.clear();
			List<Intent> sent = new ArrayList<>(shadowOf(h.app).getBroadcastIntents());
			for (Intent i : sent.subList(mark, sent.size()))
				if (error.equals(i.getStringExtra("status")) || "ended".equals(i.getStringExtra("status")))
					events.add(i.getStringExtra("status"));
			return events.contains("ended");
		});
		// Exactly one error, then the end, with no second error after it.
		assertEquals(Arrays.asList(error, "ended"), events);
	}

	/** Job 21: the last "toscana" notification is fetched, stored and shown in the info dialog. */
	@Test
	public void lastNotificationIsStoredAndShown() throws Exception {
		h = AppHarness.launchAndSync();
		String body = "Domenica 9 marzo centri trasfusionali aperti in tutta la regione.";
		// The sync already stored the last notification body in settings.
		assertEquals(body, h.db.getSettingsTable().getString(SettingsTable.KEY_LAST_NOTIFICATION));
		Fragment dialog = h.currentDialog();
		assertTrue(dialog instanceof InfoDialog);
		List<String> texts = AppHarness.texts(((DialogFragment) dialog).getDialog().getWindow().getDecorView());
		// The dialog shows the body and no other text.
		assertEquals(Collections.singletonList(body), texts);
	}

	/** Rule: the news list reloads the table only on an update broadcast with percentual 100. */
	@Test
	public void newsListRefreshesOnlyOnFullPercentual() {
		// Launch without sync, so the news table starts empty.
		h = AppHarness.launch();
		tab("NEWS");
		ListView list = h.activity.findViewById(R.id.news_list);
		assertEquals(0, list.getAdapter().getCount());
		h.db.getNewsTable().update(Collections.singletonList(news("n1", "Prima notizia")));
		// A partial percentual leaves the list as it was although the table changed.
		broadcastUpdate(50);
		assertEquals(0, list.getAdapter().getCount());
		broadcastUpdate(100);
		assertEquals(Collections.singletonList("Prima notizia"), rows(list));
	}

	/** Rule: meteo with no stored data hides the drops and shows the network error text. */
	@Test
	public void meteoWithoutStoredDataShowsNetworkError() {
		h = AppHarness.launch();
		MeteoFragment meteo = (MeteoFragment) tab("METEO");
		TextView date = meteo.getView().findViewById(R.id.meteo_aggiornamento);
		AppHarness.waitFor("meteo", () -> date.getText().length() > 0);
		// Blanking the stored date and calling update directly re-renders the fragment as if
		// nothing had been downloaded.
		h.db.getSettingsTable().setString(SettingsTable.KEY_METEO_DATA, "");
		meteo.update();
		assertEquals(View.VISIBLE, meteo.getView().findViewById(R.id.meteo_network_error).getVisibility());
		assertEquals(View.GONE, meteo.getView().findViewById(R.id.meteo_panel).getVisibility());
	}

	/** User mistake: tapping the banner with nothing to go back to keeps the news tab; from a page it goes back. */
	@Test
	public void bannerTapGoesBackOnlyFromAPage() {
		// Writing before the tab opens lets the list load the one item when it is built.
		h = AppHarness.launch();
		h.db.getNewsTable().update(Collections.singletonList(news("n1", "Prima notizia")));
		broadcastUpdate(100);
		tab("NEWS");
		ListView list = h.activity.findViewById(R.id.news_list);
		// On the news list there is no page to go back to: the tap must neither finish the
		// activity nor change the list.
		h.activity.findViewById(R.id.avis_banner).performClick();
		AppHarness.idle();
		assertFalse(h.activity.isFinishing());
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		assertTrue(h.top() instanceof NewsPageFragment);
		// From an open page the banner acts as back and removes the page.
		h.activity.findViewById(R.id.avis_banner).performClick();
		AppHarness.idle();
		assertFalse(h.top() instanceof NewsPageFragment);
		assertFalse(h.activity.isFinishing());
	}
}
