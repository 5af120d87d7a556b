// Plain stand-in for Google Play services' GoogleApiAvailability (the real service isn't available
// here).
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-in services are always present, so availability is always SUCCESS.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "Google Play services error " + errorCode;
    }
}
