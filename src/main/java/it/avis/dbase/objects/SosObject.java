/*
 * Wraps an SOS record from the server as an org.json document and copies its date, description,
 * PDF link, ID, thumbnail and title into strings at construction. Each constructor installs
 * mDocument and then calls parse. The field reader does not guard against absent keys, so a record
 * missing any of the six keys fails construction with JSONException. Equality, hashing and
 * ordering all use the SOS ID.
 */
package it.avis.dbase.objects;

import com.baasbox.android.BaasDocument;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that holds sos objects from server
 */

public class SosObject implements Comparable<SosObject> {

    // Basic fields
    private JSONObject      mDocument;

    // Basic fields for SOS record
    private String mDate;
    private String mDescr;
    private String mLink;
    private String mSosID;
    private String mThumb;
    private String mTitle;

    public SosObject(final BaasDocument obj) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(obj.toJson().toString());
        parse();

    }  // Constructor

    public SosObject(final SosObject obj) throws JSONException {

        // Parse the object
        mDocument = obj.mDocument;
        // The copy shares the source's JSONObject instead of duplicating it.
        parse();

    }  // Constructor

    public SosObject(final String document) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(document);
        parse();

    }  // Constructor

    public String getDate() {
        return mDate;
    }

    public String getDescr() {
        return mDescr;
    }

    /**
     * Returns the live document. Changes made through it show in getData, but not in the parsed
     * fields until parse runs again.
     */
    public JSONObject getDocument() {
        return mDocument;
    }

    public String getLink() {
        return mLink;
    }

    public String getSosID() {
        return mSosID;
    }

    public String getThumb() {
        return mThumb;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean parse() throws JSONException {

        mDate = getString("date");
        mDescr = getString("description");
        // The link field comes from the documentPdf key.
        mLink = getString("documentPdf");
        mSosID = getString("sosID");
        mThumb = getString("thumb");
        mTitle = getString("title");

        return true;

    }  // Parse

    // Parsing functions
    private String getString(final String type) throws JSONException {
        // A missing key throws JSONException, and a value that reads back as the text "null"
        // becomes an empty string.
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

    public String getID() {
        return mSosID;
    }

    public String getData() {
        return mDocument.toString();
    }

    @Override
    public int hashCode() {
        // Two records with the same sosID are equal and hash alike, whatever their other fields.
        // compareTo orders by the same ID as plain text, so "10" sorts before "9".
        return mSosID.hashCode();
    }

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

        SosObject other = (SosObject) obj;
        if (!mSosID.equals(other.mSosID)) {
            return false;
        }

        return true;

    }

    @Override
    public int compareTo(SosObject another) {
        return mSosID.compareTo(another.mSosID);
    }
}
