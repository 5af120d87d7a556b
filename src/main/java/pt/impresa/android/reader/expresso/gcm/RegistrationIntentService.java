/*
 * Obtains a push token for the app's sender id and registers the device with the backend.
 * onHandleIntent fetches the token through InstanceID and stores it, then sendRegistrationToServer
 * calls the push notifications service and stores the deviceId it returns. The gcm_token_sent flag
 * records whether the last attempt reached the server with a successful response. Every path ends
 * in onFinish, whether there is no token, a request error, or a successful or unsuccessful
 * response.
 */
package pt.impresa.android.reader.expresso.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.gcm.DeviceRegistrationResponse;

import retrofit.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Classe usada para registar o dispositivo no GCM (Google Cloud Messaging) e guardar o `deviceId` devolvido pelo serviço no dispositivo.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * IntentService uses the name passed here to label the worker thread it creates.
     */
    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sender id read from resources is the audience the token is requested for.
        String projectId = getString(R.string.gcm_senderId);
        String gcmToken = getGcmToken(projectId);

        ILog.d("login/gcm", "gcmToken received=" + (gcmToken != null));

        // With no token there is nothing to register, so the sent flag is cleared and the
        // completion broadcast still goes out.
        if (gcmToken == null) {
            SharedPreferencesUtils.writeBoolean(this, getString(R.string.gcm_token_sent), false);

            onFinish();
        } else {
            // The token is stored before the server call, so it is kept even when registration
            // then fails.
            SharedPreferencesUtils.writeString(this, R.string.gcm_token, gcmToken);

            sendRegistrationToServer(gcmToken);
        }
    }

    /**
     * Returns null when InstanceID throws an IOException, which onHandleIntent treats as having no
     * token; the exception is only logged.
     */
    private String getGcmToken(String projectId) {
        String gcmToken = null;
        try {
            gcmToken = InstanceID.getInstance(this).getToken(projectId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (IOException exception) {
            ILog.e(exception.getMessage(), exception);
        }
        return gcmToken;
    }

    private void sendRegistrationToServer(String token) {
        ILog.d("gcm/token", "sendRegistrationToServer(): ");

        PushNotificationsService pushNotificationsService = new PushNotificationsService(this);
        // The request runs on an IO thread and its callbacks run on the main thread.
        // onHandleIntent doesn't wait for it, so the flag and the broadcast are written from these
        // callbacks.
        pushNotificationsService.register()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Response<DeviceRegistrationResponse>>() {
                    @Override
                    public void onError(Throwable exception) {
                        ILog.e(exception.getMessage(), exception);
                        // A failed request clears the sent flag in the same way a missing token
                        // does.
                        SharedPreferencesUtils.writeBoolean(RegistrationIntentService.this, getString(R.string.gcm_token_sent), false);

                        RegistrationIntentService.this.onFinish();
                    }

                    @Override
                    public void onNext(Response<DeviceRegistrationResponse> response) {
                        // A non-successful response keeps any previously stored deviceId, records
                        // the token as not sent and still ends with the completion broadcast.
                        SharedPreferencesUtils.writeBoolean(RegistrationIntentService.this, getString(R.string.gcm_token_sent), response.isSuccess());
                        if (response.isSuccess()) {
                            DeviceRegistrationResponse body = response.body();

                            String deviceId = body.getDeviceId();

                            ILog.d("login/gcm", "response=true, deviceId=" + deviceId);

                            SharedPreferencesUtils.writeString(RegistrationIntentService.this, R.string.gcm_deviceId, deviceId);

                        } else {
                            ILog.d("login/gcm", "response=false, code=" + response.code() + ", " + response.message());

                        }

                        RegistrationIntentService.this.onFinish();
                    }
                });
    }

    /**
     * The local broadcast carries no extras. The outcome is available only through the stored
     * token, the gcm_token_sent flag and the deviceId.
     */
    private void onFinish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.gcm_broadcast_intent)));
    }
}
