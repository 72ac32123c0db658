/*
 * Contract turning a feed stream into News items; failures propagate as exceptions.
 */
package it.avis.news.rss;

import java.io.InputStream;
import java.util.List;

public interface NewsParser {
	public List<News> parse(InputStream inputStream) throws Exception;
}
