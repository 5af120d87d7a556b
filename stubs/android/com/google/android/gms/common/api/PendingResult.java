// Plain stand-in for Google Play services' PendingResult (the real service isn't available here).
package com.google.android.gms.common.api;

/**
 * A result that is already known; the callback is called as soon as it is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
