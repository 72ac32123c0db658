// Stand-in for the BaaS client SDK (com.baasbox.android.json): a malformed or mistyped JSON value.
package com.baasbox.android.json;

public class JsonException extends RuntimeException {

    public JsonException(final String message) {
        super(message);
    }

    public JsonException(final Throwable cause) {
        super(cause);
    }
}
