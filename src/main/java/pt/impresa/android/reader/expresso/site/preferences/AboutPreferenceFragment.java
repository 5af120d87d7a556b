/*
 * Builds an About screen entirely in code: one informational row with a fixed title and summary,
 * then four rows for privacy policy, terms, credits and community rules. Each clickable row passes
 * its own relative site path to launch. launch joins the path to a fixed base address and opens
 * the result in the site content activity. Everything is created in onCreate, so a recreated
 * fragment builds all five rows again from scratch.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;
import pt.impresa.android.reader.expresso.site.SiteActivityNavigator;

public class AboutPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);



        // This row gets no click listener, so tapping it does nothing; it only displays its title
        // and summary.
        Preference preference = new Preference(getActivity());
        preference.setTitle("Expresso");
        preference.setSummary("46 (3.0.1078)");
        root.addPreference(preference);

        preference = new Preference(getActivity());
        preference.setTitle("Política de Privacidade");
        preference.setIcon(android.R.drawable.ic_menu_info_details);
        // Returning true from each listener marks the click as handled, so the framework takes no
        // further action for the row.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launch("informacao/PolticadePrivacidade/2012-12-17-Politica-de-privacidade");
                return true;
            }
        });
        root.addPreference(preference);

        preference = new Preference(getActivity());
        preference.setTitle("Termos e condições");
        preference.setIcon(android.R.drawable.ic_menu_info_details);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launch("arquivo/paginas_institucionais/termos_de_utilizacao/2007-09-09-Termos-de-Utilizacao-1");
                return true;
            }
        });
        root.addPreference(preference);

        preference = new Preference(getActivity());
        preference.setTitle("Ficha Técnica");
        preference.setIcon(android.R.drawable.ic_menu_info_details);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launch("informacao/2012-12-18-Ficha-tecnica-do-Expresso-1");
                return true;
            }
        });
        root.addPreference(preference);

        preference = new Preference(getActivity());
        preference.setTitle("Regras de comunidade");
        preference.setIcon(android.R.drawable.ic_menu_info_details);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launch("informacao/2012-07-18-Regras-da-Comunidade-1");
                return true;
            }
        });
        root.addPreference(preference);
    }

    /**
     * Opens a site page for a path relative to the base address. appendEncodedPath adds the path
     * without re-encoding it, so its slashes act as segment separators: a path "a/b" yields the
     * base followed by "/a/b". The built string goes to a SiteActivityNavigator, which is set to
     * start ActivitySiteContent.
     */
    private void launch(String path) {
        Uri.Builder builder = Uri.parse("http://apps.news.example").buildUpon();
        builder.appendEncodedPath(path);
        SiteActivityNavigator navigator = new SiteActivityNavigator(getActivity(), ActivitySiteContent.class);
        navigator.setUri(builder.build().toString()).execute();
    }
}
