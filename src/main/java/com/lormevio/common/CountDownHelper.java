package com.lormevio.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时期间按钮不可点并显示剩余秒数，结束后恢复可点并显示结束文字。
 * The countdown text is getString(stringRes, secondsLeft), so the string resource takes one %d.
 */
public class CountDownHelper {

    /**
     * Called when the countdown ends, also when it is ended early by stop() or getTimer().onFinish().
     */
    public interface onCountDownFinishedListener {
        void onCountDownFinished();
    }

    private final Context mContext;
    private final TextView mView;
    private final int mStringRes;
    private final String mFinishedText;
    private final onCountDownFinishedListener mListener;
    private final CountDownTimer mTimer;

    private CountDownHelper(Builder builder) {
        mContext = builder.context;
        mView = builder.view;
        mStringRes = builder.stringRes;
        mFinishedText = builder.finishedText;
        mListener = builder.listener;
        mTimer = new CountDownTimer(builder.maxDuration * 1000L, builder.intervalStep * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 向上取整，开始时显示满秒数
                long secondsLeft = (millisUntilFinished + 999) / 1000;
                mView.setText(mContext.getString(mStringRes, secondsLeft));
            }

            @Override
            public void onFinish() {
                mView.setEnabled(true);
                mView.setText(mFinishedText);
                if (mListener != null) {
                    mListener.onCountDownFinished();
                }
            }
        };
    }

    /**
     * Starts (or restarts) the countdown and disables the view until it ends.
     */
    public void start() {
        mView.setEnabled(false);
        mTimer.start();
    }

    /**
     * Ends the countdown at once and puts the view back in its finished state.
     */
    public void stop() {
        mTimer.cancel();
        mTimer.onFinish();
    }

    public CountDownTimer getTimer() {
        return mTimer;
    }

    public static class Builder {

        private final Context context;
        private final TextView view;
        private int maxDuration = 60;
        private int intervalStep = 1;
        private int stringRes;
        private String finishedText;
        private onCountDownFinishedListener listener;

        public Builder(Context context, TextView view) {
            this.context = context;
            this.view = view;
        }

        /**
         * @param maxDuration total length in seconds
         */
        public Builder setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        /**
         * @param intervalStep seconds between two updates of the text
         */
        public Builder setIntervalStep(int intervalStep) {
            this.intervalStep = intervalStep;
            return this;
        }

        public Builder setStringRes(int stringRes) {
            this.stringRes = stringRes;
            return this;
        }

        public Builder setFinishedText(String finishedText) {
            this.finishedText = finishedText;
            return this;
        }

        public Builder setOnFinishedListener(onCountDownFinishedListener listener) {
            this.listener = listener;
            return this;
        }

        public CountDownHelper build() {
            return new CountDownHelper(this);
        }
    }
}
