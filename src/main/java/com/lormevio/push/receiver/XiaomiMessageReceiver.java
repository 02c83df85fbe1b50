/*
 * Handles Xiaomi push callbacks. Pass-through messages are parsed from JSON into a PushRecord and
 * sent to onMsgReceived. That method drops records with push id 0 and skips those already in
 * PushControl's database; any other record is stored and then shown. Command results update the
 * matching string fields only when the result code is 0. A successful register also saves the
 * registration ID through Utility. The click and arrival callbacks only log the message and record
 * its topic or alias.
 */
package com.lormevio.push.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushControl;
import com.lormevio.utils.Utility;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver implements IPushReceiver {
	private static final String TAG = "XiaomiMessageReceiver";
	private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;
	/**
	 * Registration ID from the last successful register result, taken from either onCommandResult
	 * or onReceiveRegisterResult.
	 */
	private String mRegId;
	private String mAccount;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	private String mMessage;
	private String mCommand;
	private String mReason;
	private long mResultCode = -1;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
		Log.i(TAG, "CONTNET:" + message.getContent());
		// Topic wins: when both are set, only mTopic is updated and mAlias is left as it was.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		try {
			PushRecord rec = new PushRecord();
			// Content that is not valid JSON is logged and dropped, so nothing is stored or shown.
			rec.fromJson(new JSONObject(message.getContent()));
			onMsgReceived(context, rec);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
		Log.i(TAG, message.getContent());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
		Log.i(TAG, message.getContent());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list yields null. For example, accept-time with one argument
		// sets mStartTime and leaves mEndTime null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Each branch applies its argument only on result code 0; a failed command leaves the
		// fields unchanged.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				Utility.setXiaomiPushKey(context, mRegId );
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				// Both set-alias and unset-alias store the first argument in mAlias.
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0) {
				// Both set-account and unset-account store the first argument in mAccount.
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				// accept-time carries the start time as the first argument and the end time as the
				// second.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		} else {
			message.getReason();
		}
		 // Logged on every command result, even when DEBUG is off.
		 Log.v(TAG, "regid. " + mRegId);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		if (DEBUG) {
			Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
		}
		

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				Utility.setXiaomiPushKey(context, mRegId);
			}
		} else {
			message.getReason();
		}
		if (DEBUG) {
			Log.v(TAG, "mRegId:" + mRegId);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		// "HH" gives a 24-hour clock, so 14:05 and 02:05 format distinctly.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	
	@Override
	public void showNotification(Context context, PushRecord pr) {
		if (DEBUG)
			Log.i(TAG, "showNotification");
		com.lormevio.utils.Utility.showNotification(context, pr);
	}

	@Override
	public void onMsgReceived(Context context, PushRecord pr) {
		if (DEBUG) {
			Log.d(TAG, "on push msg received.");
			Log.v(TAG, "record:" + pr.toString());
		}
		// Looked up on each call instead of being kept in a field.
		PushControl control = PushControl.getInstance(context);
		if (control != null) {
			// A push id of 0 counts as missing, so the record is neither stored nor shown.
			if (pr.getPushid() == 0) {
				Log.e(TAG, "push id is null");
			} else if (!control.existsInDb(pr)) {
				// The record is inserted before the notification is shown.
				control.insertRecord(pr);
				showNotification(context, pr);
			}
		}
	}

}
