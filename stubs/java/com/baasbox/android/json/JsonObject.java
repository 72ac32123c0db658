// Stand-in for the BaaS client SDK (com.baasbox.android.json): a JSON object, over org.json.
package com.baasbox.android.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

    private final JSONObject mObj;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(final JSONObject obj) {
        mObj = obj;
    }

    public static JsonObject decode(final String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /** Nested objects and arrays come back as JsonObject and JsonArray; absent or null gives null. */
    static Object wrap(final Object v) {
        if (v instanceof JSONObject) {
            return new JsonObject((JSONObject) v);
        } else if (v instanceof JSONArray) {
            return new JsonArray((JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }

    public Object get(final String name) {
        return wrap(mObj.opt(name));
    }

    /** null when absent; a number or boolean gives its text. */
    public String getString(final String name) {
        final Object v = get(name);
        return v == null ? null : v.toString();
    }

    public Integer getInt(final String name) {
        final Number n = number(name);
        return n == null ? null : n.intValue();
    }

    public Double getDouble(final String name) {
        final Number n = number(name);
        return n == null ? null : n.doubleValue();
    }

    private Number number(final String name) {
        final Object v = get(name);
        if (v == null || v instanceof Number) {
            return (Number) v;
        }
        throw new JsonException("not a number: " + name);
    }

    public boolean contains(final String name) {
        return mObj.has(name);
    }

    @Override
    public String toString() {
        return mObj.toString();
    }
}
