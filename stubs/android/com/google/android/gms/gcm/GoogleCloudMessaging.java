// Plain stand-in for Google Cloud Messaging (the real service isn't available here).
package com.google.android.gms.gcm;

/**
 * GCM constants.
 */
public class GoogleCloudMessaging {
    /** Scope of an InstanceID token used for GCM. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
