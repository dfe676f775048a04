package io.chgocn.plug.view.listviewswipedelete;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Part of the stand-in for the app's base library (io.chgocn.plug): one row of a swipe list, the
 * adapter's view with its menu buttons beside it, shown when the row is swiped to the left.
 */
class SwipeMenuLayout extends LinearLayout {

    /** Told of a click on the menu button at index; false closes the menu. */
    interface OnItemClick {
        boolean onClick(int index);
    }

    private View content;
    private final LinearLayout menuView;

    private SwipeMenuLayout(Context context) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The adapter's view inside a recycled row, for the adapter to reuse. */
    static View contentOf(View convertView) {
        return convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).content : convertView;
    }

    /** The adapter's row with its menu beside it, or the row alone when the menu is empty. */
    static View wrap(View convertView, ReusableView row, SwipeMenu menu, OnItemClick click) {
        if (row.view.getParent() instanceof SwipeMenuLayout) {
            SwipeMenuLayout old = (SwipeMenuLayout) row.view.getParent();
            old.removeView(row.view);
            old.content = null;
        }
        if (menu.items.isEmpty()) {
            return row.view;
        }
        SwipeMenuLayout layout = row.reusable && convertView instanceof SwipeMenuLayout
                ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(row.view.getContext());
        if (layout.content != null) {
            layout.removeView(layout.content);
        }
        ViewGroup.LayoutParams params = row.view.getLayoutParams();
        layout.content = row.view;
        layout.addView(row.view, 0, new LayoutParams(0, params == null ? LayoutParams.WRAP_CONTENT : params.height, 1f));
        layout.menuView.removeAllViews();
        for (int i = 0; i < menu.items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(item.context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setTextSize(item.titleSize);
            button.setTextColor(item.titleColor);
            button.setOnClickListener(v -> {
                if (!click.onClick(index)) {
                    layout.menuView.setVisibility(GONE);
                }
            });
            layout.menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        layout.menuView.setVisibility(GONE);
        return layout;
    }

    /** Opens a row's menu on a swipe to the left and closes it on a swipe to the right. */
    static class Gesture {
        private final int slop;
        private float downX;
        private float downY;

        Gesture(Context context) {
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** The event, turned into a cancel when it ends a swipe, so the list takes no click. */
        MotionEvent filter(ListView list, MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > 2 * slop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                    int position = list.pointToPosition((int) downX, (int) downY);
                    View row = list.getChildAt(position - list.getFirstVisiblePosition());
                    if (row instanceof SwipeMenuLayout) {
                        ((SwipeMenuLayout) row).menuView.setVisibility(dx < 0 ? VISIBLE : GONE);
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
            return ev;
        }
    }
}
