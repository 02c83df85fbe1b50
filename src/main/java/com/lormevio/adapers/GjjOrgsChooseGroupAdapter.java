/*
 * Feeds an expandable list in which each group is a section title and each child is an
 * organisation from that section; picking a child reports it through IOrgsChooseGroupAdapter.
 * resetData copies the caller's groups into an owned list, derives the title list from it and
 * notifies the view. Group counts come from the title list and child data from the group list, so
 * the two lists must stay parallel by calling initTitles after any change to the groups.
 */
package com.lormevio.adapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.SupportOrgs;
import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.List;

public class GjjOrgsChooseGroupAdapter extends BaseExpandableListAdapter {
	private List<SupportOrgs.GroupEntity> mGroupList = new ArrayList<>();
	private List<String> mTitles = new ArrayList<>();
	/**
	 * Chooses the child label suffix: 0 selects the housing fund centre wording, and any other
	 * value selects the social security centre wording.
	 */
	private int mBusinessType = 0;
	private Context mContext;
	private IOrgsChooseGroupAdapter mImplInstance;

	public GjjOrgsChooseGroupAdapter(Context context, IOrgsChooseGroupAdapter implements_instance,int businessType) {
		mContext = context;
		mImplInstance = implements_instance;
		mBusinessType = businessType;
	}

	public void resetData(List<SupportOrgs.GroupEntity> groupList) {
		// A null list empties the adapter.
		mGroupList.clear();
		if (groupList != null) {
			mGroupList.addAll(groupList);
		}
		initTitles();
		this.notifyDataSetChanged();
	}

	public void initTitles() {
		mTitles.clear();
		for (SupportOrgs.GroupEntity gEntity : mGroupList) {
			mTitles.add(gEntity.getSectiontitle());
		}
	}

	@Override
	public int getGroupCount() {
		return mTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// Positions past the last title, and sections with a null org list, both report zero
		// children.
		if (mTitles.size() <= groupPosition)
			return count;
		List<SupportOrgs.ListEntity> itemList = mGroupList.get(groupPosition).getSectionorgs();
		return itemList != null ? itemList.size() : count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the section has no org list.
		return mGroupList.get(groupPosition).getSectionorgs() != null ? mGroupList.get(groupPosition).getSectionorgs().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not survive a resetData that reorders groups.
		return false;
	}

	/**
	 * Caches the group row's views in the row tag, so recycled group rows skip findViewById.
	 */
	private class GroupHolder {
		TextView title;
		ImageView arrow;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_city_choose_header_item_2, parent, false);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.arrow = (ImageView) convertView.findViewById(R.id.gjj_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String title = mTitles.get(groupPosition);
		holder.title.setText(title);
		// The arrow points up while expanded and down while collapsed, and is set on every bind to
		// suit recycled rows.
		if (isExpanded) {
			holder.arrow.setImageResource(R.drawable.gjj_arrow_up);
		} else {
			holder.arrow.setImageResource(R.drawable.gjj_arrow_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final SupportOrgs.ListEntity data = (SupportOrgs.ListEntity) mGroupList.get(groupPosition).getSectionorgs().get(childPosition);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_city_choose_item_2, parent, false);
		}
		final TextView content = ViewHolder.get(convertView, R.id.chose_item);

		content.setText(data.getCorgname()+(mBusinessType == 0 ? "公积金中心":"社保中心"));

		// The choice is delivered by the row's own click listener, which captures this bind's
		// entity. isChildSelectable returns false, so the list itself treats children as not
		// selectable.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mImplInstance != null) {
					mImplInstance.CityChooseCallback(data);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public static interface IOrgsChooseGroupAdapter {
		void CityChooseCallback(SupportOrgs.ListEntity entity);
	}

}
