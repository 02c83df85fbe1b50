/*
 * Binds a flat list of supported cities into rows grouped by sort letter. Each row shows the city
 * name, and a letter header appears only on the first row of its letter. getView asks
 * getPositionForSection for the first index that shares the row's upper-cased first letter and
 * compares that index with its own position. A tap on a city name is reported through the
 * ICityChooseGroupAdapter callback supplied at construction.
 */
package com.lormevio.adapers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.gjj.xa.R;

public class CityChooseGroupAdapter extends BaseListAdapter<SupportCity.ListEntity> {

    private ICityChooseGroupAdapter mImplInstance;

    public CityChooseGroupAdapter(LayoutInflater inflater, ICityChooseGroupAdapter implInstance) {
        super(inflater);
        this.mImplInstance = implInstance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_city_choose_group_item, parent, false);
        }

        final TextView header = ViewHolder.get(convertView, R.id.city_choose_group_header);
        final TextView content = ViewHolder.get(convertView, R.id.city_choose_group_item);

        final SupportCity.ListEntity data = getAllDatas().get(position);

        // Example: with sort letters a, A, b, rows 0 and 2 show headers "a" and "b" and row 1
        // hides its header. The header text is the raw letter, not upper-cased. Rows of one letter
        // must be adjacent for each group to get its header at its start.
        if (position == getPositionForSection(data.getCsortletter().toUpperCase().charAt(0))) {
            header.setVisibility(View.VISIBLE);
            header.setText(data.getCsortletter());
        } else {
            header.setVisibility(View.GONE);
        }

        content.setText(data.getCcityname());

        // The listener is replaced on every bind, so a recycled row reports the entity at its
        // current position; with a null callback, taps do nothing.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImplInstance != null) {
                    mImplInstance.CityChooseCallback(data);
                }
            }
        });

        return convertView;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans linearly from the top and returns the first match, or -1 when no entry starts with
        // that letter. Each entry's sort letter must be non-empty because its first char is read.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getAllDatas().get(i).getCsortletter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public static interface ICityChooseGroupAdapter {
        void CityChooseCallback(SupportCity.ListEntity entity);
    }

}
