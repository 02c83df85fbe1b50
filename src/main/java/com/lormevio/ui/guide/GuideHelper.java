package com.lormevio.ui.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen guide laid over an activity: a dimmed background, the target views drawn bright on
 * top of it at their places, and tips (an image or a view) placed beside the targets. Pages are
 * shown in order; a tap (or, when auto-playing, a timer) moves to the next one and the last one
 * closes the guide.
 */
public class GuideHelper {

    private static final int AUTO_PLAY_DELAY = 3000; // ms

    private final Activity mActivity;
    private final List<TipData[]> mPages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mLayout;
    private int mBgColor = 0x99000000;
    private int mPageIndex;

    public GuideHelper(Activity activity) {
        mActivity = activity;
    }

    public GuideHelper setGuideBgColor(int color) {
        mBgColor = color;
        return this;
    }

    /** Inflates a tip layout to be passed to TipData. */
    public View inflate(int layoutId) {
        return LayoutInflater.from(mActivity).inflate(layoutId, getLayout(), false);
    }

    /** Adds one page holding these tips. */
    public GuideHelper addPage(TipData... tips) {
        mPages.add(tips);
        return this;
    }

    /** Lays the guide over the activity and shows the first page. */
    public void show(final boolean autoPlay) {
        if (mPages.isEmpty()) {
            return;
        }
        final FrameLayout layout = getLayout();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(autoPlay);
            }
        });
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPageIndex = 0;
        // Targets are placed from their positions on screen, known once the layout has run.
        layout.post(new Runnable() {
            @Override
            public void run() {
                showPage(autoPlay);
            }
        });
    }

    public void dismiss() {
        mHandler.removeCallbacksAndMessages(null);
        if (mLayout != null && mLayout.getParent() != null) {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
    }

    private FrameLayout getLayout() {
        if (mLayout == null) {
            mLayout = new FrameLayout(mActivity);
        }
        return mLayout;
    }

    private void nextPage(boolean autoPlay) {
        mPageIndex++;
        if (mPageIndex >= mPages.size()) {
            dismiss();
        } else {
            showPage(autoPlay);
        }
    }

    private void showPage(final boolean autoPlay) {
        mHandler.removeCallbacksAndMessages(null);
        mLayout.removeAllViews();
        mLayout.setBackgroundColor(mBgColor);
        int[] origin = new int[2];
        mLayout.getLocationOnScreen(origin);
        for (TipData tip : mPages.get(mPageIndex)) {
            Rect area = null;
            for (View target : tip.targets) {
                Rect r = addTargetCopy(target, origin);
                if (r == null) {
                    continue;
                }
                if (area == null) {
                    area = r;
                } else {
                    area.union(r);
                }
            }
            addTip(tip, area);
        }
        if (autoPlay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextPage(true);
                }
            }, AUTO_PLAY_DELAY);
        }
    }

    /** Draws the target into an image at its place on the guide; returns that area. */
    private Rect addTargetCopy(View target, int[] origin) {
        if (target.getWidth() <= 0 || target.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);
        Rect area = new Rect(loc[0] - origin[0], loc[1] - origin[1],
                loc[0] - origin[0] + target.getWidth(), loc[1] - origin[1] + target.getHeight());
        ImageView copy = new ImageView(mActivity);
        copy.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(area.width(), area.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = area.left;
        lp.topMargin = area.top;
        mLayout.addView(copy, lp);
        return area;
    }

    /**
     * Without a target area the gravity places the tip on the screen. With one, the vertical
     * gravity puts it above (TOP), below (BOTTOM) or level with (CENTER) the area and the
     * horizontal gravity lines it up with the area's left edge, right edge or centre.
     */
    private void addTip(TipData tip, Rect area) {
        View tipView = tip.view;
        if (tipView == null) {
            ImageView image = new ImageView(mActivity);
            image.setImageResource(tip.imageRes);
            tipView = image;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (area == null) {
            lp.gravity = tip.gravity;
        } else {
            tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = tipView.getMeasuredWidth();
            int h = tipView.getMeasuredHeight();
            int vertical = tip.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = tip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.topMargin = vertical == Gravity.TOP ? area.top - h
                    : vertical == Gravity.BOTTOM ? area.bottom : area.centerY() - h / 2;
            lp.leftMargin = horizontal == Gravity.LEFT ? area.left
                    : horizontal == Gravity.RIGHT ? area.right - w : area.centerX() - w / 2;
        }
        if (tipView.getParent() != null) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        mLayout.addView(tipView, lp);
    }

    /**
     * One tip of a page: an image resource or a view, placed by gravity against the given target
     * views (or against the screen when there are none).
     */
    public static class TipData {
        final int imageRes;
        final View view;
        final int gravity;
        final View[] targets;

        public TipData(int imageRes, int gravity, View... targets) {
            this.imageRes = imageRes;
            this.view = null;
            this.gravity = gravity;
            this.targets = targets;
        }

        public TipData(View view, int gravity, View... targets) {
            this.imageRes = 0;
            this.view = view;
            this.gravity = gravity;
            this.targets = targets;
        }
    }
}
