package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText whose right compound drawable can be tapped on its own (e.g. a help icon after the
 * input); a tap there does not move the cursor.
 */
public class DrawableEditText extends EditText {

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    private DrawableRightListener mDrawableRightListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mDrawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawableRightListener != null && DrawableTextView.isOnRightDrawable(this, event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mDrawableRightListener.onDrawableRightClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
