/*
 * Offers the sign-in choices: Facebook, Google, the publisher's own account form, account creation
 * and cancel. Facebook login goes through the SDK's LoginManager: the button starts it, the result
 * comes back through onActivityResult to the CallbackManager created in onCreate, and a token is
 * then exchanged with the host activity's FSSO service for a Session, which LoginStatusHandler
 * stores before AutoBackNavigator runs. Google sign-in is handed to the host ExpressoActivity. The
 * account form and create-account buttons open their activities through ActivityNavigator, with a
 * target taken from forceTarget or from the launching intent's "navigate" bundle. The host must be
 * an ExpressoActivity, since several paths cast getActivity() to it.
 */
package pt.impresa.android.reader.expresso.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.AutoBackNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.service.auth.Session;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAuthEntrar extends Fragment {

    /**
     * Target activity given to ActivityNavigator by the account and create-account buttons; when
     * null, the class named by the intent's navigate/source extra is used instead. It is read only
     * at click time, so it can be set after the fragment is created.
     */
    private Class<? extends Activity> forceTarget;
    private Button loginFacebook;
    private Button loginGoogle;
    private View loginImpresa;
    private TextView buttonCreateAccount;
    /**
     * Created in onCreate and fed by onActivityResult; the Facebook login activity's result
     * reaches the callback registered in onCreate only through this manager.
     */
    private CallbackManager callbackManager;

    /**
     * Holds only the most recent social login request; finishFacebookLogin overwrites it on each
     * call and onStop unsubscribes it.
     */
    private Subscription subscriptionSocialLogin;
    /**
     * Set by newInstance through the arguments bundle, so a fragment the system rebuilds keeps it;
     * true when no arguments were given.
     */
    private boolean showCancelLabel = true;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; use newInstance
     * to supply the cancel-label flag.
     */
    public FragmentAuthEntrar() {
    }

    public static FragmentAuthEntrar newInstance(boolean showCancelLabel) {
        FragmentAuthEntrar fragment = new FragmentAuthEntrar();
        Bundle arguments = new Bundle();
        arguments.putBoolean("showCancelLabel", showCancelLabel);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Overrides the source class from the intent for both account buttons; it has an effect only
     * if set before one of them is clicked.
     */
    public void setForceTarget(Class<? extends Activity> forceTarget) {
        this.forceTarget = forceTarget;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to true when the key is absent, matching the field's default.
            showCancelLabel = getArguments().getBoolean("showCancelLabel", true);
        }

        callbackManager = CallbackManager.Factory.create();
        // Each onCreate registers a fresh callback with a new manager on the LoginManager
        // singleton. Only onSuccess continues the flow; cancel and error are just logged and leave
        // the screen as it is.
        LoginManager.getInstance().registerCallback(
                callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ILog.d("authEntrar/facebook", "onSuccess: token="+loginResult.getAccessToken());
                        finishFacebookLogin(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        ILog.d("authEntrar/facebook", "onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ILog.d("authEntrar/facebook", "onError: error="+error.getLocalizedMessage());
                    }
                });

        // Logs a digest of each signing certificate on every creation; it plays no part in the
        // login flow.
        logKeyHash();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_auth_entrar, container, false);

        this.loginFacebook = (Button) viewGroup.findViewById(R.id.loginFacebook);

        this.loginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment makes the Facebook login activity's result arrive at this
                // fragment's onActivityResult, which forwards it to callbackManager. Only the
                // public profile and email read permissions are requested.
                LoginManager.getInstance().logInWithReadPermissions(FragmentAuthEntrar.this, Arrays.asList("public_profile", "email"));
            }
        });

        this.loginGoogle = (Button) viewGroup.findViewById(R.id.loginGooglePlus);
        this.loginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressoActivity ea = (ExpressoActivity) getActivity();
                // Google sign-in is run entirely by the host activity.
                ea.initGoogleAccount();
            }
        });

        this.loginImpresa = viewGroup.findViewById(R.id.loginImpresa);
        this.loginImpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = null;

                // Target resolution: forceTarget first, then the class named in the intent; when
                // both are null the navigator is built without a source activity.
                Class<? extends Activity> sourceActivity = forceTarget;
                if (sourceActivity == null)
                    sourceActivity = getSourceActivity();

                // The extra comes from a nested bundle: extras {navigate: {source: ..., extra:
                // {...}}} yields the inner extra bundle, and if either level is missing it stays
                // null.
                Bundle extras = getActivity().getIntent().getExtras();
                Bundle nav = extras == null ? null : extras.getBundle("navigate");
                if (nav != null)
                    extra = nav.getBundle("extra");

                if (sourceActivity != null)
                    new ActivityNavigator(getActivity(), sourceActivity, ActivityAuthImpresa.class)
                            .setExtra(extra)
                            .setAutoNavigateBack(true)
                            .execute();
                else
                    new ActivityNavigator(getActivity(), ActivityAuthImpresa.class)
                            .setExtra(extra)
                            .setAutoNavigateBack(true)
                            .execute();
            }
        });

        // Same target and extra resolution as the account button, but opening the create-account
        // activity.
        this.buttonCreateAccount = (TextView) viewGroup.findViewById(R.id.buttonCreateAccount);
        this.buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = null;

                Class<? extends Activity> sourceActivity = forceTarget;
                if (sourceActivity == null)
                    sourceActivity = getSourceActivity();

                Bundle extras = getActivity().getIntent().getExtras();
                Bundle nav = extras == null ? null : extras.getBundle("navigate");
                if (nav != null)
                    extra = nav.getBundle("extra");

                if (sourceActivity != null)
                    new ActivityNavigator(getActivity(), sourceActivity, ActivityAuthCreateAccount.class)
                            .setExtra(extra)
                            .setAutoNavigateBack(true)
                            .execute();
                else
                    new ActivityNavigator(getActivity(), ActivityAuthCreateAccount.class)
                            .setExtra(extra)
                            .setAutoNavigateBack(true)
                            .execute();
            }
        });

        View buttonCancel = viewGroup.findViewById(R.id.buttonCancel);
        // GONE rather than INVISIBLE, so the button takes no layout space when newInstance(false)
        // was used.
        buttonCancel.setVisibility(showCancelLabel ? View.VISIBLE : View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the welcome flow was seen before going to the site, with
                // setFinishSource(true) set on the navigator.
                SharedPreferencesUtils.writeBoolean(getActivity(), R.string.pref_welcomed, true);
                new ActivityNavigator(getActivity(), ActivitySite.class)
                        .setFinishSource(true)
                        .execute();
            }
        });

        // Called with false, which enables all four sign-in controls.
        updateView(false);

        // If the SDK already holds a Facebook token from an earlier login, the exchange with the
        // service starts at once without a button press; this runs on every view creation.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
            finishFacebookLogin(accessToken);

        return viewGroup;
    }

    /**
     * Returns the class named by navigate/source in the launching intent, or null when the intent
     * has no extras or no navigate bundle, or names a class that cannot be loaded.
     */
    private Class<? extends Activity> getSourceActivity() {
        Bundle extras = getActivity().getIntent().getExtras();
        Bundle nav = extras == null ? null : extras.getBundle("navigate");
        if (nav != null) {
            String source = nav.getString("source");
            try {
                return (Class<? extends Activity>) Class.forName(source);
            } catch (ClassNotFoundException ignore) {}
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook callback registered in onCreate never receives the
        // login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Drops a pending token exchange so its callbacks do not reach a stopped fragment.
        super.onStop();
        if (subscriptionSocialLogin != null)
            subscriptionSocialLogin.unsubscribe();
    }

    private void finishFacebookLogin(AccessToken accessToken) {
        // One value feeds both the network code sent to the service and the network
        // LoginStatusHandler records, so the two always match.
        final LoginStatusHandler.Network network = LoginStatusHandler.Network.FACEBOOK;
        // The request runs on the io scheduler and its callbacks arrive on the main thread, where
        // toasts and navigation must run; the domain code comes from a string resource.
        subscriptionSocialLogin = ((ExpressoActivity) getActivity()).getFSSOService()
                .socialLogin(network.getCode(), accessToken.getToken(), getString(R.string.domain_expresso))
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
                        Toast.makeText(getContext(), "Ocorreu um erro no login. Por favor tente novamente.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<Session> sessionResponse) {
                        ILog.d("login/social", "code="+sessionResponse.code());
                        // Only a successful HTTP status stores the session and navigates back; any
                        // other status, like a transport error in onError, shows the same retry
                        // toast and keeps the screen.
                        if (sessionResponse.isSuccess()) {
                            Session session = sessionResponse.body();
                            LoginStatusHandler.onLogin(getContext(), session, network);
                            new AutoBackNavigator(getActivity()).execute();
                        }
                        else {
                            Toast.makeText(getContext(), "Ocorreu um erro no login. Por favor tente novamente.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Enables the four sign-in controls when logged is false and disables them when it is true;
     * the cancel button is not touched.
     */
    private void updateView(boolean logged) {
        loginFacebook.setEnabled(!logged);
        loginGoogle.setEnabled(!logged);
        loginImpresa.setEnabled(!logged);
        buttonCreateAccount.setEnabled(!logged);
    }

    /**
     * Computes a SHA digest of each signing certificate of the package and logs it Base64-encoded;
     * a missing package or digest algorithm is logged and otherwise ignored.
     */
    private void logKeyHash() {
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "pt.impresa.android.reader.expresso",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                ILog.d("authEntrar/keyHash", "keyHash=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            ILog.e("authEntrar/keyHash", e.getLocalizedMessage(), e);
        }
    }
}
