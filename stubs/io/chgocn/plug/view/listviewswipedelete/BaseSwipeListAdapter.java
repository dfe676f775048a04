package io.chgocn.plug.view.listviewswipedelete;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stands in for the app's base library (io.chgocn.plug): the adapter of a SwipeMenuListView;
 * subclasses make the row view, the base adds the swipe menu.
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {

    public abstract ReusableView getViewAndReusable(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReusableView row = getViewAndReusable(position, SwipeMenuLayout.contentOf(convertView), parent);
        return parent instanceof SwipeMenuListView
                ? ((SwipeMenuListView) parent).wrap(position, convertView, row) : row.view;
    }
}
