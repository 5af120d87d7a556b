/*
 * Lets a fragment consume back presses; true means it handled it.
 */
package pt.impresa.android.reader.expresso.site;

public interface BackPressedListener {
    boolean onBackPressed();
}
