package pt.impresa.android.reader.expresso.leitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.reader.expresso.ActivityUrlListener;
import pt.impresa.android.reader.expresso.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the reader tests share: the link intent a browser hands the app, the visible texts of a
 * screen, the toolbar's text items and the device's connection.
 */
public class ReaderViews {

    /** The VIEW intent for url, as a browser or another app sends it to the app's link screen. */
    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), ActivityUrlListener.class);
    }

    /** The value the app's navigator handed the activity under key ("domain", "targetPageUri", "url"). */
    public static String extra(Activity activity, String key) {
        return activity.getIntent().getBundleExtra("navigate").getBundle("extra").getString(key);
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the toolbar item whose action view is a text (the app's custom menu items). */
    public static void tapToolbarItem(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(itemId).getActionView().findViewById(R.id.title).performClick();
    }

    /** Taps the toolbar's item; a disabled item does nothing. */
    public static boolean tapMenuItem(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Takes the device off line or back on line, telling the app as the system does. */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
