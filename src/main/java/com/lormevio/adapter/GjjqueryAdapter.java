/*
 * Feeds an expandable list of account-history records. Each key of an ordered map becomes a group
 * header, and the list under that key supplies the group's children. resetData copies the map and
 * rebuilds mTitles from its keys before refreshing. Every position lookup goes from mTitles into
 * mDataMap, so the two must change together. A child row shows a shortened date, a description and
 * an amount. A business type of 0 picks one row layout and shows the description as it is. Any
 * other value picks a second layout and formats the description as a sum in 元.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjHisData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class GjjqueryAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "GjjqueryAdapter";
    private static final String TIME_FORMAT = "yyyy年MM月dd日";
    private static final String TIME_FORMAT_SHORT = "MM月dd日";
    private static final String TIME_FORMAT2 = "yyyyMMdd";
    private static final String TIME_FORMAT3 = "yyyyMM";
    private static final String TIME_FORMAT_SHORT2 = "yy年MM月";
    /**
     * "& true" leaves the flag equal to GLOBAL_DEBUG.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Group titles in display order, indexed by group position. They mirror the keys of mDataMap.
     */
    private List<String> mTitles = new ArrayList<String>(); // 分组标题
    /**
     * Insertion order is kept, so groups appear in the same order as in the map handed to
     * resetData.
     */
    private LinkedHashMap<String, ArrayList<GjjHisData>> mDataMap = new LinkedHashMap<String, ArrayList<GjjHisData>>(); // 数据集
    private Context mContext;
    private String mGid;
    /**
     * 0 selects the first row layout and the plain description. Any other value selects the second
     * layout and the 元 formatting.
     */
    private int mBusinessType = 0;

    public GjjqueryAdapter(Context context, int businessType) {
        mContext = context;
        mBusinessType = businessType;
    }

    /**
     * The map's entries are copied into mDataMap, but the child lists are shared with the caller.
     * A null map leaves the adapter with no groups. Titles are rebuilt before
     * notifyDataSetChanged, so the list sees counts that agree with each other.
     */
    public void resetData(LinkedHashMap<String, ArrayList<GjjHisData>> map) {
        if(DEBUG) Log.i(TAG, "reset data"); 
        mDataMap.clear();
        if(map != null){
            mDataMap.putAll(map);
        }
        initTitles();
        notifyDataSetChanged();
    }

    /**
     * This must run after any change to mDataMap, because every group position is looked up
     * through mTitles.
     */
    public void initTitles() {
        mTitles.clear();
        Set<String> keySet = mDataMap.keySet();
        for (String key : keySet) {
            mTitles.add(key);
        }
    }

    @Override
    public int getGroupCount() {
        return mTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A group position past the end, or a missing list, counts as zero children and does not
        // throw.
        if (mTitles.size() > groupPosition) {
            ArrayList<GjjHisData> mData = mDataMap.get(mTitles.get(groupPosition));
            if (mData != null) {
                count = mData.size();
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDataMap.get(mTitles.get(groupPosition)).get(childPosition);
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
        // The ids are plain positions and move when data is reset, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // The looked-up views are stored in the tag on first inflation and reused when the view is
        // recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gjj_accout_data_title, parent, false);
            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.arrow = (ImageView) convertView.findViewById(R.id.gjj_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        String title = mTitles.get(groupPosition);
        holder.title.setText(title);
        // The arrow is set on every bind because a recycled header may come from a group in the
        // other state.
        if (isExpanded) {
            holder.arrow.setImageResource(R.drawable.gjj_arrow_up_3);
        } else {
            holder.arrow.setImageResource(R.drawable.gjj_arrow_down_3);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ArrayList<GjjHisData> dataList = mDataMap.get(mTitles.get(groupPosition));
        ChildHolder childHolder = null;

        if (convertView == null) {
            // The business type is fixed at construction, so recycled child views always come from
            // the same layout.
            if(mBusinessType == 0){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gjj_account_data_item, null);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ss_account_data_item, null);
            }
            childHolder = new ChildHolder();
            childHolder.mDate = (TextView) convertView.findViewById(R.id.item_time);
            childHolder.mDesc = (TextView) convertView.findViewById(R.id.item_title);
            childHolder.mMoney = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        GjjHisData data = dataList.get(childPosition);
        /* 
         * data format may be 20141001 | 2014年10月日 | 201410
        */
        if(TextUtils.isEmpty(data.getItem1())){
            childHolder.mDate.setText("");
        }else if(data.getItem1().contains("年")){
            // A value containing 年 is read with the pattern yyyy年MM月dd日 and passed for
            // reformatting to MM月dd日.
            childHolder.mDate.setText(Utility.dateExchange(TIME_FORMAT, TIME_FORMAT_SHORT, data.getItem1()));
        }else if(data.getItem1().length() == 8){
            // An 8-character value such as 20141001 is read as yyyyMMdd and reformatted to the
            // month-day pattern.
            childHolder.mDate.setText(Utility.dateExchange(TIME_FORMAT2, TIME_FORMAT_SHORT, data.getItem1()));
        }else if(data.getItem1().length() == 6){
            // A 6-character value such as 201410 is read as yyyyMM and reformatted to yy年MM月. A
            // value of any other length without 年 leaves the recycled row's date text as it was.
            childHolder.mDate.setText(Utility.dateExchange(TIME_FORMAT3, TIME_FORMAT_SHORT2, data.getItem1()));
        }

        if(mBusinessType == 0){
            childHolder.mDesc.setText(data.getItem2());
        }else{
            // Every 元 is removed and a single one is added at the end, so "100元" and "100" both
            // show as "100元", and an empty value shows as "".
            childHolder.mDesc.setText(TextUtils.isEmpty(data.getItem2()) ? "" : data.getItem2().replace("元", "")+"元");
        }
        // The amount always gets the same 元 formatting, whatever the business type.
        childHolder.mMoney.setText(TextUtils.isEmpty(data.getItem3()) ? "" : data.getItem3().replace("元", "")+"元");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so taps on a child row do not select it.
        return false;
    }

    private class GroupHolder {
        TextView title;
        ImageView arrow;
    }

    private class ChildHolder {
        TextView mDate;
        TextView mDesc;
        TextView mMoney;
    }

}
