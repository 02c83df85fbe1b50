/*
 * Shows picker items in a dialog inflated from a layout with a title, a list and a close icon. The
 * adapter renders each item's getItemContent text as a row and reports a tap to its listener,
 * which is this dialog. The dialog forwards the item to the caller's listener, if set, and then
 * dismisses itself. setItemsData replaces the whole list, and StringItem pairs an id with display
 * text.
 */
package com.lormevio.ui.ListPicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.List;

public class ListPickerDialog<T extends IListPickerItem> implements OnListPickerChangedListener<T> {

    private Context mContext;
    private TextView mTitleView;
    private ListView mListView;
    private ListPickerAdapter<T> mAdapter;
    private Dialog mDialog;
    private OnListPickerChangedListener<T> onListPickerChangedListener;

    public ListPickerDialog(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.list_picker_dialog, null);
        mTitleView = (TextView) contentView.findViewById(R.id.title_view);
        mListView = (ListView) contentView.findViewById(R.id.list);
        // The dialog passes itself as the adapter's listener, so every row tap goes through
        // onListPickerChanged below.
        mAdapter = new ListPickerAdapter<T>(context, this);
        mListView.setAdapter(mAdapter);

        contentView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is assigned later in this constructor, but a click can only arrive after
                // construction, so it is set by then.
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(context, R.style.gjjDialog);
        // A tap outside dismisses the dialog, so a pick can end with no callback.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(contentView);
    }

    public void setItemsData(List<T> datas) {
        // Replaces the shown items; a null list leaves the current items in place.
        mAdapter.updateData(datas, false);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Toggles rather than only shows: calling it while the dialog is visible dismisses it.
     */
    public void showDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.show();
        }
    }

    public void setOnListPickerChangedListener(OnListPickerChangedListener<T> listPickerChangedListener) {
        this.onListPickerChangedListener = listPickerChangedListener;
    }

    @Override
    public void onListPickerChanged(View view, T selectedItem) {
        if (onListPickerChangedListener != null) {
            onListPickerChangedListener.onListPickerChanged(view, selectedItem);
        }
        mDialog.dismiss();
    }


    /**
     * Plain item whose row text is its content; the id is carried for the caller and is not
     * displayed.
     */
    public static class StringItem implements IListPickerItem {
        private String id;
        private String content;

        public StringItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getItemContent() {
            return getContent();
        }
    }


    public static class ListPickerAdapter<T extends IListPickerItem> extends BaseAdapter {
        private List<T> mDatas = new ArrayList<>();
        private Context mContext;
        private OnListPickerChangedListener<T> onListPickerChangedListener;

        public ListPickerAdapter(Context context, OnListPickerChangedListener<T> listner) {
            mContext = context;
            onListPickerChangedListener = listner;
        }

        /**
         * With isAdd false the old items are cleared first, and with true the new ones are
         * appended; null input changes nothing and triggers no refresh.
         */
        public void updateData(List<T> datas, boolean isAdd) {
            if (datas != null) {
                if (!isAdd) {
                    mDatas.clear();
                }
                mDatas.addAll(datas);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles the row view; the item layout's root must be a TextView because of the cast
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_picker_dialog_item, parent, false);
            }
            TextView tv = (TextView) convertView;
            final T data = mDatas.get(position);
            tv.setText(data.getItemContent());
            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows, captured in data.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onListPickerChangedListener != null) {
                        onListPickerChangedListener.onListPickerChanged(v, data);
                    }
                }
            });
            return convertView;
        }
    }
}
