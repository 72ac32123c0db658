/*
 * Downloads a feed with an HTTP GET and parses it with the inherited SAX parse into News objects.
 * Each update call builds its own instance holding that URL, and getNews returns null instead of
 * throwing when the download or the parse fails.
 */
package it.avis.news;

import it.avis.news.rss.News;
import it.avis.news.rss.NewsRssParser;
import it.avis.util.MyLogger;
import it.avis.util.net.HttpsConnection;

import java.io.ByteArrayInputStream;
import java.util.List;

public class AvisNews extends NewsRssParser {
	private static final String TAGNAME = AvisNews.class.getCanonicalName();

	private String mNewsUrl = null;

	private AvisNews(final String newsUrl) {
		this.mNewsUrl = newsUrl;
	}

	public static List<News> update(final String url) {
		MyLogger.Debug(TAGNAME, "Start update");
		AvisNews n = new AvisNews(url);
		List<News> newsList = n.getNews();
		MyLogger.Debug(TAGNAME, "End update");
		return newsList;
	}

	/*
	 * Create http request 
	 */
	
	private List<News> getNews() {
		MyLogger.Debug(TAGNAME, "Start getNews ");
		List<News> response = null;
		try {
			String message = HttpsConnection.performGetCall(mNewsUrl);
			MyLogger.Debug(TAGNAME, "message " + message);
			// Converts using the platform default charset; a null response makes getBytes throw,
			// which the catch turns into a null result.
			response = parse(new ByteArrayInputStream(message.getBytes()));
			
		} catch (Throwable e) {
			MyLogger.Error(TAGNAME, "Exception received while retreiving response status code: ", e);
			return null;
		}
		return response;
	}

}
