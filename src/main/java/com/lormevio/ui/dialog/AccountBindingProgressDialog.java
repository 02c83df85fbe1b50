/*
 * Shows a non-cancelable progress dialog anchored to the top of the screen and stretched across
 * its full width, with an animated LoadingDrawable and a percentage label that the drawable's
 * progress callback updates. showDialog resets the label and picks a random tip. It then queues
 * one tip change 30 s later, which in turn queues another 20 s after that, and the dismiss
 * listener removes both. delayDismissDialog stores a callback and stops the drawable, and the
 * drawable's finish notification runs that callback before dismissing. The close button notifies
 * mDialogListener and then dismisses at once.
 */
package com.lormevio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.LoadingDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gjj.xa.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AccountBindingProgressDialog extends Dialog {

	private TextView mProgressTxt;
	private TextView mProgressTip;
	private ImageView mProgressView;
	private ImageView mProgressClose;
	private LoadingDrawable mLoadingDrawable;
	private OnDelayDismissCallbackListener mListener;
	private OnBindingProgressDialogListener mDialogListener;
	/**
	 * Bound to the main looper, so the tip runnables and the deferred dismiss run on the UI thread
	 * whichever thread posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public AccountBindingProgressDialog(Context context, int id) {
		super(context, id);
		
		setCancelable(false);
		setContentView(R.layout.dialog_account_binding_progress_content);
		getWindow().setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);

		mProgressView = (ImageView) findViewById(R.id.progress_animation);
		mProgressTxt = (TextView) findViewById(R.id.progress_text);
		mProgressTip = (TextView) findViewById(R.id.progress_tip);
		mProgressClose = (ImageView) findViewById(R.id.progress_close);
		mProgressClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialogListener != null) {
					mDialogListener.onHandleDismissCallback();
				}
				dismissDialogEx();
			}
		});
		
		mLoadingDrawable = new LoadingDrawable(context);
	    mLoadingDrawable.setLoadingAnimListener(new LoadingDrawable.OnLoadingAnimListener() {
				@Override
				public void onFinishAnim(boolean fromSystem) {
					// mListener is set only by delayDismissDialog and is cleared by showDialog and
					// dismissDialogEx, so it fires only after delayDismissDialog in the current
					// showing; it runs before dismissDialogEx clears it.
					if(mListener != null) {
						mListener.onDelayDismissCallback();
					}
					dismissDialogEx();
				}
				
				@Override
				public void onProgressChanged(int progress) {
					mProgressTxt.setText(progress + "%");
				}
			});
	    mProgressView.setImageDrawable(mLoadingDrawable);
	}

	public void setOnDialogListener(OnBindingProgressDialogListener l){
		mDialogListener = l;
	}
	
	public void showDialog() {
		// Drops any callback left from an earlier showing so a new round cannot trigger it.
		mListener = null;
		mProgressTxt.setText("0%");
		List<String> tips = Arrays.asList(getContext().getResources().getStringArray(R.array.gjj_progress_tips));
		// nextInt(size) yields 0..size-1, and an empty tips array makes nextInt throw
		// IllegalArgumentException.
		int i=new Random().nextInt(tips.size());
		mProgressTip.setText(tips.get(i));
		// Removing pending runnables first keeps repeated showDialog calls from stacking timers.
		mHandler.removeCallbacks(mSetProgressTip30Run);
		mHandler.removeCallbacks(mSetProgressTip50Run);
		mHandler.postDelayed(mSetProgressTip30Run, 30000);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mHandler.removeCallbacks(mSetProgressTip30Run);
				mHandler.removeCallbacks(mSetProgressTip50Run);
			}
		});
		mLoadingDrawable.start();
		if(!isShowing()) {
			show();
		}
	}

	public void delayDismissDialog(OnDelayDismissCallbackListener onDelayDismissListener) {
		mListener = onDelayDismissListener;
		mLoadingDrawable.stop();
	}
	
	public void dismissDialogEx() {
		mListener = null;
		// interrupt is called only while the animation runs; a stopped drawable is left alone.
		if(mLoadingDrawable.isRunning()) {
			mLoadingDrawable.interrupt();
		}
		
		if(isShowing()) {
			// isShowing is checked now, but dismiss runs later from the main handler queue.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	}
	
	private Runnable mSetProgressTip30Run = new Runnable() {
		@Override
		public void run() {
			if(mProgressTip != null) {
				mProgressTip.setText(getContext().getResources().getString(R.string.gjj_progress_tip_30));
				// Chained here rather than in showDialog, so the second tip is queued only if the
				// first ran; it appears 30000 + 20000 = 50000 ms after showDialog.
				mHandler.postDelayed(mSetProgressTip50Run, 20000);
			}
		}
	};
	
	private Runnable mSetProgressTip50Run = new Runnable() {
		
		@Override
		public void run() {
			if(mProgressTip != null) {
				mProgressTip.setText(getContext().getResources().getString(R.string.gjj_progress_tip_50));
			}
		}
	};
	
	public interface OnDelayDismissCallbackListener {
		void onDelayDismissCallback();
	}
	
	public interface OnBindingProgressDialogListener {
		void onHandleDismissCallback();
	}
}
