/*
 * Feeds a ViewPager with one inflated image page per banner entry, built in instantiateItem from a
 * private copy of the list set by updateBanner. Each page view is also the key object returned to
 * the pager. That is why isViewFromObject compares by identity and destroyItem removes that same
 * view. Because getItemPosition answers POSITION_NONE, each notifyDataSetChanged throws away all
 * current pages and builds them again.
 */
package com.lormevio.adapers;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.utils.NetEntryHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home banner: one image per banner entry; a tap runs the entry's action.
 */
public class HomeBannerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    /**
     * Only passed on to NetEntryHelper when a page is tapped.
     */
    private final FragmentManager mFragmentManager;
    private final List<GjjHomeEntryItemData> mBanners = new ArrayList<>();

    public HomeBannerAdapter(LayoutInflater inflater, FragmentManager fragmentManager) {
        mInflater = inflater;
        mFragmentManager = fragmentManager;
    }

    /** Replaces the banners; null means none. */
    public void updateBanner(List<GjjHomeEntryItemData> banners) {
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after every update, since banners may change at any position.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GjjHomeEntryItemData data = mBanners.get(position);
        // Inflated with attachToRoot false and added by hand below, since the pager expects
        // instantiateItem to add the page itself.
        View itemView = mInflater.inflate(R.layout.banner_home_item, container, false);
        SimpleDraweeView imgView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        imgView.setImageURI(NetEntryHelper.getImgUri(container.getContext(), data.getImg()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's action runs first, then the tap is counted as a MobclickAgent
                // analytics event.
                NetEntryHelper.executeEntryAction(v.getContext(), mFragmentManager, data);
                MobclickAgent.onEvent(v.getContext(), "Home_loopDisplayView");
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
