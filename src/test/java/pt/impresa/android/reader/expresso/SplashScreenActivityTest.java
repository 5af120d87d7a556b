/*
 * Drives SplashScreenActivity through its startup paths against the push server reached through
 * PushNotificationsService. Each test first sets up state in shared preferences and on the server.
 * launchUntilPrompt then runs the app until either the push opt-in AlertDialog shows or a next
 * screen (welcome or site) opens. Afterwards the server state is read back through the same
 * service: deviceOn checks the "device" channel and breakingNewsOn checks the "breaking-news"
 * topic. Lifecycle tests use ActivityController to pause or stop the splash during its wait. They
 * check that the next screen still opens on return, and opens only once.
 */
package pt.impresa.android.reader.expresso;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.welcome.WelcomeActivity;
import pt.impresa.android.service.PushNotificationsService;
import pt.impresa.android.service.gcm.SubscriptionsStatus;
import pt.impresa.android.service.gcm.TopicSubscriptionStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The launch screen registers the device for push, checks the stored app version, asks to
 * turn push on when the server says it is off, then opens the welcome pager or the site.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppHost host;
    private PushNotificationsService push;

    @Before
    public void setUp() {
        // Rebuilt before every test so that the reached and current screens of one test never leak
        // into the next.
        host = new AppHost();
        push = new PushNotificationsService(context);
    }

    @Test
    public void firstRunRegistersAsksForPushAndOpensWelcome() throws Exception {
        AlertDialog prompt = launchUntilPrompt();
        assertNotNull("push prompt", prompt);
        // On a first run nothing is stored, so the splash must register and save both the device
        // id and the token before it prompts.
        String deviceId = SharedPreferencesUtils.readString(context, R.string.gcm_deviceId);
        assertNotNull(deviceId);
        assertNotNull(SharedPreferencesUtils.readString(context, R.string.gcm_token));
        // The version code and name come from the build, because nothing older was stored.
        assertEquals(46, SharedPreferencesUtils.readInt(context, R.string.pref_app_version_code, 0));
        assertEquals("3.0.1078", SharedPreferencesUtils.readString(context, R.string.pref_app_version_name));

        // Accepting must turn on both the device channel and the breaking-news topic on the server
        // before the welcome pager opens.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.run(10000, () -> host.current() instanceof WelcomeActivity));
        assertTrue(deviceOn());
        assertTrue(breakingNewsOn());
    }

    @Test
    public void deviceOnButBreakingNewsOffAsksForTheTopic() throws Exception {
        // The device channel is already on but the topic is off; the prompt still appears, and
        // accepting subscribes the topic.
        registerDevice(true, false);
        AlertDialog prompt = launchUntilPrompt();
        assertNotNull("push prompt", prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.run(10000, () -> host.current() instanceof WelcomeActivity));
        assertTrue(breakingNewsOn());
    }

    @Test
    public void allSubscribedWelcomedUserGoesStraightToTheSite() throws Exception {
        registerDevice(true, true);
        SharedPreferencesUtils.writeBoolean(context, R.string.pref_welcomed, true);
        // A stored version that is not older is left as it is.
        SharedPreferencesUtils.writeInt(context, R.string.pref_app_version_code, 50);
        assertNull(launchUntilPrompt());
        assertTrue(host.current() instanceof ActivitySite);
        assertFalse(host.reached.stream().anyMatch(a -> a instanceof WelcomeActivity));
        assertEquals(50, SharedPreferencesUtils.readInt(context, R.string.pref_app_version_code, 0));
        assertNull(SharedPreferencesUtils.readString(context, R.string.pref_app_version_name));
    }

    @Test
    public void refusingThePromptGoesOnWithPushOff() throws Exception {
        AlertDialog prompt = launchUntilPrompt();
        // Refusing keeps both off but still moves on to the welcome pager.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.run(5000, () -> host.current() instanceof WelcomeActivity));
        assertFalse(deviceOn());
        assertFalse(breakingNewsOn());
    }

    @Test
    public void dismissingThePromptGoesOnWithPushOff() throws Exception {
        AlertDialog prompt = launchUntilPrompt();
        // The back key, or a tap outside the prompt.
        prompt.cancel();
        assertTrue(host.run(5000, () -> host.current() instanceof WelcomeActivity));
        assertFalse(deviceOn());
    }

    @Test
    public void registrationEndingWhileAwayGoesOnOnReturn() throws Exception {
        registerDevice(true, true);
        // setup() takes the activity through create, start and resume, so registration starts
        // before the pause below.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Home key while the registration runs; it ends while the splash is away.
        splash.pause().stop();
        host.run(3000, null);
        // Nothing may open while the splash is stopped, even though registration has already
        // finished.
        assertTrue(host.reached.isEmpty());
        // After returning, the splash must pick up the result it received while away.
        splash.start().resume();
        assertTrue(host.run(5000, () -> host.current() instanceof WelcomeActivity));
    }

    @Test
    public void leavingAndComingBackDuringTheWaitOpensTheNextScreenOnce() throws Exception {
        registerDevice(true, true);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The first log under the splash's broadcast-receiver tag marks the result arriving while
        // the splash still waits out its minimum time. The pause and resume then fall inside that
        // wait, and the count below catches a second launch of the welcome pager.
        assertTrue("start waits for the splash's minimum time", host.run(1500,
                () -> !ShadowLog.getLogsForTag("impresa/expresso:splashscreen/broadcastReceiver").isEmpty()));
        splash.pause().resume();
        host.run(3000, null);
        assertEquals(1, host.reached.stream().filter(a -> a instanceof WelcomeActivity).count());
    }

    @Test
    public void blankStoredDeviceIdGoesOnWithoutPrompt() throws Exception {
        // A whitespace-only stored id leads straight to the next screen without a prompt.
        SharedPreferencesUtils.writeString(context, R.string.gcm_deviceId, " ");
        assertNull(launchUntilPrompt());
        assertTrue(host.current() instanceof WelcomeActivity);
    }

    @Test
    public void deviceUnknownToTheServerGoesOnWithoutPrompt() throws Exception {
        // An id the server does not know also leads to the next screen without a prompt.
        SharedPreferencesUtils.writeString(context, R.string.gcm_deviceId, "unknown-device");
        assertNull(launchUntilPrompt());
        assertTrue(host.current() instanceof WelcomeActivity);
    }

    @Test
    public void refusedRegistrationIsNotRecordedAsSent() throws Exception {
        SharedPreferencesUtils.writeString(context, R.string.gcm_deviceId, "unknown-device");
        assertNull(launchUntilPrompt());
        // The default is true, so the check also fails if the flag was never written; it must be
        // stored as false.
        assertFalse(SharedPreferencesUtils.readBoolean(context, R.string.gcm_token_sent, true));
    }

    /**
     * Launches the splash and runs until the push prompt shows (answered) or a next screen opens
     * (null).
     */
    private AlertDialog launchUntilPrompt() throws Exception {
        host.launch(SplashScreenActivity.class);
        // Waits up to 15 s; when a next screen opens first, shownDialog is null and so is the
        // result.
        host.run(15000, () -> AppHost.shownDialog() != null
                || host.current() instanceof WelcomeActivity || host.current() instanceof ActivitySite);
        return AppHost.shownDialog();
    }

    /** A device the server already knows, as left by an earlier run of the app. */
    private void registerDevice(boolean deviceOn, boolean breakingNewsOn) {
        // toBlocking().single() waits for the one response from the observable, so the device
        // exists on the server before the splash launches.
        String deviceId = push.register().toBlocking().single().body().getDeviceId();
        SharedPreferencesUtils.writeString(context, R.string.gcm_deviceId, deviceId);
        // Sets the "device" channel directly on the server.
        push.updateChannelSubscriptionsStatus("expresso", "device", deviceOn).toBlocking().single();
        if (breakingNewsOn) {
            push.subscribeTopic("expresso", "breaking-news", null).toBlocking().single();
        }
    }

    private SubscriptionsStatus subscriptions() {
        return push.getSubscriptions("expresso").toBlocking().single();
    }

    private boolean deviceOn() {
        // A missing "device" entry counts as off, because only Boolean.TRUE matches.
        return Boolean.TRUE.equals(subscriptions().getChannels().get("device"));
    }

    private boolean breakingNewsOn() {
        // The first topic of type "breaking-news" decides; with no such topic, push counts as off.
        for (TopicSubscriptionStatus topic : subscriptions().getTopics()) {
            if ("breaking-news".equals(topic.getType())) {
                return topic.isStatus();
            }
        }
        return false;
    }
}
