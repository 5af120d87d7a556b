// Plain stand-in for Google Play services' Status (the real service isn't available here).
package com.google.android.gms.common.api;

/**
 * Outcome of a sign-in or sign-out call: a status code (0 is success) and a message.
 */
public class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 1;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
