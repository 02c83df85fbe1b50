package com.lormevio.ui.PullRefreshLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Round refresh spinner of PullZoomRefreshLayout. Hidden at rest; while the header is pulled it
 * grows and follows the pull, during a refresh it spins, and the scale/offset animations report
 * their end to the listener the layout passes in.
 */
class CircleProgressBar extends ImageView {

    private static final int CIRCLE_DIAMETER_DP = 40;
    /** Pull distance at which the spinner is full size. */
    private static final int FULL_PULL_DP = 120;
    private static final int ANIMATION_DURATION = 200;

    private final CircularProgressDrawable mProgress;
    private final int mDiameter;
    private final float mFullPull;

    CircleProgressBar(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mDiameter = (int) (CIRCLE_DIAMETER_DP * density);
        mFullPull = FULL_PULL_DP * density;
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        setBackground(circle);
        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mProgress.setColorSchemeColors(Color.parseColor("#2b8cf0"));
        setImageDrawable(mProgress);
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mDiameter, mDiameter);
    }

    /** Follows a pull of overscroll pixels: grows, moves down by half the pull and draws the arrow. */
    void moveSpinner(float overscroll) {
        setVisibility(VISIBLE);
        clearAnimation();
        mProgress.stop();
        float percent = Math.min(1f, overscroll / mFullPull);
        setScale(percent);
        setTranslationY(overscroll / 2);
        mProgress.setArrowEnabled(true);
        mProgress.setArrowScale(percent);
        mProgress.setStartEndTrim(0f, 0.8f * percent);
        mProgress.setProgressRotation(0.5f * percent);
    }

    /** Grows from nothing at the resting place and spins (a refresh not started by a pull). */
    void startScaleUpAnimation(Animation.AnimationListener listener) {
        setVisibility(VISIBLE);
        setTranslationY(0);
        startSpinning();
        animateTo(0f, 1f, 0, listener);
    }

    /** Shrinks to nothing (the refresh ended); a spinner not on screen is just reset. */
    void startScaleDownAnimation(Animation.AnimationListener listener) {
        if (getVisibility() != VISIBLE) {
            reset();
            return;
        }
        animateTo(getScaleX(), 0f, getTranslationY(), listener);
    }

    /** Moves from where the pull left it to offset (0 is the resting place) and spins. */
    void animateOffsetToCorrectPosition(int offset, Animation.AnimationListener listener) {
        setVisibility(VISIBLE);
        startSpinning();
        animateTo(getScaleX(), 1f, offset, listener);
    }

    /** Shown at full size, spinning. */
    void show() {
        setVisibility(VISIBLE);
        setScale(1f);
        startSpinning();
    }

    /** Back to the hidden resting state. */
    void reset() {
        clearAnimation();
        mProgress.stop();
        setVisibility(GONE);
        setScale(1f);
        setTranslationY(0);
    }

    /** The pull was let go before a refresh: shrink away and reset. */
    void finishSpinner() {
        if (getVisibility() != VISIBLE) {
            reset();
            return;
        }
        animateTo(getScaleX(), 0f, getTranslationY(), new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startSpinning() {
        mProgress.setArrowEnabled(false);
        mProgress.start();
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    private void animateTo(final float fromScale, final float toScale, final float toTranslation,
            Animation.AnimationListener listener) {
        final float fromTranslation = getTranslationY();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                setScale(fromScale + (toScale - fromScale) * t);
                setTranslationY(fromTranslation + (toTranslation - fromTranslation) * t);
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(listener);
        clearAnimation();
        startAnimation(animation);
    }
}
