/*
 * Tests the help screen's two call buttons and its email button by checking the intents recorded
 * in host.external. Each checked intent is removed, so the next assertion sees only new ones. The
 * phone permission is driven by hand. A missing permission shows up as a REQUEST_PERMISSIONS
 * intent. answer() grants the permission through the shadow application when it is allowed, then
 * feeds the platform-shaped result back into the activity. Without that step the call intent never
 * goes out. Once granted, the permission persists for the rest of the test.
 */
package pt.impresa.android.reader.expresso.apoio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help screen dials either support line, asking for the phone permission first when
 * it is missing, and writes an email to support.
 */
@RunWith(RobolectricTestRunner.class)
public class ApoioActivityTest {

    /**
     * A new harness for each test, because JUnit creates a new instance per method.
     */
    private final AppHost host = new AppHost();

    @Test
    public void callsAndEmailsSupport() throws Exception {
        ApoioActivity apoio = host.launch(ApoioActivity.class);

        // Without the permission the tap asks for it; the user allows and the call goes out.
        apoio.findViewById(R.id.button_call_707).performClick();
        // After the first tap only the permission request exists; the call intent appears only
        // after answer() delivers the grant.
        answer(apoio, true);
        assertCall("tel:707000000");

        // Once allowed, a tap dials at once.
        apoio.findViewById(R.id.button_call_21).performClick();
        // The grant from answer() is still held, so no request intent comes before this call.
        assertCall("tel:+351210000000");

        apoio.findViewById(R.id.button_email).performClick();
        host.run(100, null);
        // Removing the chooser leaves the list empty, so a later check is not confused by it.
        Intent chooser = host.external.remove(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the email details are checked
        // on that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // This MIME type limits the choices to email apps.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"help@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Ajuda Expresso Online", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aRefusedPermissionDialsNothing() throws Exception {
        ApoioActivity apoio = host.launch(ApoioActivity.class);
        apoio.findViewById(R.id.button_call_21).performClick();
        // The permission is denied, so nothing is granted and the handler must start no call
        // intent.
        answer(apoio, false);
        assertTrue(host.external.isEmpty());

        // Refused before: the screen explains first, and asks again on OK.
        shadowOf(apoio.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        apoio.findViewById(R.id.button_call_707).performClick();
        host.run(100, null);
        // Until the dialog is answered, nothing leaves the app, not even the permission request.
        assertTrue(host.external.isEmpty());
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the explanation issues the permission request that answer() then consumes.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(apoio, true);
        assertCall("tel:707000000");
    }

    /** Answers the system's permission request, which must be open, as the user chooses. */
    private void answer(ApoioActivity apoio, boolean allowed) throws Exception {
        String[] phone = {Manifest.permission.CALL_PHONE};
        host.run(100, null);
        // The request must be the oldest pending intent; removing it leaves only what the result
        // causes.
        Intent request = host.external.remove(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(phone, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        if (allowed) {
            // The grant comes before the result is delivered, so any permission check in the
            // result handler already sees it.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(phone);
        }
        // The names and results arrays line up by index, one entry for CALL_PHONE, as the platform
        // returns a permission result.
        shadowOf(apoio).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", phone)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Lets the activity act on the result before the caller checks for a call.
        host.run(100, null);
    }

    private void assertCall(String number) throws Exception {
        host.run(100, null);
        // Exactly one intent rules out both a stray permission request and a duplicate call.
        assertEquals(1, host.external.size());
        Intent call = host.external.remove(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Uri equality compares the whole parsed URI, scheme included.
        assertEquals(Uri.parse(number), call.getData());
    }
}
