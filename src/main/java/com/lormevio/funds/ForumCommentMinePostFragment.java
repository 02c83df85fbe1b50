/*
 * Shows the paged list of comments others left on the user's posts and comments. Pull-to-refresh,
 * load-more and tab focus all go through loadCommentRequest, which picks the page number from
 * mPageRecord. The callback splits into onLoadCommentSuccess, which fills the adapter, hands the
 * page info to RefreshLayout and stores it for the next page, and onLoadCommentFailed. The first
 * successful load with unread comments posts ForumMessageEvent(0) and zeroes the count, so later
 * loads post nothing.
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
import com.lormevio.adapter.MinePostCommentAdapter;
import com.lormevio.busevents.ForumMessageEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.ForumMinePostCommentedInfo;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的消息中的"评论"页: 别人对我的帖子和评论所作的评论, 下拉刷新, 上拉分页, 点击打开帖子详情。
 * 参数 MyMessageActivity.INTENT_KEY_FORUM_UNREAD_COUNT 为进入时的未读评论数。
 */
public class ForumCommentMinePostFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    private RefreshLayout mRefreshLayout;
    private MinePostCommentAdapter mCommentAdapter;
    /**
     * Page info from the last successful response. Its pn is the base for the next load-more page,
     * and a failed load leaves it unchanged.
     */
    private RecordCount mPageRecord;
    /**
     * Unread count passed in at entry, or 0 without arguments. It is cleared on the first
     * successful load, so the read event is posted at most once per fragment.
     */
    private int mUnReadCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine_post, container, false);
        if (getArguments() != null) {
            mUnReadCount = getArguments().getInt(MyMessageActivity.INTENT_KEY_FORUM_UNREAD_COUNT, 0);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onFocusChanged(int position) {
        // Loads page 1 only when the tab gains focus with an empty list, so returning to a filled
        // tab does not refetch.
        if (mCommentAdapter.isEmpty() && isNetConneted()) {
            loadCommentRequest(false);
        }
    }

    private void initView(View rootView) {
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCommentRequest(false);
            }
        });
        mRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                loadCommentRequest(true);
            }
        });

        mCommentAdapter = new MinePostCommentAdapter(getContext(), R.layout.list_forum_message_item);
        ListView commentLv = (ListView) rootView.findViewById(R.id.list);
        commentLv.setAdapter(mCommentAdapter);
        commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForumMinePostCommentedInfo commentInfo = mCommentAdapter.getItem(position);
                if (commentInfo != null) {
                    // Opens the commented post by its articleId. A null item is ignored.
                    getContext().startActivity(ForumDetailActivity.getIntent(getContext(), commentInfo.articleId));
                }
            }
        });

        mRefreshLayout.autoRefresh();
    }

    /**
     * 页码从 1 开始: 刷新取第 1 页, 加载更多取上次收到的页码加 1, 每页 15 条。
     */
    private void loadCommentRequest(final boolean isLoadMore) {
        // If the last page's pn was 2, load-more sends pn 3. Refresh always sends 1, and a
        // load-more before any page has arrived also sends 1.
        int pageNo = 1;
        if (isLoadMore && mPageRecord != null) {
            pageNo += mPageRecord.getPn();
        }
        String url = Config.getInstanceConfig(getContext()).commentAboutMe();
        FormEncodingBuilder req = new FormEncodingBuilder();
        req.add("pn", String.valueOf(pageNo));
        req.add("ps", String.valueOf(15));
        OkhttpUtils.postRequest(getContext(), url, req, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg msg) {
                // Any code other than 1, or a success without results, goes to the failure path. A
                // results object without a comments array also ends as a failure in
                // onLoadCommentSuccess.
                JSONObject results = msg.getCode() == 1 ? msg.getResult().optJSONObject("results") : null;
                if (results != null) {
                    // results: {"comments":[...], "page":{"tr":..,"tp":..,"pn":..}}
                    JSONArray comments = results.optJSONArray("comments");
                    JSONObject page = results.optJSONObject("page");
                    onLoadCommentSuccess(isLoadMore,
                            comments == null ? null : JsonUtil.decodeToList(comments.toString(), ForumMinePostCommentedInfo.class),
                            page == null ? null : JsonUtil.decode(page.toString(), RecordCount.class));
                } else {
                    onLoadCommentFailed(isLoadMore);
                }
            }
        });
    }

    private void onLoadCommentSuccess(boolean isLoadMore, List<ForumMinePostCommentedInfo> comments, RecordCount page) {
        if (comments != null) {
            // isLoadMore is passed through as the adapter's second argument. refreshComplete
            // receives the decoded page info, which may be null when the response has no page
            // object.
            mCommentAdapter.setAdapterData(comments, isLoadMore);
            mRefreshLayout.refreshComplete(page);
            mPageRecord = page;
            // 评论已取回, 视为已读: 清掉消息页和首页的未读角标
            if (mUnReadCount > 0) {
                mUnReadCount = 0;
                BusProvider.getEventBus().post(new ForumMessageEvent(0));
            }
        } else {
            onLoadCommentFailed(isLoadMore);
        }
    }

    /**
     * A load-more failure goes to loadMoreError with -1 and no message. A refresh failure only
     * ends the refresh, keeping the current rows and mPageRecord.
     */
    private void onLoadCommentFailed(boolean isLoadMore) {
        if (isLoadMore) {
            mRefreshLayout.loadMoreError(-1, null);
        } else {
            mRefreshLayout.refreshComplete(null);
        }
    }
}
