/*
 * InputFilter that trims inserted text so the field never exceeds mMax characters, and notifies an
 * optional listener when nothing more fits.
 */
package com.lormevio.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框输入字数过滤器
 */
public class MaxLengthFilter implements InputFilter {

    private final int mMax;
    private OnMaxLengthListener mOnMaxLengthListener;

    /**
     * Constructor.
     *
     * @param max The maximum length of the text.
     */
    public MaxLengthFilter(int max) {
        mMax = max;
    }

    /*
     * (non-Javadoc)
     * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int,
     * android.text.Spanned, int, int)
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Room left after the replaced range is removed; for example, max 10, dest length 8 and 2
        // chars replaced gives 10 - 6 = 4.
        int keep = mMax - (dest.length() - (dend - dstart));
        CharSequence result = null;
        if (keep <= 0) {
            // The listener fires only when nothing fits, not when input is partly truncated.
            if (mOnMaxLengthListener != null) {
                mOnMaxLengthListener.onMaxLength(source, mMax);
            }
            result = "";
        } else if (keep >= end - start) {
            // keep original
            result = null;
        } else {
            keep += start;
            // Avoids cutting a surrogate pair in half by dropping its high half; if that leaves
            // nothing, the insert becomes empty.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    result = "";
                }
            }
            if (result == null) {
                result = source.subSequence(start, keep);
            }
        }
        return result;
    }

    public int getMax() {
        return mMax;
    }

    public void setOnMaxLengthListener(OnMaxLengthListener listener) {
        mOnMaxLengthListener = listener;
    }

    public interface OnMaxLengthListener {
        void onMaxLength(CharSequence src, int max);
    }

}
