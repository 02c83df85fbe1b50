/*
 * Draws border lines over a TextView's content, using a colour and a 1 dp stroke set once in init.
 * A top line is drawn by default, and setParams switches on a bottom line and one vertical side
 * (left or right). setPaddingLeft shifts where the bottom line starts and turns the top line on or
 * off. All lines are drawn after the text in onDraw.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.utils.Utility;
import com.gjj.xa.R;

public class BorderTextVeiw extends TextView
{
    public enum BorderType {left,right}

    private BorderType mBorderType;

    private boolean mIsDrawTop = true;
    private boolean mIsDrawBtm;
    private int mPaddingLeft;

    public BorderTextVeiw(Context context)
    {
        super(context);
        init(context);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Redraws at once. Passing null as borderType means no side line is drawn.
     */
    public void setParams(boolean drawBtm, BorderType borderType)
    {
        mIsDrawBtm = drawBtm;
        mBorderType = borderType;
        invalidate();
    }

    /**
     * Does not invalidate, so the new inset and top-line choice only show on the next draw, for
     * example after a setParams call.
     */
    public void setPaddingLeft(int paddingLeft, boolean isDrawTop)
    {
        mPaddingLeft = paddingLeft;
        mIsDrawTop = isDrawTop;
    }

    private void init(Context context)
    {
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));
        mPaint.setStrokeWidth(Utility.dip2px(context, 1));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // canvas coordinates are local to this view, so the top edge is y = 0
        if (mIsDrawTop)
        {
            Point top = new Point(0, 0);
            Point topRight = new Point(getWidth(), 0);
            canvas.drawLine(top.x, top.y, topRight.x, topRight.y, mPaint);
        }

        // The bottom line starts mPaddingLeft pixels in from the left edge. For example, with a
        // width of 300 and padding 40 it runs from x 40 to x 300 along y = height.
        if (mIsDrawBtm)
        {
            Point bottomLeft = new Point(0, getHeight());
            Point bottomRight = new Point(getWidth(), getHeight());
            canvas.drawLine(bottomLeft.x + mPaddingLeft
                , bottomLeft.y, bottomRight.x, bottomRight.y, mPaint);
        }

        Point debugLeft = null, debugRight = null;

        // left draws along x = 0 and right along x = width, each from the bottom edge to the top.
        if (mBorderType != null)
        {
            switch (mBorderType)
            {
                case left:
                    debugLeft = new Point(0, getHeight());
                    debugRight = new Point(0, 0);
                    break;
                case right:
                    debugLeft = new Point(getWidth(), getHeight());
                    debugRight = new Point(getWidth(), 0);
                    break;
                default:break;
            }

            if (debugLeft != null)
                canvas.drawLine(debugLeft.x, debugLeft.y, debugRight.x, debugRight.y, mPaint);
        }
    }
}
