package it.avis.dbase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of sedi backed by a JSON array.
 */
public class SediListObject {
    private JSONArray mSedi;

    /**
     * Constructor
     */
    public SediListObject(JSONArray sedi) {
        // Keeps a reference to the given array, not a copy.
        mSedi = sedi;
    }

    /**
     * Constructor
     * @param data JSON array text
     * @throws JSONException
     */
    public SediListObject(String data) throws JSONException {
        mSedi = new JSONArray(data);
    }

    /**
     * Get list size
     * @return the list size
     */
    public long size() {
        // Returned as long, although the array length is an int.
        return mSedi.length();
    }

    /**
     * Get a sede of the list
     * @param index position in the list
     * @return the sede at the given position
     * @throws JSONException
     */
    public JSONObject get(int index) throws JSONException {
        // Throws JSONException when the index is out of range or the element is not a JSON object.
        return mSedi.getJSONObject(index);
    }

}
