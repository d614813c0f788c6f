/*
 * A two-title tab strip that follows a ViewPager's scrolling. setUpWithViewPager records the page
 * count, which initTabs, run from onMeasure while the strip is empty, uses to add one blank
 * clickable TextView per page, each sized to a share of the measured width. If the pager is not
 * set up yet, pageCount is 0, no tabs are added, and initTabs runs again on later measures. onDraw
 * paints the titles and an underline indicator itself, with the indicator's x driven by
 * scrollOffset, which onPageScrolled derives from the pager position. Tab clicks are only
 * forwarded to the OnTabSelectListener.
 */
package com.welvevik.battery.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevik.battery.saver.R;

import java.util.ArrayList;

public class YzzTab extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int indicatorHeight;
    private ArrayList<String> titles;
    private Paint paint;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * 衡量viewPager的offset
     */
    private int scrollOffset = 0;
    /**
     * Divisor for tab width, title centering and scroll offset; with 2 each tab takes half the
     * measured width.
     */
    private int visibleTabs = 2;
    /**
     * Accumulated horizontal scroll applied once positions pass the visible tabs.
     */
    private int scrollTotal = 0;
    private int pageCount;
    private OnTabSelectListener tabSelectListener;

    public YzzTab(Context context) {
        super(context);
    }

    public YzzTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YzzTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Needs the measured width to size tabs, so it runs after super.onMeasure, once, while the
        // strip has no tabs yet; the strip is then measured again with them.
        if (getChildCount() == 0) {
            initTabs();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Requires the pager to already have an adapter; the count is read once and not refreshed
        // if the adapter changes.
        pageCount = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();
        // This setter holds a single listener, so it replaces any page-change listener set earlier
        // on the pager.
        viewPager.setOnPageChangeListener(this);
    }

    private void initTabs() {
        setWillNotDraw(false);
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.battery_widget));
        titles.add(getResources().getString(R.string.ranking));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));
        // The font asset name is fixed, so the file must exist under assets with exactly this
        // name.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "CENTURYGOTHIC_GDI.TTF");
        if(font != null) {
            paint.setTypeface(font);
        }
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.dp_3);
        paint.setFakeBoldText(true);
        // One tab per page, but titles holds exactly two entries and onDraw only paints those two.
        for (int i = 0; i < pageCount; i++) {
            final TextView tab = new TextView(getContext());
            // Integer division, e.g. a measured width of 1080 with 2 visible tabs gives 540 px per
            // tab.
            int width = getMeasuredWidth() / visibleTabs;
            LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(params);
            // A final copy of i, so each listener reports its own position instead of the loop's
            // last value.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabClick(index, tab);
                    }
                }
            });
            addView(tab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float firstTabTextWidth = paint.measureText(titles.get(0));
        // Centers the title within its tab, e.g. tab width 540 and text width 100 give (540 − 100)
        // / 2 = 220; the second title then starts at 540 + 220 = 760.
        float firstTabTextStartX = (getMeasuredWidth() / visibleTabs - firstTabTextWidth) / 2;
        float secondTabTextWidth = paint.measureText(titles.get(1));
        float secondTabTextStartX = getMeasuredWidth() / visibleTabs + (getMeasuredWidth() / visibleTabs - secondTabTextWidth) / 2;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline that centers the glyphs vertically: half the height plus half of ascent minus
        // descent, since ascent is negative in FontMetrics.
        float textY = getMeasuredHeight() / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
        // The first title stays highlighted until the indicator has moved a quarter of the width,
        // e.g. 270 px of 1080, which is halfway through the swipe from page 0.
        if (scrollOffset < getMeasuredWidth() / 4) {
            paint.setColor(getResources().getColor(android.R.color.white));
            canvas.drawText(titles.get(0), firstTabTextStartX, textY, paint);
            // The indicator matches the first title's width and starts at scrollOffset plus its
            // centering margin; vertically it spans indicatorHeight, lifted by half of it, e.g. 8
            // gives top at height − 12 and bottom at height − 4, with rounded ends from radius 4.
            canvas.drawRoundRect(new RectF(scrollOffset + (getMeasuredWidth() / visibleTabs - firstTabTextWidth) / 2, getHeight() - indicatorHeight - indicatorHeight / 2, scrollOffset + (getMeasuredWidth() / visibleTabs - firstTabTextWidth) / 2 + firstTabTextWidth, getHeight() - indicatorHeight / 2), indicatorHeight / 2, indicatorHeight / 2, paint);
            paint.setColor(getResources().getColor(R.color.A6));
            canvas.drawText(titles.get(1), secondTabTextStartX, textY, paint);
        } else {
            paint.setColor(getResources().getColor(R.color.A6));
            canvas.drawText(titles.get(0), firstTabTextStartX, textY, paint);
            paint.setColor(getResources().getColor(android.R.color.white));
            canvas.drawText(titles.get(1), secondTabTextStartX, textY, paint);
            // Same geometry but centered on the second title's width; at scrollOffset 540 it sits
            // under the second title, drawn in white because the color was set just before.
            canvas.drawRoundRect(new RectF(scrollOffset + (getMeasuredWidth() / visibleTabs - secondTabTextWidth) / 2, getHeight() - indicatorHeight - indicatorHeight / 2, scrollOffset + (getMeasuredWidth() / visibleTabs - secondTabTextWidth) / 2 + secondTabTextWidth, getHeight() - indicatorHeight / 2), indicatorHeight / 2, indicatorHeight / 2, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ignores offsets above 1; the pager normally reports values from 0 up to but not
        // including 1.
        if (positionOffset > 1) return;
        // 指示器相对于起点的偏移
        int newOffset = (int) (positionOffset * (getMeasuredWidth() / visibleTabs) + getMeasuredWidth() * position / visibleTabs);
        if (newOffset != scrollOffset) {
            // Only pages beyond the visible tabs scroll the strip, by the change in offset, which
            // accumulates in scrollTotal.
            if (position > visibleTabs - 1) {
                scrollTotal += newOffset - scrollOffset;
                scrollTo(scrollTotal, 0);
                shiftChildren();
            }
            scrollOffset = newOffset;
            // Redraws so onDraw moves the indicator and re-evaluates which title is highlighted.
            invalidate();
        }
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 将各个标签按累计滚动量平移
     */
    private void shiftChildren() {
        for (int i = 0; i < pageCount; i++) {
            View v = getChildAt(i);
            // Each child's left edge moves by the whole accumulated scrollTotal, not the latest
            // change.
            v.setLeft(v.getLeft() + scrollTotal);
        }
        // Requests a new layout pass, in which the LinearLayout places its children again.
        requestLayout();
    }

    /**
     * Tab widths are fixed in initTabs, so a change after the first measure affects only onDraw
     * and onPageScrolled.
     */
    public void setVisibleTabs(int visibleTabs) {
        this.visibleTabs = visibleTabs;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    /**
     * Receives the tab index and the clicked TextView; the strip itself does not change the
     * pager's page on click.
     */
    public interface OnTabSelectListener {
        void onTabClick(int position, View v);
    }
}
