/*
 * Standalone helpers with no shared state. They check collections for emptiness and flatten a
 * SparseArray into a list. They validate mobile numbers and tel: links and check whether external
 * storage is mounted. They also limit what an EditText accepts and show or hide the soft keyboard
 * for a view.
 */
package com.lormevio.utils;

import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 杂项工具：集合判空、输入框限制、手机号校验、软键盘显隐等。
 */
public class ExtendUtil {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isListNullOrEmpty(Collection<?> list) {
        // Null and empty are treated alike, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    /**
     * 按key顺序取出SparseArray中的值
     */
    public static <T> List<T> asList(SparseArray<T> array) {
        // SparseArray keeps its keys sorted, so the values come out in ascending key order. A null
        // array gives an empty list.
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.valueAt(i));
            }
        }
        return list;
    }

    public static boolean isValidMobileNumber(String number) {
        // The anchored pattern allows no surrounding spaces or "+86" prefix. A string starting
        // "12", or one of ten digits, fails.
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    public static boolean isTelUri(String url) {
        // Case-sensitive, so "TEL:" does not match.
        return url != null && url.startsWith("tel:");
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 限制输入的最大长度
     */
    public static void filterLengthInput(EditText editText, int maxLength) {
        // setFilters replaces every filter already on the field, including any set in the layout.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 只允许输入数字，并限制最大长度
     */
    public static void filterNumberLengthInput(EditText editText, int maxLength) {
        // The key listener allows digits only, and the length filter is then added on top.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        filterLengthInput(editText, maxLength);
    }

    /**
     * 手机号输入：11位数字
     */
    public static void filterMobileNumberInput(EditText editText) {
        // Eleven digits, the length MOBILE_NUMBER expects.
        filterNumberLengthInput(editText, 11);
    }

    /**
     * 身份证号输入：数字和X，18位
     */
    public static void filterIDCardInput(EditText editText) {
        // Both "X" and "x" are accepted, but the check digit's position is not enforced, so the
        // letter can be typed anywhere in the 18 characters.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
        filterLengthInput(editText, 18);
    }

    public static void showSoftInput(View view) {
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the window can close the keyboard.
        // It has no effect when the view is not attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
