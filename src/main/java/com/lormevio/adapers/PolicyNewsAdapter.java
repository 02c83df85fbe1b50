/*
 * Binds rows of a news list. Each row shows a thumbnail, a title and a date, and a tap on the row
 * opens a web page in WebActivity. The image address and the page address are both built by
 * joining the host stored in preferences to a relative path taken from the item. The type string
 * given at construction only decides which page title is sent to the web screen.
 */
package com.lormevio.adapers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.PolicyNewsData;
import com.lormevio.funds.WebActivity;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

public class PolicyNewsAdapter extends BaseListAdapter<PolicyNewsData>{

	/**
	 * "0" and "1" select fixed page titles. Any other value, including null, makes the tapped
	 * item's own title the page title.
	 */
	private String mPolicyNewsType;

	public PolicyNewsAdapter(LayoutInflater mInflater, String mPolicyNewsType) {
		super(mInflater);
		this.mPolicyNewsType = mPolicyNewsType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled, so every view below must be set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_policy_news_item, parent,
					false);
		}
		
		RelativeLayout contentLayout = ViewHolder.get(convertView, R.id.notice_list_content);
		SimpleDraweeView imgView = ViewHolder.get(convertView, R.id.notice_thumbnails_img);
		TextView titleView = ViewHolder.get(convertView, R.id.notice_subtitle);
		TextView timeView = ViewHolder.get(convertView, R.id.notice_date);
		
		final PolicyNewsData mDataObj = getAllDatas().get(position);
		// The host is read again on every bind, and the default is used when nothing is stored. It
		// is final so that the click listener keeps the host seen at bind time.
		final String cmsHost = Utility.getSpData(getContext(), "SP_CMS_DOMAIN", "http://cms.example");
		// A null item leaves the row's views and click listener as they were.
		if (mDataObj != null) {
			
			// The stored image path is relative and is appended to the content host; an empty path
			// hides the thumbnail and clears any image left from recycling.
			if (!TextUtils.isEmpty(mDataObj.getImg())) {
				imgView.setImageURI(Uri.parse(cmsHost + mDataObj.getImg()));
				imgView.setVisibility(View.VISIBLE);
			}
			else {
				imgView.setImageURI(null);
				imgView.setVisibility(View.GONE);
			}
			
			titleView.setText(mDataObj.getNtitle());
			timeView.setText(mDataObj.getNdate());
			
			// The listener is replaced on each bind, so a recycled row opens its current item and
			// not an earlier one.
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty article path makes the tap do nothing. Host and path are joined
					// with no separator, so host "H" and path "/a.html" give "H/a.html".
					if (!TextUtils.isEmpty(mDataObj.getArcurl())) {
						Intent it = new Intent(getContext(), WebActivity.class);
						String actualUrl = mDataObj.getArcurl();
						String webpageUrl = cmsHost + actualUrl;
						it.putExtra("WEBPAGE_URL", webpageUrl);
						if("0".equals(mPolicyNewsType)) {
							it.putExtra("WEBPAGE_TITLE", "资讯");
						} else if ("1".equals(mPolicyNewsType)) {
							it.putExtra("WEBPAGE_TITLE", "最新政策");
						} else {
							it.putExtra("WEBPAGE_TITLE", mDataObj.getNtitle());
						}
						it.putExtra("WEBPAGE_IS_SHARE", true);
						getContext().startActivity(it);
					}
				}
			});
		}
		
		return convertView;
	}


}
