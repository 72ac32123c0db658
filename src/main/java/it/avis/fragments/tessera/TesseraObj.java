/*
 * Holds one donation's date, type and quantity for the Tessera list, with equality, hashing and
 * ordering all based on the date alone. getDate formats the stored Date through StringHelper,
 * while type and quantity are kept as plain strings.
 */
package it.avis.fragments.tessera;

import it.avis.news.ItemList;
import it.avis.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TesseraObj implements Comparable<TesseraObj>, ItemList {
  static SimpleDateFormat FORMATTER = new SimpleDateFormat(
      "EEE, dd MMM yyyy HH:mm:ss zzz",
      Locale.ENGLISH);
  static SimpleDateFormat FORMATTER2 = new SimpleDateFormat(
      "EEE, dd MMM yyyy",
      Locale.ITALIAN);
  private Date date;
  private String type;
  private String quantity;
  
  public TesseraObj() {
    date = null;
    type = "";
    quantity = "";
  }

  /**
   * With a null argument every field stays null rather than taking the empty-string defaults of
   * the no-arg constructor.
   */
  public TesseraObj(final TesseraObj event) {
    if (event != null) {
      this.date = event.date;
      this.type = event.type;
      this.quantity = event.quantity;
    }
  }
  
  public String getDate() {
    return StringHelper.toDate(date);
  }

  public void setDate(final Date date) {
    this.date = date;
  }

  public String getQuantity() {
    return quantity;
  }

  public void setQuantity(final String quantity) {
    this.quantity = quantity;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public TesseraObj copy() {
    TesseraObj obj = new TesseraObj();
    obj.date = date;
    obj.quantity = quantity;
    obj.type = type;
    return obj;
  }

  public String toString() {
    return "Date: " + date;
  }

  /**
   * Hashing by date only matches equals, which also ignores type and quantity, so two donations on
   * the same date count as equal.
   */
  public int hashCode() {
    return (date.hashCode());
  };

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TesseraObj other = (TesseraObj) obj;
    if (date.equals(other.date) == false)
      return false;
    return true;
  }

  @Override
  public int compareTo(TesseraObj another) {
    // Ascending by date; the Tessera adapter reverses this to list the newest donation first.
    return date.compareTo(another.date);
  }
}
