/*
 * Wraps a sede's JSON text for the sedi table. Both constructors hand data to SedeObject, which
 * can throw JSONException on bad input, and the copy constructor rebuilds from the source's data
 * string.
 */
package it.avis.dbase;

import it.avis.dbase.objects.SedeObject;

import org.json.JSONException;

/**
 * Sede entry data object. Same data of parent class.
 */
public class SedeEntry extends SedeObject {
    /**
     * Column positions of key and data in SediTable's CREATE statement.
     */
    public static final int KEY_ID = 0;
    public static final int KEY_DATA = 1;

    /**
     * Constructor
     */
    public SedeEntry(String data) throws JSONException {
        super(data);
    }

    /**
     * Constructor
     */
    public SedeEntry(SedeObject sede) throws JSONException {
        super(sede.getData());
    }

    /**
     * ToString data
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("------------------------\n");
        sb.append("id: ").append(getID()).append("\n");
        sb.append("data: ").append(getData()).append("\n");
        return sb.toString();
    }
}
