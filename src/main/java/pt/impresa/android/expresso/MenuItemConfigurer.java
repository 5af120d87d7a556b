/*
 * Builds a custom action view for a menu item: inflates a layout, fills its title text view with
 * text, font, colour and size, attaches the click listener and installs the view on the item.
 * Callers start with with(context), chain setters, and must set a LayoutInflater before configure,
 * which uses it without a check. The context is held weakly, and configure does nothing once it is
 * gone.
 */
package pt.impresa.android.expresso;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.brilevel.android.ui.CustomTextView;

import java.lang.ref.WeakReference;

import pt.impresa.android.reader.expresso.R;

public class MenuItemConfigurer {
    /**
     * A colour resource id, resolved in configure through getColor, so it must name a colour
     * resource rather than hold a colour value.
     */
    private int fontColor;
    private Typeface typeface;
    private String text;
    private View.OnClickListener onClickListener;
    private float fontSize = 20F;
    /**
     * File name under the assets fonts folder; when non-blank it is loaded in configure and takes
     * precedence over typeface.
     */
    private String font;
    private int layoutResource = R.layout.custom_actiobar_menuitem;
    private LayoutInflater layoutInflater;
    private WeakReference<Context> context;

    private MenuItemConfigurer(Context context) {
        this.context = new WeakReference<>(context);
    }

    public static MenuItemConfigurer with(Context context) {
        return new MenuItemConfigurer(context);
    }

    public MenuItemConfigurer setText(String text) {
        this.text = text;
        return this;
    }

    public MenuItemConfigurer setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public MenuItemConfigurer setFont(String font) {
        this.font = font;
        return this;
    }

    public MenuItemConfigurer setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public MenuItemConfigurer setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
        return this;
    }

    public MenuItemConfigurer setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public MenuItemConfigurer setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public MenuItemConfigurer setLayoutResource(int resource) {
        this.layoutResource = resource;
        return this;
    }

    public void configure(MenuItem item) {
        Context context = this.context.get();
        if (context != null) {
            // The layout must contain a CustomTextView with id title, which the cast and the calls
            // below rely on.
            View myCustomView = layoutInflater.inflate(layoutResource, null);
            CustomTextView title = (CustomTextView) myCustomView.findViewById(R.id.title);
            title.setText(text);

            if (font != null && !font.trim().isEmpty()) {
                // A new Typeface is created from assets on every configure call; for example, font
                // "X.ttf" loads fonts/X.ttf.
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                title.setTypeface(myTypeface);
            } else if (typeface != null) {
                title.setTypeface(typeface);
            }

            // The theme-aware getColor exists from API 23 (M); older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextColor(context.getResources().getColor(fontColor, context.getTheme()));
            } else {
                title.setTextColor(context.getResources().getColor(fontColor));
            }

            // The single-argument setTextSize reads the size as scaled pixels.
            title.setTextSize(fontSize);
            // A null listener is passed through as is, leaving the title with no click handler.
            title.setOnClickListener(onClickListener);
            item.setActionView(myCustomView);
        }
    }
}
