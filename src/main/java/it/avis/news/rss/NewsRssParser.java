package it.avis.news.rss;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NewsRssParser extends BaseFeedParser {
	public NewsRssParser() {
		super();
	}

	@Override
	public synchronized List<News> parse(InputStream is) throws Exception {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// the handler matches elements by localName, which SAX fills only when namespace aware
		factory.setNamespaceAware(true);
		// do not resolve external entities from the downloaded feed
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final SAXParser parser = factory.newSAXParser();
		final NewsHandler handler = new NewsHandler();
		parser.parse(is, handler);
		return handler.getEvents();
	}
}
