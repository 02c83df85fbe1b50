/*
 * Shows a two-tab screen of articles: news on page 0 and policy on page 1 of a ViewPager, driven
 * by a LormevioSwitchTitle. Each tab has its own RefreshLayout, PolicyNewsAdapter and RecordCount
 * cursor. All four refresh and load-more callbacks call loadPolicyNews, which picks the tab from
 * the pager's current item and posts articleType, pn and ps to the policy-news URL. The reply is
 * routed back using the captured type, so the other tab's state is left alone. Tabs load lazily:
 * the starting type decides which page opens, and pageChange fetches a tab when it is shown empty
 * while online.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lormevio.adapers.PolicyNewsAdapter;
import com.lormevio.adapers.ViewPagerWithviewsAdapter;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyNewsActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener {


    public static final String PARAMS_POLICYNEWS_TYPE_KEY = "PARAMS_POLICYNEWS_TYPE_KEY";
    public static final String PARAMS_POLICYNEWS_CITY_CODE_KEY = "PARAMS_POLICYNEWS_CITY_CODE_KEY";
    private LormevioSwitchTitle mSwitchTitle;
    private ViewPager mViewPager;

    private ListView mNewsList;
    private ListView mPolicyList;
    private PolicyNewsAdapter mNewsAdapter;
    private PolicyNewsAdapter mPolicyAdapter;

    private RefreshLayout mNewsRefreshLayout;
    private RefreshLayout mPolicyRefreshLayout;

    private String mCityCode;
    private String mPolicyNewsType;

    /**
     * One paging cursor per tab. Each is replaced whole after a successful reply or at the start
     * of a refresh.
     */
    private RecordCount mNewsRecordCount = new RecordCount();
    private RecordCount mPolicyRecordCount = new RecordCount();

    public static Intent getStartIntent(Context context, String policyNewsType) {
        Intent intent = new Intent(context, PolicyNewsActivity.class);
        intent.putExtra(PARAMS_POLICYNEWS_TYPE_KEY,policyNewsType);
        return intent;
    }
    /**
     * The city code comes from Utility, not from the intent, and is read only when an intent
     * exists.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mCityCode = Utility.getCityCode(this);
            mPolicyNewsType = intent.getStringExtra(PARAMS_POLICYNEWS_TYPE_KEY);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealIntent(getIntent());
        setContentView(R.layout.activity_policy_news);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSwitchTitle = (LormevioSwitchTitle) findViewById(R.id.topswitch);
        // Titles are matched to pager pages by position. The pages below are added news first,
        // then policy.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.gjj_policy_news_titles));
        mSwitchTitle.setParams(mViewPager,titles, this);
        ArrayList<View> lists = new ArrayList<View>();

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // With attachToRoot false, the pager only supplies layout params here. The view is added
        // to the pager's adapter list instead of being attached directly.
        View vNewsView = mLayoutInflater.inflate(R.layout.common_refresh_listview,mViewPager,false);
        mNewsRefreshLayout = (RefreshLayout) vNewsView.findViewById(R.id.refresh_layout);
        // Both tabs' listeners call the same loader. The loader works out the tab from the pager's
        // current item, not from which layout fired.
        mNewsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPolicyNews(false);
            }
        });
        mNewsRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadPolicyNews(true);
            }
        });
        mNewsList =  (ListView) vNewsView.findViewById(R.id.list);
        mNewsAdapter = new PolicyNewsAdapter(getLayoutInflater(),"0");//"0": news
        mNewsList.setAdapter(mNewsAdapter);

        View vPolicyView = mLayoutInflater.inflate(R.layout.common_refresh_listview, mViewPager, false);
        mPolicyRefreshLayout = (RefreshLayout) vPolicyView.findViewById(R.id.refresh_layout);
        mPolicyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPolicyNews(false);
            }
        });
        mPolicyRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadPolicyNews(true);
            }
        });
        mPolicyList = (ListView) vPolicyView.findViewById(R.id.list);
        mPolicyAdapter = new PolicyNewsAdapter(getLayoutInflater(), "1");//"1": policy
        mPolicyList.setAdapter(mPolicyAdapter);

        lists.add(vNewsView);
        lists.add(vPolicyView);
        ViewPagerWithviewsAdapter adapter = new ViewPagerWithviewsAdapter(lists);
        mViewPager.setAdapter(adapter);

        // A missing extra gives null, which goes to the policy branch. When offline, the news tab
        // opens with no load started.
        if("0".equals(mPolicyNewsType)){// "0 for news"
            if (isNetConneted()) {
                mNewsRefreshLayout.autoRefresh();
            }
        }else {//"1 for policy"
            mViewPager.setCurrentItem(1);
        }
    }

    //articletype:文章类型（0：新闻资讯  1：政策资讯）
    private void loadPolicyNews(final boolean isLoadMore) {
        // Offline: the cursor and layout of the visible tab are used to stop its spinner, with
        // that tab's current paging state. A page index other than 0 or 1 returns before the
        // toast.
        if (!Utility.isNetworkConnected(this)) {

            RecordCount recordCount = null;
            RefreshLayout refreshLayout = null;
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    recordCount = mNewsRecordCount;
                    refreshLayout = mNewsRefreshLayout;
                    break;
                case 1:
                    recordCount = mPolicyRecordCount;
                    refreshLayout = mPolicyRefreshLayout;
                    break;
                default:
                    return;
            }
            if (!isLoadMore) {
                refreshLayout.refreshComplete(recordCount);
            } else {
                refreshLayout.loadMoreFinish(recordCount);
            }
            showToast(R.string.gjj_network_not_connected);
        } else {
            // Example: on the policy tab with cursor pn 3, load-more sends articleType "1", pn 4,
            // ps 15. A page index other than 0 or 1 keeps the defaults, type "0" and page 1.
            int pn = 1;
            String typeTemp = "0";
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    if (isLoadMore) {
                        pn = mNewsRecordCount.getPn() + 1;
                    } else {
                        mNewsRecordCount = new RecordCount();
                    }
                    typeTemp = "0";
                    break;
                case 1:
                    if (isLoadMore) {
                        pn = mPolicyRecordCount.getPn() + 1;
                    } else {
                        mPolicyRecordCount = new RecordCount();
                    }
                    typeTemp = "1";
                    break;
            }
            // Captured at request time, so the callback updates the tab that made the request even
            // if the user has swiped since.
            final String type = typeTemp;

            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("articleType", type);
            formEncodingBuilder.add("pn", String.valueOf(pn));
            formEncodingBuilder.add("ps", String.valueOf(15));
            OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_POLICY_NEWS(), formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    if (result.getCode() == 1) {
                        List<PolicyNewsData> listNewsData = new ArrayList<>();
                        try {
                            JSONObject resultObj = result.getResult().optJSONObject("results");
                            // A missing data array or page object throws inside the try and is
                            // handled by the catch as a load error.
                            if (resultObj != null && resultObj.length() > 0) {
                                JSONArray dataArr = resultObj.optJSONArray("data");
                                JSONObject pageObj = resultObj.optJSONObject("page");
                                listNewsData = JsonUtil.decodeToList(dataArr.toString(),PolicyNewsData.class);
                                // A null from decodeToList becomes an empty list, so the adapter
                                // always gets a list.
                                if (listNewsData == null) {
                                    listNewsData = new ArrayList<>();
                                }
                                // The page fields are parsed into ints. An empty or non-numeric
                                // value throws NumberFormatException, which the catch below treats
                                // as a load error.
                                String tr = pageObj.optString("tr");
                                String tp = pageObj.optString("tp");
                                String pn = pageObj.optString("pn");
                                RecordCount rc = new RecordCount();
                                rc.setPn(Integer.valueOf(pn));
                                rc.setTp(Integer.valueOf(tp));
                                rc.setTr(Integer.valueOf(tr));
                                // Example: with type "1", the policy cursor and layout get rc, and
                                // the policy adapter replaces its rows on a refresh or appends
                                // them on a load-more.
                                switch (type) {
                                    case "0"://news
                                        mNewsRecordCount = rc;
                                        mNewsRefreshLayout.refreshComplete(rc);
                                        mNewsAdapter.updateData(listNewsData,isLoadMore);
                                        break;
                                    case "1"://policy
                                        mPolicyRecordCount = rc;
                                        mPolicyRefreshLayout.refreshComplete(rc);
                                        mPolicyAdapter.updateData(listNewsData,isLoadMore);
                                        break;
                                }
                            }else{
                                onLoadError(type,isLoadMore);
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                            onLoadError(type, isLoadMore);
                        }
                    }else {
                        showToast(result.getDesc(),R.string.gjj_friendly_error_toast);
                        onLoadError(type, isLoadMore);
                    }
                }
            });
        }
    }

    /**
     * Applies the same handling to each tab: load-more reports an error with -1 and null, and
     * refresh completes with a null cursor. The callers only ever pass "0" or "1".
     */
    private void onLoadError(String type,boolean isLoadMore){
        switch(type){
            case "0"://news
                if (isLoadMore) {
                    mNewsRefreshLayout.loadMoreError(-1,null);
                }else{
                    mNewsRefreshLayout.refreshComplete(null);
                }
                break;
            case "1"://policy
                if (isLoadMore) {
                    mPolicyRefreshLayout.loadMoreError(-1,null);
                }else{
                    mPolicyRefreshLayout.refreshComplete(null);
                }
                break;
        }
    }


    /**
     * This screen is passed to setParams as the page-change listener. A tab is loaded only when
     * its adapter is empty and the network is up, so a tab that already has rows keeps them when
     * the user switches back.
     */
    @Override
    public void pageChange(int position) {
        switch (position) {
            case 0:
                if (mNewsAdapter.getCount() == 0&&isNetConneted()) {
                    mNewsRefreshLayout.autoRefresh();
                }
                break;
            case 1:
                if (mPolicyAdapter.getCount() == 0&&isNetConneted()) {
                    mPolicyRefreshLayout.autoRefresh();
                }
                break;
            default:
                break;
        }
    }
}
