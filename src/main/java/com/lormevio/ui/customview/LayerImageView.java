/*
 * Stacks two full-size children in a FrameLayout, an image below and a translucent text layer
 * above, since later children draw over earlier ones. The image comes from the layout's
 * android:src until setImageBitmap replaces it. The setters return the view so calls can be
 * chained, and showLayer only makes the layer visible.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gjj.xa.R;

/**
 * An image with a dark layer over it that carries a hint (e.g. "uploaded" over an ID photo). The
 * image starts as android:src from the layout; the layer is hidden until {@link #showLayer()}.
 */
public class LayerImageView extends FrameLayout {

    private ImageView mImageView;
    private TextView mLayerTv;

    public LayerImageView(Context context) {
        this(context, null);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With null attrs from the one-argument constructor this still returns a TypedArray;
        // getDrawable then gives null and the image stays empty. The array must be recycled after
        // reading, as it is here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayerImageView);
        mImageView.setImageDrawable(a.getDrawable(R.styleable.LayerImageView_android_src));
        a.recycle();
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLayerTv = new TextView(context);
        mLayerTv.setGravity(Gravity.CENTER);
        mLayerTv.setTextColor(Color.WHITE);
        mLayerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The alpha byte 80 makes this black about half transparent, so the image stays visible
        // beneath the hint.
        mLayerTv.setBackgroundColor(Color.parseColor("#80000000"));
        // The layer starts GONE, so the image shows undimmed until showLayer is called.
        mLayerTv.setVisibility(GONE);
        addView(mLayerTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LayerImageView setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        return this;
    }

    public LayerImageView setLayerHint(int hintResId) {
        mLayerTv.setText(hintResId);
        return this;
    }

    public void showLayer() {
        mLayerTv.setVisibility(VISIBLE);
    }
}
