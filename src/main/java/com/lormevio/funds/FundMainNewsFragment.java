/*
 * Shows the latest few policy news items on the home page above a stretchable house graphic, and
 * exposes both the news load and the stretch sizing to the hosting home page. The host calls
 * contructAsyncToken and then doAction. doAction posts a request for page 1 with HOME_NEWS_COUNT
 * items, and its callback either rebuilds the row list or shows a toast, then stores the response
 * code on the token on every path. cancel, clearAsyncToken and getTokenIsCanceled all act on the
 * single mAsyncToken field. The stretch methods resize mContainor and mContent and hand the eye
 * and mouth layout params to the host to adjust directly.
 */
package com.lormevio.funds;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.PolicyNewsAdapter;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.PullRefreshLayout.IPullStretchContentClient;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页资讯：最新几条新闻资讯，下面是可上拉拉伸的“小房子”（眼睛、嘴巴随拉伸变大）。
 * 拉伸由首页的 PullStretchLayout 通过 IPullStretchContentClient 驱动，拉过阈值松手后首页打开资讯列表；
 * 资讯由首页刷新通过 IAsyncTokenAction 加载（action 3）。
 */
public class FundMainNewsFragment extends BaseFragment implements IAsyncTokenAction<Integer>, IPullStretchContentClient {

    /**
     * Bundle key for the MainNewsMode that getStartArgs writes and onCreateView reads.
     */
    public static final String PARAM_MAIN_NEWS_MODE = "PARAM_MAIN_NEWS_MODE";
    /**
     * 首页显示的资讯条数
     */
    private static final int HOME_NEWS_COUNT = 3;

    /**
     * Token made by the latest contructAsyncToken; it is null before the first call and after
     * clearAsyncToken.
     */
    private AsyncToken<Integer> mAsyncToken;
    /**
     * Stays Default unless the arguments carry a mode; only Gray changes the look, by setting a
     * light gray background in onCreateView.
     */
    private MainNewsMode mMainNewsMode = MainNewsMode.Default;

    /**
     * Receives one child view per adapter row and is rebuilt on each successful load.
     */
    private LinearLayout mNewsListLayout;
    private PolicyNewsAdapter mNewsAdapter;
    /**
     * Outer house view whose height follows the pull; mContent sits inside it and gets its own
     * height through setContentHeight.
     */
    private View mContainor;
    private View mContent;
    private View mEye;
    private View mMouse;
    private TextView mDesc;

    /**
     * Serializable so a value can travel in the argument Bundle through putSerializable.
     */
    public enum MainNewsMode implements Serializable {
        Default,
        Gray;//灰色底
    }

    public static Bundle getStartArgs(MainNewsMode mode) {
        Bundle agrs = new Bundle();
        agrs.putSerializable(PARAM_MAIN_NEWS_MODE, mode);
        return agrs;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are optional; with no arguments, or no mode under the key, the field keeps
        // Default.
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_NEWS_MODE);
            if (smode != null) {
                mMainNewsMode = (MainNewsMode) smode;
            }
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_news, container, false);
        mNewsListLayout = (LinearLayout) view.findViewById(R.id.news_list);
        mContainor = view.findViewById(R.id.news_house_containor);
        mContent = view.findViewById(R.id.news_house_content);
        mEye = view.findViewById(R.id.news_house_eye);
        mMouse = view.findViewById(R.id.news_house_mouse);
        mDesc = (TextView) view.findViewById(R.id.news_house_desc);
        // The adapter only acts as a row factory: updateNewsList pushes data into it and pulls
        // each row view out of it.
        mNewsAdapter = new PolicyNewsAdapter(inflater, "0");
        // 静止时的高度与拉伸时的基准一致
        setContainorHeight(getContentOriginHeight());
        setContentHeight(getResources().getDimensionPixelSize(R.dimen.gjj_home_house_content_height));
        if (mMainNewsMode == MainNewsMode.Gray) {
            view.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        return view;
    }

    /**
     * 列表放在首页的滚动视图里，所以不用 ListView，而是把适配器的每一行加进线性布局
     */
    private void updateNewsList(List<PolicyNewsData> news) {
        mNewsAdapter.updateData(news, false);
        // Clearing first makes each load replace the rows instead of appending; if the adapter
        // reports 0 rows, the list is left empty.
        mNewsListLayout.removeAllViews();
        for (int i = 0; i < mNewsAdapter.getCount(); i++) {
            // convertView is null, so every row is inflated fresh, because rows live in a plain
            // LinearLayout with nothing to recycle.
            mNewsListLayout.addView(mNewsAdapter.getView(i, null, mNewsListLayout));
        }
    }

    /**
     * 结果码总是写入 token（唤醒等待的线程），token 已取消时不再改界面
     */
    private void doGetHomeNews(final AsyncToken<Integer> token) {
        // Asks for page 1 (pn) with page size ps = HOME_NEWS_COUNT, i.e. 3, the number of items
        // shown on the home page.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("articleType", "0");
        builder.add("pn", "1");
        builder.add("ps", String.valueOf(HOME_NEWS_COUNT));
        OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).getURL_POLICY_NEWS(), builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // A cancelled token still receives the code so a waiter is released, but nothing
                // on screen is touched.
                if (token.isCanceled()) {
                    token.setResult(result.getCode());
                    return;
                }
                if (result.getCode() == 1) {
                    // Any missing step along results.data yields a null list, which is still
                    // passed on to updateNewsList.
                    JSONObject resultObj = result.getResult() == null ? null : result.getResult().optJSONObject("results");
                    JSONArray dataArr = resultObj == null ? null : resultObj.optJSONArray("data");
                    List<PolicyNewsData> news = dataArr == null ? null
                            : JsonUtil.decodeToList(dataArr.toString(), PolicyNewsData.class);
                    // Skips the list update when onCreateView has not run yet; the code is still
                    // recorded below.
                    if (mNewsListLayout != null) {
                        updateNewsList(news);
                    }
                } else {
                    // On any code other than 1, the server's description is shown, with a fixed
                    // friendly-error string also supplied.
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
                token.setResult(result.getCode());
            }
        });
    }

    @Override
    public AsyncToken<Integer> contructAsyncToken() {
        // Each call replaces the field, so cancel and getCurrentAsyncToken only see the newest
        // token.
        mAsyncToken = new AsyncToken<>();
        return mAsyncToken;
    }

    /**
     * 同步方式下在 token 上等待回调的结果；请求在持有 token 锁时发出，回调的 notify 不会早于 wait。
     * 线程被打断或 token 被取消时抛出取消异常。
     */
    @Override
    public Integer doAction(AsyncToken<Integer> token, boolean isAsyncTaskPar) throws AsyncTokenActionCancelException {
        // Async mode sends the request and returns 0 at once; the real code arrives on the token
        // later.
        if (isAsyncTaskPar) {
            doGetHomeNews(token);
            return 0;
        }
        synchronized (token) {
            doGetHomeNews(token);
            try {
                token.wait();
            } catch (InterruptedException e) {
                throw new AsyncTokenActionCancelException();
            }
        }
        // Checked after waking, so a token cancelled in the meantime throws instead of returning
        // its stored code.
        if (token.isCanceled()) {
            throw new AsyncTokenActionCancelException();
        }
        // The response code stored by the callback, for example 1 on success.
        return token.getResult();
    }

    @Override
    public void cancel(boolean isNotify) {
        // Does nothing before any token exists; isNotify chooses between the token's cancel and
        // cancelNoException.
        if (mAsyncToken != null) {
            if (isNotify) {
                mAsyncToken.cancel();
            } else {
                mAsyncToken.cancelNoException();
            }
        }
    }

    @Override
    public AsyncToken<Integer> getCurrentAsyncToken() {
        return mAsyncToken;
    }

    @Override
    public void clearAsyncToken() {
        if (mAsyncToken != null) {
            // Cancelling before dropping the reference means a pending callback sees isCanceled
            // and leaves the view alone.
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
    }

    @Override
    public boolean getTokenIsCanceled() {
        // Having no token counts as cancelled, so the not-yet-started state reads the same as a
        // stopped one.
        return mAsyncToken == null || mAsyncToken.isCanceled();
    }

    @Override
    public void setContentHeight(int height) {
        // Reassigning the existing params object makes the view lay out again; mContent must
        // exist, so this only works after onCreateView.
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = height;
        mContent.setLayoutParams(params);
    }

    @Override
    public void setContentDesc(String text) {
        mDesc.setText(text);
    }

    @Override
    public void setContainorHeight(int height) {
        ViewGroup.LayoutParams params = mContainor.getLayoutParams();
        params.height = height;
        mContainor.setLayoutParams(params);
    }

    @Override
    public int getContainorHeight() {
        // Before the view exists, reports the resting height from resources, which is the same
        // value the container is given on creation.
        return mContainor == null ? getContentOriginHeight() : mContainor.getLayoutParams().height;
    }

    /**
     * 首页在本页视图创建之前就取这个高度，所以取自资源而不是视图
     */
    @Override
    public int getContentOriginHeight() {
        return getResources().getDimensionPixelSize(R.dimen.gjj_home_house_containor_promise_height);
    }

    @Override
    public FrameLayout.LayoutParams getEyeLayoutParams() {
        // Returns the live params object cast to FrameLayout's type, so the eye must sit in a
        // FrameLayout; the host's edits change the view's own params.
        return (FrameLayout.LayoutParams) mEye.getLayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams getMouseLayoutParams() {
        return (FrameLayout.LayoutParams) mMouse.getLayoutParams();
    }
}
