/*
 * Draws one page row of the issue summary list. getLayout returns one row layout for every item,
 * onCreateView finds the page number and page name views and keeps them in a DiarioRowViewHolder,
 * and fill writes the row model into them. DiarioRowModel also carries a description that this
 * holder does not display, and a pageUri that FragmentSingleIssue reads on a click to open that
 * page.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import android.view.View;
import android.widget.TextView;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListItem;

import pt.impresa.android.reader.expresso.R;

public class IssueSummaryRowHolder implements RowItemHolder<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> {

    @Override
    public <I extends ListItem<DiarioRowModel, DiarioRowViewHolder>> int getLayout(I item) {
        return R.layout.frag_leitor_summary_row_item;
    }

    @Override
    public <I extends ListItem<DiarioRowModel, DiarioRowViewHolder>> DiarioRowViewHolder onCreateView(View view, I item) {
        DiarioRowViewHolder holder = new DiarioRowViewHolder();
        holder.pageNumber = (TextView) view.findViewById(R.id.pageNumber);
        holder.pageName = (TextView) view.findViewById(R.id.pageName);
        return holder;
    }

    @Override
    public <I extends ListItem<DiarioRowModel, DiarioRowViewHolder>> void fill(DiarioRowViewHolder holder, I item) {
        DiarioRowModel model = item.getModel();

        // Concatenating with an empty string turns the Integer into text, so a null pageNumber
        // shows as "null". Passing the int to setText directly would be read as a resource id.
        holder.pageNumber.setText("" + model.pageNumber);
        holder.pageName.setText(model.name);
    }

    public static class DiarioRowViewHolder {

        public TextView pageNumber;

        public TextView pageName;
    }

    public static class DiarioRowModel {

        /**
         * Set by SummaryListBuilder to the page's position in the issue, a count that includes ad
         * pages.
         */
        public Integer pageNumber;
        public String name;
        public String description;
        public String pageUri;
    }

}
