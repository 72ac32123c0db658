// Stand-in for the BaaS client SDK (com.baasbox.android): a document of a collection and its queries.
package com.baasbox.android;

import com.baasbox.android.json.JsonArray;
import com.baasbox.android.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a collection's documents, or their count, from the default BaasBox with GET requests, and
 * returns any BaasException or RuntimeException, such as a missing or mistyped data field, as a
 * failed BaasResult.
 */
public class BaasDocument {

    private final String mCollection;
    private final JsonObject mData;

    private BaasDocument(final String collection, final JsonObject data) {
        mCollection = collection;
        mData = data;
    }

    public static BaasResult<List<BaasDocument>> fetchAllSync(final String collection) {
        return fetchAllSync(collection, null);
    }

    public static BaasResult<List<BaasDocument>> fetchAllSync(final String collection, final BaasQuery.Criteria filter) {
        try {
            final BaasResult<JsonObject> r = BaasBox.getDefault().call("GET", path(collection) + (filter == null ? "" : filter.mQueryString), null, true);
            final JsonArray data = (JsonArray) r.get().get("data");
            final List<BaasDocument> list = new ArrayList<BaasDocument>();
            for (int i = 0; i < data.size(); i++) {
                list.add(new BaasDocument(collection, data.getObject(i)));
            }
            return BaasResult.success(list);
        } catch (BaasException e) {
            return BaasResult.failure(e);
        } catch (RuntimeException e) {
            return BaasResult.failure(new BaasException(e));
        }
    }

    public static BaasResult<Long> countSync(final String collection) {
        try {
            final BaasResult<JsonObject> r = BaasBox.getDefault().call("GET", path(collection) + "/count", null, true);
            final Number count = (Number) ((JsonObject) r.get().get("data")).get("count");
            return BaasResult.success(count.longValue());
        } catch (BaasException e) {
            return BaasResult.failure(e);
        } catch (RuntimeException e) {
            return BaasResult.failure(new BaasException(e));
        }
    }

    private static String path(final String collection) {
        try {
            return "/document/" + URLEncoder.encode(collection, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject toJson() {
        return mData;
    }

    @Override
    public String toString() {
        return "BaasDocument{" + mCollection + ":" + mData + "}";
    }
}
