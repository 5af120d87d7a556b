/*
 * Draws a section header in the issue summary list. getLayout returns the same layout for every
 * header, onCreateView finds the title view once and keeps it in a DiarioHeaderViewHolder, and
 * fill writes the model's title into that view. DiarioHeaderModel holds only the title, which
 * SummaryListBuilder sets from the section name.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import android.view.View;
import android.widget.TextView;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListItem;

import pt.impresa.android.reader.expresso.R;

public class IssueSummaryHeaderHolder implements RowItemHolder<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> {

    @Override
    public <I extends ListItem<DiarioHeaderModel, DiarioHeaderViewHolder>> int getLayout(I item) {
        return R.layout.frag_leitor_summary_header_item;
    }

    @Override
    public <I extends ListItem<DiarioHeaderModel, DiarioHeaderViewHolder>> DiarioHeaderViewHolder onCreateView(View view, I item) {
        DiarioHeaderViewHolder holder = new DiarioHeaderViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);

        return holder;
    }

    @Override
    public <I extends ListItem<DiarioHeaderModel, DiarioHeaderViewHolder>> void fill(DiarioHeaderViewHolder holder, I item) {
        DiarioHeaderModel model = item.getModel();
        holder.title.setText(model.title);
    }

    public static class DiarioHeaderViewHolder {

        public TextView title;

    }

    public static class DiarioHeaderModel {

        public String title;

    }
}
