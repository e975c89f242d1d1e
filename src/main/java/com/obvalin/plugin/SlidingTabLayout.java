/*
 * Builds a horizontally scrolling row of tab titles from a ViewPager's adapter. setViewPager
 * clears the row, moves the page listener from the old pager to the new one and creates one tab
 * per page; a tap selects its page and tells the optional listener. While the pager scrolls, the
 * listener slides the underline between tabs, recolours the tab nearer the scroll's end and
 * scrolls the row after it. setDistributeEvenly only affects tabs built by a later setViewPager.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Strip of tab titles for a ViewPager: the pager's page titles, the current one underlined and
 * coloured, a tap selects that page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Told the position of a tapped tab after the pager has been moved to that page.
     */
    public interface MyTabClickListener {
        void onTabClicked(int position);
    }

    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TITLE_SIZE_SP = 14;
    /**
     * Title colour of every tab except the current one, which takes the accent colour.
     */
    private static final int UNSELECTED_TITLE_COLOR = Color.GRAY;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private MyTabClickListener myTabClickListener;
    private final PageListener pageListener = new PageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to at least the scroll view's width, so evenly
        // distributed tabs share the full width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With true every tab gets an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnMyTabClickListener(MyTabClickListener myTabClickListener) {
        this.myTabClickListener = myTabClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs are rebuilt from scratch on each call, so passing the same or another pager leaves
        // no stale tabs.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // Unregistered from the previous pager so its page changes no longer move this strip.
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter the strip stays empty; setting an adapter later creates no tabs
        // unless setViewPager is called again.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = createTabView(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width with weight 1 splits the strip's width equally among the tabs.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (myTabClickListener != null) {
                        myTabClickListener.onTabClicked(position);
                    }
                }
            });
        }
        // Marks the pager's current page at once, before any scroll event arrives.
        tabStrip.select(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(CharSequence title) {
        TextView tab = new TextView(getContext());
        int padding = Utils.convertDpToPixels(getContext(), TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
        tab.setAllCaps(true);
        tab.setText(title);
        return tab;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions beyond the tabs, e.g. when the adapter has more pages than when the
            // strip was built.
            if (position < tabStrip.getChildCount()) {
                tabStrip.select(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // Scrolls the row so the tab under the indicator moves toward the left edge, in
                // proportion to the offset; half way to the next page it is shifted by half the
                // tab's width.
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.select(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tab titles; draws the indicator under the selected one, sliding while the pager
     * scrolls.
     */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; enabling drawing lets the indicator appear.
            setWillNotDraw(false);
            indicatorPaint.setColor(ContextCompat.getColor(context, R.color.accent));
        }

        void select(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            // Past the half-way point of a swipe the next tab is highlighted; at position 2 with
            // offset 0.7, tab 3 is shown as current.
            int current = offset > 0.5f ? position + 1 : position;
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                tab.setSelected(i == current);
                tab.setTextColor(i == current ? indicatorPaint.getColor() : UNSELECTED_TITLE_COLOR);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selectedPosition < getChildCount()) {
                View tab = getChildAt(selectedPosition);
                float left = tab.getLeft();
                float right = tab.getRight();
                // Moves both edges toward the next tab; with offset 0.25 the left edge covers a
                // quarter of the distance between the two tabs' left edges. The last tab has no
                // next one, so it is left as is.
                if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                    View next = getChildAt(selectedPosition + 1);
                    left += selectionOffset * (next.getLeft() - left);
                    right += selectionOffset * (next.getRight() - right);
                }
                int indicatorHeight = Utils.convertDpToPixels(getContext(), INDICATOR_HEIGHT_DP);
                // The indicator is a bar of that height along the bottom of the strip.
                canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
            }
        }
    }
}
