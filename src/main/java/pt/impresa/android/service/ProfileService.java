/*
 * Client for the profile API's newsletter endpoints. The constructor builds a Retrofit ProfileApi
 * under the profile rest/ path with a Jackson mapper that ignores unknown fields and an RxJava
 * adapter. Each public method first reads the stored user id and session token from shared
 * preferences through the weakly held Context. It returns an empty Observable that completes
 * without emitting if the context is gone or either value is null or blank. Otherwise it calls the
 * matching endpoint, passing the token as sessionId, with ROnError logging and RRetryPolicy
 * retries.
 */
package pt.impresa.android.service;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.expresso.request.ExpressoOkHttpClient;
import pt.impresa.android.expresso.request.ROnError;
import pt.impresa.android.expresso.request.RRetryPolicy;
import pt.impresa.android.expresso.request.RetrofitBuilder;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.newsletter.NewsletterStatus;

import retrofit.JacksonConverterFactory;
import retrofit.Response;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public class ProfileService {

    private final WeakReference<Context> context;

    private final ProfileApi api;

    public ProfileService(Context context) {
        this.context = new WeakReference<>(context);

        Uri.Builder builder = Uri.parse("https://api.publisher.example/profile/").buildUpon();
        builder.appendEncodedPath("rest/");

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        api = RetrofitBuilder.create()
                .withClient(ExpressoOkHttpClient.create(context).build())
                .withBaseUrl(builder.build().toString())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build(ProfileApi.class);
    }

    public Observable<Response<List<NewsletterStatus>>> getNewslettersStatus(String domain) {
        // Returned on each precondition failure, so callers see completion with no item and no
        // error, and no request is sent.
        Observable<Response<List<NewsletterStatus>>> empty = Observable.empty();

        // The context is read once into a strong local, so it stays available for the preference
        // reads and the error handler below.
        final Context context = this.context.get();
        if (context == null) {
            return empty;
        }

        final String userId = SharedPreferencesUtils.readString(context, R.string.imp_uuid);
        final String userToken = SharedPreferencesUtils.readString(context, R.string.imp_token);
        // Whitespace-only values count as missing: an id of "  " trims to empty and returns the
        // empty observable before any request is made.
        if (userId == null || userId.trim().isEmpty()) {
            return empty;
        }
        if (userToken == null || userToken.trim().isEmpty()) {
            return empty;
        }

        // The user id and domain fill the path and the token fills the query, e.g. GET
        // v1/user/{userId}/newsletter/{domain}?sessionId={token}.
        return api.getNewslettersStatus(userId, domain, userToken)
                .doOnError(new ROnError(context, "profile", "getNewslettersStatus"))
                .retry(new RRetryPolicy());
    }

    /**
     * Has the same preconditions as getNewslettersStatus; subscribing is a PUT on the path built
     * from the user id, domain code and newsletter code.
     */
    public Observable<Response<Void>> subscribe(String domain, String newsletterCode) {
        Observable<Response<Void>> empty = Observable.empty();

        final Context context = this.context.get();
        if (context == null) {
            return empty;
        }

        final String userId = SharedPreferencesUtils.readString(context, R.string.imp_uuid);
        final String userToken = SharedPreferencesUtils.readString(context, R.string.imp_token);
        if (userId == null || userId.trim().isEmpty()) {
            return empty;
        }
        if (userToken == null || userToken.trim().isEmpty()) {
            return empty;
        }

        return api.subscribe(userId, domain, newsletterCode, userToken)
                .doOnError(new ROnError(context, "profile", "subscribe"))
                .retry(new RRetryPolicy());
    }

    /**
     * Mirrors subscribe with a DELETE on the same path, so the two differ only in HTTP method and
     * error tag.
     */
    public Observable<Response<Void>> unsubscribe(String domain, String newsletterCode) {
        Observable<Response<Void>> empty = Observable.empty();

        final Context context = this.context.get();
        if (context == null) {
            return empty;
        }

        final String userId = SharedPreferencesUtils.readString(context, R.string.imp_uuid);
        final String userToken = SharedPreferencesUtils.readString(context, R.string.imp_token);
        if (userId == null || userId.trim().isEmpty()) {
            return empty;
        }
        if (userToken == null || userToken.trim().isEmpty()) {
            return empty;
        }

        return api.unsubscribe(userId, domain, newsletterCode, userToken)
                .doOnError(new ROnError(context, "profile", "unsubscribe"))
                .retry(new RRetryPolicy());
    }

    public interface ProfileApi {

        @GET("v1/user/{userId}/newsletter/{domain}")
        Observable<Response<List<NewsletterStatus>>> getNewslettersStatus(@Path("userId") String userId, @Path("domain") String domain, @Query("sessionId") String sessionId);

        @PUT("v1/user/{userId}/newsletter/{domainCode}/{newsletterCode}")
        Observable<Response<Void>> subscribe(@Path("userId") String userId, @Path("domainCode") String domainCode, @Path("newsletterCode") String newsletterCode, @Query("sessionId") String sessionId);

        @DELETE("v1/user/{userId}/newsletter/{domainCode}/{newsletterCode}")
        Observable<Response<Void>> unsubscribe(@Path("userId") String userId, @Path("domainCode") String domainCode, @Path("newsletterCode") String newsletterCode, @Query("sessionId") String sessionId);

    }
}
