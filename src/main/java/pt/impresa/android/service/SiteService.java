/*
 * Fetches the site's header navigation as a NavigationResponse through a Retrofit proxy built once
 * in the constructor, reporting failures to ROnError and retrying as RRetryPolicy decides.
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
import pt.impresa.android.service.content.NavigationResponse;

import retrofit.JacksonConverterFactory;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public class SiteService {

  private final WeakReference<Context> context;

  private final SiteApi api;

  public SiteService(final Context context) {
    this.context = new WeakReference<>(context);
    // This base has no path, so the relative navigation endpoint resolves from the host root.
    final Uri.Builder builder = Uri.parse("http://apps.newsportal.example").buildUpon();

    final ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // Only the Jackson converter is registered, with unknown JSON fields ignored so that extra
    // fields in the response do not fail decoding.
    api = RetrofitBuilder.create()
        .withClient(ExpressoOkHttpClient.create(context).build())
        .withBaseUrl(builder.build().toString())
        .addConverterFactory(JacksonConverterFactory.create(mapper))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build(SiteApi.class);
  }

  /**
   * Always asks for format=json. context.get() is read when the Observable is built and may
   * already be null, because this method does not check the weak reference the way the push
   * service does.
   */
  public Observable<NavigationResponse> getNavigation() {
    return api.getNavigation("json")
        .doOnError(new ROnError(context.get(), "site", "getNavigation"))
        .retry(new RRetryPolicy());
  }

  public interface SiteApi {

    /**
     * The format value is sent as a query parameter, giving
     * api/molecule/header/navigation?format=json.
     */
    @GET("api/molecule/header/navigation") Observable<NavigationResponse> getNavigation(
        final @Query("format") String format);
  }
}
