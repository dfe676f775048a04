package io.chgocn.plug.view.listviewswipedelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stands in for the app's base library (io.chgocn.plug): a ListView whose rows (made by a
 * BaseSwipeListAdapter) show their menu buttons when swiped to the left.
 */
public class SwipeMenuListView extends ListView {

    /** Told of a click on a row's menu button; false closes the menu. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final SwipeMenuLayout.Gesture gesture;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new SwipeMenuLayout.Gesture(context);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    View wrap(int position, View convertView, ReusableView row) {
        SwipeMenu menu = new SwipeMenu();
        if (creator != null) {
            creator.create(menu);
        }
        return SwipeMenuLayout.wrap(convertView, row, menu,
                index -> listener != null && listener.onMenuItemClick(position, menu, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(gesture.filter(this, ev));
    }
}
