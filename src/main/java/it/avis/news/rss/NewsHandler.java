/*
 * SAX callback handler that builds a list of News from RSS items. startDocument creates the list
 * and text buffer, characters appends element text to the buffer, startElement opens a new News at
 * each item, and endElement copies the buffered text into the matching field, adding the item to
 * the list when it closes. Elements are matched by local name, ignoring case.
 */
package it.avis.news.rss;

import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsHandler extends DefaultHandler {
	private final static String TAGNAME = NewsHandler.class.getCanonicalName();	
	private News currentNews = null;
	private List<News> events;  // ho una lista di elementi
	private StringBuilder builder;
	/**
	 * Captures the value of the first src="..." attribute, e.g. src="a.jpg" yields a.jpg as group
	 * 1.
	 */
	private final static Pattern sImageAvisPattern = Pattern.compile("src=\\\"([^\\\"]+)");
	
	
	public List<News> getEvents() {
		return events;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		MyLogger.Debug(TAGNAME, " " + localName + " - " + builder.toString());
		// Text seen before the first item start is not stored; it stays in the buffer until that
		// item start clears it.
		if (this.currentNews != null) {
			if (localName.equalsIgnoreCase(BaseFeedParser.TITLE)) {
					currentNews.setTitle(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LINK)) {
					currentNews.setLink(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.IMGURL)) {
					// image URL is taken from the url attribute in startElement
			} else if (localName.equalsIgnoreCase(BaseFeedParser.DESCRIPTION)) {
					// An image found in the description overwrites a URL taken from an enclosure's
					// url attribute, so within one item whichever is set last wins.
					Matcher matcher = sImageAvisPattern.matcher(builder.toString());
					if (matcher.find()) {
						String imgUrl = matcher.group(1);
						currentNews.setImgUrl(imgUrl);
					}
					currentNews.setDescription(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.PUB_DATE)) {
					currentNews.setPubDate(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.AUTHOR)) {
					currentNews.setAuthor(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.CATEGORY)) {
					currentNews.addCategory(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.TLD)) {
					currentNews.setTld(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.COUNTRY)) {
					currentNews.setCountry(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION)) {
					currentNews.setLocation(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.GEOLAT)) {
					// latitude is ignored
			} else if (localName.equalsIgnoreCase(BaseFeedParser.GEOLON)) {
					// longitude is ignored
			} else if (localName.equalsIgnoreCase(BaseFeedParser.KEY)) {
					currentNews.setKey(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.ITEM)) {
					events.add(currentNews);
			}
			// Clearing after each end tag keeps one element's text out of the next; whitespace
			// between elements still accumulates, which the News setters trim.
			builder.setLength(0);
		}		
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.events = new ArrayList<News>();		
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(BaseFeedParser.ITEM)){
			this.currentNews = new News();
			builder.setLength(0);
		} else if (localName.equalsIgnoreCase(BaseFeedParser.IMGURL)) {
			// Enclosure must sit inside an item, since currentNews is null before the first item
			// start; a missing url attribute passes null to setImgUrl, which throws there.
			final String imgUrl = attributes.getValue("url");
			this.currentNews.setImgUrl(imgUrl);
		}

	}

}
