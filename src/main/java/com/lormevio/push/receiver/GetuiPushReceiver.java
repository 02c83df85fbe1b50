/*
 * Receives Getui broadcasts and branches on the integer "action" extra. Action 10001 carries a
 * payload, which is parsed from JSON into a PushRecord and passed to onMsgReceived. Action 10002
 * carries a client ID, which is saved through Utility. onMsgReceived works only after onReceive
 * has set mControl on this instance.
 */
package com.lormevio.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushControl;
import com.lormevio.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushReceiver extends BroadcastReceiver implements IPushReceiver {
	private static final String TAG = "GetuiPushReceiver";
	private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;
	/**
	 * Set on the first onReceive; while it is null, onMsgReceived stores and shows nothing.
	 */
	private PushControl mControl;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG)
			Log.i(TAG, "onReceive");

		if (mControl == null)
			mControl = PushControl.getInstance(context);

		Bundle bundle = intent.getExtras();
		// Action codes other than 10001 and 10002 are ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset.
				String msg = new String(payload);
				if (DEBUG) {
					Log.i(TAG, "taskid:" + taskid);
					Log.i(TAG, "data:" + msg);
				}
				try {
					PushRecord rec = new PushRecord();
					// Malformed JSON is logged and dropped before anything is stored.
					rec.fromJson(new JSONObject(msg));
					onMsgReceived(context, rec);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			if (DEBUG)
				Log.i(TAG, "cid:" + cid);
			Utility.setGetuiPushKey(context, cid);
			break;
		default:
			break;
		}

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
		if (mControl != null) {
			// A push id of 0 counts as missing, so the record is neither stored nor shown.
			if (pr.getPushid() == 0) {
				Log.e(TAG, "push id is null");
			} else if (!mControl.existsInDb(pr)) {
				// The record is stored before the notification is shown.
				mControl.insertRecord(pr);
				showNotification(context, pr);
			}
		}
	}

}
