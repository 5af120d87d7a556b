/*
 * Configures an activity's action bar to show a custom title view in place of the default title.
 * Callers get an instance from builder, chain the with methods, then call setup with an inflater.
 * setup inflates the title layout, applies title, click listener, typeface and size, installs a
 * given Toolbar as the support action bar for an AppCompatActivity, and then applies the
 * home-indicator settings and the custom view. An explicitly given ActionBar wins over the
 * activity's support action bar, and the toolbar is installed before that lookup so the lookup can
 * find it.
 */
package pt.impresa.android.expresso;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pt.impresa.android.reader.expresso.R;

public class ExpressoActionBar {
    private Typeface typeface;
    private View.OnClickListener clickListener;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private final Activity activity;
    private String title;
    private int titleRes;
    /**
     * Title size in scale-independent pixels, applied in setup with COMPLEX_UNIT_SP.
     */
    private float textSize = 26;
    private int menuIndicator = R.drawable.ic_menu_black_24dp;
    private boolean displayHomeAsUpEnabled = true;

    private ExpressoActionBar(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both constructors store the activity the same way; AppCompat-specific calls are decided
     * later by instanceof checks.
     */
    private ExpressoActionBar(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static ExpressoActionBar builder(AppCompatActivity appCompatActivity) {
        return new ExpressoActionBar(appCompatActivity);
    }

    public static ExpressoActionBar builder(Activity activity) {
        return new ExpressoActionBar(activity);
    }

    public ExpressoActionBar withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public ExpressoActionBar withActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        return this;
    }

    public ExpressoActionBar withTitle(String title) {
        this.title = title;
        return this;
    }

    public ExpressoActionBar withTitleRes(int res) {
        this.titleRes = res;
        return this;
    }

    public ExpressoActionBar withClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ExpressoActionBar withTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ExpressoActionBar withTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ExpressoActionBar withMenuIndicator(@DrawableRes int menuIndicatorRes) {
           this.menuIndicator = menuIndicatorRes;
        return this;
    }

    public ExpressoActionBar withDisplayHomeAsUpEnabled(boolean state) {
        this.displayHomeAsUpEnabled = state;
        return this;
    }

    public void setup(LayoutInflater inflater) {
        // Inflated with a null parent because the view is later handed to the action bar as its
        // custom view.
        View view = inflater.inflate(R.layout.custom_actiobar_title, null);
        TextView titleView = (TextView)view.findViewById(R.id.title);
        // A positive resource id takes precedence over the string title; with neither set, the
        // title text is set from null and shows empty.
        if (titleRes > 0) {
            titleView.setText(titleRes);
        }
        else {
            titleView.setText(title);
        }

        if (clickListener != null) {
            // The listener goes on the whole inflated layout, not just the title text view.
            view.setOnClickListener(clickListener);
        }

        if (typeface != null) {
            titleView.setTypeface(typeface);
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // setup custom toolbar
        if (toolbar != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity)activity).setSupportActionBar(toolbar);
        }

        // setup action bar
        ActionBar actionBar = getActionBar();
        // When no action bar is found, for example a plain Activity with no ActionBar passed in,
        // nothing is applied and the inflated title view stays unattached.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The home indicator defaults to a menu icon, so the up button shows as a menu button
            // unless withMenuIndicator changes it.
            actionBar.setHomeAsUpIndicator(menuIndicator);
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
            actionBar.setCustomView(view);
        }
    }

    /**
     * Returns the explicit ActionBar if one was given, else the support action bar of an
     * AppCompatActivity, else null.
     */
    private ActionBar getActionBar() {
        /**
         * setup titlebar
         */
        ActionBar actionBar = this.actionBar;
        if (actionBar == null) {
            if (activity instanceof AppCompatActivity) {
                actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            }
        }
        return actionBar;
    }
}
