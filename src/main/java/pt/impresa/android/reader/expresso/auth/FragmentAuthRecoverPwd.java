/*
 * Password recovery form. It prefills the address from preferences, and a click builds a
 * RequestPasswordCredentials for the expresso domain and sends it through the host
 * ExpressoActivity's FSSO service. A success status saves the address and finishes the activity;
 * other statuses and transport errors show a toast and leave the form usable. onDestroy drops any
 * pending request.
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

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.auth.RequestPasswordCredentials;

import retrofit.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentAuthRecoverPwd extends Fragment {

    /**
     * Email input; its text at click time becomes the request's user email.
     */
    private EditText username;
    private Button buttonRecoverPwd;
    /**
     * Latest recovery request. It is unsubscribed in onDestroy, not onStop, so a request keeps
     * running while the fragment is only stopped.
     */
    private Subscription subscriptionRecoverPwd;

    public static FragmentAuthRecoverPwd newInstance() {
        return new FragmentAuthRecoverPwd();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_auth_recover_pwd, container, false);

        this.username = (EditText) view.findViewById(R.id.username);
        // Prefills the address from the last request that the service accepted.
        String lastEmail = SharedPreferencesUtils.readString(getActivity(), "recover-pwd-email");
        if (lastEmail != null)
            this.username.setText(lastEmail);

        this.buttonRecoverPwd = (Button) view.findViewById(R.id.buttonRecoverPwd);
        this.buttonRecoverPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enabled by onCompleted or onError; an accepted request finishes the activity.
                enable(false);

                // Captured as final so that onNext saves exactly the address that was sent.
                final String email = username.getText().toString();
                RequestPasswordCredentials credentials = new RequestPasswordCredentials();
                // The request carries the expresso domain code and no redirect URI, and asks the
                // service to send notifications.
                credentials.setDomainCode(getString(R.string.domain_expresso));
                credentials.setRedirectUri(null);
                credentials.setUserEmail(email);
                credentials.setSendNotifications(true);

                // Runs on the io scheduler with callbacks on the main thread, where enable, toasts
                // and finish must run.
                subscriptionRecoverPwd = ((ExpressoActivity) getActivity()).getFSSOService().recoverPassword(credentials)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Response<Void>>() {
                            @Override
                            public void onCompleted() {
                                enable(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Passes the error to BaseObserver's own handler first, then
                                // unlocks the form and shows the toast.
                                super.onError(e);
                                enable(true);
                                Toast.makeText(getActivity(), "Ocorreu um erro na recuperação da password. Tente de novo mais tarde", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Response<Void> resp) {
                                // A success status counts as sent: the address is saved and the
                                // activity finished. Any other status shows the error and keeps the
                                // form, which onCompleted re-enables.
                                ILog.d("auth/recover", "status=" + resp.code());
                                if (!resp.isSuccess()) {
                                    Toast.makeText(getActivity(), "Ocorreu um erro na recuperação da password. Tente de novo mais tarde", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getActivity(), "Aguarde pelo email indicado.", Toast.LENGTH_SHORT).show();
                                SharedPreferencesUtils.writeString(getActivity(), "recover-pwd-email", email);
                                getActivity().finish();

                            }
                        });
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops a pending request so that its callbacks do not reach a fragment without an activity.
        if (subscriptionRecoverPwd != null) {
            subscriptionRecoverPwd.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Toggles the email field and the send button together, so no second request can be sent while
     * one is pending.
     */
    private void enable(boolean enable) {
        username.setEnabled(enable);
        buttonRecoverPwd.setEnabled(enable);
    }
}
