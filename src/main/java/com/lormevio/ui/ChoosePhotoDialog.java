/*
 * Wraps a plain Dialog offering two choices, camera or album, with an optional title. Each tap
 * dismisses the dialog and then reports FROM_CAMERA or FROM_ALBUM to the photo listener. A back
 * press or an outside touch goes through onCancel to the cancel listener instead. The view is
 * built once in the constructor and reused by every showDialog call.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IntDef;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormevio.utils.StringUtil;
import com.gjj.xa.R;

/**照片选择*/
public class ChoosePhotoDialog implements View.OnClickListener, DialogInterface.OnCancelListener
{

	private Context mContext;
	private Dialog mDialog;
	private OnChoosePhotoListener mChoosePhotoListener;
	private OnCancelListener mCancelListener;
	private TextView mTitleTv;
	private View mTitleLine;

	public ChoosePhotoDialog(Context context)
	{
		mContext = context;
		initDialog();
	}

	/**
	 * 初始化Dialog
	 */
	private void initDialog()
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.photo_choose_dialog, null);
		mTitleTv = (TextView) view.findViewById(R.id.choose_photo_title);
		mTitleLine = view.findViewById(R.id.line_title);
		view.findViewById(R.id.choose_photo_camero).setOnClickListener(this);
		view.findViewById(R.id.choose_photo_pic).setOnClickListener(this);

		mDialog = new Dialog(mContext, R.style.gjjDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.setOnCancelListener(this);
	}

	public void showDialog()
	{
		showDialog("");
	}

	/**
	 * A null or empty title hides both the title text and its divider line. Calling this while the
	 * dialog is already visible only updates the title.
	 */
	public void showDialog(String title)
	{
		if (StringUtil.isNullOrEmpty(title))
		{
			mTitleTv.setVisibility(View.GONE);
			mTitleLine.setVisibility(View.GONE);
		}
		else
		{
			mTitleTv.setText(title);
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleLine.setVisibility(View.VISIBLE);
		}
		if (!mDialog.isShowing())
		{
			mDialog.show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (mCancelListener != null)
		{
			mCancelListener.onDialogCancel();
		}
	}

	@Override
	public void onClick(View v)
	{
		// 首先消失dialog
		mDialog.dismiss();
		switch (v.getId())
		{
			case R.id.choose_photo_camero:
				if (mChoosePhotoListener != null)
				{
					mChoosePhotoListener.onPhotoChose(FROM_CAMERA);
				}
				break;
			case R.id.choose_photo_pic:
				if (mChoosePhotoListener != null)
				{
					mChoosePhotoListener.onPhotoChose(FROM_ALBUM);
				}
				break;
			default:
				break;
		}
	}

	public void setOnChoosePhotoListener(OnChoosePhotoListener listener)
	{
		mChoosePhotoListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener)
	{
		mCancelListener = listener;
	}

	// 从相机选择
	public static final int FROM_CAMERA = 1;
	// 从图片选择
	public static final int FROM_ALBUM = 2;
	// 照片方式
	@IntDef(value =
	{ FROM_CAMERA, FROM_ALBUM })
	public @interface PhotoType
	{
	}

	public interface OnChoosePhotoListener
	{
		/**
		 * Receives 1 for camera or 2 for album, as limited by PhotoType.
		 */
		void onPhotoChose(@PhotoType int photoType);
	}

	public interface OnCancelListener
	{
		void onDialogCancel();
	}

}
