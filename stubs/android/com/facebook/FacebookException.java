// Plain stand-in for the Facebook SDK's FacebookException (the real service isn't available here).
package com.facebook;

/**
 * A failed Facebook operation.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
