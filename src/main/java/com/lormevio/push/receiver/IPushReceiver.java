/*
 * Common contract that lets each vendor receiver store parsed push records and show notifications.
 */
package com.lormevio.push.receiver;

import android.content.Context;

import com.lormevio.push.data.PushRecord;

public interface IPushReceiver {
	public void showNotification(Context context, PushRecord pr);
	public void onMsgReceived(Context context, PushRecord pr);
}
