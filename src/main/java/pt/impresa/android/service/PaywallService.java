/*
 * Client for the payment endpoint. The constructor builds a Retrofit PaywallApi on the pay host
 * under api/, using an HTTP client that does not follow plain or SSL redirects and sets a 20
 * second connection timeout. pay posts a PaymentPayload with the provider query parameter fixed,
 * logs errors through ROnError tagged paywall and pay, and retries under RRetryPolicy.
 */
package pt.impresa.android.service;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import pt.impresa.android.expresso.request.ExpressoOkHttpClient;
import pt.impresa.android.expresso.request.ROnError;
import pt.impresa.android.expresso.request.RRetryPolicy;
import pt.impresa.android.expresso.request.RetrofitBuilder;
import pt.impresa.android.reader.expresso.leitor.request.model.paywall.PaymentPayload;

import retrofit.JacksonConverterFactory;
import retrofit.Response;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public class PaywallService {

    /**
     * Sent as the provider query parameter on each payment request.
     */
    private static final String PROVIDER = "openEcommerce";

    /**
     * Held weakly, and read when pay assembles its observable, so the error handler may receive
     * null once the context is collected.
     */
    private final WeakReference<Context> context;

    private final PaywallApi api;

    public PaywallService(Context context) {
        this.context = new WeakReference<>(context);

        Uri.Builder builder = Uri.parse("https://pay.publisher.example").buildUpon();
        builder.appendEncodedPath("api/");

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        api = RetrofitBuilder.create()
                .withClient(ExpressoOkHttpClient.create(context)
                        .setFollowRedirects(false)
                        .setFollowSslRedirects(false)
                        .setConnectionTimeout(20L, TimeUnit.SECONDS)
                        .build())
                .withBaseUrl(builder.build().toString())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build(PaywallApi.class);
    }

    public Observable<Response<String>> pay(PaymentPayload payload) {
        return api.pay(PROVIDER, payload)
                .doOnError(new ROnError(context.get(), "paywall", "pay"))
                .retry(new RRetryPolicy());
    }

    public interface PaywallApi {

        @Headers("Content-Type: application/json")
        @POST("payment/external")
        Observable<Response<String>> pay(@Query("provider") String provider, @Body PaymentPayload payload);
    }

}
