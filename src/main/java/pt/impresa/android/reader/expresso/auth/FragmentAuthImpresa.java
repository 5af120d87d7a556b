/*
 * Username and password login form. A click reads both fields, disables the form and sends the
 * values to the host ExpressoActivity's FSSO service. A successful response hands the Session to
 * LoginStatusHandler as an IMPRESA login and runs AutoBackNavigator, while failures show a toast.
 * The form is re-enabled when the request completes or fails, or when onStop drops it.
 */
package pt.impresa.android.reader.expresso.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.AutoBackNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.auth.Session;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAuthImpresa extends Fragment {

    private EditText username;
    private EditText password;
    private Button buttonLogin;
    /**
     * Latest login request; a second one cannot start while it is pending because enable(false)
     * disables the button until the request ends.
     */
    private Subscription subscriptionLogin;
    private View buttonRecoverPwd;

    public FragmentAuthImpresa() {
    }

    public static FragmentAuthImpresa newInstance() {
        return new FragmentAuthImpresa();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_impresa, container, false);

        this.username = (EditText) view.findViewById(R.id.username);
        this.password = (EditText) view.findViewById(R.id.password);

        this.buttonLogin = (Button) view.findViewById(R.id.buttonEntrar);
        this.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is read at click time and passed as plain strings; empty values are
                // not checked here.
                loginImpresa(username.getText().toString(), password.getText().toString());
            }
        });

        this.buttonRecoverPwd = view.findViewById(R.id.buttonRecoverPwd);
        this.buttonRecoverPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password recovery activity; no result is read back.
                new ActivityNavigator(getActivity(), ActivityAuthRecoverPwd.class).execute();
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing stops both success and error callbacks from reaching a stopped fragment,
        // so the form is unlocked here for the user to log in again on return.
        if (subscriptionLogin != null) {
            subscriptionLogin.unsubscribe();
            enable(true);
        }
    }

    /**
     * Toggles all four controls together, so the form cannot be edited or resubmitted while a
     * request is pending.
     */
    private void enable(boolean enable) {
        username.setEnabled(enable);
        password.setEnabled(enable);
        buttonLogin.setEnabled(enable);
        buttonRecoverPwd.setEnabled(enable);
    }

    /**
     * The parameters shadow the EditText fields of the same names: inside this method they are the
     * strings, while enable still reaches the fields.
     */
    private void loginImpresa(String username, String password) {
        enable(false);
        // The request runs on the io scheduler and callbacks arrive on the main thread, where
        // views and toasts may be touched.
        subscriptionLogin = ((ExpressoActivity) getActivity()).getFSSOService().login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Session>>(){
                    @Override
                    public void onCompleted() {
                        ILog.d("login/userpass", "onCompleted()");
                        // Runs after onNext, so a rejected status has already shown its toast
                        // before the form is unlocked.
                        enable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ILog.e(e.getLocalizedMessage(), e);
                        Toast.makeText(getContext(), "Ocorreu um erro no login. Verifique o username e password e tente de novo.", Toast.LENGTH_SHORT).show();
                        enable(true);
                    }

                    @Override
                    public void onNext(Response<Session> sessionResponse) {
                        ILog.d("login/userpass", "code="+sessionResponse.code());
                        // Only a successful HTTP status counts as a login; for example a 401
                        // response reaches the else branch here, not onError.
                        if (sessionResponse.isSuccess()) {
                            Session session = sessionResponse.body();
                            LoginStatusHandler.onLogin(getContext(), session, LoginStatusHandler.Network.IMPRESA);
                            new AutoBackNavigator(getActivity()).execute();
                        }
                        else {
                            Toast.makeText(getContext(), "Ocorreu um erro no login. Verifique o username e password e tente de novo.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
