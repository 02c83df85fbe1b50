/*
 * Draws a stroked circle with an arc on top and animates it with up to two ValueAnimators.
 * mRotateAnimator turns the arc once per second while running. mProgressAnimator drives mProgress,
 * and each change passes through setProgress to the listener and to a redraw. The constructor
 * picks the mode once, from whether a host view was given. Only start and interrupt set mRunning;
 * stop and the finish listener end by calling interrupt. draw reads mRotation, mProgress and
 * mAlpha on every frame.
 */
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The app's loading ring (kept in the package its users import it from).
 * <p>
 * Made with a host view it is a plain spinner that turns from creation while the view is
 * attached. Made with only a context it is a progress ring: start() lets the percentage climb
 * slowly towards 99, stop() runs it to 100 and then reports onFinishAnim, interrupt() ends it at
 * once without a report. Progress changes go to the OnLoadingAnimListener.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * The ring colour carries its own alpha, which draw scales by mAlpha; the arc colour is drawn
     * at mAlpha itself.
     */
    private static final int COLOR_RING = Color.parseColor("#332b8cf0");
    private static final int COLOR_ARC = Color.parseColor("#2b8cf0");
    /** Time for the fake progress to approach 99% when nothing stops it. */
    private static final long PROGRESS_DURATION = 60000;
    /**
     * Length of the final run to 100% after stop(), whatever the progress was at that moment.
     */
    private static final long FINISH_DURATION = 500;

    /**
     * True when no host view was given; fixed for the drawable's life, it chooses between progress
     * ring and spinner in start, stop and draw.
     */
    private final boolean mWithProgress;
    /**
     * Intrinsic width and height in pixels, 48dp; at density 2 this is 96.
     */
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final ValueAnimator mRotateAnimator;
    private ValueAnimator mProgressAnimator;
    /**
     * Current angle in degrees, 0 to 360, written by the rotate animator and added to the arc's
     * start angle.
     */
    private float mRotation;
    private int mProgress;
    /**
     * Kept apart from the paint because draw resets the paint colour, and with it the alpha, on
     * every frame.
     */
    private int mAlpha = 255;
    private boolean mRunning;
    private OnLoadingAnimListener mListener;

    public LoadingDrawable(Context context) {
        this(context, null);
    }

    public LoadingDrawable(Context context, View hostView) {
        mWithProgress = hostView == null;
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (48 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * density);

        // One full turn per second, linear and repeated without end, so the arc turns at a steady
        // 360 degrees per second until cancelled.
        mRotateAnimator = ValueAnimator.ofFloat(0f, 360f);
        mRotateAnimator.setDuration(1000);
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        // A spinner follows its host: attaching starts it and detaching ends it. A view that is
        // already attached starts it right away, since no attach event will come for it.
        if (hostView != null) {
            hostView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    interrupt();
                }
            });
            if (hostView.isAttachedToWindow()) {
                start();
            }
        }
    }

    public void setLoadingAnimListener(OnLoadingAnimListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        // A second start while running is ignored, so it neither resets the progress nor restarts
        // the rotation.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mRotateAnimator.start();
        if (mWithProgress) {
            // Each start begins the fake progress again from 0. The decelerate interpolator makes
            // it rise fast at first and crawl towards 99 over the minute, so it never reaches 100
            // without stop().
            mProgress = 0;
            startProgress(99, PROGRESS_DURATION, new DecelerateInterpolator(2f), null);
        }
    }

    /** Lets the ring finish: a progress ring first runs to 100% and then reports onFinishAnim. */
    @Override
    public void stop() {
        if (!mRunning) {
            return;
        }
        // A spinner has no progress to finish, so stopping it ends it at once.
        if (!mWithProgress) {
            interrupt();
            return;
        }
        // Runs from the current percentage to 100 in half a second; e.g. at 40% it covers the last
        // 60 points in 500 ms.
        startProgress(100, FINISH_DURATION, new LinearInterpolator(), new AnimatorListenerAdapter() {
            // Set when the run is cancelled, for example by interrupt() on detach; the animator
            // then still calls onAnimationEnd, which must not report a finish.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                interrupt();
                if (mListener != null) {
                    mListener.onFinishAnim(false);
                }
            }
        });
    }

    /** Ends the animation at once; no onFinishAnim is reported. */
    public void interrupt() {
        // Clears mRunning so a later start() runs again; mProgress and mRotation are left as they
        // were, so the redraw shows the arc where it stopped.
        mRunning = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        mRotateAnimator.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private void startProgress(int to, long duration, android.animation.TimeInterpolator interpolator,
            Animator.AnimatorListener listener) {
        // The previous run is cancelled before the new one starts from mProgress, so only one
        // animator drives the progress and the new run picks up where the old one stood.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = ValueAnimator.ofInt(mProgress, to);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.setInterpolator(interpolator);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            mProgressAnimator.addListener(listener);
        }
        mProgressAnimator.start();
    }

    private void setProgress(int progress) {
        // Animator frames often repeat the same integer, so the listener hears a percentage only
        // when it differs from the last one.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        if (mListener != null) {
            mListener.onProgressChanged(progress);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The stroke is centred on the rect's edge, so an inset of a full stroke width on each
        // side keeps it inside the bounds; e.g. 96x96 bounds with a 6px stroke give an 84px
        // circle.
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(b.width(), b.height()) - 2 * inset;
        mArcRect.set(b.centerX() - size / 2, b.centerY() - size / 2, b.centerX() + size / 2,
                b.centerY() + size / 2);
        mPaint.setColor(COLOR_RING);
        mPaint.setAlpha(Color.alpha(COLOR_RING) * mAlpha / 255);
        canvas.drawOval(mArcRect, mPaint);
        mPaint.setColor(COLOR_ARC);
        mPaint.setAlpha(mAlpha);
        // A progress ring fills with the percentage; the spinner shows a turning quarter arc.
        float sweep = mWithProgress ? Math.max(10f, 360f * mProgress / 100) : 90f;
        // The progress sweep is at least 10 degrees so a dot shows at 0%; e.g. 50% sweeps 180
        // degrees. Subtracting 90 starts the arc at the top, since Canvas measures angles from the
        // three o'clock position.
        canvas.drawArc(mArcRect, mRotation - 90, sweep, false, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The ring is drawn with partial alpha and leaves the corners empty, so it is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public interface OnLoadingAnimListener {
        /** The ring finished after stop(); fromSystem is false for that case. */
        void onFinishAnim(boolean fromSystem);

        /**
         * Called with each new percentage as the progress animators run, up to 100 after stop();
         * never called for a spinner, which starts no progress animator.
         */
        void onProgressChanged(int progress);
    }
}
