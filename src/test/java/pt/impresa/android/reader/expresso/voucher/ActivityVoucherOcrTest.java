/*
 * Drives the voucher scanner and its success screen under Robolectric. setUp marks external
 * storage as mounted and signs a user up, and openScanner launches ActivityVoucherOcr with its
 * navigation extras. register() adds a code on the test server before the code is submitted. The
 * camera test creates the surface and waits for the scanner's handler. It then draws the OCR view
 * so the framing rectangle is set, and feeds one preview frame rendered by frame(), expecting the
 * code field to fill. Other tests cover a refused camera with a typed code, where the capture
 * frame lands in the preview, missing storage, and the success screen's wait for the latest issue.
 */
package pt.impresa.android.reader.expresso.voucher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.Accounts;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.service.voucher.PVoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;

/**
 * Redeeming a voucher read by the camera or typed, and the success screen's way on to the
 * latest issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityVoucherOcrTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Mounted by default; scannerOpensWithoutExternalStorage overrides this with
        // MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Accounts.signUp(host);
    }

    @Test
    public void cameraReadsTheCodeWhichRedeemsAndOpensTheLatestIssue() throws Exception {
        // Granted before the scanner opens; in the typed-code test, where it is not granted, the
        // scanner asks for it instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityVoucherOcr scanner = openScanner();
        // surfaceCreated is called directly with the scanner's own holder, after which the test
        // waits for the handler that receives the preview frames.
        scanner.surfaceCreated(scanner.surfaceHolder);
        host.run(10000, () -> scanner.getHandler() != null);
        assertNotNull("camera reading", scanner.getHandler());
        // The screen draws the capture frame, which places it on the camera's frames.
        View ocrView = scanner.findViewById(R.id.ocr_view);
        ocrView.draw(new Canvas(Bitmap.createBitmap(ocrView.getWidth(), ocrView.getHeight(), Bitmap.Config.ARGB_8888)));
        ((Camera.PreviewCallback) scanner.getHandler()).onPreviewFrame(frame(scanner, "AB7C9"), null);
        EditText code = (EditText) scanner.findViewById(R.id.code);
        // The read runs off the test thread, so the field is polled for up to 10 s until text
        // appears.
        host.run(10000, () -> code.getText().length() > 0);
        assertEquals("AB7C9", code.getText().toString());

        // The code is registered only after it has been read, and the server accepts it once.
        register("AB7C9");
        scanner.findViewById(R.id.actionConfirm).performClick();
        host.run(10000, () -> host.current() instanceof ActivityVoucherSuccess);
        ActivityVoucherSuccess success = (ActivityVoucherSuccess) host.current();
        assertEquals("Voucher AB7C9", ((TextView) success.findViewById(R.id.voucherValidity)).getText().toString());
        // The analytics hit in the Voucher category carries "Camera" as its event label (&el),
        // which records how the code was entered.
        assertEquals("Camera", lastHit(null, "Voucher", null).get("&el"));

        success.findViewById(R.id.actionConfirm).performClick();
        host.run(10000, () -> host.current() instanceof ActivityReader);
        assertEquals("/expressodiario/2024-01-12", extra(host.current(), "targetPageUri"));
    }

    @Test
    public void typedCodeWithoutCameraIsRefusedUnlessValid() throws Exception {
        ActivityVoucherOcr scanner = openScanner();
        // Without the camera permission, opening the scanner requests it first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Answering request 1 with both permissions denied makes the scanner hide the camera area.
        scanner.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA, Manifest.permission.VIBRATE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, scanner.findViewById(R.id.ocrContainer).getVisibility());

        EditText code = (EditText) scanner.findViewById(R.id.code);
        scanner.findViewById(R.id.manualCode).performClick();
        assertTrue(code.hasFocus());

        // A fresh random code that nobody has registered, so the server refuses it.
        code.setText(newCode());
        scanner.findViewById(R.id.actionConfirm).performClick();
        host.run(10000, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Erro no redeem do voucher. Tente de novo mais tarde.",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // After the refusal the scanner stays in front and the confirm button is enabled again for
        // another try.
        assertTrue(host.current() == scanner && scanner.findViewById(R.id.actionConfirm).isEnabled());
        refused.dismiss();

        String valid = newCode();
        // A second fresh code, this time registered so the redeem succeeds.
        register(valid);
        code.setText(valid);
        scanner.findViewById(R.id.actionConfirm).performClick();
        host.run(10000, () -> host.current() instanceof ActivityVoucherSuccess);
        assertEquals("Voucher " + valid,
                ((TextView) host.current().findViewById(R.id.voucherValidity)).getText().toString());
        // The analytics hit's event action (&ea) is "Redeem" for the typed code.
        assertEquals("Redeem", lastHit(null, "Voucher", null).get("&ea"));
    }

    @Test
    public void captureFrameSitsInTheMiddleOfTheCameraPictureOnceTheCameraIsAllowed() throws Exception {
        ActivityVoucherOcr scanner = openScanner();
        // The user allows the camera on the system's prompt, with the screen laid out: the OCR view
        // sits under the toolbar and the label, away from the screen's top.
        View ocrView = scanner.findViewById(R.id.ocr_view);
        int[] onScreen = new int[2];
        ocrView.getLocationOnScreen(onScreen);
        // The view must have a nonzero offset on screen for the centring check below to mean
        // anything.
        assertTrue(onScreen[1] > 0);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both permissions granted on request 1, as if the user had allowed them on the system
        // prompt.
        scanner.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA, Manifest.permission.VIBRATE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        scanner.surfaceCreated(scanner.surfaceHolder);
        host.run(10000, () -> scanner.getHandler() != null);
        // Drawing the view lays out the capture frame, which getFramingRectInPreview then maps
        // into preview coordinates.
        ocrView.draw(new Canvas(Bitmap.createBitmap(ocrView.getWidth(), ocrView.getHeight(), Bitmap.Config.ARGB_8888)));

        Camera.Size size = scanner.getCameraManager().getPreviewSize();
        Rect box = scanner.getCameraManager().getFramingRectInPreview();
        // A tolerance of a tenth of the size: a 640×480 preview needs a centre within 320±64
        // horizontally and 240±48 vertically.
        assertEquals(size.width / 2, box.centerX(), size.width / 10);
        assertEquals(size.height / 2, box.centerY(), size.height / 10);
    }

    @Test
    public void scannerOpensWithoutExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityVoucherOcr scanner = openScanner();
        // With storage removed, the camera area must still be shown.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ocrContainer).getVisibility());
    }

    @Test
    public void successScreenWaitsForTheLatestIssueBeforeTheButtonComesBack() throws Exception {
        PVoucher voucher = new PVoucher();
        voucher.setDescription("Voucher AB7C9");
        Bundle extra = new Bundle();
        extra.putParcelable("voucher", voucher);
        // The success screen is launched on its own with a PVoucher under the "voucher" key, so no
        // scan or redeem comes before it.
        ActivityVoucherSuccess success = host.launch(AppHost.navigate(ActivityVoucherSuccess.class, extra));
        View confirm = success.findViewById(R.id.actionConfirm);
        confirm.performClick();
        // The click disables the button and shows the loading area until the latest issue arrives
        // and ActivityReader opens.
        assertFalse(confirm.isEnabled());
        assertEquals(View.VISIBLE, success.findViewById(R.id.loadingContainer).getVisibility());
        assertTrue(host.run(10000, () -> host.current() instanceof ActivityReader));
        assertEquals("/expressodiario/2024-01-12", extra(host.current(), "targetPageUri"));
    }

    /** Opens the scanner as the drawer's "Código de acesso" row does for a logged-in user. */
    private ActivityVoucherOcr openScanner() throws Exception {
        Bundle navigate = new Bundle();
        navigate.putString("source", ActivitySite.class.getName());
        navigate.putBoolean("auto-navigate-back", false);
        return host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityVoucherOcr.class)
                .putExtra("navigate", navigate));
    }

    /**
     * A camera frame (NV21, the preview's size) showing text in black on white inside the
     * capture frame. The text is drawn with java.awt: Robolectric's default graphics draw no text
     * into a Bitmap.
     */
    private static byte[] frame(ActivityVoucherOcr scanner, String text) {
        Camera.Size size = scanner.getCameraManager().getPreviewSize();
        Rect box = scanner.getCameraManager().getFramingRectInPreview();
        // A single-byte gray image, so its raster bytes can be copied straight in as the luma
        // plane.
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(Color.BLACK);
        // The font size is the smaller of 60% of the box height and the box width per character; a
        // 400×100 box with 5 characters gives min(60, 80) = 60.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(box.height() * 6 / 10, box.width() / text.length())));
        // The text starts a tenth into the box with its baseline three quarters down; a box at
        // left 100, top 50, 400×100 gives x 140 and baseline 125.
        g.drawString(text, box.left + box.width() / 10, box.top + box.height() * 3 / 4);
        g.dispose();
        // NV21 is a full luma plane plus half as many interleaved chroma bytes: 640×480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Copies the gray pixels row by row into the first width×height bytes.
        image.getRaster().getDataElements(0, 0, size.width, size.height, nv21);
        // Chroma bytes of 128 are neutral, so the frame carries only the black-on-white luma.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        return nv21;
    }

    /** A code no other test registers, from the letters and digits vouchers use. */
    private static String newCode() {
        String letters = "025679ABCEFIJKLMNPQRTUVX";
        StringBuilder code = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            // Five uniform picks from a 24-character alphabet give 24^5 = 7962624 codes, so two
            // runs rarely collide, though nothing here prevents it.
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** Registers a voucher code on the backend stand-in, which accepts it once. */
    private static void register(String code) throws Exception {
        // The server must answer 204; any other status fails the test before the code is typed or
        // read.
        assertEquals(204, AppHost.send("POST", "http://127.0.0.1/_test/voucher?code=" + code));
    }
}
