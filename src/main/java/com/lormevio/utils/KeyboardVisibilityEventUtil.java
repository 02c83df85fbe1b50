/*
 * Reports the soft keyboard showing and hiding for an activity by watching global layouts of its
 * window's root view. Each layout compares the visible display frame with the root height, and the
 * listener is called only when the open or closed guess flips.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听Activity软键盘的弹出与收起：根布局可见区域比整体高度少出一定比例即视为键盘弹出。
 */
public class KeyboardVisibilityEventUtil {

    /** 可见区域被遮挡超过根布局高度的这一比例时，认为软键盘已弹出 */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public interface OnKeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * 为activity注册监听，只在键盘显隐状态变化时回调
     */
    public static void setEventListener(Activity activity, final OnKeyboardVisibilityEventListener listener) {
        final View rootView = activity.findViewById(android.R.id.content).getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect mVisibleRect = new Rect();

            // Starts closed, so a first layout that already finds the keyboard open reports true,
            // while one that finds it closed reports nothing.
            private boolean mWasOpened = false;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(mVisibleRect);
                int rootHeight = rootView.getHeight();
                int hiddenHeight = rootHeight - mVisibleRect.height();
                // With a 1920 px root, more than 288 px hidden counts as open.
                boolean isOpen = hiddenHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isOpen != mWasOpened) {
                    mWasOpened = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
