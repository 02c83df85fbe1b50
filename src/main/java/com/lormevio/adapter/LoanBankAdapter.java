/*
 * Lists banks by name and passes a tapped bank to the registered listener. Without a listener,
 * taps are ignored.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.BankInfo;
import com.gjj.xa.R;

public class LoanBankAdapter extends CommonAdapter<BankInfo> {

    public interface OnBankSelectListener {
        void onBankSelected(BankInfo bankInfo);
    }

    private OnBankSelectListener mOnBankSelectListener;

    public LoanBankAdapter(Context mContext, int layoutId) {
        super(mContext, layoutId);
    }

    @Override
    public void convert(int position, ViewHolder holder, final BankInfo bankInfo) {
        TextView textView = holder.getView(R.id.tv_simple_text_item);
        textView.setText(bankInfo.cbankName);
        // The listener is set again on every bind, so a recycled row reports its current bank.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBankSelectListener != null) {
                    mOnBankSelectListener.onBankSelected(bankInfo);
                }
            }
        });
    }

    /**
     * Passing null stops taps from being reported.
     */
    public void setOnBankSelectListener(OnBankSelectListener onBankSelectListener) {
        mOnBankSelectListener = onBankSelectListener;
    }
}
