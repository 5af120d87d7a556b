/*
 * Static factory that hands back a new OkHttpClientBuilder for setting up an HTTP client.
 */
package pt.impresa.android.expresso.request;

import android.content.Context;

public class ExpressoOkHttpClient {
    private ExpressoOkHttpClient() { }

    public static OkHttpClientBuilder create(Context context) {
         return OkHttpClientBuilder.create();
    }

}
