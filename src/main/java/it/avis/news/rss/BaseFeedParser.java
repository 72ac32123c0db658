/*
 * Abstract base for feed parsers: it implements NewsParser without supplying parse, and holds the
 * element names that NewsHandler compares, ignoring case, with each SAX local name.
 */
package it.avis.news.rss;

import java.io.InputStream;

public abstract class BaseFeedParser implements NewsParser {

	// names of the XML tags
	static final String CHANNEL = "channel";
	static final String PUB_DATE = "pubDate";
	static final String DESCRIPTION = "description";
	static final String LINK = "link";
	static final String TITLE = "title";
	static final String AUTHOR = "author";
	static final String IMGURL = "enclosure";
	static final String ITEM = "item";
	static final String CATEGORY = "category";
	static final String KEY = "guid";
	static final String DATE_START = "dateStart";
	static final String DATE_END = "dateEnd";
	static final String GEOLAT = "lat";
	static final String GEOLON = "long";
	static final String LOCATION = "location";
	static final String COUNTRY = "country";
	static final String TLD = "tld";
	
	/**
	 * Final and set to null here, so it stays null for every instance.
	 */
	protected final InputStream mDataInputStream = null;

	protected BaseFeedParser() {

	}
}
