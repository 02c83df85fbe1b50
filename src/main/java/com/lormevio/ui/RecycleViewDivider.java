/*
 * getItemOffsets reserves the divider space and onDraw paints into it. Both use the same
 * last-column test on the adapter position, so the reserved gaps and the painted lines match. One
 * instance handles one orientation; a grid needs one of each.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines for a grid of spanCount columns. Orientation 0 (horizontal) draws the vertical
 * line right of each cell except the last column; orientation 1 (vertical) draws the horizontal
 * line below each cell. Both together give the grid lines between cells.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = Color.parseColor("#e5e5e5");

    private final int mOrientation;
    private final int mSpanCount;
    private final int mDividerSize;
    private final Paint mPaint = new Paint();

    public RecycleViewDivider(Context context, int orientation, int spanCount) {
        mOrientation = orientation;
        mSpanCount = spanCount;
        // The thickness is half the density in pixels, at least 1. For example, density 2 or 3
        // gives 1 and density 4 gives 2.
        mDividerSize = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
        mPaint.setColor(DIVIDER_COLOR);
    }

    private boolean isLastColumn(RecyclerView parent, View child) {
        // This assumes every row holds spanCount cells in adapter order; with spanCount 3,
        // positions 2, 5 and 8 are last. A position of -1 (no adapter position) gives 0, so that
        // view also counts as last.
        return (parent.getChildAdapterPosition(child) + 1) % mSpanCount == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == 0) {
            // Only a right inset is reserved, and it is the exact gap onDraw fills.
            outRect.set(0, 0, isLastColumn(parent, view) ? 0 : mDividerSize, 0);
        } else {
            outRect.set(0, 0, 0, mDividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == 0) {
                if (isLastColumn(parent, child)) {
                    continue;
                }
                // The line reaches mDividerSize below the cell so it meets a vertical instance's
                // bottom line and fills the corner.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mDividerSize,
                        child.getBottom() + mDividerSize, mPaint);
            } else {
                // This is painted inside the bottom inset reserved in getItemOffsets, across the
                // cell width only.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + mDividerSize, mPaint);
            }
        }
    }
}
