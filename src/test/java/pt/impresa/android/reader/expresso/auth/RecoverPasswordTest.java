package pt.impresa.android.reader.expresso.auth;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: password recovery from the email login form.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {
    private final AppHost host = new AppHost();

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
        assertEquals("", field.getText().toString());
        field.setText(email);
        host.current().findViewById(R.id.buttonRecoverPwd).performClick();

        assertTrue(host.run(10000, () -> host.current() == login));
        assertEquals("Aguarde pelo email indicado.", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("impresa/expresso:auth/recover");
        assertEquals("status=204", logs.get(logs.size() - 1).msg);
        assertEquals(email, openRecovery(login).getText().toString());
    }
}
