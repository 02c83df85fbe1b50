/*
 * Shows a paged list of push messages with pull-to-refresh and load-more on one refresh layout.
 * Both gestures call loadPushMessage with a flag: a refresh resets the paging state and asks for
 * page 1, while load-more asks for the page after the one stored in mPushRecordCount. A successful
 * reply is parsed into message objects and fresh page counts, which replace mPushRecordCount, go
 * to the layout and reach the adapter together with the same flag. When offline or on any failed
 * reply, the matching progress state is ended and a toast is shown, and regaining focus reloads
 * only when the list is still empty.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapers.PushMessageAdapter;
import com.lormevio.data.PushMessageData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    private ListView mPushList;
    private RefreshLayout mPushRefreshLayout;
    private PushMessageAdapter mPushAdapter;
    /**
     * Paging state of the last successful reply; load-more reads its pn to choose the next page,
     * and a refresh replaces it with a new object before asking for page 1.
     */
    private RecordCount mPushRecordCount = new RecordCount();

    public PushMessageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.gjj_push_mssage_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mPushRefreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        //使用下拉刷新
        mPushRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPushMessage(false);
            }
        });
        mPushRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount rc) {
                // The RecordCount passed in is not used; the next page is always worked out from
                // mPushRecordCount.
                loadPushMessage(true);
            }
        });
        mPushList = (ListView) view.findViewById(R.id.list);
        //推送消息列表的adapter。
        mPushAdapter = new PushMessageAdapter(getActivity().getLayoutInflater());

        mPushList.setAdapter(mPushAdapter);
        // Runs after setAdapter so mPushAdapter exists before any network callback dereferences
        // it.
        mPushRefreshLayout.autoRefresh();

    }

    private void loadPushMessage(final boolean isLoadMore) {
        // Without a network the request is skipped, but the refresh or load-more state still has
        // to be ended with the unchanged counts so the progress indicator does not stay up.
        if (!Utility.isNetworkConnected(getContext())) {
            RecordCount recordCount = mPushRecordCount;
            RefreshLayout refreshLayout = mPushRefreshLayout;
            if(!isLoadMore){
                refreshLayout.refreshComplete(recordCount);
            }else{
                refreshLayout.loadMoreFinish(recordCount);
            }
            showToast(R.string.gjj_network_not_connected);
            return;
        }
        //翻页 pn当前请求页
        int pn;
        if (isLoadMore) {
            // For example, if the last reply reported pn 2, load-more requests page 3.
            pn = mPushRecordCount.getPn() + 1;
        } else {
            //只初始化RecordCount对象，由于从1请求
            mPushRecordCount = new RecordCount();
            //pn第一页
            pn = 1;
        }

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        //pn页码，ps每页显示几条
        formEncodingBuilder.add("pn", String.valueOf(pn));
        // Page size is fixed at 15 rows per request.
        formEncodingBuilder.add("ps",String.valueOf(15));
        OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext())
                .getURL_PUSH_MESSAGE(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Code 1 is the only success case; any other code shows the server's desc, or a
                // generic message when desc is empty.
                if (result.getCode() == 1) {
                    List<PushMessageData> listMsgData = new ArrayList<PushMessageData>();
                    try {
                        JSONObject data = result.getResult();

                        JSONObject resultObj = data.optJSONObject("results");


                        // A missing or empty results object counts as a failed load.
                        if (null != resultObj && resultObj.length() > 0) {

                            String cIcon = resultObj.optString("icon");
                            String cNickname = resultObj.optString("ugccnickid");

                            JSONArray dataArr = resultObj.optJSONArray("data");
                            JSONObject pageObj = resultObj.optJSONObject("page");

                            JSONObject rowJson;
                            // 推送消息的数据封装,list存储了消息列表
                            for (int i = 0; i < dataArr.length(); i++) {
                                rowJson = (JSONObject) dataArr.get(i);
                                PushMessageData msgData = new PushMessageData();
                                msgData.fromJson(rowJson);
                                listMsgData.add(msgData);
                            }
                            // The page fields arrive as strings and are turned into ints by
                            // Integer.valueOf, so "3" becomes pn 3 for the next load-more.
                            String tr = pageObj.optString("tr");
                            String tp = pageObj.optString("tp");
                            String pn = pageObj.optString("pn");

                            RecordCount rc = new RecordCount();
                            rc.setPn(Integer.valueOf(pn));
                            rc.setTp(Integer.valueOf(tp));
                            rc.setTr(Integer.valueOf(tr));
                            // Stored so that the next load-more counts on from the page the server
                            // reported rather than from the one that was requested.
                            mPushRecordCount = rc;
                            mPushRefreshLayout.refreshComplete(rc);
                            // The icon and nickname are read once per reply and passed along with
                            // the whole page, together with the request's own isLoadMore flag.
                            mPushAdapter.updateMessageData(listMsgData,cIcon,cNickname,isLoadMore);

                        } else {
                            onLoadError(isLoadMore);
                        }
                    } catch (JSONException e) {
                        // Reached when an element of the data array cannot be read as a
                        // JSONObject; the user gets a generic message and the progress state is
                        // ended.
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        onLoadError(isLoadMore);
                    }
                } else {
                    String errMsg = result.getDesc();
                    if(!TextUtils.isEmpty(errMsg)) {
                        showToast(errMsg);
                    } else {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                    onLoadError(isLoadMore);
                }
            }
        });

    }


    /**
     * 加载失败时结束刷新或加载更多
     *
     * @param isLoadMore 是否为加载更多
     */
    private void onLoadError(boolean isLoadMore){
        // Load-more failures go to loadMoreError, while a failed refresh is ended with null
        // counts.
        if(isLoadMore){
            mPushRefreshLayout.loadMoreError(-1, null);
        } else {
            mPushRefreshLayout.refreshComplete(null);
        }
    }

    @Override
    protected void showToast(@StringRes int toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChanged(int position) {
        // Reloads only when nothing has been shown yet and the network is up, so switching back to
        // a filled list does not ask for data again.
        if (this.mPushAdapter.getCount() == 0 && isNetConneted())
            this.mPushRefreshLayout.autoRefresh();
    }
}
