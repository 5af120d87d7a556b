/*
 * Registers this device for push messages with the profile REST backend and manages its topic
 * subscriptions, returning RxJava Observables that make the HTTP call once subscribed. The
 * constructor builds one Retrofit proxy of the nested API interface. Each public method reads the
 * stored push token, device id and session token from shared preferences and then picks the
 * matching endpoint overload. Every call reports failures to ROnError and is then retried as
 * RRetryPolicy decides. The Context is held weakly, so once it has been collected the public
 * methods stop early instead of calling out.
 */
package pt.impresa.android.service;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.expresso.request.ExpressoOkHttpClient;
import pt.impresa.android.expresso.request.ROnError;
import pt.impresa.android.expresso.request.RRetryPolicy;
import pt.impresa.android.expresso.request.RetrofitBuilder;
import pt.impresa.android.expresso.request.StringConverterFactory;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.gcm.DeviceRegistrationRequest;
import pt.impresa.android.service.gcm.DeviceRegistrationResponse;
import pt.impresa.android.service.gcm.SubscriptionsStatus;

import retrofit.JacksonConverterFactory;
import retrofit.Response;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public class PushNotificationsService {

  /**
   * Weak, so this service does not keep the Context from being collected; each public method
   * checks get() for null before reading preferences.
   */
  private final WeakReference<Context> context;

  private final PushNotificationsApi api;

  public PushNotificationsService(final Context context) {
    this.context = new WeakReference<>(context);
    // Gives a base of .../profile/rest/, and the relative endpoint paths such as v3/device are
    // resolved under it.
    final Uri.Builder builder = Uri.parse("https://api.publisher.example/profile/").buildUpon();
    builder.appendEncodedPath("rest/");

    final ObjectMapper mapper = new ObjectMapper();
    // Makes Jackson skip JSON fields the response classes do not map, instead of failing the whole
    // call.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // Retrofit asks the converter factories in the order they were added, so
    // StringConverterFactory gets first chance at each type and Jackson handles the rest; the Rx
    // adapter lets every API method return an Observable.
    api = RetrofitBuilder.create()
        .withClient(ExpressoOkHttpClient.create(context).build())
        .withBaseUrl(builder.build().toString())
        .addConverterFactory(StringConverterFactory.create())
        .addConverterFactory(JacksonConverterFactory.create(mapper))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build(PushNotificationsApi.class);
  }

  /**
   * Assembles the registration body from stored preferences and app resources, or returns null
   * when the Context is gone. deviceInternalId is always sent as null, deviceType and appName come
   * from string resources, and userUuid is the stored user id.
   */
  private DeviceRegistrationRequest build() {
    final Context ctx = context.get();
    if (ctx == null) {
      return null;
    }

    final String gcmToken = SharedPreferencesUtils.readString(ctx, R.string.gcm_token);
    final String userUuid = SharedPreferencesUtils.readString(ctx, R.string.imp_uuid);

    DeviceRegistrationRequest request = new DeviceRegistrationRequest();
    request.setDeviceInternalId(null);
    request.setDeviceToken(gcmToken);
    request.setDeviceType(ctx.getString(R.string.fprofile_deviceType));
    request.setAppName(ctx.getString(R.string.fprofile_appName));
    request.setUserUuid(userUuid);

    ILog.d("service/push",
        "deviceInternalId="
            + request.getDeviceInternalId()
            + ", deviceToken="
            + request.getDeviceToken()
            + ", deviceType="
            + request.getDeviceType());

    return request;
  }

  /**
   * Registers the device together with the current user. Returns null rather than an empty
   * Observable when the Context is gone, so callers must check before subscribing.
   */
  public Observable<Response<DeviceRegistrationResponse>> register() {
    final DeviceRegistrationRequest request = build();
    if (request == null) {
      return null;
    }
    return callRegister(request);
  }

  /**
   * Sends the same registration as register() but with userUuid cleared, so the PUT carries the
   * device token with no user attached.
   */
  public Observable<Response<DeviceRegistrationResponse>> unregister() {
    final DeviceRegistrationRequest request = build();
    if (request == null) {
      return null;
    }
    request.setUserUuid(null);
    return callRegister(request);
  }

  /**
   * Picks the PUT endpoint by the stored device id: null sends PUT v3/device, anything else, an
   * empty string included, sends PUT v3/device/{id}. The session token goes in the sessionId
   * query. Because doOnError sits upstream of retry, the error hook runs on every failed attempt,
   * not only on the last.
   */
  private Observable<Response<DeviceRegistrationResponse>> callRegister(
      final DeviceRegistrationRequest request) {
    final String userToken = SharedPreferencesUtils.readString(context.get(), R.string.imp_token);
    final String deviceId = SharedPreferencesUtils.readString(context.get(), R.string.gcm_deviceId);

    ILog.d("service/push", "register(): deviceId=" + deviceId);

    if (deviceId == null) {
      ILog.d("service/push", "register(): /device");
      return api.register(userToken, request)
          .doOnError(new ROnError(context.get(), "push", "register1"))
          .retry(new RRetryPolicy());
    } else {
      ILog.d("service/push", "register(): /device/deviceUUID");
      return api.register(deviceId, userToken, request)
          .doOnError(new ROnError(context.get(), "push", "register2"))
          .retry(new RRetryPolicy());
    }
  }

  /**
   * Fetches the subscription state for one topic domain. Completes without emitting when the
   * Context is gone or when the stored device id is null or blank, because the endpoint needs that
   * id as a path segment.
   */
  public Observable<SubscriptionsStatus> getSubscriptions(final String topicDomain) {
    final Context ctx = context.get();
    if (ctx == null) {
      return Observable.empty();
    }

    final String deviceId = SharedPreferencesUtils.readString(ctx, R.string.gcm_deviceId);
    final String userToken = SharedPreferencesUtils.readString(ctx, R.string.imp_token);

    ILog.d("service/push",
        "getSubscriptions(): deviceId="
            + deviceId
            + ", topicDomain="
            + topicDomain);

    if (deviceId == null || deviceId.trim().isEmpty()) {
      return Observable.empty();
    }

    return api.getSubscriptions(deviceId, topicDomain, userToken)
        .doOnError(new ROnError(ctx, "push", "getSubscriptions"))
        .retry(new RRetryPolicy());
  }

  /**
   * Changes a single channel within a topic domain by sending PATCH with a SubscriptionsStatus
   * whose map has exactly one entry; for example channel "sports" with status false gives the map
   * {sports=false}. Unlike getSubscriptions, it does not check the device id before calling.
   */
  public Observable<Response<Void>> updateChannelSubscriptionsStatus(final String topicDomain,
      final String channel, final boolean status) {
    final Context ctx = context.get();
    if (ctx == null) {
      return Observable.empty();
    }

    final SubscriptionsStatus statusObject = new SubscriptionsStatus();
    final Map<String, Boolean> channels = new HashMap<>(1);
    channels.put(channel, status);
    statusObject.setChannels(channels);

    final String userToken = SharedPreferencesUtils.readString(ctx, R.string.imp_token);
    final String deviceId = SharedPreferencesUtils.readString(ctx, R.string.gcm_deviceId);

    ILog.d("service/push",
        "updateChannelSubscriptionsStatus(): deviceId="
            + deviceId
            + ", topicDomain="
            + topicDomain);

    return api.updateChannelSubscriptionsStatus(deviceId, topicDomain, userToken, statusObject)
        .doOnError(new ROnError(ctx, "push", "updateChannelSubscriptionsStatus"))
        .retry(new RRetryPolicy());
  }

  /**
   * Subscribes to a whole topic type or to one code within it. A null topicCode selects POST
   * .../subscription/{topicDomain}/{topicType}; otherwise the code is added as one more segment,
   * so domain "news", type "tag" and code "42" post to .../subscription/news/tag/42.
   */
  public Observable<Response<Void>> subscribeTopic(final String topicDomain,
      final String topicType,
      final String topicCode) {
    final Context ctx = context.get();
    if (ctx == null) {
      return Observable.empty();
    }

    final String userToken = SharedPreferencesUtils.readString(ctx, R.string.imp_token);
    final String deviceId = SharedPreferencesUtils.readString(ctx, R.string.gcm_deviceId);

    ILog.d("service/push",
        "subscribeTopic(): deviceId="
            + deviceId
            + ", topicDomain="
            + topicDomain
            + ", topicType="
            + topicType
            + ", topicCode="
            + topicCode);

    if (topicCode == null) {
      return api.subscribeTopic(deviceId, topicDomain, topicType, userToken)
          .doOnError(new ROnError(ctx, "push", "subscribeTopic1"))
          .retry(new RRetryPolicy());
    } else {
      return api.subscribeTopic(deviceId, topicDomain, topicType, topicCode, userToken)
          .doOnError(new ROnError(ctx, "push", "subscribeTopic2"))
          .retry(new RRetryPolicy());
    }
  }

  /**
   * Mirrors subscribeTopic with DELETE on the same two paths; a null topicCode again selects the
   * shorter path.
   */
  public Observable<Response<Void>> unsubscribeTopic(final String topicDomain,
      final String topicType,
      final String topicCode) {
    final Context ctx = context.get();
    if (ctx == null) {
      return Observable.empty();
    }

    final String userToken = SharedPreferencesUtils.readString(ctx, R.string.imp_token);
    final String deviceId = SharedPreferencesUtils.readString(ctx, R.string.gcm_deviceId);

    ILog.d("service/push",
        "unsubscribeTopic(): deviceId="
            + deviceId
            + ", topicDomain="
            + topicDomain
            + ", topicType="
            + topicType
            + ", topicCode="
            + topicCode);

    if (topicCode == null) {
      return api.unsubscribeTopic(deviceId, topicDomain, topicType, userToken)
          .doOnError(new ROnError(ctx, "push", "unsubscribeTopic1"))
          .retry(new RRetryPolicy());
    } else {
      return api.unsubscribeTopic(deviceId, topicDomain, topicType, topicCode, userToken)
          .doOnError(new ROnError(ctx, "push", "unsubscribeTopic2"))
          .retry(new RRetryPolicy());
    }
  }

  /**
   * Retrofit declaration of the endpoints, relative to the profile/rest/ base. Every method passes
   * the session token as the sessionId query parameter, and the overloads differ only in whether
   * the device id or the topic code appears as a path segment.
   */
  public interface PushNotificationsApi {

    @Headers({ "Content-Type: application/json", "Accept: application/json" })
    @PUT("v3/device") Observable<Response<DeviceRegistrationResponse>> register(
        final @Query("sessionId") String userToken, final @Body DeviceRegistrationRequest request);

    @Headers({ "Content-Type: application/json", "Accept: application/json" })
    @PUT("v3/device/{deviceUuid}") Observable<Response<DeviceRegistrationResponse>> register(
        final @Path("deviceUuid") String deviceId, final @Query("sessionId") String userToken,
        final @Body DeviceRegistrationRequest request);

    /**
     * Declares only Content-Type and returns a Response with no body, so callers read just the
     * status and headers.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v3/device/{deviceUuid}/subscription/{topicDomain}")
    Observable<Response<Void>> updateChannelSubscriptionsStatus(
        final @Path("deviceUuid") String deviceId, final @Path("topicDomain") String topicDomain,
        final @Query("sessionId") String userToken, final @Body SubscriptionsStatus status);

    /**
     * Declared without a Response wrapper, so subscribers receive the decoded SubscriptionsStatus
     * itself and see no headers or status code.
     */
    @GET("v3/device/{deviceUuid}/subscription/{topicDomain}")
    Observable<SubscriptionsStatus> getSubscriptions(final @Path("deviceUuid") String deviceId,
        final @Path("topicDomain") String topicDomain, final @Query("sessionId") String userToken);

    @POST("v3/device/{deviceUuid}/subscription/{topicDomain}/{topicType}")
    Observable<Response<Void>> subscribeTopic(final @Path("deviceUuid") String deviceId,
        final @Path("topicDomain") String topicDomain, final @Path("topicType") String topicType,
        final @Query("sessionId") String userToken);

    @POST("v3/device/{deviceUuid}/subscription/{topicDomain}/{topicType}/{topicCode}")
    Observable<Response<Void>> subscribeTopic(final @Path("deviceUuid") String deviceId,
        final @Path("topicDomain") String topicDomain, final @Path("topicType") String topicType,
        final @Path("topicCode") String topicCode, final @Query("sessionId") String userToken);

    @DELETE("v3/device/{deviceUuid}/subscription/{topicDomain}/{topicType}")
    Observable<Response<Void>> unsubscribeTopic(final @Path("deviceUuid") String deviceId,
        final @Path("topicDomain") String topicDomain, final @Path("topicType") String topicType,
        final @Query("sessionId") String userToken);

    @DELETE("v3/device/{deviceUuid}/subscription/{topicDomain}/{topicType}/{topicCode}")
    Observable<Response<Void>> unsubscribeTopic(final @Path("deviceUuid") String deviceId,
        final @Path("topicDomain") String topicDomain, final @Path("topicType") String topicType,
        final @Path("topicCode") String topicCode, final @Query("sessionId") String userToken);
  }
}
