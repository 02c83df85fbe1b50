/*
 * Splits the view's height evenly among the letters given to updateItems. onDraw centres each
 * letter in its slot and colours the touched one. onTouchEvent turns the finger's y into a slot
 * index, reports only when the index changes, and clears the highlight when the finger lifts. The
 * listener is optional.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of section letters beside a list. Touching or dragging over it reports the
 * letter under the finger each time it changes.
 */
public class SideBar extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_TOUCHED = Color.parseColor("#2b8cf0");

    private String[] mItems = new String[0];
    /**
     * -1 means no letter is highlighted. It is reset on lift and on new items, so touching the
     * same letter again reports it again.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Replaces the letters shown, top to bottom. */
    public void updateItems(String[] items) {
        mItems = items;
        mChoose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / mItems.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The text baseline centres the glyphs in the slot; ascent is negative. For example, slot
        // 20, ascent -11 and descent 3 gives 10 + 4 = 14.
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mItems.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_TOUCHED : COLOR_NORMAL);
            canvas.drawText(mItems[i], getWidth() / 2f, itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.length == 0) {
            // With no letters, returning false leaves the touch for other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: height 260, 26 letters and y 135 give 13.5, so index 13. The clamp
                // keeps a finger dragged above or below the bar on the first or last letter.
                int index = (int) (event.getY() / getHeight() * mItems.length);
                index = Math.max(0, Math.min(mItems.length - 1, index));
                // Moves within one slot are not reported again.
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mItems[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are still consumed so the gesture stays with the
        // bar.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
