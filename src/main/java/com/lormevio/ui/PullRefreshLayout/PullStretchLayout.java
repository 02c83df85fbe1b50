/*
 * Turns an upward drag made while scrolled to the bottom into a stretch of a container owned by an
 * IPullStretchContentClient, and springs it back on release. onScrollChanged keeps mStretchEnabled
 * true only at the bottom. dispatchTouchEvent records the pointer and current scale on DOWN, and
 * on each MOVE it turns the finger delta, with resistance, into a scale of 1 to 2 times the
 * container's original height, resizing the container and its eye and mouth layout params. On UP
 * or CANCEL, finishPull fires the refresh listener past scale 1.42 and animates back to 1.
 * setPullStretchContentClient must be called before any touch, because every touch path reads the
 * client and its original height.
 */
package com.lormevio.ui.PullRefreshLayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.gjj.xa.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class PullStretchLayout extends NestedScrollView {

    private static final int INVALID_POINTER = -1;

    //回弹时最小动画时间
    private static final int MIN_SETTLE_DURATION = 200; // ms


    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

    private boolean mStretchEnabled = false;//设置是否可以拉伸，在底部时可以拉

    /**
     * 触发拉伸时手指移动的滑动误差
     */
    private int mTouchSlop;
    /**
     * 控件高度
     */
    private int mScreenHeight;
    /**
     * 控件宽度
     */
    private int mScreenWidth;
    /**
     * 容器初始高度（即拉伸之前的）
     */
    private int mContainorHeight;
    /**
     * 上次滑动的位置Y轴和X轴
     */
    private float mLastMotionY, mLastMotionX;
    /**
     * 当前缩放比例
     */
    private float mScale;
    /**
     * 被拉伸内容的回调接口
     */
    private IPullStretchContentClient mPullStretchContentClient;
    private View mFooter;
    /**
     * 最大缩放比例
     */
    private final float mMaxScale = 2F;
    /**
     * 松开时触发刷新的拉伸比例
     */
    private final float REFRESH_SCALE = 1.42f;
    /**
     * 当前活动手指的ID
     */
    protected int mActivePointerId = INVALID_POINTER;
    /**
     * Unclamped ratio of container height to original height; each move starts from it.
     */
    private float mLastScale;
    private ValueAnimator mPullBackAnimator;

    /**
     * 手指松开后，回弹动画插值器
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        // Quintic ease-out: 0 maps to 0 and 1 maps to 1, while 0.5 maps to 1 - 0.03125 = 0.96875,
        // so most of the spring-back happens early.
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public PullStretchLayout(Context context) {
        super(context);
    }

    public PullStretchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullStretchContentClient(IPullStretchContentClient pullStretchContentClient) {
        this.mPullStretchContentClient = pullStretchContentClient;
        // The original height is the baseline for every scale ratio; a zero value would make those
        // ratios infinite or NaN.
        this.mContainorHeight = mPullStretchContentClient.getContentOriginHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Bottom check, e.g. height 1000, scroll range 1500 and offset 500 enable stretching.
        if (getHeight() + t >= computeVerticalScrollRange()) {
            mStretchEnabled = true;
        } else {
            mStretchEnabled = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When enabled and a stretch has made children unclickable, every event is intercepted so
        // children get no clicks; otherwise default interception applies.
        return !isEnabled() ? super.onInterceptTouchEvent(ev) : !mChildClickable ? true : super.onInterceptTouchEvent(ev);
    }

    /**
     * Set on DOWN and cleared by any MOVE that finds the container at or below its original
     * height, so the CANCEL in the stretch branch goes out only when a gesture starts on an
     * already stretched container.
     */
    private boolean isNeedCancelParent;
    /**
     * False while the container is stretched; set again on DOWN, when the container is back at or
     * below its original height, and when the spring-back ends or is cancelled.
     */
    private boolean mChildClickable = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action & MotionEventCompat.ACTION_MASK) {
            //手指落下
            case MotionEvent.ACTION_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                if (mActivePointerId != INVALID_POINTER) {
                    //获取按下的坐标
                    mLastMotionX = MotionEventCompat.getX(ev, index);
                    mLastMotionY = MotionEventCompat.getY(ev, index);
                    // Cancelling the spring-back lets the finger catch the container
                    // mid-animation; its cancel callback restores child clicks.
                    if (mPullBackAnimator != null) {
                        mPullBackAnimator.cancel();
                    }
                    // Resumes from the current size, e.g. a container caught at 1.5 times its
                    // height starts this gesture at scale 1.5.
                    mLastScale = mPullStretchContentClient.getContainorHeight() / (float)mContainorHeight;
                    mScale = clamp(mLastScale, 1f, mMaxScale);
                    isNeedCancelParent = true;
                    mChildClickable = true;
                }
                break;
            }

            //手指松开
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishPull();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Returns -1 and clears mActivePointerId when the pointer is gone, which the next
                // check catches.
                final int pointMoveIndex = getPointerIndex(ev, mActivePointerId);
                setPressed(false);
                refreshDrawableState();
                if (mActivePointerId == INVALID_POINTER) {
                    finishPull();
                    isNeedCancelParent = true;
                    break;
                }

                if (mPullStretchContentClient.getContainorHeight() <= mContainorHeight) {
                    isNeedCancelParent = false;
                    mChildClickable = true;
                }

                // Not at the bottom, or container below its original height: only the Y anchor is
                // kept current, so a later stretch starts without a jump, and the view scrolls
                // normally.
                if (!mStretchEnabled || isRefreshing() || mPullStretchContentClient.getContainorHeight() < mContainorHeight) {

                    mLastMotionY = MotionEventCompat.getY(ev, pointMoveIndex);
                    break;
                }

                if (mPullStretchContentClient.getContainorHeight() != mContainorHeight) {
                    mChildClickable = false;
                }

                final float y = MotionEventCompat.getY(ev, pointMoveIndex);
                float deltaY = mLastMotionY - y;

                // Tentative scale halfway between the last scale and the raw ratio, e.g. original
                // 400, current 400, last 1, finger up 40 gives (440/400 - 1)/2 + 1 = 1.05.
                final float scale = ((mLastMotionY - y + mPullStretchContentClient.getContainorHeight()) / mContainorHeight - mLastScale)/2 + mLastScale;

                // At rest and not growing, e.g. finger down 20 gives 0.975: the container is
                // pinned to its original height and the event scrolls normally.
                if (mLastScale <= 1.0 && scale <= mLastScale) {
                    mPullStretchContentClient.setContainorHeight(mContainorHeight);
                    setContentViewHeight(mContainorHeight, 1);
                    return super.dispatchTouchEvent(ev);
                }

                // Resistance halves the delta and shrinks it as the container grows, e.g. original
                // 400, current 600, finger up 40 adds 40 × 0.5 × 400/600 ≈ 13.3 px, giving scale ≈
                // 1.53.
                deltaY = deltaY * .5F * (mContainorHeight * 1.0f/ mPullStretchContentClient.getContainorHeight());
                mLastScale = (mPullStretchContentClient.getContainorHeight() + deltaY) * 1.0f/ mContainorHeight;

                mScale = clamp(mLastScale, 1f, mMaxScale);
                // Clamping to 1..2 means an original height of 400 stretches to at most 800; the
                // product is truncated to int.
                mPullStretchContentClient.setContainorHeight((int) (mContainorHeight * mScale));
                setContentViewHeight(mPullStretchContentClient.getContainorHeight(), mScale);

                // Posted to run after the current event, then scrolls to the end so the stretched
                // bottom stays in view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, computeVerticalScrollRange() - getHeight());
                    }
                });

                mLastMotionY = y;

                // Super gets one CANCEL copy of this event, which is recycled afterwards, and its
                // result is returned.
                if (isNeedCancelParent) {
                    isNeedCancelParent = false;
                    MotionEvent motionEvent = MotionEvent.obtain(ev);
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    final boolean handled = super.dispatchTouchEvent(motionEvent);
                    motionEvent.recycle();
                    return handled;
                }

                //理论上父布局（如SwipeRefreshLayout）不拦截move事件时，super.onTouchEvent/dispatchTouchEvent(ev)也不拦截后续事件，即自己处理
                return true;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointUpIndex = MotionEventCompat.getActionIndex(ev);
                final int pointUpID = MotionEventCompat.getPointerId(ev, pointUpIndex);
                if (pointUpID == mActivePointerId) {
                    // The remaining finger takes the pull over; its UP or CANCEL finishes it.
                    final int newPointerIndex = pointUpIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    // Re-anchoring Y on the remaining finger keeps the next delta from jumping by
                    // the gap between fingers.
                    mLastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always false, so every refresh guard in this class passes.
     */
    private boolean isRefreshing() {
        return false;
    }

    /**
     * Clearing the pointer first sends any later MOVE of this gesture here again. E.g. a release
     * at scale 1.5 calls onRefresh and then springs back, while 1.3 only springs back.
     */
    private void finishPull() {
        mActivePointerId = INVALID_POINTER;
        if (!mStretchEnabled || isRefreshing() || mPullStretchContentClient.getContainorHeight() <= mContainorHeight) {
            return;
        }
        if (mScale > REFRESH_SCALE && !isRefreshing() && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }

        pullBackAnimation();
    }

    private void setContentViewHeight(final int height, final float scale) {
        // At or below the dimension threshold the content keeps a fixed height and base feature
        // sizes; above it the content fills its parent, the eye margin is 2 × s^4, the eye height
        // grows by s^2 and the mouth height by s^3, e.g. at s = 1.5 a margin of 10 px, eye ×2.25
        // and mouth ×3.375.
        if (height <= getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_promise_height)) {
            mPullStretchContentClient.setContentHeight(getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_height));
            FrameLayout.LayoutParams eyeLayoutParams = mPullStretchContentClient.getEyeLayoutParams();
            eyeLayoutParams.topMargin = 2;
            eyeLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height);
            FrameLayout.LayoutParams mouseLayoutParams = mPullStretchContentClient.getMouseLayoutParams();
            mouseLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height);
        } else {
            mPullStretchContentClient.setContentHeight(FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams eyeLayoutParams = mPullStretchContentClient.getEyeLayoutParams();
            eyeLayoutParams.topMargin = (int) (2 * scale * scale * scale * scale);
            eyeLayoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_eye_height) * scale * scale);
            FrameLayout.LayoutParams mouseLayoutParams = mPullStretchContentClient.getMouseLayoutParams();
            mouseLayoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_mouse_height) * scale * scale * scale);
        }

        // The release hint appears above 1.42 times the original height, e.g. beyond 568 px for
        // 400, the same ratio finishPull uses to refresh; text changes are posted to run after the
        // current event.
        if (mStretchEnabled && !isRefreshing() && height > mContainorHeight && height > mContainorHeight * REFRESH_SCALE){
            post(new Runnable() {
                @Override
                public void run() {
                    mPullStretchContentClient.setContentDesc("松开跳转");
                }
            });
        }else {
            post(new Runnable() {
                @Override
                public void run() {
                    mPullStretchContentClient.setContentDesc("上拉查看更多");
                }
            });
        }

    }

    /**
     * 手指松开之后，回弹到1倍
     */
    private void pullBackAnimation() {
        if (mPullBackAnimator != null) {
            mPullBackAnimator.cancel();
        }
        // Animates from the current clamped scale back to 1, resizing the container and features
        // each frame.
        ValueAnimator pullBackAnimator = ValueAnimator.ofFloat(mScale, 1);
        mPullBackAnimator = pullBackAnimator;
        pullBackAnimator.setInterpolator(sInterpolator);
        pullBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float currentFactor = (Float) animation.getAnimatedValue();
                mScale = currentFactor;

                mPullStretchContentClient.setContainorHeight((int) (mContainorHeight * currentFactor));
                setContentViewHeight(mPullStretchContentClient.getContainorHeight(), currentFactor);
                // Child clicks come back when a frame reaches exactly 1; the end and cancel
                // callbacks below also restore them, so an interrupted spring-back does not leave
                // clicks blocked.
                if ( currentFactor == 1){
                    mChildClickable = true;
                }
            }
        });
        pullBackAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mChildClickable = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mChildClickable = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // E.g. scale 2 gives 400 ms and 1.5 gives 300 ms.
        pullBackAnimator.setDuration((long) (MIN_SETTLE_DURATION * mScale));//根据拉伸比例变换回弹时间，拉伸越大回弹越久。
        pullBackAnimator.start();
    }

    /**
     * 设置刷新监听
     *
     * @param onRefreshListener 刷新监听
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    private int getPointerIndex(MotionEvent ev, int id) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
        if (activePointerIndex == -1) {
            mActivePointerId = INVALID_POINTER;
        }
        return activePointerIndex;
    }

    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }
}
