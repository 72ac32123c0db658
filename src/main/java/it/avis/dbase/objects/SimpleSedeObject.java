/*
 * A light version of a sede, read from a BaasBox JsonObject and keeping only the description,
 * type, ID and coordinates. Reading is forgiving: string fields that fail for any reason become
 * empty, and a failed type read falls back to "1". Equality and hashing use the sede ID, while
 * natural ordering uses the description.
 */
package it.avis.dbase.objects;

import com.baasbox.android.json.JsonObject;

import it.avis.util.MyLogger;

import org.json.JSONException;

public class SimpleSedeObject implements Comparable<SimpleSedeObject> {

    private static String TAG = "SimpleSedeObject";

    // The object in JSON format
    private JsonObject mDocument;

    // Basic vars
    private String mDescrizione;
    private String mTipo;
    private String mSedeID;
    private String mLat;
    private String mLon;

    public SimpleSedeObject(final JsonObject obj) throws JSONException {

        // Parse the object
        mDocument = obj;

        parse();

    }  // Constructor

    public String getDescrizione() {
        return mDescrizione;
    }  // Getter fields

    public double getLat() {
        return Double.parseDouble(mLat);
    }

    public double getLon() {
        return Double.parseDouble(mLon);
    }

    public int getTipo() {
        // Works for both sources of mTipo: the Double text "3.0" from tipo and a whole-number
        // profondita such as "3" both give 3. An empty profondita makes parseFloat throw
        // NumberFormatException.
        return (int)Float.parseFloat(mTipo);
    }

    public boolean parse() throws JSONException {

        mDescrizione = getString("descrizione");

        try {
            // Falls back to "profondita" when "tipo" is missing
            if (mDocument.contains("tipo")) {
                mTipo = getFloat("tipo");
            }
            else {
                mTipo = getString("profondita");
            }
        } catch (Throwable t) {
            MyLogger.Error(TAG, "Exception on tipo parse");
            // Any Throwable from either read is logged, and the type defaults to "1".
            mTipo = "1";
        }

        mSedeID = getString("sedeID");

        mLat = getString("lat");
        mLon = getString("long");

        return true;

    }  // Parse

    // Parsing functions
    private String getString(final String type) throws JSONException {
        String str = "";

        // Any Throwable from the lookup is caught and gives an empty string, so this reader never
        // throws despite its signature.
        try {
            str = mDocument.getString(type);

            if (str == null || str.equals("null")) {
                return "";
            }
        }
        catch (Throwable t) {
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
        return mSedeID;
    }

    public String getData() {
        return mDocument.toString();
    }

    @Override
    public int hashCode() {
        return mSedeID.hashCode();
    }  // Hash code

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

        SimpleSedeObject other = (SimpleSedeObject) obj;
        if (!mSedeID.equals(other.mSedeID)) {
            return false;
        }

        return true;

    }  // Equals function

    @Override
    public int compareTo(SimpleSedeObject another) {
        // Sorting uses the description while equals uses the sede ID. Two different sedi with the
        // same description therefore compare as 0, and two records of one sede with different
        // descriptions do not.
        return mDescrizione.compareTo(another.mDescrizione);
    }
}
