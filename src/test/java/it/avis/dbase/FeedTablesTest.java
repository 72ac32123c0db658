package it.avis.dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.avis.dbase.objects.NotificationObj;
import it.avis.dbase.objects.SedeObject;
import it.avis.dbase.objects.SosObject;
import it.avis.meteo.xml.Meteo;
import it.avis.meteo.xml.MeteoXMLParser;
import it.avis.news.AvisNews;
import it.avis.news.rss.News;
import it.avis.news.rss.NewsRssParser;
import it.avis.sdk.AvisApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTablesTest {
	private Database db;

	@Before
	public void setUp() {
		db = ((AvisApplication) RuntimeEnvironment.getApplication()).getDatabase();
	}

	private static News news(String key, String title, String date) {
		News n = new News();
		n.setKey(key);
		n.setTitle(title);
		n.setDescription("Testo " + key);
		n.setPubDate(date);
		return n;
	}

	private static List<String> titles(List<? extends News> l) {
		List<String> out = new ArrayList<>();
		for (News n : l)
			out.add(n.getTitle());
		return out;
	}

	private static SedeObject sede(int id, String descr) throws Exception {
		return new SedeObject("{\"sedeID\":" + id + ",\"descrizione\":\"" + descr + "\",\"organigramma\":{\"ruolo\":[]}}");
	}

	private static SosObject sos(int id, String title) throws Exception {
		return new SosObject("{\"sosID\":" + id + ",\"title\":\"" + title
				+ "\",\"description\":\"\",\"date\":\"\",\"documentPdf\":\"\",\"thumb\":\"\"}");
	}

	/** NewsTable: updating twice keeps one row per key, the later title wins, rows come newest first then by title; a null list is refused. */
	@Test
	public void newsTableUpsertsAndOrders() {
		NewsTable t = db.getNewsTable();
		List<News> feed = Arrays.asList(news("a", "Vecchia", "Mon, 03 Feb 2025 09:00:00 +0100"),
				news("b", "Zeta", "Mon, 03 Mar 2025 09:00:00 +0100"), news("c", "Alfa", "Mon, 03 Mar 2025 09:00:00 +0100"));
		t.update(feed);
		feed.get(0).setTitle("Vecchia rivista");
		t.update(feed);
		assertEquals(Arrays.asList("Alfa", "Zeta", "Vecchia rivista"), titles(t.selectAll()));
		assertFalse(t.update(null));
		assertEquals(3, t.selectAll().size());
	}

	/** NewsTable: an item updated again keeps its text as stored the first time. */
	@Test
	public void newsTableUpdateKeepsDescription() {
		NewsTable t = db.getNewsTable();
		List<News> feed = Arrays.asList(news("a", "Titolo", "Mon, 03 Mar 2025 09:00:00 +0100"));
		t.update(feed);
		t.update(feed);
		assertEquals("Testo a", t.selectAll().get(0).getDescription());
	}

	/** SosTable: updating twice keeps one row per sosID with the later title; rows come in text order of the id. */
	@Test
	public void sosTableUpsertsById() throws Exception {
		SosTable t = db.getSosTable();
		t.update(Arrays.asList(sos(7, "Sette"), sos(12, "Dodici"), sos(2, "Due")));
		t.update(Arrays.asList(sos(7, "Sette bis")));
		List<String> got = new ArrayList<>();
		for (SosEntry e : t.selectAll())
			got.add(e.getSosID() + " " + e.getTitle());
		assertEquals(Arrays.asList("12 Dodici", "2 Due", "7 Sette bis"), got);
		assertFalse(t.update(null));
	}

	/** SediTable: updating twice keeps one row per sedeID in id order, and select gives the latest data. */
	@Test
	public void sediTableUpsertsById() throws Exception {
		SediTable t = db.getSediTable();
		List<SedeObject> sedi = Arrays.asList(sede(100101, "Firenze"), sede(100000, "Regionale"));
		t.update(sedi);
		t.update(sedi);
		t.update(sede(100101, "Firenze centro"));
		List<String> ids = new ArrayList<>();
		for (SedeEntry e : t.selectAll())
			ids.add(e.getID());
		assertEquals(Arrays.asList("100000", "100101"), ids);
		assertEquals("Firenze centro", t.select("100101").getDescrizione());
		assertFalse(t.update((List<SedeObject>) null));
	}

	/** SediTable: a sede written alone, after the list was read, shows in the next list. */
	@Test
	public void sediTableListShowsSedeWrittenAlone() throws Exception {
		SediTable t = db.getSediTable();
		t.update(Arrays.asList(sede(100000, "Regionale")));
		assertEquals(1, t.selectAll().size());
		t.update(sede(100101, "Firenze"));
		assertEquals(2, t.selectAll().size());
	}

	/** Tables: onDrop drops the table, so it can be created anew and starts empty. */
	@Test
	public void sosTableDropsAndIsCreatedAgain() throws Exception {
		SosTable t = db.getSosTable();
		t.update(Arrays.asList(sos(7, "Sette")));
		t.onDrop();
		t.onCreate();
		t.init();
		assertTrue(t.update(Collections.<SosObject>emptyList()));
		assertTrue(t.selectAll().isEmpty());
	}

	/** SOS, notifications, sedi and news sort by the key their equals uses, and a sorted set finds an equal item. */
	@Test
	public void feedObjectsSortByTheKeyOfEquals() throws Exception {
		List<SosObject> sos = Arrays.asList(sos(7, "Sette"), sos(12, "Dodici"), sos(2, "Due"));
		Collections.sort(sos);
		assertEquals("12", sos.get(0).getID());
		List<NotificationObj> notes = Arrays.asList(new NotificationObj("{\"date\":\"\",\"body\":\"b\"}"),
				new NotificationObj("{\"date\":\"\",\"body\":\"a\"}"));
		Collections.sort(notes);
		assertEquals("a", notes.get(0).getDescription());
		List<SedeObject> sedi = Arrays.asList(sede(100101, "Firenze"), sede(100000, "Regionale"));
		Collections.sort(sedi);
		assertEquals("100000", sedi.get(0).getID());
		TreeSet<News> set = new TreeSet<>(Arrays.asList(news("b", "Bi", ""), news("a", "A", ""), news("c", "Ci", "")));
		assertEquals(Arrays.asList("A", "Bi", "Ci"), titles(new ArrayList<>(set)));
		assertTrue(set.contains(news("b", "Altro", "")));
	}

	/** SediTable: a sede whose document has no board (organigramma) is stored like any other. */
	@Test
	public void sediTableStoresSedeWithoutBoard() throws Exception {
		assertTrue(db.getSediTable().update(Arrays.asList(new SedeObject("{\"sedeID\":100103}"))));
		assertEquals("100103", db.getSediTable().select("100103").getID());
	}

	private static ByteArrayInputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	private static final String FEED = "<rss version=\"2.0\"><channel><title>Canale</title><link>https://x.example/</link>"
			+ "<item><guid>a</guid><title>  Primo  </title><link>https://x.example/1</link>"
			+ "<category>Eventi</category><category> Sangue </category><pubDate>Mon, 03 Mar 2025 09:30:00 +0100</pubDate>"
			+ "<description><![CDATA[<p><img src=\"https://x.example/d1.png\"/>Testo uno</p>]]></description>"
			+ "<enclosure url=\"https://x.example/e1.png\" type=\"image/png\"/></item>"
			+ "<item><guid>b</guid><title>Secondo</title><enclosure url=\"https://x.example/e2.png\"/>"
			+ "<description><![CDATA[<img alt=\"\" src=\"https://x.example/d2.png\">Testo due]]></description></item>"
			+ "<item><guid>c</guid><title>Terzo</title><description>Solo testo</description></item>"
			+ "</channel></rss>";

	/** News dates: RFC 822 dates (also with a short offset) parse to the same instant, shown as an Italian day; bad text keeps the old date. */
	@Test
	public void newsDatesParseAndShowItalianDay() {
		News n = new News();
		n.setPubDate("Mon, 03 Mar 2025 09:30:00 +0100");
		assertEquals(Instant.parse("2025-03-03T08:30:00Z"), n.getPubDate().toInstant());
		assertEquals("lun, 03 mar 2025", n.getPubDateIta());
		n.setPubDate("Mon, 03 Mar 2025 10:30:00 +01");
		assertEquals(Instant.parse("2025-03-03T09:30:00Z"), n.getPubDate().toInstant());
		n.setPubDate(1000L);
		n.setPubDate("ieri sera");
		assertEquals(1000L, n.getPubDate().getTime());
	}

	/** News categories: added trimmed, listed with a trailing comma, and read back from that list. */
	@Test
	public void newsCategoriesRoundTrip() {
		News n = new News();
		n.addCategory(" Eventi ");
		n.addCategory("Sangue");
		assertEquals("Eventi,Sangue,", n.getCategoryListStr());
		News copy = new News();
		copy.setCategories(n.getCategoryListStr());
		copy.setCategories(null);
		assertEquals(Arrays.asList("Eventi", "Sangue"), copy.getCategoryList());
	}

	/** RSS parser: one News per item with trimmed fields; the image is the later of the description's img and the enclosure. */
	@Test
	public void rssParserReadsItemsAndImages() throws Exception {
		List<News> items = new NewsRssParser().parse(in(FEED));
		assertEquals(3, items.size());
		News first = items.get(0);
		assertEquals("Primo", first.getTitle());
		assertEquals("a", first.getKey());
		assertEquals("https://x.example/1", first.getLink());
		assertEquals(Arrays.asList("Eventi", "Sangue"), first.getCategoryList());
		assertEquals(Instant.parse("2025-03-03T08:30:00Z"), first.getPubDate().toInstant());
		assertEquals("https://x.example/e1.png", first.getImgUrl());
		assertEquals("https://x.example/d2.png", items.get(1).getImgUrl());
		assertEquals("", items.get(2).getImgUrl());
		assertEquals("Solo testo", items.get(2).getDescription());
	}

	/** News error path: a feed the server does not have gives null, which AVISClient takes as "keep the stored news". */
	@Test
	public void newsUpdateGivesNullOnMissingFeed() {
		assertNull(AvisNews.update("https://news.example/missing"));
	}

	/** Meteo parser: each group's code goes to its field (op/on to the 0 groups), the update date is kept, absent groups are empty. */
	@Test
	public void meteoParserMapsGroupCodes() throws Exception {
		Meteo m = new MeteoXMLParser().parse(in("<meteo><code>X</code><update>03/03/2025 08:30</update>"
				+ "<ap><code>S</code></ap><an><code>E</code></an><abn><code>F</code></abn>"
				+ "<op><code>U</code></op><on><code>Z</code></on></meteo>"));
		assertEquals("03/03/2025 08:30", m.getData());
		assertEquals(Arrays.asList("S", "E", "", "", "", "F", "U", "Z"), Arrays.asList(m.getAp(), m.getAn(), m.getBp(),
				m.getBn(), m.getABp(), m.getABn(), m.getZp(), m.getZn()));
	}
}
