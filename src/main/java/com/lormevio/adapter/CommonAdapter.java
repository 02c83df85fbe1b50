/*
 * Base for list adapters that use one row layout. getView inflates a row only when no recycled
 * view is given, stores a ViewHolder in its tag, then calls the subclass's convert with that
 * holder and the item for the position. The holder looks up each child id once per row view, so
 * rebinding a recycled row needs no further findViewById calls. Data lives in the adapter's own
 * list, which setAdapterData replaces or extends.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的通用ListView适配器：按布局id创建行，子类在convert中把数据绑定到ViewHolder。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;

    protected final int mLayoutId;

    /**
     * setAdapterData copies items in; subclasses may also read this list directly.
     */
    protected List<T> mAdapterData = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setAdapterData(List<T> data) {
        setAdapterData(data, false);
    }

    /**
     * 设置数据并刷新
     *
     * @param data       新数据，为null时视为空列表
     * @param isLoadMore true追加到已有数据之后，false替换已有数据
     */
    public void setAdapterData(List<T> data, boolean isLoadMore) {
        if (!isLoadMore) {
            mAdapterData.clear();
        }
        if (data != null) {
            mAdapterData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdapterData.size();
    }

    @Override
    public T getItem(int position) {
        return mAdapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row comes back with the holder stored when it was inflated, so the lookups
        // cached in it are reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // convert runs on every call, new or recycled, so it must set every child it uses; e.g. a
        // row made GONE for one item stays GONE unless convert makes it visible again.
        convert(position, holder, getItem(position));
        return convertView;
    }

    /**
     * 把第position项数据绑定到行上
     */
    public abstract void convert(int position, ViewHolder holder, T t);

    /**
     * 一行布局的子View缓存
     */
    public static class ViewHolder {

        private final View mConvertView;

        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View convertView) {
            this.mConvertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }

        public void setText(int viewId, CharSequence text) {
            // The id must name a TextView or a subclass of it, otherwise the cast fails.
            TextView textView = getView(viewId);
            textView.setText(text);
        }

        /**
         * 显示或隐藏（GONE）子View
         */
        public void setVisible(int viewId, boolean visible) {
            getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
