/*
 * Base activity that creates the service client and a Google sign-in client on creation and turns
 * a Google sign-in into a server session. initGoogleAccount opens the sign-in screen; its result
 * arrives in onActivityResult, and the account's id token goes to socialLogin on an IO thread,
 * with results observed on the main thread. A successful response records the login through
 * LoginStatusHandler and then navigates with AutoBackNavigator, to getOnLoginTarget when a
 * subclass returns one, otherwise back to the recorded source. Each failure path shows the same
 * short toast, and the login subscription is dropped in onStop.
 */
package pt.impresa.android.expresso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import pt.impresa.android.reader.expresso.BuildConfig;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.LoginStatusHandler;
import pt.impresa.android.service.FSSOService;
import pt.impresa.android.service.auth.Session;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExpressoActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Public request codes for runtime permission requests, delivered through the
     * OnRequestPermissionsResultCallback contract this class declares.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    public static final int CALL_PHONE_REQUEST_CODE = 4;

    /**
     * Marks the Google sign-in result in onActivityResult; it equals
     * CAMERA_PERMISSION_REQUEST_CODE, but permission results arrive through a separate callback,
     * so the two do not meet.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Service access object.
     */
    private FSSOService fssoService;

    /**
     * GoogleApiClient
     */
    private GoogleApiClient googleApiClient;

    /**
     * Subscription object for the social login operation.
     */
    private Subscription subscriptionSocialLogin;

    public FSSOService getFSSOService() {
        return fssoService;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start fsso service
        fssoService = new FSSOService(this);

        // Requests an ID token for the configured client id because the login step sends that
        // token to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(BuildConfig.FSSO_GOOGLE_CLIENT_ID)
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // routes connection failures to onConnectionFailed below.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void onStop() {
        // Unsubscribing keeps login callbacks from touching the activity after it stops; a login
        // still in flight then delivers nothing here.
        if (subscriptionSocialLogin != null) {
            subscriptionSocialLogin.unsubscribe();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Only the sign-in request is parsed here; any other request code is left to the
            // superclass.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("google/handleSignInRes", "handleSignInResult:" + result.isSuccess());
        // A success with a null account ends silently, with no toast and no login call.
        if (result.isSuccess()) {
            // Signed in successfully, log in with the account's id token.
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String idToken = acct.getIdToken();
                loginGoogleAccount(idToken);
            }
        } else {
            Toast.makeText(this, "Ocorreu um erro no login. Por favor tente novamente.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connect to Google account API.
     */
    public void initGoogleAccount() {
        // The sign-in screen reports back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Disable Google account.
     */
    public void disableGoogleAccount() {
        // The callback ignores the status, so a failed sign-out produces no feedback.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
            }
        });
    }

    private void loginGoogleAccount(String loginSystemToken) {
        ILog.d("google/onConnected", "token received");
        final LoginStatusHandler.Network network = LoginStatusHandler.Network.GOOGLE;
        // The subscription is kept in a field so that onStop can cancel it.
        subscriptionSocialLogin = fssoService.socialLogin(network.getCode(), loginSystemToken, getString(R.string.domain_expresso))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Session>>() {
                    @Override
                    public void onCompleted() {
                        ILog.d("login/social", "onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ILog.e(e.getLocalizedMessage(), e);
                        Toast.makeText(ExpressoActivity.this, "Ocorreu um erro no login. Por favor tente novamente.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<Session> response) {
                        ILog.d("login/social", "code=" + response.code());

                        // A non-success HTTP status counts as a failed login here, separately from
                        // onError, which receives errors thrown by the request itself.
                        if (!response.isSuccess()) {
                            Toast.makeText(ExpressoActivity.this, "Ocorreu um erro no login. Por favor tente novamente.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Session session = response.body();
                            LoginStatusHandler.onLogin(ExpressoActivity.this, session, network);
                            // With the default null target, AutoBackNavigator returns to the
                            // source recorded in this activity's intent, or does nothing when none
                            // was recorded.
                            new AutoBackNavigator(ExpressoActivity.this)
                                    .setForceTarget(getOnLoginTarget())
                                    .execute();

                        }
                    }
                });
    }

    /**
     * Subclasses override this to force a destination after login; null keeps the recorded back
     * navigation.
     */
    protected Class<? extends Activity> getOnLoginTarget() {
        return null;
    }

    // onConnectionFailed ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ILog.d("google/showErrorDialog", "Google Play Services Error:" + connectionResult);
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The toast reflects the device's overall Play Services status, looked up again here, not
        // the code carried in connectionResult.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        String errorString = apiAvailability.getErrorString(resultCode);
        Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
    }
}
