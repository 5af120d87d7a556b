// Plain stand-in for Google Play services' GoogleSignInApi (the real service isn't available here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in through an activity result. The sign-in intent carries the client's options;
 * whoever answers it hands back an Intent with EXTRA_ID_TOKEN (and EXTRA_EMAIL) on success.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Sign-in intent extras: what the app asks for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_REQUEST_PROFILE = "requestProfile";

    /** Result intent extras: the signed-in account. */
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";

    private static final String TAG = "GoogleSignInApi";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
            intent.putExtra(EXTRA_REQUEST_EMAIL, options.isRequestEmail());
            intent.putExtra(EXTRA_REQUEST_PROFILE, options.isRequestProfile());
        }
        return intent;
    }

    /**
     * Success with the account when the data carries an id token; otherwise a failure status.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            String message = data == null ? "no sign-in result" : "no id token in the sign-in result";
            Log.d(TAG, message);
            return new GoogleSignInResult(null, new Status(Status.SIGN_IN_FAILED, message));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status(Status.SUCCESS, null));
    }

    /**
     * No account is kept here, so signing out always succeeds.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.d(TAG, "signOut");
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
