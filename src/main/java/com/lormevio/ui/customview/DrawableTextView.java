package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose right compound drawable can be tapped on its own (e.g. a help icon at the end of
 * a form value).
 */
public class DrawableTextView extends TextView {

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    private DrawableRightListener mDrawableRightListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mDrawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawableRightListener != null && isOnRightDrawable(this, event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mDrawableRightListener.onDrawableRightClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Whether the touch falls on the right compound drawable of the view, including its padding.
     */
    static boolean isOnRightDrawable(TextView view, MotionEvent event) {
        Drawable right = view.getCompoundDrawables()[2];
        return right != null
                && event.getX() >= view.getWidth() - view.getPaddingRight() - right.getBounds().width();
    }
}
