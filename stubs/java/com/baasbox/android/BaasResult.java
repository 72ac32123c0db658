// Stand-in for the BaaS client SDK (com.baasbox.android): the value or the error of a request.
package com.baasbox.android;

public final class BaasResult<T> {

    private final T mValue;
    private final BaasException mError;

    private BaasResult(final T value, final BaasException error) {
        mValue = value;
        mError = error;
    }

    public static <T> BaasResult<T> success(final T value) {
        return new BaasResult<T>(value, null);
    }

    public static <T> BaasResult<T> failure(final BaasException error) {
        return new BaasResult<T>(null, error);
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public T get() throws BaasException {
        if (mError != null) {
            throw mError;
        }
        return mValue;
    }

    /** The value, null on failure. */
    public T value() {
        return mValue;
    }

    /** The error, null on success. */
    public BaasException error() {
        return mError;
    }

    @Override
    public String toString() {
        return mError == null ? "BaasResult{value=" + mValue + "}" : "BaasResult{error=" + mError + "}";
    }
}
