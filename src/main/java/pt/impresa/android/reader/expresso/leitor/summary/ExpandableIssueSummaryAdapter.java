/*
 * Expandable list adapter typed for the issue summary's section headers and page rows. It passes
 * R.id.groupIndicator to the base adapter, and all of its behaviour comes from that base class.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import android.content.Context;

import com.brilevel.android.ui.listview.ExpandableListAdapter;

import pt.impresa.android.reader.expresso.R;

public class ExpandableIssueSummaryAdapter extends ExpandableListAdapter<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder, IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> {

    public ExpandableIssueSummaryAdapter(Context context) {
        super(context, R.id.groupIndicator);
    }

}
