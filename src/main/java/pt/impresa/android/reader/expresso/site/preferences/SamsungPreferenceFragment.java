/*
 * Shows a single row for a Samsung offer whose text and click action depend on whether a login
 * token is stored and whether the voucher-samsung-redeemed flag is set. buildPreferenceScreen
 * replaces the whole screen and runs from onCreate, from onResume and after a successful
 * redemption. The row therefore shows the stored state as of its latest rebuild. A click while
 * logged out opens the login activity; a click while logged in and not yet redeemed runs
 * SamsungHook.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.ActivityAuth;
import pt.impresa.android.reader.expresso.auth.SamsungHook;

public class SamsungPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        buildPreferenceScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on return, e.g. from the login screen, so the row follows the login state.
        buildPreferenceScreen();
    }

    private void buildPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        // A new screen is created on every call and replaces the old one, so rebuilding never
        // stacks duplicate rows.
        setPreferenceScreen(root);



        String token = SharedPreferencesUtils.readString(getActivity(), R.string.imp_token);
        boolean isAuth = (token != null && !token.trim().isEmpty());

        // A missing flag reads as not redeemed.
        boolean redeemed = SharedPreferencesUtils.readBoolean(getActivity(), "voucher-samsung-redeemed", false);
        final boolean isRedeemed = redeemed;

        Preference preference = new Preference(getActivity());

        preference.setTitle("Oferta Samsung");
        preference.setSummary(isAuth
                ?
                (redeemed?
                        "Oferta já disponível"
                        :
                        "Clique para usufruir da oferta de 3 meses do Semanário e do Expresso Diário"
                )
                :
                "Efectue login para usufruir da oferta de 3 meses do Semanário e do Expresso Diário"
        );

        // The listener captures both flags as they were at this build; a later change takes effect
        // only after the next rebuild.
        final boolean isAuthentified = isAuth;
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(isAuthentified) {
                    // Once redeemed, a click does nothing but is still reported as handled.
                    if (!isRedeemed) {
                        Runnable r = new SamsungHook(getActivity(), new SamsungHook.SamsungHookCallback() {
                            @Override
                            public void onSuccess() {
                                buildPreferenceScreen();
                            }

                            @Override
                            public void onError() { /* NOOP */ }
                        });
                        r.run();
                    }
                } else {
                    // When not logged in, this opens the login screen. The row is rebuilt on
                    // return, in onResume.
                    ActivityNavigator navigator = new ActivityNavigator(
                            getActivity(),
                            ActivityAuth.class
                    );
                    navigator.setAutoNavigateBack(true).execute();
                }

                return true;
            }
        });

        root.addPreference(preference);
    }
}
