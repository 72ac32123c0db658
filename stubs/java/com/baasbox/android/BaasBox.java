// Stand-in for the BaaS client SDK (com.baasbox.android): the client instance, its settings and the HTTP calls.
package com.baasbox.android;

import android.content.Context;

import com.baasbox.android.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BaasBox {

    private static final String[] METHODS = { "", "GET", "POST", "PUT", "DELETE" };
    private static volatile BaasBox sDefault;

    private final String mBaseUrl;
    private final String mAppCode;
    private volatile String mSession;
    private volatile String mUserName;
    private volatile String mPassword;

    private BaasBox(final Builder b) {
        mBaseUrl = (b.mHttps ? "https://" : "http://") + b.mDomain + ":" + b.mPort;
        mAppCode = b.mAppCode;
    }

    public static class Builder {
        private String mDomain = "localhost";
        private int mPort = 9000;
        private String mAppCode = "";
        private boolean mHttps;

        /**
         * The context is ignored in this stub, whereas the SDK's builder keeps the application
         * context for the client it builds.
         */
        public Builder(final Context context) {
        }

        public Builder setApiDomain(final String domain) { mDomain = domain; return this; }

        public Builder setPort(final int port) { mPort = port; return this; }

        public Builder setAppCode(final String appCode) { mAppCode = appCode; return this; }

        public Builder setUseHttps(final boolean https) { mHttps = https; return this; }

        /** Builds the client and makes it the one the static calls of the SDK use. */
        public BaasBox init() {
            sDefault = new BaasBox(this);
            return sDefault;
        }
    }

    static BaasBox getDefault() throws BaasException {
        if (sDefault == null) {
            throw new BaasException("BaasBox not initialized");
        }
        return sDefault;
    }

    /** method: 1 GET, 2 POST, 3 PUT, 4 DELETE. The answer is the whole JSON reply. */
    public BaasResult<JsonObject> restSync(final int method, final String path, final JsonObject body, final boolean authenticate) {
        final String text = body == null || method == 1 || method == 4 ? null : body.toString();
        return call(METHODS[method], path, text, authenticate);
    }

    /** Remembers the credentials that login() and the session refresh use. */
    void setCredentials(final String userName, final String password) {
        mUserName = userName;
        mPassword = password;
    }

    /** Logs in and keeps the session token for later authenticated calls. */
    synchronized BaasResult<JsonObject> login() {
        final JSONObject body = new JSONObject();
        try {
            body.put("username", mUserName).put("password", mPassword);
        } catch (Exception e) {
            return BaasResult.failure(new BaasException(e));
        }
        final BaasResult<JsonObject> r = send("POST", "/login", body.toString(), null);
        if (r.isSuccess()) {
            mSession = ((JsonObject) r.value().get("data")).getString("X-BB-SESSION");
        }
        return r;
    }

    /** An authenticated call refused for its session (none yet, or expired) is sent again once after a new login. */
    BaasResult<JsonObject> call(final String method, final String path, final String body, final boolean authenticate) {
        final String session = mSession;
        final BaasResult<JsonObject> r = send(method, path, body, authenticate ? session : null);
        if (authenticate && r.error() != null && r.error().getCode() == 401 && refresh(session)) {
            return send(method, path, body, mSession);
        }
        return r;
    }

    /** True when a session newer than the refused one exists, after logging in again if needed. */
    private synchronized boolean refresh(final String refused) {
        return mPassword != null && (mSession != refused || login().isSuccess());
    }

    private BaasResult<JsonObject> send(final String method, final String path, final String body, final String session) {
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestProperty("X-BAASBOX-APPCODE", mAppCode);
            if (session != null) {
                c.setRequestProperty("X-BB-SESSION", session);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            final int code = c.getResponseCode();
            final InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    final byte[] b = new byte[8192];
                    for (int n; (n = is.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                }
            }
            final String text = buf.toString("UTF-8");
            if (code >= 400) {
                String message = text;
                try {
                    message = JsonObject.decode(text).getString("message");
                } catch (RuntimeException e) {
                    // not JSON: keep the raw text
                }
                return BaasResult.failure(new BaasException(code, method + " " + path + ": " + message));
            }
            return BaasResult.success(JsonObject.decode(text));
        } catch (Exception e) {
            return BaasResult.failure(new BaasException(e));
        }
    }
}
