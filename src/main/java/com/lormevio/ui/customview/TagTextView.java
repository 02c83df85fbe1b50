package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A rounded tag that toggles between checked and unchecked when tapped. Every change of the
 * checked state, by a tap or by {@link #setChecked}, is reported to the listener. With
 * {@link #setChangedBackground}(false) the tag keeps its unchecked look (used as a button).
 */
public class TagTextView extends TextView {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_BORDER = Color.parseColor("#CCCCCC");
    private static final int COLOR_CHECKED = Color.parseColor("#1D76E4");

    public interface OnTagCheckedListener {
        void onTagChecked(TagTextView tagView);
    }

    private boolean mChecked;
    private boolean mChangedBackground = true;
    private OnTagCheckedListener mOnTagCheckedListener;

    public TagTextView(Context context) {
        super(context);
        init();
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked);
            }
        });
        refreshLook();
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Sets the checked state; when it changes, the look is updated and the listener called.
     */
    public void setChecked(boolean checked) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        refreshLook();
        if (mOnTagCheckedListener != null) {
            mOnTagCheckedListener.onTagChecked(this);
        }
    }

    /**
     * @param changedBackground false keeps the unchecked look whatever the checked state
     */
    public void setChangedBackground(boolean changedBackground) {
        mChangedBackground = changedBackground;
        refreshLook();
    }

    public void setOnTagCheckedListener(OnTagCheckedListener listener) {
        mOnTagCheckedListener = listener;
    }

    private void refreshLook() {
        float density = getResources().getDisplayMetrics().density;
        boolean checkedLook = mChecked && mChangedBackground;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        background.setColor(checkedLook ? COLOR_CHECKED : Color.WHITE);
        background.setStroke((int) density, checkedLook ? COLOR_CHECKED : COLOR_BORDER);
        setBackground(background);
        setTextColor(checkedLook ? Color.WHITE : COLOR_NORMAL);
    }
}
