/*
 * Builds the launch of a site activity carrying a URL and optional query parameters as extras.
 * with targets ActivitySite by default or any given activity, and setUri and setQueryParameters
 * fill the fields. getExtra, overridden from ActivityNavigator, packs them under the
 * SiteActivityParameters key names.
 */
package pt.impresa.android.reader.expresso.site;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import pt.impresa.android.expresso.ActivityNavigator;

public class SiteActivityNavigator extends ActivityNavigator {
    private String uri;
    private Map<String, String> queryParameters;

    public static SiteActivityNavigator with(Context source) {
        return new SiteActivityNavigator(source, ActivitySite.class);
    }

    public static SiteActivityNavigator with(Context source, Class<? extends Activity> target) {
        return new SiteActivityNavigator(source, target);
    }

    public SiteActivityNavigator(Context source, Class<? extends Activity> target) {
        super(source, target);
    }

    public SiteActivityNavigator setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public SiteActivityNavigator setQueryParameters(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;
        return this;
    }

    /**
     * The URL is always put, even when null. The parameters become a key list plus a nested Bundle
     * of values in the map's iteration order, so {id=5} gives queryParameterKeys [id] and
     * queryParameters {id=5}; with a null map neither entry exists.
     */
    @Override
    protected Bundle getExtra() {
        Bundle extras = new Bundle();
        extras.putString(SiteActivityParameters.URL, uri);

        if (queryParameters != null) {
            Set<String> keys = queryParameters.keySet();
            ArrayList<String> queryParameterKeys = new ArrayList<>(keys.size());
            Bundle bQueryParameters = new Bundle();
            for (String key : keys) {
                queryParameterKeys.add(key);
                bQueryParameters.putString(key, queryParameters.get(key));
            }
            extras.putStringArrayList(SiteActivityParameters.QUERY_PARAMETER_KEYS, queryParameterKeys);
            extras.putBundle(SiteActivityParameters.QUERY_PARAMETERS, bQueryParameters);
        }

        return extras;
    }

    public interface SiteActivityParameters {
        public static final String URL = "url";
        public static final String MUST_RECREATE_TASK = "mustRecreateTask";
        public static final String QUERY_PARAMETERS = "queryParameters";
        public static final String QUERY_PARAMETER_KEYS = "queryParameterKeys";
    }
}
