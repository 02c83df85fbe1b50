/*
 * Shows the current user's replies as a paged list that loads 15 items per request. A
 * pull-to-refresh loads page 1 and a load-more request asks for the page after the one last
 * recorded in mPageRecord. Replies come from a form POST, are decoded from the "results" object
 * and passed to the adapter, and the refresh layout is told when the load finishes or fails.
 * Tapping a row opens the detail screen for that reply's article.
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
import com.lormevio.adapter.MineReplyPostAdapter;
import com.lormevio.data.RecordCount;
import com.lormevio.data.ReplayPostListInfo;
import com.lormevio.data.ReplyPostInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

public class MineReplyPostFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    private RefreshLayout mPushRefreshLayout;
    private MineReplyPostAdapter mMinePostAdapter;
    /**
     * Holds the paging record from the last successful response; it is still null before the first
     * success, and then load-more asks for page 1.
     */
    private RecordCount mPageRecord;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_replay_post,container,false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onFocusChanged(int position) {
        // A page being focused triggers a first load only when nothing is shown yet and the
        // network is up, so returning to a filled page does not reload it.
        if(mMinePostAdapter.isEmpty() && isNetConneted()){
            loadMineReplayRequest(false);
        }
    }

    private void initView(View rooView){
        mPushRefreshLayout = (RefreshLayout) rooView.findViewById(R.id.refresh_layout);
        mPushRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMineReplayRequest(false);
            }
        });

        mPushRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                loadMineReplayRequest(true);
            }
        });

        mPushRefreshLayout.autoRefresh();

        mMinePostAdapter = new MineReplyPostAdapter(getContext(),R.layout.list_forum_message_item);
        ListView mCommentLv = (ListView) rooView.findViewById(R.id.list);
        mCommentLv.setAdapter(mMinePostAdapter);
        mCommentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReplyPostInfo mpi = (ReplyPostInfo) mMinePostAdapter.getItem(position);
                if(mpi != null){
                    getContext().startActivity(ForumDetailActivity.getIntent(getContext(),mpi.articleId));
                }
            }
        });
    }

    private void loadMineReplayRequest(final boolean isLoadMore){
        int pageNo = 1;
        // The next page is one past the recorded page number, e.g. a recorded pn of 2 requests
        // page 3; a plain refresh always asks for page 1.
        if(isLoadMore&& mPageRecord != null){
            pageNo += mPageRecord.getPn();
        }

        String url = Config.getInstanceConfig(getContext()).myReply();
        FormEncodingBuilder req = new FormEncodingBuilder();
        req.add("pn", String.valueOf(pageNo));
        req.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(getContext(), url, req, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg msg) {
                // Only code 1 with a "results" object counts as success; any other code, or a
                // missing object, goes to the failure path with the same flag.
                if(msg.getCode() == 1){
                    JSONObject resultsJsonObject = msg.getResult().optJSONObject("results");
                    if(resultsJsonObject != null){
                        ReplayPostListInfo mPostHistoryListInfo = JsonUtil.decode(resultsJsonObject.toString(), ReplayPostListInfo.class);
                        onLoadCommentMessageSuccess(isLoadMore, mPostHistoryListInfo);
                    } else {
                        onLoadCommentMessageFailed(isLoadMore);
                    }
                } else {
                    onLoadCommentMessageFailed(isLoadMore);
                }
            }
        });
    }

    private void onLoadCommentMessageSuccess(boolean isLoadMore,ReplayPostListInfo data){
        if(data != null){
            // The isLoadMore flag is passed through to the adapter together with the list, so the
            // adapter is told whether the rows came from a load-more or a refresh.
            mMinePostAdapter.setAdapterData(data.userHomeComments,isLoadMore);
            mPushRefreshLayout.refreshComplete(data.page);

            // The page record is saved only after a successful load, so a failed load-more leaves
            // the next request aimed at the same page.
            mPageRecord = data.page;
        } else {
            onLoadCommentMessageFailed(isLoadMore);
        }
    }

    private void onLoadCommentMessageFailed(boolean isLoadMore) {
        // A failed load-more reports an error to the footer, while a failed refresh just ends the
        // spinner with no paging record.
        if (isLoadMore){
            mPushRefreshLayout.loadMoreError(-1,null);
        }else{
            mPushRefreshLayout.refreshComplete(null);
        }
    }
}
