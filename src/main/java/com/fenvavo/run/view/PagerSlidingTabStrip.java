package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * 与 ViewPager 联动的标签栏：标签名取页面标题，点击切页，选中标签变色并在下方画指示线；
 * setDrawRedPoint 给指定位置的标签在文字右上角画红点（未读提示）
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private Map<Integer, Boolean> drawRedPointMap;
    private int textSize = 14;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    /** 标签文字大小，单位 sp */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public ViewGroup getTabsContainer() {
        return tabsContainer;
    }

    /** key 为标签位置，value 为 true 时画红点 */
    public void setDrawRedPoint(Map<Integer, Boolean> drawRedPointMap) {
        this.drawRedPointMap = drawRedPointMap;
        invalidate();
    }

    public Map<Integer, Boolean> getDrawRedPointMap() {
        return drawRedPointMap;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(pager != null && i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (pager != null && pager.getCurrentItem() < tabsContainer.getChildCount()) {
            View selected = tabsContainer.getChildAt(pager.getCurrentItem());
            paint.setColor(selectedTextColor);
            canvas.drawRect(selected.getLeft(), getHeight() - 2 * density, selected.getRight(), getHeight(), paint);
        }
        if (drawRedPointMap == null) {
            return;
        }
        paint.setColor(Color.RED);
        float radius = 3 * density;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            if (Boolean.TRUE.equals(drawRedPointMap.get(i))) {
                TextView tab = (TextView) tabsContainer.getChildAt(i);
                float textWidth = tab.getPaint().measureText(tab.getText().toString());
                float x = (tab.getLeft() + tab.getRight() + textWidth) / 2 + radius;
                float y = (getHeight() - tab.getTextSize()) / 2;
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
