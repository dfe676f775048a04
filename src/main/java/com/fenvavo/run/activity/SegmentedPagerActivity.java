package com.fenvavo.run.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.PagerActivity;
import io.chgocn.plug.fragment.FragmentProvider;
import io.chgocn.plug.view.ViewPager;

/**
 * Like {@link io.chgocn.plug.activity.PagerActivity}, but with a large segmented control.
 * Inherit from this class to create custom implementations.
 *
 * @param <V> The adapter that will plug fragments into the view pager.
 */
public abstract class SegmentedPagerActivity<V extends PagerAdapter & FragmentProvider> extends PagerActivity {

    /**
     * The fragment adapter for the view paging.
     * It will be initialized by {@link #setupPager()}, which is why it may stay <code>null</code>
     * during {@link #onCreate(Bundle)}.
     */
    protected V adapter;

    /** The segment group for changing pages. */
    protected RadioGroup segmentGroup;

    /** The first segmented button. */
    protected RadioButton segment0Button;
    /** The second segmented button. */
    protected RadioButton segment1Button;
    /** The third segmented button. */
    protected RadioButton segment2Button;

    /** The view pager object that will display the individual fragments. */
    protected ViewPager viewPager;

    /**
     * Updates the tab titles.
     * This will call {@link #getTabTitle(int)} in order to determine the page titles.
     */
    protected void updateTitles() {
        // The first two buttons are always titled, so the adapter needs at least two pages. The
        // third is titled only when three or more pages exist and the layout has that button.
        final int pages = adapter.getCount();
        segment0Button.setText(getTabTitle(0));
        segment1Button.setText(getTabTitle(1));
        if (pages >= 3 && segment2Button != null) {
            segment2Button.setText(getTabTitle(2));
        }
    }

    /**
     * Returns the title of a single tab.
     *
     * @param position The position in order of appearance.
     * @return The tab title, localized if required.
     */
    protected String getTabTitle(int position) {
        // getPageTitle must return non-null for every shown position, since toString is called on
        // it.
        return adapter.getPageTitle(position).toString();
    }

    /**
     * Creates the fragment adapter that will contain the individual page fragments.
     * This method is only called on demand from {@link #initPager()}.
     *
     * @return The fully initialized fragment adapter.
     */
    protected abstract V createAdapter();

    /** Creates the adapter and attaches it to the view pager. */
    protected void setupPager() {
        adapter = createAdapter();

        // The menu is rebuilt once the adapter exists.
        invalidateOptionsMenu();

        viewPager.setAdapter(adapter);

    }

    /** Switches an activity's view pager, if existing, to another page. */
    private void selectPage(int newPage) {
        // Out-of-range positions are ignored, e.g. checking the third segment with a two-page
        // adapter does nothing.
        if (newPage > -1 && newPage < adapter.getCount()) {
            viewPager.setItem(newPage);
            onPageSwitched(newPage);
        }
    }

    /**
     * Called every time a page is selected through the segmented control.
     * You can override this method to update the view,
     * for example to hide/show action bar buttons.
     *
     * @param position The position of the newly selected page.
     */
    protected void onPageSwitched(int position) {
        // Do nothing by default. Override this to include your own logic.
    }

    /** Updates the checked state of the segment radio buttons. */
    protected void updateCheckedState(int position) {
        // A position past the last page checks the first segment instead.
        if (adapter.getCount() <= position) {
            position = 0;
        }
        segment0Button.setChecked(position == 0);
        segment1Button.setChecked(1 == position);
        if (segment2Button != null) {
            segment2Button.setChecked(2 == position);
        }
    }

    /** Initialize the activity's view pager by creating the adapter and updating the titles. */
    protected void initPager() {
        // Because of this guard, the adapter is created and titled only once; later calls keep the
        // existing pages.
        if (adapter == null) {
            setupPager();
            updateTitles();
        }
    }

    @Override
    protected FragmentProvider getFragmentAdapter() {
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pager_with_segments;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = findViewById(R.id.vp_segmented_pages);
        viewPager.setOnPageChangeListener(this);
        viewPager.setScrollable(false);

        segmentGroup = findViewById(R.id.segmented_control);
        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int itemId) {
                // Ids that match no segment select page 0.
                int position = 0;
                if (itemId == R.id.segmented_0) {
                    position = 0;
                } else if (itemId == R.id.segmented_1) {
                    position = 1;
                } else if(itemId == R.id.segmented_2) {
                    position = 2;
                }
                selectPage(position);
            }
        });
        segment0Button = findViewById(R.id.segmented_0);
        segment1Button = findViewById(R.id.segmented_1);
        // This is null when the layout has no third segment, which is why the other methods check
        // it before use.
        segment2Button = findViewById(R.id.segmented_2);
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
    }


}
