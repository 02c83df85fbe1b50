/*
 * Draws a LoadingDrawable bound to this view as the background and sizes the view to half the
 * drawable's intrinsic size.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.LoadingDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small loading spinner view; it turns while attached to a window.
 */
public class LoadingProgress extends View {

    private final LoadingDrawable mDrawable;

    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawable = new LoadingDrawable(context, this);
        setBackground(mDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the intrinsic size is only the wanted size; resolveSize lets an exact or smaller
        // parent limit win. For example, an intrinsic 96 gives 48 under wrap_content.
        setMeasuredDimension(resolveSize(mDrawable.getIntrinsicWidth() / 2, widthMeasureSpec),
                resolveSize(mDrawable.getIntrinsicHeight() / 2, heightMeasureSpec));
    }
}
