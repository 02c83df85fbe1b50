/*
 * Binds push-message rows. Every row shares one sender icon and nickname, and each row adds its
 * own date and text. updateMessageData stores the icon and nickname and then passes the list on,
 * so it sets what every row shows. A tap on the text opens a web page for type 0. For any other
 * type, the target is read as an intent URI and launched only when it stays inside this app.
 */
package com.lormevio.adapers;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.PushMessageData;
import com.lormevio.funds.WebActivity;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

import java.net.URISyntaxException;
import java.util.List;

public class PushMessageAdapter extends BaseListAdapter<PushMessageData> {
	
	/**
	 * One icon is shared by all rows. When it is empty, the photo view is not touched and keeps
	 * whatever image the recycled row had.
	 */
	private String mSysIcon;
	
	/**
	 * The nickname is shared the same way. When it is empty, the recycled row's earlier name
	 * stays.
	 */
	private String mSysNickname;
	
	public PushMessageAdapter(LayoutInflater mInflater) {
		super(mInflater);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_push_message_item, parent,
					false);
		}

		SimpleDraweeView userPhoto = ViewHolder.get(convertView, R.id.push_msg_userphoto);
		TextView nickname = ViewHolder.get(convertView, R.id.push_msg_username);
		TextView time = ViewHolder.get(convertView, R.id.push_msg_time);
		TextView content = ViewHolder.get(convertView, R.id.push_msg_content);

		final PushMessageData msgData = getAllDatas().get(position);
		if (msgData != null) {
			
			if (!TextUtils.isEmpty(mSysIcon)) {
				userPhoto.setImageURI(Uri.parse(Utility.fillUrl(mSysIcon)));
			}
			if (!TextUtils.isEmpty(mSysNickname)) {
				nickname.setText(mSysNickname);
			}
			time.setText(msgData.getPushdate());
			
			content.setText(msgData.getContent());
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 0 means the target is a web address, completed by fillUrl. Every other
					// type treats a non-empty target as an intent URI.
					if (msgData.getType() == 0) {
						WebActivity.startWebActivity(getContext(), msgData.getTitle(), Utility.fillUrl(msgData.getTarget()));
					}
					else {
						if (!TextUtils.isEmpty(msgData.getTarget())) {
							// A malformed URI, or a URI that no activity can handle, is caught and
							// ignored, so the tap does nothing.
							try {
								String packageName = getContext().getPackageName();
								// Every literal "pkg" is replaced with this app's package name.
								// For example, "component=pkg/.X" becomes a component in this app.
								Intent notifyIntent = Intent.parseUri(msgData.getTarget().trim().replace("pkg",packageName),0);
								ComponentName component = notifyIntent.getComponent();
								// The intent is launched only if it has no explicit component or
								// its component is in this app. Clearing the selector and pinning
								// the package keep resolution inside the app. Removing the URI
								// grant flags means the started activity gets no read or write
								// grants from this intent.
								if (component == null || packageName.equals(component.getPackageName())) {
									notifyIntent.setSelector(null);
									notifyIntent.setPackage(packageName);
									notifyIntent.setFlags(notifyIntent.getFlags()
											& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
									getContext().startActivity(notifyIntent);
								}
							} 
							catch (URISyntaxException | ActivityNotFoundException e) {
								
							}
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Icon and nickname are stored before updateData is called, so any refresh it triggers already
	 * sees the new values.
	 */
	public void updateMessageData(List<PushMessageData> datas, String icon, String nickname, boolean isAdd) {
		mSysIcon = icon;
		mSysNickname = nickname;
		updateData(datas, isAdd);
	}
}
