package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.gcm.RegistrationIntentService;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.welcome.SamsungWelcomeActivity;
import pt.impresa.android.reader.expresso.welcome.WelcomeActivity;

/**
 * Launch screen shown while GCM registration runs. It moves on once the registration broadcast has
 * arrived and at least WAIT ms have passed since onCreate.
 */
public class SplashScreenActivity extends Activity {
    /**
     * Minimum time the splash stays visible, in milliseconds.
     */
    private static final long WAIT = 1500L;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Runs the delayed start; onPause drops a pending one and onResume goes on in its place.
     */
    private final Handler handler = new Handler();
    private long time = 0;
    /**
     * Set once the checks after registration have ended, so a later onResume can go straight to
     * startup.
     */
    private boolean loaded = false;
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onGcmRegistered();
            }
        };
        // Listens until onDestroy, so the one registration broadcast is not lost while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(getString(R.string.gcm_broadcast_intent)));
        // Start of the WAIT window. It is taken before the service starts, so registration time
        // counts toward it.
        time = System.currentTimeMillis();
        startService(new Intent(this, RegistrationIntentService.class));
    }

    private void onGcmRegistered() {
        checkUpdatedApp(this, new ExpressoCheckPushNotificationsAction(this, new Runnable() {
            @Override
            public void run() {
                startup();
            }
        }));
    }

    /**
     * A stored code below VERSION_CODE (46) is treated as an update and overwritten with it and
     * its name. This includes the default 0 on first install. doAfter runs in both branches.
     */
    private void checkUpdatedApp(Context context, Runnable doAfter) {
        int versionCode = SharedPreferencesUtils.readInt(context, R.string.pref_app_version_code, 0);
        boolean isNewVersion = versionCode < BuildConfig.VERSION_CODE;
        if (isNewVersion) {
            ILog.d("splash/version", "application just updated");
            SharedPreferencesUtils.writeInt(context, R.string.pref_app_version_code, BuildConfig.VERSION_CODE);
            SharedPreferencesUtils.writeString(context, R.string.pref_app_version_name, BuildConfig.VERSION_NAME);
            if (doAfter != null) {
                doAfter.run();
            }
        } else {
            if (doAfter != null) {
                doAfter.run();
            }
        }
    }

    /**
     * Pads the splash up to WAIT. Example: the broadcast arrives at 400 ms, so startup is posted
     * 1100 ms later. While paused it only marks the splash loaded, and onResume goes on.
     */
    private void startup() {
        loaded = true;
        if (!resumed) {
            return;
        }
        long ellapsed = System.currentTimeMillis() - time;
        if (ellapsed >= WAIT) {
            new StartupExecuter(SplashScreenActivity.this).execute();
        } else {
            ILog.d("splashscreen/broadcastReceiver", "waiting " + (WAIT - ellapsed) + "ms ...");
            // The handler was made with the activity, on the main thread, so the delayed start
            // runs there.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new StartupExecuter(SplashScreenActivity.this).execute();
                }
            }, WAIT - ellapsed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (loaded) {
            new StartupExecuter(SplashScreenActivity.this).execute();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Holds the activity weakly. execute does nothing once the activity has been collected.
     */
    public static class StartupExecuter {
        private final WeakReference<Activity> context;

        public StartupExecuter(Activity context) {
            this.context = new WeakReference<>(context);
        }

        public void execute() {
            Activity context = this.context.get();
            if (context != null) {
                boolean userWelcomed = SharedPreferencesUtils.readBoolean(context, R.string.pref_welcomed, false);
                // Welcomed users go straight to ActivitySite. Others are routed through a welcome
                // screen, with ActivitySite passed as the source.
                if (userWelcomed) {
                    gotoActivity(context, ActivitySite.class);
                } else {
                    if ("google".equals("samsung")) {
                        gotoActivity(context, ActivitySite.class, SamsungWelcomeActivity.class);
                    } else {
                        gotoActivity(context, ActivitySite.class, WelcomeActivity.class);
                    }
                }
            }
        }

        private void gotoActivity(Activity from, Class<? extends Activity> target) {
            // Finishing keeps the splash off the back stack.
            from.startActivity(new Intent(from, target));
            from.finish();
        }

        private void gotoActivity(Context context, Class<? extends Activity> from, Class<? extends Activity> target) {
            new ActivityNavigator(context, from, target)
                    .setAutoNavigateBack(true)
                    .setFinishSource(true).execute();
        }
    }
}
