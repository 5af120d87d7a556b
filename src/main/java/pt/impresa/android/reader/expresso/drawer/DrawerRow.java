/*
 * A mutable bean with a title and a uri, both null until set; the child rows of
 * NavigationDrawerAdapter carry it as their model.
 */
package pt.impresa.android.reader.expresso.drawer;

/**
 * Model for a drawer row. What the uri means is up to the row's click listener.
 */
public class DrawerRow {
    private String title;
    private String uri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
