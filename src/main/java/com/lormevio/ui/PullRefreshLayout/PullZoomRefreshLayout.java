/*
 * Zooms a header view, reached through IPullZoomContentClient, while the user drags down, and
 * starts a refresh if the drag is released past a threshold scale. dispatchTouchEvent follows one
 * active pointer and turns vertical movement into a damped scale between 1 and mMaxScale. It
 * resizes the content by that scale (on KitKat and later also its width, with a negative left
 * margin) and moves a CircleProgressBar. On release, finishPull either starts a refresh or
 * finishes the spinner, then pullBackAnimation animates the scale back to 1.
 * setPullZoomContentClient must run before any touch event, because it sets the base sizes and
 * creates the progress bar.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormevio.utils.Utility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class PullZoomRefreshLayout extends RelativeLayout {

    /**
     * Changed only inside setRefreshing(boolean, boolean); mRefreshListener reads it when a
     * spinner animation ends to choose between show and reset.
     */
    private boolean mRefreshing = false;

    /**
     * Unzoomed content height from the client; every scale in this class is a ratio to it.
     */
    private int mHeaderHeight;

    /**
     * Screen width in pixels, the base for the horizontal zoom.
     */
    private int mHeaderWidth;

    /**
     * Current zoom factor, kept within [1, mMaxScale] by clamp during a drag; finishPull compares
     * it with REFRESH_SCALE, and pull-back uses it as the start value and duration factor.
     */
    private float mScale;

    private final float mMaxScale = 2f;
    //the scale at which the refresh status can be triggered
    private final float REFRESH_SCALE = 1.36f;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

    private CircleProgressBar mCircleProgressBar;

    /**
     * Set on each ACTION_DOWN so the first zooming move sends children a single ACTION_CANCEL.
     */
    private boolean isNeedCancelParent;

    /**
     * When false, onInterceptTouchEvent takes every event from the children; it is cleared once a
     * move zooms the content and set again on DOWN and when pull-back ends or is cancelled.
     */
    private boolean mChildClickable = true;

    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Scale at the previous move, seeded on DOWN from the content-to-header ratio.
     */
    private float mLastScale;

    private int mTouchSlop;

    private static final int INVALID_POINTER = -1;

    /**
     * Multiplied by mScale in pullBackAnimation, so a release at 2x zoom settles in 400 ms.
     */
    private static final int MIN_SETTLE_DURATION = 200; // ms

    private IPullZoomContentClient mPullZoomContentClient;

    /**
     * Kept so that a new ACTION_DOWN can cancel a running pull-back.
     */
    private ValueAnimator mPullBack;

    public PullZoomRefreshLayout(Context context) {
        super(context);
    }

    public PullZoomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity, because the screen width is read from its WindowManager.
     */
    public void setPullZoomContentClient(IPullZoomContentClient contentClient) {
        mPullZoomContentClient = contentClient;
        mHeaderHeight = mPullZoomContentClient.getContentOriginHeight();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        mHeaderWidth = dm.widthPixels;
        Init();
    }

    private void Init() {
        mCircleProgressBar = new CircleProgressBar(getContext());
        addView(mCircleProgressBar);
        // The cast works because addView has already given the child RelativeLayout.LayoutParams.
        LayoutParams layoutParams = (LayoutParams) mCircleProgressBar.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, Utility.dip2px(getContext(), 220), 0, 0);
        mCircleProgressBar.setLayoutParams(layoutParams);
    }

    private void abortAnimation() {
        if (mPullBack != null) {
            mPullBack.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the header is zoomed, this layout keeps the whole gesture, so children get no
        // clicks.
        if (!mChildClickable) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handling touches in dispatch rather than onTouchEvent lets the layout see every event,
        // even those a child would consume.
        final int action = ev.getAction();
        int index = MotionEventCompat.getActionIndex(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                if (mActivePointerId == INVALID_POINTER) break;

                mLastMotionX = MotionEventCompat.getX(ev, index);
                mLastMotionY = MotionEventCompat.getY(ev, index);
                // Cancels a running pull-back so the finger takes over at the current scale.
                abortAnimation();
                mLastScale = mPullZoomContentClient.getContentHeight() / mHeaderHeight;
                isNeedCancelParent = true;
                mChildClickable = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int pointId = MotionEventCompat.getPointerId(ev, index);
                // Only lifting the tracked pointer ends the pull; other fingers are ignored.
                if (pointId == mActivePointerId) {
                    finishPull();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == INVALID_POINTER) break;
                // getPointerIndex resets mActivePointerId when the pointer is missing from the
                // event, which the following check catches.
                index = getPointerIndex(ev, mActivePointerId);
                setPressed(false);
                refreshDrawableState();
                if (mActivePointerId == INVALID_POINTER) {
                    finishPull();
                    isNeedCancelParent = true;
                    break;
                }
                // At or below base height nothing is zoomed yet, so children stay clickable and
                // the next zoom will cancel them again.
                if (mPullZoomContentClient.getContentHeight() <= mHeaderHeight) {
                    isNeedCancelParent = false;
                    mChildClickable = true;
                }

                final float xDiff = Math.abs(MotionEventCompat.getX(ev, index) - mLastMotionX);
                final float yDiff = Math.abs(MotionEventCompat.getY(ev, index) - mLastMotionY);

                // Horizontal drags over clickable children, a disabled or refreshing layout, or
                // content shrunk below base only update the last position and pass the event on.
                if ((xDiff > yDiff && mChildClickable) || !isEnabled() || isRefreshing()
                        || mPullZoomContentClient.getContentHeight() < mHeaderHeight) {
                    mLastMotionX = MotionEventCompat.getX(ev, index);
                    mLastMotionY = MotionEventCompat.getY(ev, index);
                    break;
                }
                if (mPullZoomContentClient.getContentHeight() != mHeaderHeight) {
                    mChildClickable = false;
                }
                float y = MotionEventCompat.getY(ev, index);
                float dy = y - mLastMotionY;
                float f = (y - mLastMotionY + mPullZoomContentClient.getContentHeight())
                        / mHeaderHeight;
                // Halves the step toward the new ratio. With header 400, content 400 and
                // mLastScale 1, a finger moving up 20 px gives f = 380/400 = 0.95, then 0.975;
                // since that is at most 1, the content is pinned at base height.
                f = mLastScale + (f - mLastScale) / 2;
                if (mLastScale <= 1 && f <= mLastScale) {
                    mPullZoomContentClient.setContentHeight(mHeaderHeight);
                    break;
                }
                // damp the finger movement relative to the current zoom
                dy = 0.5f * dy * (1f * mHeaderHeight / mPullZoomContentClient
                        .getContentHeight());
                mLastScale = (mPullZoomContentClient.getContentHeight() + dy)
                        / (mHeaderHeight * 1.0f);
                mScale = clamp(mLastScale, 1.0f, mMaxScale);
                mPullZoomContentClient.setContentHeight((int) (mHeaderHeight * mScale));
                // The spinner moves by the extra height in pixels.
                mCircleProgressBar.moveSpinner(mHeaderHeight * mScale - mHeaderHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Widening by the same scale and shifting left by half the extra width keeps
                    // the content centred: 1080 px at 1.2 becomes 1296 px with margin -108.
                    mPullZoomContentClient.setContentWidth((int) (mHeaderWidth * mScale));
                    mPullZoomContentClient.setContentMargin(-(mPullZoomContentClient
                            .getContentWidth() - mHeaderWidth) / 2, 0, 0, 0);
                }

                mLastMotionX = MotionEventCompat.getX(ev, index);
                mLastMotionY = y;
                // The first zooming move sends children a copy of the event as ACTION_CANCEL so
                // they drop pressed state; later moves are consumed by returning true.
                if (isNeedCancelParent) {
                    isNeedCancelParent = false;
                    MotionEvent e = MotionEvent.obtain(ev);
                    e.setAction(MotionEvent.ACTION_CANCEL);
                    final boolean handled = super.dispatchTouchEvent(e);
                    e.recycle();
                    return handled;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            // finishPull runs, then the event still reaches the children through super.
            case MotionEvent.ACTION_UP:
                finishPull();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The argument is ignored.
     */
    public void refreshComplete(Object obj) {
        setRefreshing(false);
    }

    /**
     * Does nothing while refreshing; otherwise shows the spinner with a scale-up animation and
     * calls the listener directly.
     */
    public void autoRefresh() {
        if (!isRefreshing()) {
            setRefreshing(true, false);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    }

    /**
     * Notify the widget that refresh state has changed. Do not call this when
     * refresh is triggered by a swipe gesture.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * Acts only when the state really changes, and posts the spinner animation to the view's
     * message queue. isHandle, passed as true by finishPull, chooses
     * animateOffsetToCorrectPosition for a spinner a drag already moved; otherwise
     * startScaleUpAnimation runs.
     */
    private void setRefreshing(boolean refreshing, final boolean isHandle) {
        if (mRefreshing != refreshing) {
            mRefreshing = refreshing;

            post(new Runnable() {
                @Override
                public void run() {
                    if (!refreshing) {
                        mCircleProgressBar.startScaleDownAnimation(mRefreshListener);
                    } else if (isHandle) {
                        mCircleProgressBar.animateOffsetToCorrectPosition(0, mRefreshListener);
                    } else {
                        mCircleProgressBar.startScaleUpAnimation(mRefreshListener);
                    }

                }
            });
        }
    }

    /**
     * @return Whether this layout is actively showing refresh
     * progress.
     */
    public boolean isRefreshing() {
        return mRefreshing;
    }

    private Animation.AnimationListener mRefreshListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // mRefreshing is read when the animation ends, so a state change during the animation
            // decides between show and reset.
            if (mRefreshing) {
                mCircleProgressBar.show();
            } else {
                mCircleProgressBar.reset();
            }
        }
    };

    protected int mActivePointerId = INVALID_POINTER;

    protected void showToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always drops the active pointer; does nothing more when disabled, refreshing or below base
     * height. With header 400, content 560 gives scale 1.4 above 1.36 and starts a refresh, while
     * 520 gives 1.3 and only finishes the spinner.
     */
    private void finishPull() {
        mActivePointerId = INVALID_POINTER;
        if (isEnabled() && !isRefreshing()
                && mPullZoomContentClient.getContentHeight() >= mHeaderHeight) {
            if (mScale > REFRESH_SCALE) {
                if (!isRefreshing()) {
                    setRefreshing(true, true);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
            } else {
                mCircleProgressBar.finishSpinner();
            }
            pullBackAnimation();
        }
    }

    /**
     * Quarter-circle ease-out, sqrt(1 - (1 - t)^2): t = 0 gives 0, t = 0.5 gives about 0.866, t =
     * 1 gives 1, so the content snaps back fast and slows at the end.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            double rt = 1.0 - t;
            double ntime = Math.max(Math.min(1.0, rt), 0.0);
            return (float) (1.0 - (1.0 - Math.sqrt(1.0 - ntime * ntime)));
        }
    };

    private void pullBackAnimation() {
        // Already at base size: no animation, only restores clickability.
        if (mPullZoomContentClient.getContentHeight() == mHeaderHeight) {
            mPullZoomContentClient.setContentHeight(mHeaderHeight);
            mChildClickable = true;
            return;
        }
        ValueAnimator pullBack = ValueAnimator.ofFloat(mScale, 1.0f);
        mPullBack = pullBack;
        pullBack.setInterpolator(sInterpolator);
        pullBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mScale = value;
                // Applies the same height, width and margin rules as a drag, using the animated
                // scale.
                mPullZoomContentClient.setContentHeight((int) (mHeaderHeight * value));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mPullZoomContentClient.setContentWidth((int) (mHeaderWidth * value));
                    mPullZoomContentClient.setContentMargin(-(mPullZoomContentClient
                            .getContentWidth() - mHeaderWidth) / 2, 0, 0, 0);
                }
                // Also restores clickability on the final frame, before onAnimationEnd.
                if (value == 1.0f) {
                    mChildClickable = true;
                    mScale = 1.0f;
                }
            }
        });
        pullBack.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mChildClickable = true;
                mScale = 1.0f;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel from a new ACTION_DOWN leaves mScale at its last animated value; the
                // next move recomputes it.
                mChildClickable = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pullBack.setDuration((long) (MIN_SETTLE_DURATION * mScale));
        pullBack.start();
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener mOnRefreshListener) {
        this.mOnRefreshListener = mOnRefreshListener;
    }

    private int getPointerIndex(MotionEvent ev, int id) {
        // findPointerIndex returns -1 when the pointer is absent from this event.
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
        if (activePointerIndex == -1) {
            mActivePointerId = INVALID_POINTER;
        }
        return activePointerIndex;
    }

    /**
     * Bounds a value to [min, max]: clamp(2.3, 1, 2) is 2 and clamp(0.8, 1, 2) is 1.
     */
    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
