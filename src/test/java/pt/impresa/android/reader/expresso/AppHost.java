package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android system's part for the app under Robolectric: starts the activities and
 * services the app asks for, and runs the main looper while the app's background work goes on.
 */
public class AppHost {
    public final List<Activity> reached = new ArrayList<>();
    /** Intents for screens outside the app (external viewers, dialers, share sheets). */
    public final List<Intent> external = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
    public boolean log = false;

    public AppHost() {
        // An installed app is signed: its package gets a signing certificate, as the system gives it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("01")};
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        reached.add(controller.get());
        if (log) {
            System.out.println("reached: " + type.getSimpleName() + " " + intent);
        }
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Presses back on the current screen; a finished screen leaves and the one below resumes. */
    public void back() throws Exception {
        current().onBackPressed();
        run(500, null);
    }

    /** Runs up to millis of real time, or until done answers true; answers done's last value. */
    public boolean run(long millis, Callable<Boolean> done) throws Exception {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            if (done != null && done.call()) {
                return true;
            }
            if (waited >= millis) {
                return done == null;
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void startPending() throws Exception {
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).start().resume();
                }
            }
        }
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(next);
                if (log) {
                    System.out.println("external: " + next);
                }
            } else {
                launch(next);
            }
        }
    }
}
