/*
 * Shows the paged forum article list with pull-to-refresh and load-more, backed by a stored copy
 * of the first page. onCreateView restores the cached articles and paging numbers and, when
 * online, starts an auto refresh. A refresh asks for page 1 and rewrites the cache, while
 * load-more asks for the page after mRecordCount, at 15 items a page. Every path ends in
 * refreshComplete, loadMoreFinish or onLoadError, so the layout stops its indicator. A
 * HomeForumRefreshEvent, or a focus change to position 2 before any successful load, also triggers
 * a refresh, and the send button opens the post editor or the login box.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormevio.adapers.ForumListAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.HomeForumRefreshEvent;
import com.lormevio.data.ForumListData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区fragment
 */
public class ForumFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    /**
     * Storage keys for the cached first page: the raw articles JSON, and the page numbers stored
     * as "tr-tp-pn".
     */
    public static final String LOCAL_FORUM_HOME_LIST_DATA_KEY = "LOCAL_FORUM_HOME_LIST_DATA_KEY";
    public static final String LOCAL_FORUM_HOME_LIST_PAGE_KEY = "LOCAL_FORUM_HOME_LIST_PAGE_KEY";

    private ForumListAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Paging state from the latest successful response. It is replaced with a fresh object when a
     * refresh starts and is used to compute the next page on load-more.
     */
    private RecordCount mRecordCount = new RecordCount();
    private ListView mList;
    /**
     * Set on any response with code 1, even if parsing then fails. Once it is true, onFocusChanged
     * no longer triggers refreshes.
     */
    private boolean mIsLoadSuccess = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum, null);
        initView(view);
        loadForumDataFromLocal();
        if(isNetConneted()) mRefreshLayout.autoRefresh();  //如果有网自动刷新
        return view;
    }


    private void initView(View view) {
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // Action bar height in pixels, resolved from the theme attribute and used to shift the
        // refresh indicator.
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        view.findViewById(R.id.forum_send_btn).setOnClickListener(this);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // Places the indicator at 220 dp plus 10 px, less the action bar height, and ends it one
        // pixel lower. Example: if dip2px gives 440 px and the bar is 112 px, the offsets are 440
        // + 10 - 112 = 338 and 339.
        mRefreshLayout.setProgressViewOffset(true, Utility.dip2px(this.getContext(),220)+10-actionBarHeight,Utility.dip2px(this.getContext(),220)+11-actionBarHeight);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadForumData(false);
            }
        });
        mRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                loadForumData(true);
            }
        });
        mList = (ListView) view.findViewById(R.id.list);
        mAdapter = new ForumListAdapter(getActivity().getLayoutInflater());
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forum_send_btn:
               // An empty stored appId is treated as logged out: the user gets a prompt and the
               // normal login box, and the editor does not open.
               String appId = Utility.getSpData(getContext(),"appId") ;
                if(TextUtils.isEmpty(appId)){
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);

                }else {
                    openActivity(ForumEditPostActivity.class);
                }
                break;
        }
    }

    /**
     * 从本地加载社区首页数据
     */
    private void loadForumDataFromLocal(){
        // Nothing is restored when no article list was stored. The page numbers are read only when
        // the list exists.
        String localDataStr = Utility.getSpData(getContext(),LOCAL_FORUM_HOME_LIST_DATA_KEY);
        if(!TextUtils.isEmpty(localDataStr)){
            List<ForumListData> listForumData = JsonUtil.decodeToList(localDataStr,ForumListData.class);
            mAdapter.updateData(listForumData,false);
            String localPageStr = Utility.getSpData(getContext(),LOCAL_FORUM_HOME_LIST_PAGE_KEY);
            if(!TextUtils.isEmpty(localPageStr)){
                // Uses the format written by loadForumData after a refresh. Example: "42-3-1"
                // gives tr 42, tp 3 and pn 1.
                String[] pageInfo = localPageStr.split("-");
                RecordCount rc = new RecordCount();
                rc.setTr(Integer.valueOf(pageInfo[0]));
                rc.setTp(Integer.valueOf(pageInfo[1]));
                rc.setPn(Integer.valueOf(pageInfo[2]));
                // Hands the restored counts to the layout, the same way a finished refresh does.
                mRefreshLayout.refreshComplete(rc);

            }
        }
    }
    @Subscribe
    public void onHomeForumRefreshEvent(HomeForumRefreshEvent event){
        // Ignored when offline or before initView has created the layout.
        if(isNetConneted() && mRefreshLayout != null){
            mRefreshLayout.autoRefresh();
        }
    }

    private void loadForumData(final boolean isLoadMore) {
        // When offline, the running indicator is closed at once with the current counts and no
        // request is sent.
        if(!isNetConneted()){
            if(!isLoadMore){
                mRefreshLayout.refreshComplete(mRecordCount);
            }else{
                mRefreshLayout.loadMoreFinish(mRecordCount);
            }
            return;
        }
        // A refresh resets the counts and asks for page 1. Load-more asks for one past the last
        // page received, so after page 2 the request carries pn=3.
        int pn = 1;
        if (isLoadMore) pn = mRecordCount.getPn() + 1;
        else mRecordCount = new RecordCount();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("pn", String.valueOf(pn));
        formEncodingBuilder.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).getURL_FORUM_LIST_DATAS(),formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    mIsLoadSuccess = true;
                    List<ForumListData> listForumData = new ArrayList<>();
                    try {
                        JSONObject resultObj = result.getResult().optJSONObject("results");
                        // An absent or empty results object is treated as a failed load.
                        if (resultObj != null && resultObj.length() > 0) {
                            JSONArray dataArr = resultObj.optJSONArray("articles");
                            JSONObject pageObj = resultObj.optJSONObject("page");
                            if (dataArr != null && dataArr.length() > 0) {
                                listForumData = JsonUtil.decodeToList(dataArr.toString(),ForumListData.class);
                            }


                            if(!isLoadMore){
                                // Only refreshes overwrite the cache, so it holds the first page
                                // alone.
                                Utility.setSpData(getContext(), LOCAL_FORUM_HOME_LIST_DATA_KEY,dataArr.toString());
                            }

                            //tr :总记录数    tp :总页数    pn : 当前页码
                            String tr = pageObj.optString("tr");
                            String tp = pageObj.optString("tp");
                            String pn = pageObj.optString("pn");

                            RecordCount rc = new RecordCount();
                            // Integer.valueOf throws on a missing or non-numeric field. The catch
                            // below turns that into an error toast and a call to onLoadError.
                            rc.setPn(Integer.valueOf(pn));
                            rc.setTp(Integer.valueOf(tp));
                            rc.setTr(Integer.valueOf(tr));

                            if (!isLoadMore){
                                Utility.setSpData(getContext(), LOCAL_FORUM_HOME_LIST_PAGE_KEY, tr + "-" + tp + "-" + pn);
                            }
                            mRecordCount = rc;

                            // refreshComplete is called for load-more as well, with the new
                            // counts, before the adapter receives the rows. isLoadMore is passed
                            // to updateData along with the rows.
                            mRefreshLayout.refreshComplete(rc);
                            mAdapter.updateData(listForumData, isLoadMore);
                        } else {
                            onLoadError(isLoadMore);
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        onLoadError(isLoadMore);
                    }
                } else {
                    // Non-success codes show the server message, falling back to the generic
                    // string.
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    onLoadError(isLoadMore);
                }
            }
        });
    }

    /**
     * Closes whichever indicator is running: load-more gets an error state, and a refresh
     * completes with null counts.
     */
    private void onLoadError(boolean isLoadMore){
        if(isLoadMore){
            mRefreshLayout.loadMoreError(-1,null);
        }else{
            mRefreshLayout.refreshComplete(null);
        }
    }


    @Override
    public void onFocusChanged(int position) {
        // Only position 2 is handled here. It triggers a refresh when online, once the layout
        // exists, and only until a load has returned code 1.
        if (position == 2) {
            if (mRefreshLayout != null && !mIsLoadSuccess && isNetConneted()) {
                mRefreshLayout.autoRefresh();
            }
        }
    }
}
