/*
 * A title-less DialogFragment that inflates one layout holding a title panel with two icons, an
 * input field, a custom view panel and left and right text buttons. onCreateView binds the views
 * and asks for the soft keyboard. onActivityCreated then gives the window a transparent
 * background, sizes it to 85% of screen width and applies the outside-touch flag. The chained
 * setters that touch views need onCreateView to have run first, while setCanceledOnTouchOutside
 * only stores a flag for initDialog. The nested Builder inflates the same layout into a plain
 * View, apart from any fragment.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.utils.ExtendUtil;
import com.gjj.xa.R;

public class SimpleDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout mCustomPanel;
    /**
     * Defaults to true, and only false is ever applied, so the platform default for outside
     * touches stays otherwise.
     */
    private boolean mOutsideCancel = true;


    private EditText mInputEt;

    private View mTitlePanel;
    private ImageView mLeftIconIv;
    private ImageView mRightIconIv;
    private TextView mTitleTv;
    private TextView mLeftTv;
    private TextView mRightTv;
    private OnLeftClickListener mOnLeftClickListener;
    private OnRightClickListener mOnRightClickListener;

    public SimpleDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it takes effect before the fragment's dialog is built; theme 0 keeps
        // the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument inflate attaches to container when it is non-null and then returns the
        // container rather than the layout root.
        View view = inflater.inflate(R.layout.layout_simple_dialog, container);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, so a flag set by setCanceledOnTouchOutside before
        // showing is applied here.
        initDialog();
    }

    @Override
    public void onClick(View v) {
        // Other ids are ignored, and neither branch dismisses the dialog; any listener that wants
        // it closed must do so itself.
        switch (v.getId()) {
            case R.id.tv_left:
                if (mOnLeftClickListener != null) {
                    mOnLeftClickListener.onLeftClick();
                }
                break;
            case R.id.tv_right:
                if (mOnRightClickListener != null) {
                    mOnRightClickListener.onRightClick();
                }
                break;
        }
    }

    private void initView(View view) {
        mTitlePanel = view.findViewById(R.id.dialog_title_panel);
        mLeftIconIv = (ImageView) view.findViewById(R.id.iv_left_icon);
        mRightIconIv = (ImageView) view.findViewById(R.id.iv_righ_icon);
        mTitleTv = (TextView) view.findViewById(R.id.tv_dialog_title);
        mCustomPanel = (RelativeLayout) view.findViewById(R.id.layout_custom_panel);
        mInputEt = (EditText) view.findViewById(R.id.et_input);
        // Each new view starts with an empty field, and the keyboard request runs 300 ms later
        // from the field's own message queue.
        mInputEt.setText("");
        mInputEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExtendUtil.showSoftInput(mInputEt);
            }
        }, 300);

        mLeftTv = (TextView) view.findViewById(R.id.tv_left);
        mLeftTv.setOnClickListener(this);
        mRightTv = (TextView) view.findViewById(R.id.tv_right);
        mRightTv.setOnClickListener(this);
    }

    private void initDialog() {
        // Only a false flag is pushed to the dialog.
        if (!mOutsideCancel) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            /**
             * 利用DisplayMetrics来动态的设置dialogFragment的宽高
             */
            int width = (int) (dm.widthPixels * 0.85);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
        }
    }


    public EditText getEditText() {
        return mInputEt;
    }

    /**
     * Leading and trailing whitespace is trimmed, so input of only spaces returns an empty string.
     */
    public String getInputText() {
        return mInputEt.getText().toString().trim();
    }

    /**
     * Each call adds another child to the panel, and mCustomPanel exists only after initView.
     */
    public SimpleDialog setCustomView(View view) {
        mCustomPanel.setVisibility(View.VISIBLE);
        mCustomPanel.addView(view);
        return this;
    }

    /**
     * 设置是否允许通过返回键取消Dialog
     */
    public SimpleDialog isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * 设置是否允许点击外部取消（在对话框显示时生效）
     */
    public SimpleDialog setCanceledOnTouchOutside(boolean cancel) {
        // The flag is only stored and is read in initDialog, so calling this after
        // onActivityCreated does not change a dialog already set up.
        mOutsideCancel = cancel;
        return this;
    }

    public SimpleDialog setLeftIcon(@DrawableRes int resId) {
        // A call made before onCreateView is silently skipped because the image view is still
        // null.
        if (mLeftIconIv != null) {
            mLeftIconIv.setBackgroundResource(resId);
        }
        return this;
    }

    public SimpleDialog setRightIcon(@DrawableRes int resId) {
        mRightIconIv.setBackgroundResource(resId);
        return this;
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public SimpleDialog setTitleVisible(int visible) {
        mTitlePanel.setVisibility(visible);
        return this;
    }

    public SimpleDialog setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        mOnLeftClickListener = onLeftClickListener;
        return this;
    }

    public SimpleDialog setOnRightClickListener(OnRightClickListener onRightClickListener) {
        mOnRightClickListener = onRightClickListener;
        return this;
    }

    public interface OnLeftClickListener {

        void onLeftClick();
    }

    public interface OnRightClickListener {

        void onRightClick();
    }

    /**
     * Inflates the dialog layout as a standalone View configured through chained setters; it does
     * not create a SimpleDialog.
     */
    public static class Builder {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final ViewGroup mContainer;

        /**
         * Defaults to false, so the title panel is GONE unless setTitlePanelVisible(true) is
         * called.
         */
        public boolean mTitlePanelVisible;
        @DrawableRes
        private int mLeftResId;
        @DrawableRes
        private int mRightResId;


        public Builder(Context context, LayoutInflater inflater, ViewGroup container) {
            mContext = context;
            mContainer = container;
            mInflater = inflater;
        }

        public Builder setTitlePanelVisible(boolean showTitle) {
            mTitlePanelVisible = showTitle;
            return this;
        }

        public Builder setLeftIcon(@DrawableRes int resId) {
            mLeftResId = resId;
            return this;
        }

        public Builder setRightIcon(@DrawableRes int resId) {
            mRightResId = resId;
            return this;
        }

        public View create() {
            // With a non-null container the layout is attached and the container is returned, so
            // the lookups below search the whole container.
            View view = mInflater.inflate(R.layout.layout_simple_dialog, mContainer);
            RelativeLayout dialogTitlePanel = (RelativeLayout) view.findViewById(R.id.dialog_title_panel);
            ImageView leftImage = (ImageView) view.findViewById(R.id.iv_left_icon);
            ImageView rightImage = (ImageView) view.findViewById(R.id.iv_righ_icon);
            TextView titleTv = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView messageTv = (TextView) view.findViewById(R.id.tv_dialog_message);
            TextView leftTv = (TextView) view.findViewById(R.id.tv_left);
            TextView rightTv = (TextView) view.findViewById(R.id.tv_right);

            // A value of 0, the default, means no icon; only positive resource ids are applied.
            if (mLeftResId > 0) {
                leftImage.setBackgroundResource(mLeftResId);
            }
            if (mRightResId > 0) {
                rightImage.setBackgroundResource(mRightResId);
            }

            dialogTitlePanel.setVisibility(mTitlePanelVisible ? View.VISIBLE : View.GONE);

            return view;

        }
    }

}
