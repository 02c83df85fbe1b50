/*
 * Shows the cities whose names contain a search key, highlights the key in each name, and reports
 * a tapped city to a listener. filterContent sets the key that convert uses for highlighting and
 * replaces the shown list with the matches. clear empties the shown list.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.SupportCity;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CitySearchResultAdapter extends CommonAdapter<SupportCity.ListEntity> {

    /**
     * Holds the last non-empty key. An empty key in filterContent keeps the previous key.
     */
    private String mSearchKey;
    private Context mContext;

    public interface OnSearchResultListener {
        void onCitySelected(SupportCity.ListEntity cityEntity);
    }

    /**
     * While this is null, taps on a city are ignored.
     */
    private OnSearchResultListener onSearchResultListener;

    public CitySearchResultAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(int position, ViewHolder holder, final SupportCity.ListEntity listEntity) {
        TextView textView = holder.getView(R.id.tv_simple_text_item);
        textView.setText(StringUtil.buildSingleTextStyle(mContext, listEntity.getCcityname(), mSearchKey, R.color.gjj_city_color, -1));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchResultListener != null) {
                    onSearchResultListener.onCitySelected(listEntity);
                }
            }
        });
    }


    /**
     * 筛选adapter数据
     *
     * @param cities 支持公积金的城市列表
     * @param key    筛选的关键字
     */
    public void filterContent(List<SupportCity.ListEntity> cities, String key) {
        // An empty key changes nothing, neither the key nor the list. An empty or null city list
        // stores the key but leaves the shown list as it was.
        if (!StringUtil.isNullOrEmpty(key)) {
            mSearchKey = key;
            if (!ExtendUtil.isListNullOrEmpty(cities)) {
                List<SupportCity.ListEntity> filterResult = new ArrayList<>();
                // Pattern.quote makes the key match literally, so "." matches only a dot. find
                // matches the key anywhere in the name, so the key "安" matches both "西安" and "安康".
                Pattern pattern = Pattern.compile(Pattern.quote(key));
                for (SupportCity.ListEntity city : cities) {
                    // Null entries in the source list are skipped.
                    if (city != null) {
                        Matcher matcher = pattern.matcher(city.getCcityname());
                        if (matcher.find()) {
                            filterResult.add(city);
                        }
                    }
                }
                // The shown data is replaced even when nothing matched, so no matches gives an
                // empty list.
                setAdapterData(filterResult);
                notifyDataSetChanged();
            }

        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Clearing does not reset mSearchKey.
        if (!ExtendUtil.isListNullOrEmpty(mAdapterData)) {
            mAdapterData.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        this.onSearchResultListener = onSearchResultListener;
    }
}
