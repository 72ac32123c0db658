// Stand-in for the BaaS client SDK (com.baasbox.android.json): a JSON array, over org.json.
package com.baasbox.android.json;

import org.json.JSONArray;

/**
 * Wraps org.json; getObject gives null for missing or null entries.
 */
public class JsonArray {

    private final JSONArray mArr;

    JsonArray(final JSONArray arr) {
        mArr = arr;
    }

    public int size() {
        return mArr.length();
    }

    public JsonObject getObject(final int index) {
        final Object v = JsonObject.wrap(mArr.opt(index));
        if (v == null || v instanceof JsonObject) {
            return (JsonObject) v;
        }
        throw new JsonException("not an object at " + index);
    }

    @Override
    public String toString() {
        return mArr.toString();
    }
}
