package com.lormevio.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * Emoji panel that takes the place of the soft keyboard: a popup holding an
 * {@link EmojiconGridView} of {@link Symbols#DATA}, shown at the bottom of the window at the
 * keyboard's height. The keyboard is detected from the part of the window it hides.
 */
public class EmojiconsPopup extends PopupWindow {

    /** Height used until the keyboard has been seen once. */
    private static final int DEFAULT_HEIGHT_DP = 250;
    /** A hidden bottom part taller than this is the keyboard; a smaller one is the system bars. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    private final View mRootView;
    private final EmojiconGridView mGridView;
    private OnSoftKeyboardOpenCloseListener mOnSoftKeyboardOpenCloseListener;
    private boolean mKeyBoardOpen;
    /** Show the panel as soon as the keyboard opens. */
    private boolean mPendingOpen;
    /** Part of the window hidden while the keyboard is closed (navigation bar). */
    private int mBarHeight;

    /**
     * @param rootView a view of the window the panel is shown over; its size tells if the keyboard is open
     */
    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        mRootView = rootView;
        mGridView = new EmojiconGridView(context, Symbols.DATA);
        setContentView(mGridView);
        float density = context.getResources().getDisplayMetrics().density;
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DEFAULT_HEIGHT_DP * density));
    }

    /**
     * Follows the soft keyboard: sizes the panel to the keyboard's height, reports opening and
     * closing to the listener, and shows a pending panel once the keyboard is open.
     */
    public void setSizeForSoftKeyboard() {
        final int minKeyboardHeight = (int) (KEYBOARD_MIN_HEIGHT_DP
                * mRootView.getResources().getDisplayMetrics().density);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int hidden = mRootView.getRootView().getHeight() - visible.bottom;
                if (hidden > minKeyboardHeight) {
                    int keyBoardHeight = hidden - mBarHeight;
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
                    if (!mKeyBoardOpen) {
                        mKeyBoardOpen = true;
                        if (mOnSoftKeyboardOpenCloseListener != null) {
                            mOnSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                        }
                    }
                    if (mPendingOpen) {
                        mPendingOpen = false;
                        showAtBottom();
                    }
                } else {
                    mBarHeight = Math.max(hidden, 0);
                    if (mKeyBoardOpen) {
                        mKeyBoardOpen = false;
                        if (mOnSoftKeyboardOpenCloseListener != null) {
                            mOnSoftKeyboardOpenCloseListener.onKeyboardClose();
                        }
                    }
                }
            }
        });
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public boolean isKeyBoardOpen() {
        return mKeyBoardOpen;
    }

    /**
     * Shows the panel at the bottom of the window, over the keyboard.
     */
    public void showAtBottom() {
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the panel now if the keyboard is open, otherwise as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            mPendingOpen = true;
        }
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        mOnSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        mGridView.setOnEmojiconClickedListener(listener);
    }
}
