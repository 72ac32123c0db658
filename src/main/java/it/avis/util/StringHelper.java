package it.avis.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text helpers. Stored dates are "dd/MM/yyyy" (profile, timer) or "y-M-d" (server
 * data).
 */
public class StringHelper {

	private static final String DATE_FORMAT = "dd/MM/yyyy";
	private static final String SIMPLE_DATE_FORMAT = "yyyy-M-d";

	public StringHelper() {
	}

	/**
	 * Parses a "dd/MM/yyyy" date, e.g. "05/05/1950".
	 */
	public static Calendar getDate(String date) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
		return calendar;
	}

	/**
	 * Formats a date as "dd/MM/yyyy". The month is 0-based, as DatePicker and Calendar give it.
	 */
	public static String getDate(int year, int month, int day) {
		return String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year);
	}

	/**
	 * Parses a "y-M-d" date, with or without zero padding: "2016-3-9" or "2016-03-09".
	 */
	public static Date getSimpleDate(String date) throws ParseException {
		return new SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US).parse(date);
	}

	/**
	 * Formats a date as "dd/MM/yyyy".
	 */
	public static String toDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Each word gets its first letter upper case and the rest lower case: "MARIO ROSSI" becomes
	 * "Mario Rossi".
	 */
	public static String capitalize(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = Character.isWhitespace(c);
		}
		return sb.toString();
	}
}
