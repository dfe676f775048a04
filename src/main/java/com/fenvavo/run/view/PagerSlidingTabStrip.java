/*
 * Adds red dots to a sliding tab strip. Callers pass a map from tab position to flag, which
 * redraws the strip, and onDraw then puts a dot just right of the text of each flagged tab. The
 * strip's first child is read as the tab container whose children are text views, so drawing
 * depends on that layout.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * 带红点的标签栏：在 plug 的标签栏之上，setDrawRedPoint 给指定位置的标签在文字右上角画红点（未读提示）
 */
public class PagerSlidingTabStrip extends io.chgocn.plug.view.PagerSlidingTabStrip {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Integer, Boolean> drawRedPointMap;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(Color.RED);
    }

    /** 标签所在的容器（标签栏唯一的子控件），第 i 个子控件即第 i 个标签 */
    public ViewGroup getTabsContainer() {
        return (ViewGroup) getChildAt(0);
    }

    /** key 为标签位置，value 为 true 时画红点 */
    public void setDrawRedPoint(Map<Integer, Boolean> drawRedPointMap) {
        this.drawRedPointMap = drawRedPointMap;
        invalidate();
    }

    public Map<Integer, Boolean> getDrawRedPointMap() {
        return drawRedPointMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawRedPointMap == null) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        ViewGroup tabs = getTabsContainer();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Boolean.TRUE.equals counts a missing position or a null value as no dot, and map
            // keys at or beyond the tab count are never read.
            if (Boolean.TRUE.equals(drawRedPointMap.get(i))) {
                TextView tab = (TextView) tabs.getChildAt(i);
                float textWidth = tab.getPaint().measureText(tab.getText().toString());
                // The tab's center plus half the text width is the text's right edge, and one more
                // radius puts the dot's left edge against it.
                float x = (tab.getLeft() + tab.getRight() + textWidth) / 2 + radius;
                float y = (getHeight() - tab.getTextSize()) / 2;
                canvas.drawCircle(x, y, radius, pointPaint);
            }
        }
    }
}
