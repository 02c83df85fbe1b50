/*
 * Renders home-screen banner entries, read as JSON from saved preferences, in one of three layouts
 * chosen through the start arguments. Layered and High place the entries in a ViewPager with one
 * dot per entry and advance it every four seconds through a main-thread Handler. Tile stacks each
 * entry as a clickable image row. The whole layout is visible only while the tab title equals
 * "贷款"; this is checked from preferences on creation and again on each tab update event. The
 * pager's layout size and margins are exposed through the pull-zoom client methods so other code
 * can read and change them.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormevio.adapers.HomeBannerAdapter;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.ui.viewpager.ViewPagerHelper;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class NormalBannerFragment extends BaseFragment implements IBannerFragment, IPullZoomContentClient {
    public static final String PARAM_BANNER_LAYOUT_MODE = "PARAM_BANNER_LAYOUT_MODE";
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int BANNER_SHOW_DURATION = 4000;
    private ViewPager mBanner;
    private HomeBannerAdapter mBannerAdapter;
    private LinearLayout mBannerDotsLayout;
    /**
     * Bound to the main looper so the loop runnable runs on the thread that owns the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Default used when the arguments carry no mode.
     */
    private BannerLayoutMode mBannerLayoutMode = BannerLayoutMode.Layered;
    private LinearLayout mBannerTileLayout;
    private View mMainLayout;

    /**
     * Builds the arguments bundle from which onCreateView reads the layout mode.
     */
    public static Bundle getStartArgs(BannerLayoutMode mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_BANNER_LAYOUT_MODE, mode);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_BANNER_LAYOUT_MODE);
            if (smode != null) {
                // The mode has to be set before initView runs, because initView picks the layout
                // from it.
                mBannerLayoutMode = (BannerLayoutMode) smode;
            }
        }
        mMainLayout = inflater.inflate(R.layout.fragment_normal_banner, container, false);
        initView(mMainLayout);
        // The title defaults to "贷款" when nothing is saved, so in that case the layout starts
        // visible.
        String title = Utility.getSpData(getContext(), "LOAN_PAGE_INFO_TITLE", "贷款");
        if ("贷款".equals(title)) {
            mMainLayout.setVisibility(View.VISIBLE);
        } else {
            mMainLayout.setVisibility(View.GONE);
        }
        return mMainLayout;
    }

    @Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Events that arrive before onCreateView has inflated the layout are ignored.
        if (mMainLayout != null) {
            if ("贷款".equals(event.getTabTitle())) {
                mMainLayout.setVisibility(View.VISIBLE);
            } else {
                mMainLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View view) {
        mBannerDotsLayout = (LinearLayout) view.findViewById(R.id.gjj_banner_dots);
        mBanner = (ViewPager) view.findViewById(R.id.gjj_banner);
        mBannerTileLayout = (LinearLayout) view.findViewById(R.id.gjj_banner_tile_layout);
        String bannerListStr = Utility.getSpData(getContext(), "BANNER_LIST");
        // The banner list comes from preferences, and updateBanner treats a null or empty list as
        // no banners.
        List<GjjHomeEntryItemData> bannerList = JsonUtil.decodeToList(bannerListStr, GjjHomeEntryItemData.class);
        if (mBannerLayoutMode == BannerLayoutMode.Layered || mBannerLayoutMode == BannerLayoutMode.High) {
            if (mBannerLayoutMode == BannerLayoutMode.High) {
                // The cast assumes the pager sits in a FrameLayout. High mode removes the top
                // margin and takes the activity's default top-area height.
                FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
                bannerParams.topMargin = 0;
                mBanner.setLayoutParams(bannerParams);
                setContentHeight(FundHomeActivity.getTopFragmentDefaultHeight(getActivity()));
                mBanner.setBackgroundResource(R.drawable.gjj_top_bg);
            } else {
                FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
                // In Layered mode the height scales with screen width through
                // getBannerDefaultHeight.
                bannerParams.height = getBannerDefaultHeight(getActivity());
                mBanner.setLayoutParams(bannerParams);
            }
            mBannerDotsLayout.setVisibility(View.VISIBLE);
            mBanner.setVisibility(View.VISIBLE);
            mBannerTileLayout.setVisibility(View.GONE);
            // Each page selection recolours the dots and re-arms the timer, and that is what keeps
            // the loop running.
            mBanner.addOnPageChangeListener(new BannerPageChangeListener());
            ViewPagerHelper.setDefaultPagerSwitchDuration(mBanner);
            // The adapter is created only in Layered and High modes and stays null in Tile mode.
            // For that reason, pager-only code checks the mode before touching it.
            mBannerAdapter = new HomeBannerAdapter(getActivity().getLayoutInflater(), getFragmentManager());
            mBanner.setAdapter(mBannerAdapter);
            updateBanner(bannerList);
        } else {
            mBannerDotsLayout.setVisibility(View.GONE);
            mBanner.setVisibility(View.GONE);
            mBannerTileLayout.setVisibility(View.VISIBLE);
            updateBanner(bannerList);
        }
    }

    public static int getBannerDefaultHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The height is 27.77% of the screen width, truncated, so a screen 1080 pixels wide gives
        // 299.
        return (int) (dm.widthPixels * 0.2777);
    }

    @Override
    public void updateBanner(final List<GjjHomeEntryItemData> banners) {
        if (mBannerLayoutMode == BannerLayoutMode.Layered || mBannerLayoutMode == BannerLayoutMode.High) {
            mBannerAdapter.updateBanner(banners);
            // Fewer than two banners need no dots and no loop. This branch also cancels any loop
            // left over from an earlier, larger list.
            int bannerCount = banners == null ? 0 : banners.size();
            if (banners != null && banners.size() > 0) {
                mBanner.setVisibility(View.VISIBLE);
            } else {
                mBanner.setVisibility(View.GONE);
            }
            if (bannerCount < 2) {
                stopBannerLoop();
                mBannerDotsLayout.setVisibility(View.GONE);
            } else {
                mBannerDotsLayout.setVisibility(View.VISIBLE);
                // Dots are removed from the front or appended until there is exactly one per
                // banner. For example, 5 dots and 3 banners removes two.
                if (mBannerDotsLayout.getChildCount() > bannerCount) {
                    do {
                        mBannerDotsLayout.removeViewAt(0);
                    } while (mBannerDotsLayout.getChildCount() > bannerCount);
                } else if (mBannerDotsLayout.getChildCount() < bannerCount) {
                    float density = this.getResources().getDisplayMetrics().density;
                    // Sizes are in dp converted to pixels: at density 3, dots are 18 px wide with
                    // a 36 px left margin.
                    int dotSize = (int) (6 * density);
                    int dotMargin = (int) (12 * density);
                    do {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                        lp.leftMargin = dotMargin;
                        mBannerDotsLayout.addView(new View(getContext()), lp);
                    } while (mBannerDotsLayout.getChildCount() < bannerCount);
                }

                // Recolours the dots for the pager's current position, then re-arms the timer.
                updateBannerDots(mBanner.getCurrentItem());
                startBannerLoop();
            }
        } else {
            // Tile mode rebuilds every row from scratch on each call.
            mBannerTileLayout.removeAllViews();
            if (banners != null && banners.size() > 0) {
                mBannerTileLayout.setVisibility(View.VISIBLE);
                for (final GjjHomeEntryItemData data : banners) {
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.banner_home_item, null);
                    // The view is added before its layout params are read because a view inflated
                    // with a null root has none until addView assigns LinearLayout params; the
                    // cast below depends on this.
                    mBannerTileLayout.addView(itemView);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    layoutParams.height = getBannerDefaultHeight(getActivity());
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.gjj_default_margin);
                    itemView.setLayoutParams(layoutParams);
                    SimpleDraweeView imgView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                    String imgUrl = data.getImg();
                    // A null URI is set before the real one, so each row is given a fresh image
                    // request.
                    imgView.setImageURI(null);
                    imgView.setImageURI(NetEntryHelper.getImgUri(getContext(), imgUrl));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click runs the entry's action and records an analytics event.
                            NetEntryHelper.executeEntryAction(getContext(), getFragmentManager(), data);
                            MobclickAgent.onEvent(getContext(), "Home_loopDisplayView");
                        }
                    });
                }
            } else {
                mBannerTileLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateBannerDots(int curItem) {
        int count = mBannerDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = mBannerDotsLayout.getChildAt(i);
            if (mBannerLayoutMode == BannerLayoutMode.High) {
                // High mode marks the current dot white and the others red; Layered marks the
                // current dot red and the others grey.
                dot.setBackgroundResource((i == curItem) ? R.drawable.gjj_circle_dot_white_2 : R.drawable.gjj_circle_dot_red);
            } else {
                dot.setBackgroundResource((i == curItem) ? R.drawable.gjj_circle_dot_red : R.drawable.gjj_circle_dot_grey);
            }

        }
    }

    @Override
    public void startBannerLoop() {
        // The mode is checked before the adapter is read, since the adapter is null in Tile mode.
        // Removing before posting leaves at most one advance pending.
        if ((mBannerLayoutMode == BannerLayoutMode.Layered || mBannerLayoutMode == BannerLayoutMode.High) && mBannerAdapter.getCount() > 1) {
            mHandler.removeCallbacks(mLoopBannerRun);
            mHandler.postDelayed(mLoopBannerRun, BANNER_SHOW_DURATION);
        }
    }

    @Override
    public void stopBannerLoop() {
        if (mBannerLayoutMode == BannerLayoutMode.Layered || mBannerLayoutMode == BannerLayoutMode.High) {
            mHandler.removeCallbacks(mLoopBannerRun);
        }
    }

    /**
     * Advances one page and wraps around, so with 3 pages item 2 goes to 0. It does not repost
     * itself; the next advance is scheduled when the resulting onPageSelected calls
     * startBannerLoop.
     */
    private Runnable mLoopBannerRun = new Runnable() {
        @Override
        public void run() {
            int size = mBannerAdapter.getCount();
            int cItem = mBanner.getCurrentItem();
            mBanner.setCurrentItem((cItem + 1) % size);
        }
    };

    @Override
    public int getContentOriginHeight() {
        return FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
    }

    @Override
    public int getContentHeight() {
        // Returns the layout-param value, which may be a negative constant such as MATCH_PARENT
        // rather than a measured size; the same holds for the width.
        return mBanner.getLayoutParams().height;
    }

    @Override
    public int getContentWidth() {
        return mBanner.getLayoutParams().width;
    }

    @Override
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        params.height = height;
        mBanner.setLayoutParams(params);
    }

    @Override
    public void setContentWidth(int width) {
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        params.width = width;
        mBanner.setLayoutParams(params);
    }

    @Override
    public void setContentMargin(int left, int top, int right, int bottom) {
        // Like initView, this assumes the pager's parent is a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBanner.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mBanner.setLayoutParams(params);
    }

    /**
     * Layered and High use the pager with dots; Tile uses the stacked rows.
     */
    public enum BannerLayoutMode implements Serializable {
        Layered, Tile, High
    }

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateBannerDots(position);
            // Restarting the loop here gives the new page the full delay after any page change,
            // manual swipes included.
            startBannerLoop();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
