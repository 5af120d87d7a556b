/*
 * Records and clears the signed-in user. onLogin copies the Session's token, user uuid, email, and
 * the name and disqusPayload properties into shared preferences together with the network code.
 * postLogin then sets the analytics user, sends a login event, registers the device for push
 * messages and runs SamsungHook. onLogout removes the same six preference keys, clears the
 * analytics user and sends a logout event labelled with the stored network.
 */
package pt.impresa.android.reader.expresso.auth;

import android.content.Context;

import java.util.Map;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.auth.Session;
import pt.impresa.android.service.auth.User;
import pt.impresa.android.service.gcm.DeviceRegistrationResponse;

import retrofit.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginStatusHandler {

    /**
     * Sign-in providers: code is the value stored in preferences and sent to the service, and
     * label is the text used in analytics events.
     */
    public enum Network {
        GOOGLE("GOOGLE", "Google"),
        FACEBOOK("FACEBOOK", "Facebook"),
        IMPRESA("IMPRESA", "Impresa");

        private final String code;
        private final String label;

        Network(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Exact, case-sensitive match on the code: "FACEBOOK" gives FACEBOOK, while "facebook", a
         * blank string, null or an unknown code all give null.
         */
        public static Network fromCode(String code) {
            if (code == null || code.trim().isEmpty())
                return null;

            for (Network v : Network.values())
                if (v.getCode().equals(code))
                    return v;

            return null;
        }
    }

    /**
     * Expects a Session with a non-null user; a null properties map gives a null name and payload,
     * which are written as they are. The preferences must be written before postLogin, since it
     * reads the uuid back from them.
     */
    public static void onLogin(Context context, Session session, Network network) {
        User user = session.getUser();
        Map<String, String> properties = user.getProperties();
        String name = properties == null ? null : properties.get("name");
        String disqusPayload = properties == null ? null : properties.get("disqusPayload");
        onLogin(context, session.getToken(), user.getUuid(), name, user.getEmail(), disqusPayload, network);
        postLogin(context, network);
    }

    /**
     * Writes all six session keys, overwriting any left by an earlier login.
     */
    private static void onLogin(Context context, String token, String uuid, String name, String email, String disqusPayload, Network network) {
        SharedPreferencesUtils.writeString(context, R.string.imp_token, token);
        SharedPreferencesUtils.writeString(context, R.string.imp_name, name);
        SharedPreferencesUtils.writeString(context, R.string.imp_uuid, uuid);
        SharedPreferencesUtils.writeString(context, R.string.imp_username, email);
        SharedPreferencesUtils.writeString(context, R.string.imp_disqusPayload, disqusPayload);
        SharedPreferencesUtils.writeString(context, R.string.imp_network, network.getCode());
    }

    private static void postLogin(final Context context, LoginStatusHandler.Network network) {
        // Reads back the uuid that onLogin has just stored, with null as the default.
        String impUuid = SharedPreferencesUtils.readString(context, R.string.imp_uuid, null);

        ExpressoAnalytics.setUserId(context, impUuid);
        ExpressoAnalytics.sendEvent(context, "Authentication", "Login", network == null ? null : network.getLabel());

        PushNotificationsService service = new PushNotificationsService(context);

        // Push registration runs on the io scheduler and is tied to no lifecycle; only a
        // successful response saves the returned device id, and failures are only logged.
        service.register()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<DeviceRegistrationResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        ILog.e(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Response<DeviceRegistrationResponse> r) {
                        if (r.isSuccess()) {
                            DeviceRegistrationResponse resp = r.body();
                            String deviceId = resp.getDeviceId();

                            ILog.d("login/gcm", "response=true, deviceId="+deviceId);
                            SharedPreferencesUtils.writeString(context, R.string.gcm_deviceId, deviceId);
                        }
                        else {
                            ILog.d("login/gcm", "response=false, code="+r.code()+", "+r.message());
                        }
                    }
                });

        // Runs right after the registration request is subscribed, without waiting for its result.
        new SamsungHook(context).run();
    }

    public static void onLogout(Context context) {
        // Read before the keys are removed, so the logout event can still carry the label of the
        // network used to sign in.
        String networkCode = SharedPreferencesUtils.readString(context, R.string.imp_network);
        Network network = Network.fromCode(networkCode);

        // Removes the six keys that onLogin writes; the stored push device id is left in place.
        SharedPreferencesUtils.remove(context, R.string.imp_token);
        SharedPreferencesUtils.remove(context, R.string.imp_name);
        SharedPreferencesUtils.remove(context, R.string.imp_username);
        SharedPreferencesUtils.remove(context, R.string.imp_disqusPayload);
        SharedPreferencesUtils.remove(context, R.string.imp_uuid);
        SharedPreferencesUtils.remove(context, R.string.imp_network);

        // Clears the analytics user so later events are not linked to the logged-out account.
        ExpressoAnalytics.setUserId(context, null);
        ExpressoAnalytics.sendEvent(context, "Authentication", "Logout", network == null ? null : network.getLabel());
    }
}
