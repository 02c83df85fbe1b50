/*
 * Handles callbacks from the Huawei push agent. onToken saves the issued token through Utility.
 * onPushMsg decodes the bytes as UTF-8 JSON into a PushRecord and hands it to onMsgReceived. That
 * method drops records whose push id is 0 and skips records already in PushControl's database; any
 * other record is stored and then shown as a notification.
 */
package com.lormevio.push.receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushControl;
import com.lormevio.utils.Utility;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.json.JSONObject;

public class HuaweiPushReceiver extends PushEventReceiver implements IPushReceiver {
	private static final String TAG = "HuaweiPushReceiver";
	private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// extras is dereferenced here, so a null Bundle throws; belongId is only logged.
		String belongId = extras.getString("belongId");
		String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
		// The token is logged on every call, even when DEBUG is off.
		Utility.setHuaweiPushKey(context, token);
		Log.d(TAG, content);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		// Catches every Exception, so a decoding, JSON or storage failure is only logged.
		try {
			// CP可以自己解析消息内容，然后做相应的处理
			String content = new String(msg, "UTF-8");
			String strMsg = "收到一条Push消息： " + content;
			PushRecord rec = new PushRecord();
			rec.fromJson(new JSONObject(content));
			onMsgReceived(context, rec);
			// Runs only after onMsgReceived returns, so a failed message logs the exception but
			// not its content.
			Log.d(TAG, strMsg);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// Returns false for every message, including ones that were parsed and shown.
		return false;
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);
		if (DEBUG)
			Log.i(TAG, "ON EVENT");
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
		// Looked up on each message instead of being kept in a field.
		PushControl control = PushControl.getInstance(context);
		if (control != null) {
			if (pr.getPushid() == 0) {
				Log.e(TAG, "push id is null");
			} else if (!control.existsInDb(pr)) {
				control.insertRecord(pr);
				showNotification(context, pr);
			}
		}
	}
}
