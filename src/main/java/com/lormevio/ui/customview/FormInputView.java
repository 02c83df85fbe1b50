package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a form: a title on the left and its value on the right. Input type 0 shows the value
 * as text (filled in by the code, e.g. from a picker opened by a content click), input type 1 as
 * an input the user types into. The setters act on the value view of the current type and return
 * the view so they can be chained.
 */
public class FormInputView extends LinearLayout {

    private TextView mTitleTv;
    /** Value of input type 0. */
    private DrawableTextView mContentTv;
    /** Value of input type 1. */
    private DrawableEditText mContentEt;
    private int mInputType;

    public FormInputView(Context context) {
        super(context);
        init(context);
    }

    public FormInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (50 * density));
        setPadding(padding, 0, padding, 0);

        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleTv.setTextColor(Color.parseColor("#333333"));
        mTitleTv.setMinEms(5);
        addView(mTitleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mContentTv = new DrawableTextView(context);
        mContentEt = new DrawableEditText(context);
        mContentEt.setBackground(null);
        mContentEt.setSingleLine();
        for (TextView content : new TextView[]{mContentTv, mContentEt}) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setTextColor(Color.parseColor("#333333"));
            content.setHintTextColor(Color.parseColor("#999999"));
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setCompoundDrawablePadding((int) (8 * density));
            content.setPadding(0, padding, 0, padding);
            addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setInputType(1);
    }

    /**
     * @param inputType 0: value shown as text, not editable; 1: value typed by the user
     */
    public FormInputView setInputType(int inputType) {
        mInputType = inputType;
        mContentTv.setVisibility(inputType == 0 ? VISIBLE : GONE);
        mContentEt.setVisibility(inputType == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The value view of the current input type. */
    private TextView getContentView() {
        return mInputType == 0 ? mContentTv : mContentEt;
    }

    public FormInputView setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    public FormInputView setTitle(int titleResId) {
        mTitleTv.setText(titleResId);
        return this;
    }

    public FormInputView setHintContent(String hint) {
        getContentView().setHint(hint);
        return this;
    }

    public FormInputView setHintContent(int hintResId) {
        getContentView().setHint(hintResId);
        return this;
    }

    public FormInputView setContentText(String text) {
        getContentView().setText(text);
        return this;
    }

    /**
     * @param colorResId a colour resource, e.g. R.color.xxx
     */
    public FormInputView setContentTextColor(int colorResId) {
        getContentView().setTextColor(ContextCompat.getColor(getContext(), colorResId));
        return this;
    }

    public FormInputView setRightDrawable(int drawableResId) {
        getContentView().setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
        return this;
    }

    public FormInputView setContentBackgroundResource(int resId) {
        getContentView().setBackgroundResource(resId);
        return this;
    }

    public FormInputView setOnContentClickListener(View.OnClickListener listener) {
        getContentView().setOnClickListener(listener);
        return this;
    }

    /** Taps on the right drawable of the input (input type 1). */
    public FormInputView setDrawableRightListener(DrawableEditText.DrawableRightListener listener) {
        mContentEt.setDrawableRightListener(listener);
        return this;
    }

    /** Taps on the right drawable of the text value (input type 0). */
    public FormInputView setDrawableRightListener(DrawableTextView.DrawableRightListener listener) {
        mContentTv.setDrawableRightListener(listener);
        return this;
    }

    /**
     * The value as shown or typed, untrimmed; "" when empty.
     */
    public String getContent() {
        return getContentView().getText().toString();
    }

    /** The input of input type 1, for filters and input types. */
    public EditText getFormEditText() {
        return mContentEt;
    }
}
