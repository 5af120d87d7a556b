/*
 * Wraps the publication REST API. It builds one Retrofit client with a Jackson converter and an
 * RxJava call adapter, and exposes one method for each level of the hierarchy, from the issue list
 * down to a single page. Every call reads the reader token from shared preferences at call time
 * and sends it as the imp_reader_token query parameter, so a token stored later is picked up
 * without recreating the service. The issue, segment and page lookups take an absolute URI and
 * split it into path pieces, so callers must pass URIs that start with a slash.
 */
package pt.impresa.android.reader.expresso.leitor.request;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.expresso.request.ExpressoOkHttpClient;
import pt.impresa.android.expresso.request.ROnError;
import pt.impresa.android.expresso.request.RRetryPolicy;
import pt.impresa.android.expresso.request.RetrofitBuilder;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

import retrofit.JacksonConverterFactory;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public class IdpService {

    private final IdpApi api;
    /**
     * Held weakly, so this service does not by itself keep the context from being collected; once
     * it is collected, get() returns null, and that null is what the token read and the error
     * handler then receive.
     */
    private final WeakReference<Context> context;

    public IdpService(Context ctx) {
        context = new WeakReference<>(ctx);
        Uri baseUri = Uri.parse("https://reader.example");
        Uri.Builder baseUriBuilder = baseUri
                .buildUpon();

        ObjectMapper mapper = new ObjectMapper();
        // Lets responses carry fields that the model classes do not declare without failing
        // deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        api = RetrofitBuilder.create()
                .withClient(ExpressoOkHttpClient.create(ctx).build())
                .withBaseUrl(baseUriBuilder.build().toString())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build(IdpApi.class);
    }

    public Observable<IDPIssue.IDPIssuesResponse> getIssues(String domainCode, Integer limit, Integer offset) {
        String token = SharedPreferencesUtils.readString(context.get(), R.string.imp_token);
        // doOnError sits before retry, and retry resubscribes upstream, so ROnError sees every
        // failed attempt, including the ones the retry policy then repeats.
        return api.getIssues(domainCode, limit, offset, token)
                .doOnError(new ROnError(context.get(), "idp", "getIssues"))
                .retry(new RRetryPolicy());
    }

    public Observable<IDPIssue> getIssueSegments(String absoluteIssueUri) {
        String token = SharedPreferencesUtils.readString(context.get(), R.string.imp_token);
        // absolute uris start with "/", so the first split element is empty
        String[] uriSubs = absoluteIssueUri.split("/");
        // For /dc/issue the split gives "", dc and issue, so indices 1 and 2 become the domain
        // code and the issue path.
        return api.getIssueSegments(uriSubs[1], uriSubs[2], token)
                .doOnError(new ROnError(context.get(), "idp", "getIssueSegments"))
                .retry(new RRetryPolicy());
    }

    public Observable<IDPSegment> getSegmentSections(String absoluteSegmentUri) {
        String token = SharedPreferencesUtils.readString(context.get(), R.string.imp_token);
        String[] uriSubs = absoluteSegmentUri.split("/");
        // Needs at least three pieces after the leading slash, for domain, issue and segment, as
        // in /dc/issue/segment.
        return api.getSegmentSections(uriSubs[1], uriSubs[2], uriSubs[3], token)
                .doOnError(new ROnError(context.get(), "idp", "getSegmentSections"))
                .retry(new RRetryPolicy());
    }

    public Observable<IDPPage> getPage(String absolutePageUri) {
        String token = SharedPreferencesUtils.readString(context.get(), R.string.imp_token);
        String[] uriSubs = absolutePageUri.split("/");
        // Needs five pieces after the leading slash, mapped in order to domain, issue, segment,
        // section and page; with fewer, the array index throws before any request is made.
        return api.getPage(uriSubs[1], uriSubs[2], uriSubs[3], uriSubs[4], uriSubs[5], token)
                .doOnError(new ROnError(context.get(), "idp", "getPage"))
                .retry(new RRetryPolicy());
    }

    /**
     * Retrofit interface: each path parameter fills one URI level, and every method sends the
     * token as a query parameter.
     */
    public interface IdpApi {

        @GET("api/publication/{domainCode}")
        Observable<IDPIssue.IDPIssuesResponse> getIssues(@Path("domainCode") String domainCode,
                                                         @Query("limit") Integer limit, @Query("offset") Integer offset,
                                                         @Query("imp_reader_token") String token);

        @GET("api/publication/{domainCode}/{issueUri}")
        Observable<IDPIssue> getIssueSegments(
                @Path("domainCode") String domainCode,
                @Path("issueUri") String issueUri,
                @Query("imp_reader_token") String token
        );

        @GET("api/publication/{domainCode}/{issueUri}/{segmentUri}")
        Observable<IDPSegment> getSegmentSections(
                @Path("domainCode") String domainCode,
                @Path("issueUri") String issueUri,
                @Path("segmentUri") String segmentUri,
                @Query("imp_reader_token") String token
        );

        /**
         * Page requests also send contents=false, through the fixed query in the path template.
         */
        @GET("api/publication/{domainCode}/{issueUri}/{segmentUri}/{sectionUri}/{pageUri}?contents=false")
        Observable<IDPPage> getPage(@Path("domainCode") String domainCode,
                                    @Path("issueUri") String issueUri,
                                    @Path("segmentUri") String segmentUri,
                                    @Path("sectionUri") String sectionUri,
                                    @Path("pageUri") String pageUri,
                                    @Query("imp_reader_token") String token);
    }
}
