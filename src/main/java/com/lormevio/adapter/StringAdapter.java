/*
 * List adapter that shows one string per row and reports the tapped row's string to an optional
 * listener.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gjj.xa.R;

public class StringAdapter extends CommonAdapter<String> {
    private OnStringSelectedListener mOnStringSelectedListener;

    public StringAdapter(Context mContext, int mLayoutId) {
        super(mContext, mLayoutId);
    }

    @Override
    public void convert(int position, ViewHolder holder, final String string) {
        TextView textView = (TextView) holder.getView(R.id.tv_simple_text_item);
        textView.setText(string);
        // The listener field is read at click time rather than bind time, so a listener set after
        // rows are bound still receives clicks. With no listener set, taps do nothing.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStringSelectedListener != null)
                    mOnStringSelectedListener.onStringSelected(string);
            }
        });
    }

    public interface OnStringSelectedListener {
        void onStringSelected(String city);
    }

    public void setOnStringSelectedListener(OnStringSelectedListener onStringSelectedListener) {
        this.mOnStringSelectedListener = onStringSelectedListener;
    }
}
