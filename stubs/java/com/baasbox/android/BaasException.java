// Stand-in for the BaaS client SDK (com.baasbox.android): the failure of a request.
package com.baasbox.android;

public class BaasException extends Exception {

    private final int mCode;

    public BaasException(final String message) {
        this(0, message);
    }

    public BaasException(final int code, final String message) {
        super(message);
        mCode = code;
    }

    public BaasException(final Throwable cause) {
        super(cause);
        mCode = 0;
    }

    /** The HTTP status of the refused request, 0 when there was no answer. */
    public int getCode() {
        return mCode;
    }
}
