/*
 * Wraps a ColorsShape made from a stroke width and colors in a ShapeDrawable, or returns null when
 * the colors are null or empty.
 */
package com.lormevio.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

	private SmoothProgressBarUtils(){}
	
	public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth) {
		if (colors == null || colors.length == 0) {
			return null;
		}

		return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
	}
}
