/*
 * Keeps row data in its own list, filled through updateData, and answers the list view's count,
 * item and id queries from it. Subclasses supply getView and use getInflater to build rows.
 */
package com.lormevio.adapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器基类：持有数据列表和LayoutInflater，子类只需实现getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * updateData copies the given items in, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<T> mDatas = new ArrayList<>();

    public BaseListAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mInflater.getContext();
    }

    /**
     * Returns the live list; changing it directly needs a notifyDataSetChanged call to show.
     */
    public List<T> getAllDatas() {
        return mDatas;
    }

    /**
     * 更新数据并刷新列表
     *
     * @param datas 新数据，为null时视为空列表
     * @param isAdd true追加到已有数据之后（加载更多），false替换已有数据（刷新）
     */
    public void updateData(List<T> datas, boolean isAdd) {
        if (!isAdd) {
            mDatas.clear();
        }
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
