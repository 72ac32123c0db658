/*
 * Wraps a notification record from the server as an org.json document and reads its date and body
 * text once, at construction. Notifications are compared, hashed and sorted by body text alone, so
 * two records with the same body but different dates count as the same notification. Each
 * constructor sets mDocument first and then calls parse, which needs the document in place.
 */
package it.avis.dbase.objects;

import com.baasbox.android.BaasDocument;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that holds notification objects from server
 */

public class NotificationObj implements Comparable<NotificationObj>{

    // Basic fields
    private JSONObject      mDocument;

    // Basic fields for notification record
    private String          mDate;
    private String          mDescription;

    public NotificationObj(final BaasDocument obj) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(obj.toJson().toString());
        // The BaasBox document is turned into JSON text and parsed again, giving a separate
        // org.json object.
        parse();

    }  // Constructor

    public NotificationObj(final NotificationObj obj) throws JSONException {

        // Parse the object
        mDocument = obj.mDocument;
        // The JSONObject is shared by reference with the source object.
        parse();

    }  // Constructor

    public NotificationObj(final String document) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(document);
        parse();

    }  // Constructor

    public String getDescription() {
        return mDescription;
    }

    public String getDate() {
        return mDate;
    }

    public boolean parse() throws JSONException {

        mDate = getString("date");
        mDescription = getString("body");

        return true;

    }  // Parse

    // Parsing functions
    private String getString(final String type) throws JSONException {
        // Unlike BaseObject's reader there is no isNull check first, so a missing key throws
        // JSONException out of parse and the constructor. A value that reads back as the text
        // "null" becomes an empty string.
        String str = mDocument.getString(type);

        if (str == null || str.equals("null")) {
            return "";
        }

        return str;
    }  // Get string

    // Parsing functions
    private String getFloat(final String type) throws JSONException {
        Double fl = mDocument.getDouble(type);

        if (fl == null) {
            return "";
        }

        return fl.toString();
    }  // Get float

    @Override
    public int hashCode() {
        return mDescription.hashCode();
    }  // Hash

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        NotificationObj other = (NotificationObj) obj;
        if (!mDescription.equals(other.mDescription)) {
            return false;
        }

        return true;

    }  // Equals

    @Override
    public int compareTo(NotificationObj another) {
        // Plain string order of the body text, which matches equals and hashCode.
        return mDescription.compareTo(another.mDescription);
    }
}
