/*
 * Base for server records held as an org.json document: a subclass fills mDocument and then
 * implements parse to copy fields out through these two readers. Both readers return an empty
 * string when a key is absent or holds JSON null.
 */
package it.avis.dbase.objects;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseObject {

    // The object in JSON format
    protected JSONObject            mDocument;

    abstract public boolean parse();

    protected String getString(final String type) throws JSONException {
        if (mDocument.isNull(type)) {
            return "";
        }

        String str = mDocument.getString(type);

        if (str == null || str.equals("null")) {
            return "";
        }

        return str;
    }

    /**
     * Numbers come back as Double text, so a stored 2 reads as "2.0".
     */
    protected String getFloat(final String type) throws JSONException {
        if (mDocument.isNull(type)) {
            return "";
        }

        Double fl = mDocument.getDouble(type);

        if (fl == null) {
            return "";
        }

        return fl.toString();
    }

}
