/*
 * Holds the app's own permission name for C2D messages.
 */
package pt.impresa.android.reader.expresso;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="pt.impresa.android.reader.expresso.permission.C2D_MESSAGE";
  }
}
