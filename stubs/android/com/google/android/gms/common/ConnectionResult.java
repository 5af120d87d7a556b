// Plain stand-in for Google Play services' ConnectionResult (the real service isn't available here).
package com.google.android.gms.common;

/**
 * Result codes of a Play services connection or availability check.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
