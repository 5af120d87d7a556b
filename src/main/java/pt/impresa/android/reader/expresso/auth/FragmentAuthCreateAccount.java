/*
 * Shows the account sign-up form and sends it to the sign-up service. The create button builds a
 * request from the two fields plus fixed consent and session flags, disables the form, and runs
 * the call on an I/O thread with results handled on the main thread. A reply carrying a session
 * logs the user in and navigates back. A reply without one shows a toast chosen by the status
 * code. The subscription is kept so onDestroy can cancel a request still in flight.
 */
package pt.impresa.android.reader.expresso.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.impresa.android.expresso.AutoBackNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.auth.CreateUserCredentials;
import pt.impresa.android.service.auth.Session;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAuthCreateAccount extends Fragment {
    private EditText username;
    private EditText password;
    private Button buttonCreateAccount;
    /**
     * The form stays disabled while a request runs, so only one is live at a time and a single
     * field is enough to cancel it.
     */
    private Subscription subscriptionCreateAccount;

    public static Fragment newInstance() {
        return new FragmentAuthCreateAccount();
    }

    /**
     * Turns both inputs and the button on or off together; disabling during a request keeps a
     * second tap from sending a duplicate.
     */
    private void enable(boolean enabled) {
        username.setEnabled(enabled);
        password.setEnabled(enabled);
        buttonCreateAccount.setEnabled(enabled);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_auth_createaccount, container, false);
        TextView terms = (TextView) layout.findViewById(R.id.terms);
        // Each pattern is a case-sensitive literal matched in the terms text, and the transform
        // filter ignores the match and returns a fixed address. The phrase must appear exactly as
        // written, accents included, or it stays plain text.
        Pattern pattern = Pattern.compile("termos do serviço");
        Linkify.addLinks(terms, pattern, null, null, new Linkify.TransformFilter() {
            public String transformUrl(final Matcher match, String url) {
                return "http://news.example/terms-of-use";
            }
        });
        Pattern privacy = Pattern.compile("política de privacidade");
        Linkify.addLinks(terms, privacy, null, null, new Linkify.TransformFilter() {
            public String transformUrl(final Matcher match, String url) {
                return "http://news.example/privacy-policy";
            }
        });
        Pattern rules = Pattern.compile("regras de comunidade");
        Linkify.addLinks(terms, rules, null, null, new Linkify.TransformFilter() {
            public String transformUrl(final Matcher match, String url) {
                return "http://news.example/community-rules";
            }
        });
        username = (EditText) layout.findViewById(R.id.username);
        password = (EditText) layout.findViewById(R.id.password);
        buttonCreateAccount = (Button) layout.findViewById(R.id.buttonCreateAccount);
        buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onCompleted or onError turn the form back on.
                enable(false);
                // Email and password are sent as typed, with no local check; consent to both
                // terms, notifications and a new session are always requested.
                CreateUserCredentials payload = new CreateUserCredentials();
                payload.setDomainCode(getString(R.string.domain_expresso));
                payload.setUserEmail(username.getText().toString());
                payload.setUserPassword(password.getText().toString());
                payload.setRedirectUri(null);
                payload.setPrivacyTerms(true);
                payload.setUtilizationTerms(true);
                payload.setSendNotifications(true);
                payload.setGenerateSession(true);
                // The call runs on the I/O scheduler and its callbacks on the main thread, which
                // the toasts and view changes need.
                subscriptionCreateAccount = ((ExpressoActivity) getActivity()).getFSSOService()
                        .createAccount(payload)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Response<Session>>() {
                            @Override
                            public void onCompleted() {
                                // Runs after onNext on success, so the form is enabled again
                                // whichever toast was shown.
                                enable(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Keeps the base observer's error handling, then re-enables the
                                // form and reports the failure.
                                super.onError(e);
                                enable(true);
                                Toast.makeText(getActivity(),
                                        "Ocorreu um erro na criação do utilizador. Tente de novo mais tarde",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Response<Session> response) {
                                ILog.d("auth/create", "code=" + response.code());
                                Session session = response.body();
                                // Body is null both for a failed status and for a success with no
                                // body. For example, a 409 reply shows the user-exists toast, any
                                // other failure a generic error, and an empty success says the
                                // account was made and the email should be checked.
                                if (session == null) {
                                    if (!response.isSuccess()) {
                                        if (response.code() == HttpURLConnection.HTTP_CONFLICT) {
                                            Toast.makeText(getActivity(),
                                                    "O utilizador já existe.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    "Erro na criação do utilizador. Tente de novo mais tarde.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(),
                                                "O utilizador foi criado. Verifique o seu e-mail.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A returned session means the new account is already signed
                                    // in, so it is recorded as an IMPRESA login before navigating
                                    // away.
                                    LoginStatusHandler.onLogin(getActivity(), session, LoginStatusHandler.Network.IMPRESA);
                                    new AutoBackNavigator(getActivity()).execute();
                                }
                            }
                        });
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        // Drops a pending sign-up so that its callbacks do not reach a fragment without an activity.
        if (subscriptionCreateAccount != null) {
            subscriptionCreateAccount.unsubscribe();
        }
        super.onDestroy();
    }

}
