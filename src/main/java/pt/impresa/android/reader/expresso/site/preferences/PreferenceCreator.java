/*
 * Creates a checkbox preference already set to a given state; the newsletter and notification
 * screens build their server-driven switches with it.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;

public class PreferenceCreator {

    public static CheckBoxPreference createSwitch(Context context, boolean value) {
        CheckBoxPreference preference = new CheckBoxPreference(context);
        preference.setChecked(value);

        return preference;
    }
}
