/*
 * Tests password recovery, reached from the email login form's recover button. A registered
 * address gets a 204 from the backend, a toast, and a return to the login form. The address is
 * saved under "recover-pwd-email" and fills the field the next time recovery opens. An unknown
 * address keeps the recovery form open and saves nothing. Leaving while the request runs must
 * neither crash nor save the address.
 */
package pt.impresa.android.reader.expresso.auth;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Password recovery from the email login form.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {
    private final AppHost host = new AppHost();

    /**
     * The wait is not asserted; the cast below fails if the recovery screen never opened.
     */
    private EditText openRecovery(ActivityAuthImpresa login) throws Exception {
        login.findViewById(R.id.buttonRecoverPwd).performClick();
        host.run(5000, () -> host.current() instanceof ActivityAuthRecoverPwd);
        return (EditText) host.current().findViewById(R.id.username);
    }

    @Test
    public void requestIsSentAndTheEmailPrefilledNextTime() throws Exception {
        String email = Accounts.newUser();
        ActivityAuthImpresa login = Accounts.openFromChooser(host, R.id.loginImpresa, ActivityAuthImpresa.class);

        EditText field = openRecovery(login);
        // The field starts empty because no recovery address has been saved yet.
        assertEquals("", field.getText().toString());
        field.setText(email);
        host.current().findViewById(R.id.buttonRecoverPwd).performClick();

        // Success finishes the recovery screen, so the login form is current again.
        assertTrue(host.run(10000, () -> host.current() == login));
        assertEquals("Aguarde pelo email indicado.", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("impresa/expresso:auth/recover");
        // Reads the last entry under the tag, because earlier requests may have logged too; 204 is
        // the backend's success status.
        assertEquals("status=204", logs.get(logs.size() - 1).msg);
        // Reopening shows the address saved on success.
        assertEquals(email, openRecovery(login).getText().toString());
    }

    @Test
    public void addressWithoutAnAccountIsRefusedAndTheFormStays() throws Exception {
        ActivityAuthImpresa login = Accounts.openFromChooser(host, R.id.loginImpresa, ActivityAuthImpresa.class);
        // A fresh address has no account, so the backend refuses it.
        openRecovery(login).setText(Accounts.newEmail());
        ActivityAuthRecoverPwd recovery = (ActivityAuthRecoverPwd) host.current();
        recovery.findViewById(R.id.buttonRecoverPwd).performClick();

        // The button re-enabling marks the failed answer.
        assertTrue(host.run(10000, () -> recovery.findViewById(R.id.buttonRecoverPwd).isEnabled()));
        assertEquals("Ocorreu um erro na recuperação da password. Tente de novo mais tarde",
                ShadowToast.getTextOfLatestToast());
        // The screen must neither be replaced nor be finishing.
        assertTrue(host.current() == recovery && !recovery.isFinishing());
        assertNull(recoveryEmail());
    }

    @Test
    public void leavingWhileTheRequestRunsSavesNothing() throws Exception {
        // Built directly so the test controls its lifecycle.
        ActivityController<ActivityAuthRecoverPwd> recovery = Robolectric.buildActivity(ActivityAuthRecoverPwd.class).setup();
        ((EditText) recovery.get().findViewById(R.id.username)).setText(Accounts.newUser());
        recovery.get().findViewById(R.id.buttonRecoverPwd).performClick();
        // Back before the answer comes.
        recovery.get().onBackPressed();
        // Torn down while the request is pending, so the answer arrives after destroy.
        recovery.pause().stop().destroy();
        List<Throwable> crashes = host.crashesWhileRunning(2000);
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertNull(recoveryEmail());
    }

    private static String recoveryEmail() {
        // Read by literal key string rather than resource id, matching how the recovery screen
        // saves it.
        return SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), "recover-pwd-email");
    }
}
