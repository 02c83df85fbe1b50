package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin indeterminate page-loading bar: a faint band of the bar colours with a bright segment
 * sweeping left to right. hide() keeps it on screen for at least MIN_SHOW_TIME after it was
 * attached, so a fast load does not just flash it.
 */
public class ContentLoadingSmoothProgressBar extends View {

    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int SWEEP_DURATION = 1200; // ms
    private static final int[] COLORS = {
            Color.parseColor("#2b8cf0"), Color.parseColor("#45b6f7"), Color.parseColor("#7ccdfb")
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;
    private long mStartTime = -1;

    private final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokeWidth = 3 * getResources().getDisplayMetrics().density;
        Drawable band = SmoothProgressBarUtils.generateDrawableWithColors(COLORS, mStrokeWidth);
        band.setAlpha(0x40);
        setBackground(band);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(COLORS[0]);
    }

    /** Hides the bar, at once or when it has been shown for MIN_SHOW_TIME. */
    public void hide() {
        removeCallbacks(mDelayedHide);
        long shown = SystemClock.uptimeMillis() - mStartTime;
        if (mStartTime == -1 || shown >= MIN_SHOW_TIME) {
            setVisibility(GONE);
        } else {
            postDelayed(mDelayedHide, MIN_SHOW_TIME - shown);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mStartTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mDelayedHide);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(mStrokeWidth), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float fraction = (SystemClock.uptimeMillis() % SWEEP_DURATION) / (float) SWEEP_DURATION;
        // A segment of a third of the width that enters at the left and leaves at the right.
        float segment = width / 3f;
        float end = fraction * (width + segment);
        float y = getHeight() / 2f;
        canvas.drawLine(Math.max(0, end - segment), y, Math.min(width, end), y, mPaint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
