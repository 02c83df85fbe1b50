/*
 * Draws a two-state toggle whose state lives in mStatus. onClick inverts the state through
 * setStatus, which stores it and calls invalidate so that onDraw repaints the track colour and the
 * knob position. It then passes the new int to the listener, if one is set. onMeasure asks for 50
 * by 30 dp, which the parent's measure spec can override.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap flips it and reports the new
 * status (1 on, 0 off); setStatus changes it without reporting. Starts off.
 */
public class SlideSwitch extends View implements View.OnClickListener {

    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;

    private static final int COLOR_ON = Color.parseColor("#2b8cf0");
    private static final int COLOR_OFF = Color.parseColor("#dddddd");

    private int mStatus = SWITCH_OFF;
    private OnSwitchChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setStatus(boolean on) {
        mStatus = on ? SWITCH_ON : SWITCH_OFF;
        invalidate();
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Passing mStatus == SWITCH_OFF turns an off switch on and an on switch off; the listener
        // is called afterwards, so it receives the new value.
        setStatus(mStatus == SWITCH_OFF);
        if (mListener != null) {
            mListener.onSwitchChanged(this, mStatus);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize keeps the preferred size when the spec is UNSPECIFIED, takes the smaller of
        // it and the limit under AT_MOST, and uses the spec size under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        mRect.set(0, 0, w, h);
        mPaint.setColor(mStatus == SWITCH_ON ? COLOR_ON : COLOR_OFF);
        // A corner radius of half the height makes both ends of the track full semicircles.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        float inset = h / 15;
        // With a 30 px height, the inset is 2 px and the knob radius 13 px, so the knob sits 2 px
        // inside the track on every side.
        float radius = h / 2 - inset;
        // When on, the knob centre is inset plus radius from the right edge; when off, the same
        // distance from the left edge.
        float cx = mStatus == SWITCH_ON ? w - inset - radius : inset + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2, radius, mPaint);
    }

    public interface OnSwitchChangedListener {
        void onSwitchChanged(SlideSwitch obj, int status);
    }
}
