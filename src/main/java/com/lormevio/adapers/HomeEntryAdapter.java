/*
 * Binds home entry items, each an icon and a title, into a RecyclerView whose item layout depends
 * on the entry mode. Tapping an item runs its action through NetEntryHelper and, when the context
 * is FundHomeActivity, also logs an analytics event.
 */
package com.lormevio.adapers;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.FundMainEntrysFragment.MainEntrysMode;
import com.lormevio.utils.NetEntryHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeEntryAdapter extends RecyclerView.Adapter<HomeEntryAdapter.Holder> {
	private Context mContext;
	private List<GjjHomeEntryItemData> mEntryList = new ArrayList<GjjHomeEntryItemData>();
	private FragmentManager mFragmentManager;
	/**
	 * A null mode passed to the constructor keeps Default.
	 */
	private MainEntrysMode mMainEntrysMode = MainEntrysMode.Default;
	public HomeEntryAdapter(Context context, FragmentManager fm, List<GjjHomeEntryItemData>data,MainEntrysMode mainEntrysMode) {
		mContext = context;
		mFragmentManager = fm;
		// A non-null list is stored as given, not copied, so resetData later clears and refills
		// that same list object.
		if (data != null)
			mEntryList = data;
		if(mainEntrysMode!=null){
			this.mMainEntrysMode = mainEntrysMode;
		}
	}

	public void resetData(List<GjjHomeEntryItemData> data) {
		if (mEntryList != null) {
			mEntryList.clear();
		} else {
			mEntryList = new ArrayList<GjjHomeEntryItemData>();
		}
		if (data != null)
			mEntryList.addAll(data);
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		// Delegates to RecyclerView.Adapter, which returns NO_ID unless stable ids are enabled.
		return super.getItemId(position);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Holder holder;
		if(mMainEntrysMode == MainEntrysMode.Default){
			holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.list_home_entry_item, viewGroup, false));
		}else{
			holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.list_home_entry_item_2, viewGroup, false));
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(Holder holder, final int i) {
		final GjjHomeEntryItemData data = mEntryList.get(i);
		SimpleDraweeView image = holder.image;
		final String imgUrl = data.getImg();
		// A recycled holder may still carry an animation and the previous entry's image, so both
		// are cleared before the new icon is set.
		holder.itemView.clearAnimation();
		image.setImageURI(null);
		image.setImageURI(NetEntryHelper.getImgUri(mContext, imgUrl));
		TextView text = holder.textView;
		text.setText(data.getTitle());
		// The listener captures this binding's data and position; the item's root view is the
		// click target.
		holder.tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//在主页的时候发送统计信息
				NetEntryHelper.executeEntryAction(mContext, mFragmentManager, data);
				if(mContext instanceof FundHomeActivity){
					// The event name uses the 1-based position, so position 0 logs
					// Home_entrance_1.
					MobclickAgent.onEvent(mContext, "Home_entrance_"+(i+1));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mEntryList == null ? 0 : mEntryList.size();
	}

	class Holder extends RecyclerView.ViewHolder {
		TextView textView;
		SimpleDraweeView image;

		RelativeLayout tv;

		public Holder(View view) {
			super(view);
			// The item layout's root must be a RelativeLayout, or this cast throws.
			tv = (RelativeLayout) view;
			image = (SimpleDraweeView) tv.findViewById(R.id.home_entry_item_icon);
			textView = (TextView) tv.findViewById(R.id.home_entry_item_desc);
		}
	}


}
