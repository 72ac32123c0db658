/*
 * Holds one feed item: text fields, publication and event dates, categories, coordinates and a
 * key. String setters trim their input, and equality, hashing and ordering use only the key, so
 * two items with equal keys count as the same item in sets, maps and sorts.
 */
package it.avis.news.rss;

import it.avis.news.ItemList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class News implements Comparable<News>, ItemList {
	/**
	 * Shared static formatters: FORMATTER both parses and prints the English feed date form,
	 * FORMATTER2 prints a day-and-date form in Italian.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	static SimpleDateFormat FORMATTER2 = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ITALIAN);
	private String title;
	private String link;
	private String imageUrl;
	private String description;
	private Date pubDate;
	private List<String>  categoryList;	
	private String key;
	private String country;	
	private long latitude;	
	private long longitude;
	private String location;	
	private String author;
	private String tld;
	private Date dateStart;
	private Date dateEnd;

	public News() {
		this.title = "";
		this.link = "";
		this.imageUrl = "";
		this.description = "";
		this.pubDate = new Date();
		this.author = "";
		this.categoryList = new ArrayList<String>();
		
		this.location = "";
		this.country = "";
		this.longitude = 0;
		this.latitude = 0;
		this.dateStart = new Date();
		this.dateEnd = new Date();
		this.key = "";
		this.tld = "";
	}
	
	/**
	 * Field-by-field copy; the category list and Date objects are shared with n, not duplicated,
	 * so adding a category to one affects both.
	 */
	public News(News n) {
		this.title = n.title;
		this.link = n.link;
		this.imageUrl = n.imageUrl;
		this.description = n.description;
		this.pubDate = n.pubDate;
		this.author = n.author;
		this.categoryList = n.categoryList;
		
		this.location = n.location;
		this.country = n.country;
		this.longitude = n.longitude;
		this.latitude = n.latitude;
		this.dateStart = n.dateStart;
		this.dateEnd = n.dateEnd;
		this.key = n.key;
		this.tld = n.tld;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Trimming removes whitespace the handler collects around element text; a null argument
		// throws NullPointerException, as in the other String setters.
		this.title = title.trim();
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link.trim();
	}

	public String getImgUrl() {
		return imageUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imageUrl = imgUrl.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public Date getPubDate() {
		return pubDate;
	}
	
	public String getPubDateStr() {
		return FORMATTER.format(pubDate);
	}
	
	public String getPubDateIta() {
		return FORMATTER2.format(pubDate);
	}
	
	public void setTld(String tld) {
		this.tld = tld.trim();
	}

	public String getTld() {
		return this.tld;
	}
	
	/**
	 * Appends zeros until the string ends in "00", at most two appends, so a short offset such as
	 * "+01" becomes "+0100" before parsing. If parsing fails, pubDate keeps its previous value,
	 * the construction time for a new item.
	 */
	public void setPubDate(String pubDate) {
		while (!pubDate.endsWith("00")) {
			pubDate += "0";
		}

		try {
			pubDate = pubDate.trim();
			this.pubDate = FORMATTER.parse(pubDate);
		} catch (ParseException e) {
		}
		if (this.pubDate == null) {
			this.pubDate = new Date();
		}
	}
	
	public void setPubDate(long millis) {
		this.pubDate = new Date(millis);
	}
	
	public List<String>  getCategoryList() {
		return categoryList;
	}
	/**
	 * Joins categories with a trailing comma, e.g. [a, b] gives "a,b,"; setCategories reads this
	 * form back because split drops the trailing empty piece.
	 */
	public String getCategoryListStr() {
		StringBuffer res = new StringBuffer();
		for (String c: categoryList) { 
			res.append(c);
			res.append(",");
		}
		return res.toString();
	}
	
	public void addCategory(String el) {
		this.categoryList.add(el.trim());
	}
	
	/**
	 * Appends to any existing categories without trimming, unlike addCategory; null leaves the
	 * list unchanged.
	 */
	public void setCategories(String cs) {
		if (cs == null) return;
		for (String c: cs.split(",")) {
			this.categoryList.add(c);
		}
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country.trim();				
	}

	public long getLatitude() {
		return latitude;
	}

	/**
	 * Only whole numbers parse; a decimal such as "45.4" throws NumberFormatException and sets 0.
	 */
	public void setLatitude(String latitude) {
		try {
			this.latitude = Long.parseLong(latitude.trim());	
		}
		catch (NumberFormatException e) {
			this.latitude = 0L;
		}
		
	}

	public long getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		try {
			this.longitude = Long.parseLong(longitude.trim());
		}
		catch (NumberFormatException e) {
			this.longitude = 0L;
		}
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location.trim();
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author.trim();
	}

	public void setKey(String key) {
		this.key = key.trim();
	}

	public String getKey() {
		return this.key;
	}
	
	/**
	 * Copies only title, link, image URL, description and publication date; every other field
	 * keeps the no-argument constructor's default, so the key is empty.
	 */
	public News copy() {
		News e = new News();
		e.title = this.title;
		e.link = this.link;
		e.imageUrl = this.imageUrl;
		e.description = this.description;
		e.pubDate = this.pubDate;
		return e;
				
	}
	
	
	@Override
	public String toString() {
		return "Title: " + this.title;
	}

	/**
	 * Hash, equality and compareTo all use key alone, so items sort by key string, not by date.
	 */
	@Override
	public int hashCode() {
		return this.key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		News other = (News) obj;
		if (!this.key.equals(other.key))
			return false;
		return true;
	}

	
	@Override
	public int compareTo(News n2) {
		return this.key.compareTo(n2.key);
	}
}
