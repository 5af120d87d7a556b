/*
 * Shows one issue summary: its cover, a read button, a library button and an expandable table of
 * contents grouped by section. newInstance puts the model in the arguments. onCreateView inflates
 * the layout, reads the model and wires the click handlers. onActivityCreated then fills the cover
 * and the list, relying on the layout and the model already set. Each navigation path checks
 * connectivity first and shows a warning dialog when offline; otherwise it opens ActivityReader or
 * ActivityLibrary with the domain code, and for the reader also the page uri. When the model has a
 * link, the read button opens that link in another app instead and the summary is hidden.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brilevel.android.ui.listview.NestedExpandableListView;
import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.NetworkUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.ActivityLibrary;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.model.IdpSectionSummaryListModel;

public class FragmentSingleIssue extends Fragment {

    /**
     * Shared by fillSummary, which adds groups and rows, and the child click handler, which reads
     * row models back by position.
     */
    private ExpandableIssueSummaryAdapter diarioAdapter;

    private NestedExpandableListView listView;

    /**
     * Kept so that onActivityCreated can bind the cover to the views inflated here.
     */
    private View layout;

    private View summaryAreaView;

    private IdpIssueSummaryModel issueSummaryModel;

    /**
     * The model travels in the arguments, so a fragment the system recreates has it too;
     * onCreateView reads it without a null check.
     */
    public static FragmentSingleIssue newInstance(IdpIssueSummaryModel model) {
        FragmentSingleIssue fragment = new FragmentSingleIssue();
        Bundle arguments = new Bundle();
        arguments.putParcelable("model", model);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_leitor_summary, container, false);
        // getArguments is non-null only when the fragment came from newInstance or was recreated
        // from it.
        issueSummaryModel = getArguments().getParcelable("model");

        Button buttonRead = (Button) layout.findViewById(R.id.buttonRead);
        // Two modes: with a link, the button relabels and opens the link externally; without one,
        // it opens the built-in reader.
        if (issueSummaryModel.getLink() != null) {
            buttonRead.setText(getString(R.string.button_open));
            buttonRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri webpage = Uri.parse(issueSummaryModel.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // resolveActivity is null when no installed app handles the uri, and then the
                    // click does nothing.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
        } else {
            buttonRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When offline, only a dialog with a no-op OK button appears and nothing is
                    // started.
                    boolean isConnected = NetworkUtils.isConnected(getContext());
                    if(!isConnected){
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.warning_no_connection)
                                .setTitle("Aviso")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    } else {
                        Bundle extra = new Bundle();
                        extra.putString("domain", issueSummaryModel.getDomainCode());
                        // The reader opens at the issue's first page.
                        extra.putString("targetPageUri", issueSummaryModel.getFirstPageUri());
                        new ActivityNavigator(getActivity(), ActivityReader.class)
                                .setExtra(extra)
                                .execute();
                    }
                }
            });
        }

        // The library is opened with just the domain code, with no target page.
        TextView buttonOthers = (TextView) layout.findViewById(R.id.buttonLibrary);
        buttonOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isConnected = NetworkUtils.isConnected(getContext());
                if(!isConnected){
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.warning_no_connection)
                            .setTitle("Aviso")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("domain", issueSummaryModel.getDomainCode());
                    new ActivityNavigator(getActivity(), ActivityLibrary.class)
                            .setExtra(extra)
                            .execute();
                }
            }
        });

        // The adapter starts empty; groups and rows are added later in fillSummary.
        diarioAdapter = new ExpandableIssueSummaryAdapter(getContext());

        summaryAreaView = layout.findViewById(R.id.summary_area);
        listView = (NestedExpandableListView) layout.findViewById(R.id.listView);
        listView.setAdapter(diarioAdapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click to the list's default handling, which toggles
                // expansion.
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                boolean isConnected = NetworkUtils.isConnected(getContext());
                if(!isConnected){
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.warning_no_connection)
                            .setTitle("Aviso")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {

                    // The row is looked up by group and child position, so the order in which
                    // fillSummary added rows decides which page opens.
                    ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> child = diarioAdapter.getChild(groupPosition, childPosition);
                    IssueSummaryRowHolder.DiarioRowModel model = child.getModel();
                    Bundle extra = new Bundle();
                    extra.putString("domain", issueSummaryModel.getDomainCode());
                    extra.putString("targetPageUri", model.pageUri);

                    new ActivityNavigator(getActivity(), ActivityReader.class).setExtra(extra).execute();
                }

                // The click is reported as handled whether or not the device is online.
                return true;
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no model, the summary area is hidden and the cover is left unfilled.
        if (issueSummaryModel != null) {

            FragmentCover fragmentCover = new FragmentCover(getContext());
            // singleIssue is passed as false, so the cover title always stays hidden on this
            // screen.
            fragmentCover.bind(layout, issueSummaryModel.getCover(), false);

            // The table of contents appears only when there is no external link and the model has
            // at least one page. Its content comes from getSectionSummaryListModels, not from
            // getPages.
            if (issueSummaryModel.getLink() == null && issueSummaryModel.getPages() != null && issueSummaryModel.getPages().size() > 0) {
                fillSummary(issueSummaryModel.getSectionSummaryListModels());
            } else {
                hideSummary();
            }
        } else {
            hideSummary();
        }

    }

    /**
     * A null list adds nothing, and the summary area stays visible but empty.
     */
    private void fillSummary(List<IdpSectionSummaryListModel> listModel) {
        if (listModel != null) {
            int headerIndex = 0;
            for (IdpSectionSummaryListModel idpSectionSummaryListModel : listModel) {
                List<ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder>> rows = idpSectionSummaryListModel.getRows();
                // A section with no rows is skipped entirely. headerIndex therefore counts only
                // the groups actually added and matches adapter positions: for sections A with 3
                // rows, B with 0 rows and C with 2 rows, group 0 is A and group 1 is C, and both
                // are expanded.
                if (rows == null || rows.isEmpty())
                    continue;

                ListHeaderItem<IssueSummaryHeaderHolder.DiarioHeaderModel, IssueSummaryHeaderHolder.DiarioHeaderViewHolder> header = idpSectionSummaryListModel.getHeader();
                diarioAdapter.addGroup(header);
                // Each group is expanded by its index right after it is added, before its rows are
                // attached.
                listView.expandGroup(headerIndex++);

                for (ListRowItem<IssueSummaryRowHolder.DiarioRowModel, IssueSummaryRowHolder.DiarioRowViewHolder> row : rows) {
                    diarioAdapter.addGroupChild(header, row);
                }
            }

            // The adapter is notified once, after all groups and rows are in place.
            diarioAdapter.notifyDataSetChanged();
        }
    }

    private void hideSummary() {
        // The whole summary area is hidden, including the list and any part of the cover the
        // layout places inside it.
        summaryAreaView.setVisibility(View.GONE);
    }

}
