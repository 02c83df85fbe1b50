/*
 * Null and empty checks for char sequences and arrays, plus builders that color and optionally
 * resize parts of a string. Both buildSingleTextStyle overloads wrap the text in a
 * SpannableStringBuilder and pass each range to setStyle, which resolves the resources through the
 * given Context.
 */
package com.lormevio.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具：判空和给一段文字单独着色。
 */
public class StringUtil {

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 有任意一个为null或空串时返回true
     */
    public static boolean isAnyEmpty(CharSequence... strs) {
        // An empty argument list has nothing to fail, so this returns false and isNoneEmpty
        // returns true.
        for (CharSequence str : strs) {
            if (isNullOrEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全部都不为null且不为空串时返回true
     */
    public static boolean isNoneEmpty(CharSequence... strs) {
        return !isAnyEmpty(strs);
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 给text中[start, end)的文字设置颜色和字号
     *
     * @param colorRes 颜色资源id
     * @param sizeRes  字号的dimen资源id，-1表示不改字号
     */
    public static SpannableStringBuilder buildSingleTextStyle(Context context, String text, int start, int end, int colorRes, int sizeRes) {
        // start and end are passed through unchecked; a range outside the text makes setSpan
        // throw.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        setStyle(context, builder, start, end, colorRes, sizeRes);
        return builder;
    }

    /**
     * 给text中出现的每一处key设置颜色和字号；key为空或不出现时原样返回
     *
     * @param colorRes 颜色资源id
     * @param sizeRes  字号的dimen资源id，-1表示不改字号
     */
    public static SpannableStringBuilder buildSingleTextStyle(Context context, String text, String key, int colorRes, int sizeRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // An empty key is excluded because indexOf("") matches at the current position, and the
        // search would never advance.
        if (!isNullOrEmpty(text) && !isNullOrEmpty(key)) {
            int start = text.indexOf(key);
            while (start >= 0) {
                setStyle(context, builder, start, start + key.length(), colorRes, sizeRes);
                // The search resumes after the end of each match, so matches never overlap: key
                // "aa" in "aaaa" is styled at 0 and 2 only.
                start = text.indexOf(key, start + key.length());
            }
        }
        return builder;
    }

    private static void setStyle(Context context, SpannableStringBuilder builder, int start, int end, int colorRes, int sizeRes) {
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span is applied in every case, and -1 is the only value that skips the size
        // span. Both spans are exclusive at each end, so text inserted at a boundary later does
        // not take the style.
        if (sizeRes != -1) {
            builder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(sizeRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
