// Plain stand-in for the Facebook SDK's FacebookCallback (the real service isn't available here).
package com.facebook;

/**
 * Receives the outcome of a Facebook operation.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
