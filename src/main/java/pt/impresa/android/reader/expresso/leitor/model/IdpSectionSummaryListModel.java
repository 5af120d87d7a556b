/*
 * Groups one section's header item with the row items listed under it, typed for the summary
 * list's header and row holders. The header is fixed at construction. The rows start null and are
 * created by the first non-null addRow, so getRows returns null until a row is added or setRows is
 * called.
 */
package pt.impresa.android.reader.expresso.leitor.model;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.LinkedList;
import java.util.List;

import pt.impresa.android.reader.expresso.leitor.summary.IssueSummaryHeaderHolder;
import pt.impresa.android.reader.expresso.leitor.summary.IssueSummaryRowHolder;

public class IdpSectionSummaryListModel {

    private final ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> header;
    private List<ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder>> rows;

    public IdpSectionSummaryListModel(ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> header) {
        this.header = header;
    }

    public ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> getHeader() {
        return header;
    }

    public List<ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder>> getRows() {
        return rows;
    }

    public void setRows(List<ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder>> rows) {
        this.rows = rows;
    }

    /**
     * Null rows are ignored. The first accepted row creates a LinkedList, and later rows are
     * appended to whatever list is held, including one passed to setRows.
     */
    public void addRow(ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> row) {
        if (row != null) {
            if (this.rows == null) {
                this.rows = new LinkedList<ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder>>();
            }
            this.rows.add(row);
        }
    }
}
