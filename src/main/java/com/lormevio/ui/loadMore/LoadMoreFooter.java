/*
 * A paging footer that shows or hides itself and switches between a spinner and a prompt as the
 * container reports loading, completion and errors. Each state decision reads the RecordCount.
 * Nothing shows for a null count, zero records or a single page. Otherwise the footer stays
 * visible only while the current page is below the page total. All visibility changes go to the
 * inflated child, not to the frame.
 */
package com.lormevio.ui.loadMore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.RecordCount;
import com.lormevio.funds.LormevioFund;
import com.lormevio.ui.LoadingProgress;
import com.gjj.xa.R;

public class LoadMoreFooter extends FrameLayout implements LoadMoreUIHandler{
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;
	private View mFooter;
	private LoadingProgress mLoading;
	private TextView mDesc;

	public LoadMoreFooter(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

	/**
	 * Inflating with attachToRoot false and then adding the child explicitly gives it match-parent
	 * width and wrap-content height. Every constructor calls this, so the fields are set before
	 * any callback uses them.
	 */
	private void init(Context context) {
		mFooter = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		mLoading = (LoadingProgress) mFooter.findViewById(R.id.load_more_footer_progress);
        mDesc = (TextView) mFooter.findViewById(R.id.load_more_footer_desc);
		addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}	
	
	@Override
	public void resetState(RecordCount rc) {
        if (rc==null || rc.getTr() == 0 || rc.getTp() <= 1) {
            setVisibility(View.GONE);
        } else {
            // For example, with tp 3, pn 2 keeps the footer visible, and pn 3 hides it because it
            // is the last page.
            if (rc.getPn() < rc.getTp()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		mDesc.setText("加载中...");
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, RecordCount rc) {
        if (rc==null || rc.getTr() == 0 || rc.getTp() <= 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            if (rc.getPn() < rc.getTp()) {
                mDesc.setText("点击加载更多");
            } else {
                setVisibility(View.GONE);
            }
        }
	}

    @Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		if (DEBUG) {
			mDesc.setText("加载失败 code=" + errorCode);
		} else {
			mDesc.setText("加载失败");
		}		
	}

    @Override
    public void setVisibility(int visibility) {
        mFooter.setVisibility(visibility);
    }
    
}
