package io.chgocn.plug.view.listviewswipedelete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Stands in for the app's base library (io.chgocn.plug): the adapter of a
 * SwipeMenuExpandableListView; subclasses make the rows and say which swipe, the base adds the
 * swipe menus.
 */
public abstract class SwipeExpandableAdapter extends BaseExpandableListAdapter {

    public abstract ReusableView getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract ReusableView getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ReusableView row = getGroupViewAndReUsable(groupPosition, isExpanded, SwipeMenuLayout.contentOf(convertView), parent);
        return wrap(groupPosition, -1, isGroupSwipable(groupPosition), convertView, row, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReusableView row = getChildViewAndReUsable(groupPosition, childPosition, isLastChild, SwipeMenuLayout.contentOf(convertView), parent);
        return wrap(groupPosition, childPosition, isChildSwipable(groupPosition, childPosition), convertView, row, parent);
    }

    private static View wrap(int group, int child, boolean swipable, View convertView, ReusableView row, ViewGroup parent) {
        if (parent instanceof SwipeMenuExpandableListView) {
            SwipeMenuExpandableListView list = (SwipeMenuExpandableListView) parent;
            return swipable ? list.wrap(group, child, convertView, row)
                    : SwipeMenuLayout.wrap(convertView, row, new SwipeMenu(), null);
        }
        return row.view;
    }
}
