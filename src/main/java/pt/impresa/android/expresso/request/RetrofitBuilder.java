/*
 * Gathers Retrofit settings (HTTP client, base URL, converter and call-adapter factories) and
 * turns them into a service implementation in build(). Factories are kept in the order added, and
 * null ones are dropped. Each build() makes a new Retrofit.Builder, registers the call adapters
 * and then the converters, sets the client and base URL, and asks Retrofit to implement the given
 * interface.
 */
package pt.impresa.android.expresso.request;

import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.CallAdapter;
import retrofit.Converter;
import retrofit.Retrofit;

public class RetrofitBuilder {
    private final List<Converter.Factory> converterFactories = new ArrayList<>(1);
    private final List<CallAdapter.Factory> callAdapters = new ArrayList<>(1);
    private OkHttpClient okHttpClient;
    private String baseUrl;

    private RetrofitBuilder() { }

    public static RetrofitBuilder create() {
        return new RetrofitBuilder();
    }


    public RetrofitBuilder withClient(OkHttpClient httpClient) {
        this.okHttpClient = httpClient;
        return this;
    }

    public RetrofitBuilder withBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Order matters, since Retrofit tries converter factories in the order they were registered.
     */
    public RetrofitBuilder addConverterFactory(Converter.Factory converterFactory) {
        if(converterFactory != null)
            this.converterFactories.add(converterFactory);
        return this;
    }

    public RetrofitBuilder addCallAdapterFactory(CallAdapter.Factory callAdapter) {
        if (callAdapter != null)
            this.callAdapters.add(callAdapter);
        return this;
    }

    /**
     * A fresh Retrofit instance per call, so one builder can produce several services that share
     * these settings.
     */
    public <T> T build(Class<T> serviceType) {
        Retrofit.Builder builder = new Retrofit.Builder();
        for (CallAdapter.Factory adapter : callAdapters)
            builder.addCallAdapterFactory(adapter);
        for (Converter.Factory converter : converterFactories)
            builder.addConverterFactory(converter);

        // Retrofit needs a base URL, so withBaseUrl must be called before build().
        builder.client(this.okHttpClient).baseUrl(this.baseUrl);
        Retrofit retrofit = builder.build();
        return retrofit.create(serviceType);
    }
}
