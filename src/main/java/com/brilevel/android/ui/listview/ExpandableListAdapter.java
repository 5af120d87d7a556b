/*
 * Backs an ExpandableListView with two parallel lists: groups holds the header items, and children
 * holds, at the same index, the rows of each group. Both kinds of item build their own views
 * through ListItem.getView; the adapter only adds the expand indicator on groups. Callers add
 * groups first, then their children, then notify. The selected child is only stored here for
 * whoever handles the clicks.
 */
package com.brilevel.android.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are header items and children are row items. Adding does not notify; callers notify once
 * they are done.
 */
public class ExpandableListAdapter<HM, HV, RM, RV> extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final int groupIndicatorId;
    private final int expandedIndicatorRes;
    private final int collapsedIndicatorRes;
    /**
     * groups and children always grow together in addGroup, so index i in one list matches index i
     * in the other.
     */
    private final List<ListHeaderItem<HM, HV>> groups = new ArrayList<>();
    private final List<List<ListRowItem<RM, RV>>> children = new ArrayList<>();
    private ListRowItem<RM, RV> selectedChild;

    /**
     * The group indicator view is left as its layout shows it.
     */
    public ExpandableListAdapter(Context context, int groupIndicatorId) {
        this(context, groupIndicatorId, 0, 0);
    }

    /**
     * The ImageView with groupIndicatorId in a group's layout shows expandedIndicatorRes while the
     * group is expanded and collapsedIndicatorRes while it is collapsed.
     */
    public ExpandableListAdapter(Context context, int groupIndicatorId, int expandedIndicatorRes, int collapsedIndicatorRes) {
        this.inflater = LayoutInflater.from(context);
        this.groupIndicatorId = groupIndicatorId;
        this.expandedIndicatorRes = expandedIndicatorRes;
        this.collapsedIndicatorRes = collapsedIndicatorRes;
    }

    public void addGroup(ListHeaderItem<HM, HV> header) {
        groups.add(header);
        children.add(new ArrayList<ListRowItem<RM, RV>>());
    }

    /**
     * The header must have been added with addGroup.
     */
    public void addGroupChild(ListHeaderItem<HM, HV> header, ListRowItem<RM, RV> child) {
        // indexOf compares with equals, which ListItem does not override, so the header is found
        // by identity. A header that was never added gives -1, and get then throws
        // IndexOutOfBoundsException. A header added twice receives children only in its first
        // group.
        children.get(groups.indexOf(header)).add(child);
    }

    /**
     * The child last clicked in the list, or null.
     */
    public ListRowItem<RM, RV> getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(ListRowItem<RM, RV> selectedChild) {
        this.selectedChild = selectedChild;
    }

    /**
     * Redraws the list from the current groups and rows, as notifyDataSetChanged does; a list
     * told its data is invalid would show nothing until the next change.
     */
    @Override
    public void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public ListHeaderItem<HM, HV> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ListRowItem<RM, RV> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group; for example, the first child of every group has id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and hasStableIds is false, so the list does not rely on them to
        // keep items across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = getGroup(groupPosition).getView(inflater, convertView, parent);
        ImageView indicator = (ImageView) view.findViewById(groupIndicatorId);
        // When expandedIndicatorRes is zero, as the two-argument constructor passes, the indicator
        // is never touched. A layout with no view of that id is skipped too.
        if (indicator != null && expandedIndicatorRes != 0) {
            indicator.setImageResource(isExpanded ? expandedIndicatorRes : collapsedIndicatorRes);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getChild(groupPosition, childPosition).getView(inflater, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, which the list needs before it reports child clicks to its
        // OnChildClickListener.
        return true;
    }
}
