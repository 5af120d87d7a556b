/*
 * A plain holder with no checks: the setters store what they get, so a null name or a zero date
 * passes through unchanged.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

/**
 * Name and date of an issue, as embedded in a page and extended by IDPIssue. The fields are
 * protected so subclasses can assign them directly.
 */
public class IDPIssueSummary {

    protected String name;
    /**
     * Issue date in epoch milliseconds.
     */
    protected long date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Until a date is set this stays 0, which reads as the very start of the epoch.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
