/*
 * Animation that transforms nothing itself and on each frame hands its listener a number moved
 * linearly from the start value to the end value.
 */
package com.lormevio.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class NumberAnimation extends Animation {

    private float mFrom;
    private float mTo;
    private AnimationListener mListener;

    public interface AnimationListener {
        void onAnimation(float rotate);
    }

    public NumberAnimation(float numberStart, float numberEnd, AnimationListener listener) {
        mFrom = numberStart;
        mTo = numberEnd;
        mListener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime is the interpolator's output, so from 10 to 20 at 0.25 this gives 10 +
        // 10 * 0.25 = 12.5; the listener must not be null.
        float number = mFrom + ((mTo - mFrom) * interpolatedTime);
        mListener.onAnimation(number);
    }
}
