package pt.impresa.android.reader.expresso.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import pt.impresa.android.expresso.ILog;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        ILog.d("gcm/tokenRefresh", "onTokenRefresh(): ");

        // Token fetching and upload are delegated to RegistrationIntentService, which does its
        // work off the main thread.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
