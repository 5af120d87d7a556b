/*
 * Shows the user's newsletter subscriptions as checkboxes and sends each toggle to the profile
 * service. onCreate creates the service and an empty screen, then refresh either shows a login
 * notice when no token is stored or fetches the newsletter states. While the fragment is resumed
 * it listens to the screen's shared preferences, and a change to a key there becomes a subscribe
 * or unsubscribe request built from the key's domain and code. The listener is switched off while
 * server states are written into the checkboxes, so loading does not echo back as requests.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.List;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.ProfileService;
import pt.impresa.android.service.newsletter.NewsletterStatus;

import retrofit.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewslettersPreferences extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ProfileService serviceProfile;
    private PreferenceScreen rootScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceProfile = new ProfileService(getActivity());

        rootScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(rootScreen);

        refresh(getString(R.string.domain_expresso));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause means preference writes made while the
        // fragment is paused send no requests.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key with no stored value reads as false, which leads to an unsubscribe request.
        boolean value = sharedPreferences.getBoolean(key, false);

        ILog.d("prefs/newsletters", String.format("onSharedPreferenceChanged(): %s=%s", key, value));



        // Key format: <prefix>.<domain>.<code>

        String[] parts = key.split("\\.");
        // For a key "a.b.c" the split gives domain "b" and code "c". A key with fewer than three
        // dot-separated parts throws here, and any parts after the third are ignored.
        String domain = parts[1];
        String code = parts[2];

        Observable<Response<Void>> observable;
        if(value) {
            observable = serviceProfile.subscribe(domain, code);
        } else {
            observable = serviceProfile.unsubscribe(domain, code);
        }

        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the toast is shown. Only a non-success response is reported; the checkbox keeps its new
        // value either way.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> voidResponse) {
                        if(!voidResponse.isSuccess()) {
                            Toast.makeText(getActivity(), "Erro a atualizar estado", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A null or blank token means no login, so a single informational row is added and the server
     * is not contacted. Only onCreate calls this, so a later login shows the newsletters only once
     * the fragment is created again.
     */
    private void refresh(String domain) {
        String token = SharedPreferencesUtils.readString(getActivity(), R.string.imp_token);
        if (token == null || token.trim().isEmpty()) {
            Preference preference = new Preference(getActivity());
            preference.setTitle("Login");
            preference.setSummary("Tem de efetuar login para ter informações das newsletters");
            rootScreen.addPreference(preference);
        } else {
            getNewslettersStatus(domain);
        }
    }

    /**
     * Fetches the newsletter states for the domain and, on a successful response with a body, adds
     * one checkbox per newsletter. A failed response or a null body each give a toast and leave
     * the screen empty.
     */
    private void getNewslettersStatus(String domain) {
        serviceProfile
                .getNewslettersStatus(domain)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<List<NewsletterStatus>>>() {
                    @Override
                    public void onNext(Response<List<NewsletterStatus>> listResponse) {
                        if(!listResponse.isSuccess()) {
                            Toast.makeText(getActivity(), "Erro a obter newsletters", Toast.LENGTH_SHORT).show();
                        } else {
                            List<NewsletterStatus> newsletters = listResponse.body();
                            if(newsletters == null) {
                                Toast.makeText(getActivity(), "Nenhuma newsletter disponível", Toast.LENGTH_SHORT).show();
                            } else {
                                // Showing the server's state is not a change to send back to it.
                                SharedPreferences preferences = rootScreen.getSharedPreferences();
                                preferences.unregisterOnSharedPreferenceChangeListener(NewslettersPreferences.this);
                                for(NewsletterStatus newsletter : newsletters) {
                                    // Newsletters whose public state is false get no row.
                                    if(newsletter.isPublicState()) {
                                        boolean status = newsletter.isStatus();
                                        CheckBoxPreference preference = PreferenceCreator.createSwitch(getActivity(), status);
                                        preference.setTitle(newsletter.getDescription());
                                        preference.setKey(newsletter.getKey());
                                        rootScreen.addPreference(preference);
                                        // Set again after adding, so the server's state wins
                                        // over a value stored earlier under the key.
                                        preference.setChecked(status);
                                    }
                                }
                                // If the fragment is paused, onResume registers the listener
                                // later; registering only when resumed keeps any listener from
                                // running while paused.
                                if (isResumed()) {
                                    preferences.registerOnSharedPreferenceChangeListener(NewslettersPreferences.this);
                                }
                            }
                        }
                    }
                });
    }
}
