/*
 * Plain model for a drawer section header; DrawerHeaderHolder shows its title.
 */
package pt.impresa.android.reader.expresso.drawer;

public class DrawerHeader {
    public String title;

}
