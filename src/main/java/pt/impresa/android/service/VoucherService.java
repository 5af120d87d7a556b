/*
 * Submits voucher redemption requests to the purchase backend and returns the full Retrofit
 * response, so callers can read both the HTTP status and the decoded PurchaseResponse.
 */
package pt.impresa.android.service;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.request.ExpressoOkHttpClient;
import pt.impresa.android.expresso.request.ROnError;
import pt.impresa.android.expresso.request.RRetryPolicy;
import pt.impresa.android.expresso.request.RetrofitBuilder;
import pt.impresa.android.service.voucher.PurchaseRequest;
import pt.impresa.android.service.voucher.PurchaseResponse;

import retrofit.JacksonConverterFactory;
import retrofit.Response;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

public class VoucherService {

  private final WeakReference<Context> context;

  private final VoucherApi api;

  public VoucherService(final Context context) {
    this.context = new WeakReference<>(context);

    // The base ends in a slash, so the endpoint rest/v1/submit resolves to
    // .../purchase/rest/v1/submit.
    final Uri.Builder builder = Uri.parse("https://api.publisher.example/purchase/").buildUpon();

    final ObjectMapper mapper = new ObjectMapper();
    // Makes Jackson skip response fields that PurchaseResponse does not map, instead of failing
    // the call.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    api = RetrofitBuilder.create()
        .withClient(ExpressoOkHttpClient.create(context).build())
        .withBaseUrl(builder.build().toString())
        .addConverterFactory(JacksonConverterFactory.create(mapper))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build(VoucherApi.class);
  }

  /**
   * Sends the given request unchanged as the JSON body and does not check the Context first.
   * Because doOnError sits upstream of retry, each failed attempt is reported to ROnError before
   * RRetryPolicy decides whether to resubscribe.
   */
  public Observable<Response<PurchaseResponse>> redeem(final PurchaseRequest request) {
    return api.redeem(request).doOnError(new ROnError(context.get(), "voucher", "redeem")).retry(new RRetryPolicy());
  }

  public interface VoucherApi {

    /**
     * Both headers are fixed, so the server always receives and returns JSON for this endpoint.
     */
    @Headers({ "Content-Type: application/json", "Accept: application/json" })
    @POST("rest/v1/submit") Observable<Response<PurchaseResponse>> redeem(
        final @Body PurchaseRequest request);
  }
}
