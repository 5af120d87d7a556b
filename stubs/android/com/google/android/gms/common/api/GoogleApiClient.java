// Plain stand-in for Google Play services' GoogleApiClient (the real service isn't available here).
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the options of each added API. An auto-managed client is connected while its activity is
 * started.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private final Map<Api<?>, Object> apiOptions;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apiOptions) {
        this.apiOptions = apiOptions;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The options the client was built with for the given API, or null if it was not added.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apiOptions = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
        }

        /**
         * Connects the client on the activity's start and disconnects it on stop. Connections
         * never fail here, so the listener is not called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(apiOptions);
            if (autoManageActivity != null) {
                autoManageActivity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            client.connected = true;
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            client.connected = false;
                        }
                    }
                });
            }
            return client;
        }
    }
}
