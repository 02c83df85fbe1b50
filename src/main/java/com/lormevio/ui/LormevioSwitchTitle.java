package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles over a ViewPager: the current title is highlighted and underlined, a tap on a
 * title turns the pager to that page, and each page change is reported to the PageChangeListener.
 */
public class LormevioSwitchTitle extends LinearLayout implements View.OnClickListener {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#2b8cf0");

    private ViewPager mViewPager;
    private PageChangeListener mListener;
    private int mCurrentPos;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshPos(position);
            if (mListener != null) {
                mListener.pageChange(position);
            }
        }
    };

    public LormevioSwitchTitle(Context context) {
        this(context, null);
    }

    public LormevioSwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    /** Builds the titles without a pager; taps then only move the highlight. */
    public void setParams(List<String> titles, PageChangeListener listener) {
        setParams(null, titles, listener);
    }

    /**
     * Builds one title per entry and follows the pager from now on; may be called again to
     * replace the titles. The pager's current page is highlighted.
     */
    public void setParams(ViewPager viewPager, List<String> titles, PageChangeListener listener) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mListener = listener;
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTag(i);
            title.setOnClickListener(this);
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            mCurrentPos = mViewPager.getCurrentItem();
        }
        refreshPos(mCurrentPos);
    }

    /** Highlights the title at pos. */
    public void refreshPos(int pos) {
        mCurrentPos = pos;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        int pos = (Integer) v.getTag();
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        } else {
            refreshPos(pos);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = getChildAt(mCurrentPos);
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(),
                    getHeight(), mIndicatorPaint);
        }
    }

    public interface PageChangeListener {
        void pageChange(int position);
    }
}
