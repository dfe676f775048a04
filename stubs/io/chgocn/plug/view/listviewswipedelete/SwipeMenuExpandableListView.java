package io.chgocn.plug.view.listviewswipedelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Stands in for the app's base library (io.chgocn.plug): an ExpandableListView whose group and
 * child rows (made by a SwipeExpandableAdapter) show their menu buttons when swiped to the left.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** Told of a click on a row's menu button (childPosition -1 for a group); false closes it. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private final SwipeMenuLayout.Gesture gesture;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new SwipeMenuLayout.Gesture(context);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Wraps a group row (childPosition -1) or a child row with its menu. */
    View wrap(int groupPosition, int childPosition, View convertView, ReusableView row) {
        SwipeMenu menu = new SwipeMenu();
        if (creator != null && childPosition < 0) {
            creator.createGroup(menu);
        } else if (creator != null) {
            creator.createChild(menu);
        }
        return SwipeMenuLayout.wrap(convertView, row, menu,
                index -> listener != null && listener.onMenuItemClick(groupPosition, childPosition, menu, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(gesture.filter(this, ev));
    }
}
