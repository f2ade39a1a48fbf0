/*
 * Draws a horizontal tab strip for a ViewPager. setViewPager attaches a page listener and builds
 * one TextView tab per adapter page. As the pager scrolls, that listener does two things: it hands
 * the page position and offset to the inner TabStrip, which redraws the indicator bar between the
 * current tab and the next, and it scrolls this view so the current tab stays near the left edge.
 * A tap on a tab sets the pager's current item, and the same listener then moves the indicator.
 * The optional TabColorizer picks the indicator colour for each page.
 */
package com.symevio.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs, one per page of a ViewPager, titled by the adapter's page titles,
 * with an indicator under the current page that follows the pager's scrolling. The tabs are built
 * from the adapter when setViewPager is called, so call it again after the pages change.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Sizes are kept in dp or sp and converted to pixels with the screen density.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final TabStrip mTabStrip;
    private final int mTitleOffset;
    private ViewPager mViewPager;

    /**
     * The pager and the strip each keep their own state, so this listener is the only link that
     * keeps the indicator and the scroll position in step with the pages.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without scrolling (e.g. setCurrentItem(i, false)) still moves the indicator.
            mTabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches a short row of tabs to the full width, and the strip is the only
        // child this scroll view holds.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTitleOffset = dp(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.colorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * Old tabs are removed first, so calling this again rebuilds the row instead of adding to it.
     * The listener is moved from the old pager to the new one so a previous pager no longer drives
     * the indicator. With null, the strip is left empty.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // With no adapter, no tabs are built and the indicator has nothing to draw under.
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = dp(TAB_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // The loop index is copied into a final local so each click listener keeps its own
            // page number.
            final int position = i;
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabStrip.addView(tab);
        }
        // No scroll callback comes until the pager moves, so the indicator is placed under the
        // current page here.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Example: with tab 1 at left 200 and width 100, at offset 0.5, the target is 250 minus
        // the title offset (48 pixels at density 2), which gives 202.
        int target = tab.getLeft() + (int) (positionOffset * tab.getWidth());
        // Keeps a little of the previous tab in sight, except for the first one.
        if (position > 0 || positionOffset > 0) {
            target -= mTitleOffset;
        }
        scrollTo(target, 0);
    }

    private int dp(int value) {
        // The cast truncates, so 16 dp at density 1.33 gives 21 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the tabs and draws the indicator under the current one, sliding it towards the next
     * tab by the scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        /**
         * position and offset are the latest values from the pager, and onDraw reads them to place
         * the bar.
         */
        private final Paint paint = new Paint();
        private final int thickness;
        private TabColorizer colorizer;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this line the indicator would
            // never be drawn.
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                // The bar is interpolated linearly: at offset 0.25, going from a tab spanning 0 to
                // 100 to a next tab spanning 100 to 180, it spans 25 to 120.
                left = offset * next.getLeft() + (1f - offset) * left;
                right = offset * next.getRight() + (1f - offset) * right;
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            // The bar is drawn thickness pixels tall along the bottom edge of the strip, and
            // without a colorizer it is white.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
