/*
 * Shows the user's own forum posts in a list with pull-to-refresh and load-more paging. Both
 * gestures call loadMinePostRequest, and so does the first focus on an empty list. That method
 * posts a page number and page size to the server. Its callback decodes the results and takes one
 * of two paths: a success path that fills the adapter and records the page info, or a failure path
 * that ends the refresh or marks a load-more error. mPageRecord is the shared state that turns the
 * next load-more into the following page number.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapter.MinePostAdapter;
import com.lormevio.data.ForumMinePostInfo;
import com.lormevio.data.ForumMinePostListInfo;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

/**
 * 我的发帖
 */
public class MyPostsFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    private RefreshLayout mPushRefreshLayout;
    private MinePostAdapter mMinePostAdapter;
    /**
     * Page info from the last successful response. It stays null until then, and while it is null
     * a load-more also requests page 1.
     */
    private RecordCount mPageRecord;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.fragment_mine_post, container, false);
        initView(rooView);
        initData();
        return rooView;
    }

    /**
     * Called when this page gains focus in the pager. It loads the first page only when the list
     * is empty and the network is up, so returning to a filled list does not reload it.
     */
    @Override
    public void onFocusChanged(int position) {
        if( mMinePostAdapter.isEmpty() && isNetConneted()
                ) {
            loadMinePostRequest(false);
        }
    }

    private void initView(View rooView) {
        mPushRefreshLayout = (RefreshLayout) rooView.findViewById(R.id.refresh_layout);
        mPushRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMinePostRequest(false);
            }
        });
        mPushRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                loadMinePostRequest(true);
            }
        });

        mPushRefreshLayout.autoRefresh();

        mMinePostAdapter = new MinePostAdapter( getContext(), R.layout.list_forum_message_item);

        ListView mCommentLv = (ListView) rooView.findViewById(R.id.list);
        mCommentLv.setAdapter(mMinePostAdapter);
        mCommentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the post detail using the item's client article id; a null item does
                // nothing.
                ForumMinePostInfo minePostInfo = (ForumMinePostInfo) mMinePostAdapter.getItem(position);
                if ( minePostInfo != null
                        ) {
                    getContext().startActivity(ForumDetailActivity.getIntent(getContext(), minePostInfo.clientArticleId));
                }
            }
        });

    }

    private void initData() {

    }

    private void loadMinePostRequest( final boolean isLoadMore ) {
        // Page numbers start at 1. A load-more asks for the page after the one last received, so
        // getPn() of 2 gives 3, while a refresh always asks for page 1.
        int currentPage = 1;
        if ( isLoadMore && mPageRecord != null
                ) {
            currentPage += mPageRecord.getPn();
        }
        String url = Config.getInstanceConfig(getContext()).myArticle();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("pn", String.valueOf(currentPage));
        // Each request asks for a fixed 15 posts per page.
        formEncodingBuilder.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // A code of 1 counts as success; if "results" is absent, the failure handler runs
                // so the refresh indicator is completed.
                if ( result.getCode() == 1
                        ) {
                    JSONObject resultsJsonObject = result.getResult().optJSONObject("results");
                    if ( resultsJsonObject != null
                            ) {
                        ForumMinePostListInfo listInfo = JsonUtil.decode(resultsJsonObject.toString(), ForumMinePostListInfo.class);
                        onLoadCommentMessageSuccess(isLoadMore, listInfo);
                    } else {
                        onLoadCommentMessageFailed(isLoadMore);
                    }
                }else {
                    onLoadCommentMessageFailed(isLoadMore);
                }
            }
        });
    }

    private void onLoadCommentMessageSuccess(boolean isLoadMore, ForumMinePostListInfo minePostListInfo) {
        if (minePostListInfo != null && minePostListInfo.articles != null
                ) {
            // The same isLoadMore flag that chose the page number is passed to the adapter along
            // with the new articles.
            mMinePostAdapter.setAdapterData(minePostListInfo.articles, isLoadMore);
            mPushRefreshLayout.refreshComplete(minePostListInfo.page);
            // Stored so the next load-more computes its page number from this response.
            mPageRecord = minePostListInfo.page;
        }else {
            // A decoded body without an articles list takes the same path as a failed request.
            onLoadCommentMessageFailed(isLoadMore);
        }
    }

    private void onLoadCommentMessageFailed(boolean isLoadMore) {
        // Load-more failures are reported as a load-more error, while refresh failures just end
        // the refresh with no page info.
        if (isLoadMore) {
            mPushRefreshLayout.loadMoreError(-1, null);
        } else {
            mPushRefreshLayout.refreshComplete(null);
        }
    }

}
