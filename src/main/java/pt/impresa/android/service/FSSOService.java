/*
 * Client for the single sign-on web API. The constructor builds a Retrofit FSSOApi rooted at the
 * sso base URL plus v1/api/, with a Jackson mapper that ignores unknown JSON fields and an RxJava
 * call adapter. Each public method wraps one FSSOApi call, attaches an ROnError tagged with the
 * service and method name, and applies RRetryPolicy through retry. login and socialLogin both post
 * to the session endpoint and differ only in which credential fields they fill.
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
import pt.impresa.android.service.auth.CreateSessionCredentials;
import pt.impresa.android.service.auth.CreateUserCredentials;
import pt.impresa.android.service.auth.RequestPasswordCredentials;
import pt.impresa.android.service.auth.Session;

import retrofit.JacksonConverterFactory;
import retrofit.Response;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public class FSSOService {

    private static final String API_BASE_PATH = "v1/api/";

    /**
     * Held weakly so this service does not keep the context alive. context.get() is read when each
     * observable is assembled, so an ROnError may be given null once the context has been
     * collected.
     */
    private final WeakReference<Context> context;

    private final FSSOApi api;

    public FSSOService(Context context) {
        this.context = new WeakReference<>(context);

        Uri.Builder builder = Uri.parse("https://api.publisher.example/sso/").buildUpon();
        builder.appendEncodedPath(API_BASE_PATH);

        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are ignored instead of failing deserialization, so extra fields
        // in server replies do not break parsing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        api = RetrofitBuilder.create()
                .withClient(ExpressoOkHttpClient.create(context).build())
                .withBaseUrl(builder.build().toString())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build(FSSOApi.class);
    }

    public Observable<Response<Void>> recoverPassword(RequestPasswordCredentials payload) {
        return api.recoverPassword(payload)
                .doOnError(new ROnError(context.get(), "fsso", "recoverPassword"))
                .retry(new RRetryPolicy());
    }

    public Observable<Response<Session>> createAccount(CreateUserCredentials payload) {
        return api.createAccount(payload)
                .doOnError(new ROnError(context.get(), "fsso", "createAccount"))
                .retry(new RRetryPolicy());
    }

    /**
     * Only the email and password are set on the credentials. The domain code and login system
     * fields used by socialLogin are not set here.
     */
    public Observable<Response<Session>> login(String username, String password) {
        CreateSessionCredentials auth = new CreateSessionCredentials();
        auth.setUserEmail(username);
        auth.setUserPassword(password);
        return api.login(auth)
                .doOnError(new ROnError(context.get(), "fsso", "login"))
                .retry(new RRetryPolicy());
    }

    /**
     * Uses the same session endpoint as login, but fills the domain code and the external login
     * system id and token instead of email and password.
     */
    public Observable<Response<Session>> socialLogin(String loginSystemId, String loginSystemToken, String domainCode) {
        CreateSessionCredentials auth = new CreateSessionCredentials();
        auth.setDomainCode(domainCode);
        auth.setLoginSystemId(loginSystemId);
        auth.setLoginSystemToken(loginSystemToken);
        return api.login(auth)
                .doOnError(new ROnError(context.get(), "fsso", "socialLogin"))
                .retry(new RRetryPolicy());
    }

    /**
     * The token is sent as the sessionId query parameter, and the response body comes back as a
     * String.
     */
    public Observable<String> checkLogin(String token) {
        return api.checkLogin(token)
                .doOnError(new ROnError(context.get(), "fsso", "checkLogin"))
                .retry(new RRetryPolicy());
    }

    /**
     * Sends DELETE session with the token as sessionId; the Observable carries no body.
     */
    public Observable<Void> logout(String token) {
        return api.logout(token)
                .doOnError(new ROnError(context.get(), "fsso", "logout"))
                .retry(new RRetryPolicy());
    }

    /**
     * Relative paths resolve against the v1/api/ base URL. POST bodies are serialized by the
     * Jackson converter and sent with a JSON content type header.
     */
    public interface FSSOApi {
        @Headers("Content-Type: application/json")
        @POST("user")
        Observable<Response<Session>> createAccount(@Body CreateUserCredentials payload);

        @Headers("Content-Type: application/json")
        @POST("session")
        Observable<Response<Session>> login(@Body CreateSessionCredentials payload);

        @GET("session")
        Observable<String> checkLogin(@Query("sessionId") String token);

        @DELETE("session")
        Observable<Void> logout(@Query("sessionId") String token);

        @Headers("Content-Type: application/json")
        @POST("recovery/password")
        Observable<Response<Void>> recoverPassword(@Body RequestPasswordCredentials payload);
    }
}
