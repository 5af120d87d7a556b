/*
 * Runs the app's launch the way a launcher would, outside the regular test run. start chooses
 * Robolectric's graphics mode from whether the native runtime library is on the classpath, stores
 * it as a system property and runs the nested Launch class through JUnitCore. Launch fires the
 * package's launch intent, answers the push prompt with its positive button, waits for the welcome
 * pager or the site and prints the screen it ends on. When the mode is native, it also draws that
 * screen's decor view into a PNG.
 */
package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.welcome.WelcomeActivity;

import static org.junit.Assert.assertTrue;

/**
 * The start: does the host's part of launching the app from its launcher icon. It starts the
 * manifest's launcher activity against the running backend stand-in, lets the app go on by itself,
 * prints each screen it reaches and writes a screenshot of the last one to target/start.png where
 * Robolectric's native graphics runs on this machine. Run it with the README's start command (it is
 * not one of the tests).
 */
public class StartApp {

    @Test
    public void start() {
        // Set before Launch runs, because Launch reads the same property back to decide whether it
        // can take a screenshot.
        System.setProperty("robolectric.graphicsMode", nativeGraphics() ? "NATIVE" : "LEGACY");
        // JUnitCore gathers failures into the Result instead of throwing them, so their traces are
        // printed here and success is checked afterwards.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    /** Robolectric's native graphics ships its library for some systems only. */
    private static boolean nativeGraphics() {
        // Only macOS is told apart; every other system looks under linux/, and where no library is
        // found the mode stays LEGACY.
        boolean mac = System.getProperty("os.name").toLowerCase().contains("mac");
        // Java reports x86-64 Linux as amd64 but the resource folder is named x86_64, so on such a
        // machine the lookup is native/linux/x86_64/librobolectric-nativeruntime.so; other names
        // such as aarch64 pass unchanged.
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        return StartApp.class.getClassLoader().getResource("native/" + (mac ? "mac/" : "linux/") + arch
                + "/librobolectric-nativeruntime." + (mac ? "dylib" : "so")) != null;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            final AppHost host = new AppHost();
            host.log = true;
            // Uses the launch intent the package manager derives from the manifest, so the start
            // follows whatever activity the manifest marks as the launcher.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            host.launch(launcher);
            // The condition runs repeatedly during the 30 s wait, so clicking inside it answers
            // the prompt as soon as it appears and lets startup continue.
            host.run(30000, () -> {
                // The push opt-in prompt waits for the user: this start answers yes, as a user would.
                AlertDialog dialog = AppHost.shownDialog();
                if (dialog != null) {
                    System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " -> Sim");
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return host.current() instanceof ActivitySite || host.current() instanceof WelcomeActivity;
            });
            // Three more seconds let the final screen settle and lay out, since the bitmap size
            // below comes from the decor view's measured size.
            host.run(3000, null);
            Activity last = host.current();
            System.out.println("screen: " + last.getClass().getSimpleName());
            // LEGACY means start found no native library, so no drawing is attempted.
            if (GraphicsMode.Mode.LEGACY.name().equals(System.getProperty("robolectric.graphicsMode"))) {
                System.out.println("no screenshot: Robolectric's native graphics does not run on this machine");
                return;
            }
            View root = last.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File shot = new File("target/start.png");
            // The stream is closed even if compression fails; PNG is lossless, so the quality
            // value of 100 does not change the output.
            try (OutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot.getAbsolutePath());
        }
    }
}
