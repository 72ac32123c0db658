/*
 * Adds cursor column indexes to the RSS news type so the news table can read rows by position,
 * plus a short title-and-date toString for debug logs.
 */
package it.avis.dbase;

import it.avis.news.rss.News;

/**
 * News entry data object. Same data of parent class.
 */
public class NewsEntry extends News {
    /**
     * These positions follow the column order of NewsTable's CREATE statement, which matters
     * because its queries use select *.
     */
    public static final int KEY_ID = 0;
    public static final int KEY_TITLE = 1;
    public static final int KEY_DESCRIPTION = 2;
    public static final int KEY_LINK = 3;
    public static final int KEY_PUBDATE = 4;
    public static final int KEY_IMGURL = 5;

    /**
     * Constructor
     */
    public NewsEntry() {
        super();
    }

    /**
     * Constructor
     */
    public NewsEntry(News news) {
        super(news);
    }

    /**
     * toString
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("------------------------\n");
        sb.append("pubDate: ").append(getPubDateStr()).append("\n");
        sb.append("title: ").append(getTitle()).append("\n");
        return sb.toString();
    }
}
