package com.lormevio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line of the given stroke width split into equal runs, one per colour, left to
 * right, centred vertically in the shape.
 */
public class ColorsShape extends Shape {

    private final float mStrokeWidth;
    private final int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float ratio = 1f / mColors.length;
        float y = getHeight() / 2;
        // The drawable's own alpha is on the paint; it is kept across the colour changes.
        int alpha = paint.getAlpha();
        paint.setStrokeWidth(mStrokeWidth);
        for (int i = 0; i < mColors.length; i++) {
            paint.setColor(mColors[i]);
            paint.setAlpha(Color.alpha(mColors[i]) * alpha / 255);
            canvas.drawLine(i * ratio * getWidth(), y, (i + 1) * ratio * getWidth(), y, paint);
        }
    }
}
