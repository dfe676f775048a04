package io.chgocn.plug.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app's base library (io.chgocn.plug): PtrFrameLayout with a text header above
 * the content and a text footer below it, telling the state of the pull and the time of the
 * last refresh of the screen it is tied to.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final Map<String, Long> LAST_UPDATE = new HashMap<>();
    private static final String[] HEADER = {"下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成"};
    private static final String[] FOOTER = {"上拉加载更多", "释放加载更多", "正在加载...", "加载完成"};

    private final TextView header;
    private final TextView footer;
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = bar(Gravity.TOP);
        footer = bar(Gravity.BOTTOM);
    }

    private TextView bar(int gravity) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setVisibility(View.INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, getHeaderHeight(), gravity));
        return bar;
    }

    /** The header shows when this screen (by its class) was last refreshed. */
    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    protected void showStatus(int direction, int status) {
        TextView bar = direction > 0 ? header : footer;
        String text = (direction > 0 ? HEADER : FOOTER)[status];
        if (direction > 0 && status == STATUS_DONE && lastUpdateKey != null) {
            LAST_UPDATE.put(lastUpdateKey, System.currentTimeMillis());
        }
        Long last = lastUpdateKey == null ? null : LAST_UPDATE.get(lastUpdateKey);
        if (direction > 0 && last != null) {
            text += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
        }
        bar.setText(text);
        bar.setVisibility(status == STATUS_DONE ? View.INVISIBLE : View.VISIBLE);
    }
}
