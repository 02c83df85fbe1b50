/*
 * Extends SwipeRefreshLayout with paged loading for a ListView child and an image shown when there
 * is no data. When a ListView is added with load more on, a footer and a scroll listener are
 * attached. Stopping near the end or tapping the footer calls tryLoadMore, which passes the
 * current RecordCount to the LoadMoreHandler. The caller reports back through refreshComplete,
 * loadMoreFinish or loadMoreError, which clear the loading flag and update the footer through its
 * LoadMoreUIHandler. autoRefresh skips while loading more and tryLoadMore skips while refreshing,
 * and onDraw uses the data flags to decide whether the no-data image is painted.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lormevio.data.RecordCount;
import com.lormevio.funds.R;
import com.lormevio.ui.loadMore.LoadMoreContainer;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.ui.loadMore.LoadMoreUIHandler;

public class RefreshLayout extends SwipeRefreshLayout implements LoadMoreContainer {

    /**
     * Read from styleable index 0; when false, neither scrolling nor a footer tap starts loading,
     * since tryLoadMore checks it.
     */
    private boolean mAutoLoadMore = true;
    /**
     * Read from styleable index 1; decides whether a ListView child gets a footer and whether
     * setRefreshing(false) goes through refreshComplete(null).
     */
    private boolean mHasLoadMore = true;
    private boolean mIsLoadingMore = false; // 是否正在加载更多
    /**
     * While set, reaching the end by scrolling does not retry; a footer tap still can, because
     * tryLoadMore itself ignores this flag.
     */
    private boolean mIsLoadError = false; // 上次刷新，加载更多有没有出错

    // 用来标识listview是否已经加载过数据，如果是，才显示无数据表情
    // 主要适用场景：用户进入屏幕打开的时候不显示无数据表情，只有当listview没有显示的时候
    // 意味着服务器返回无数据的时候，才显示。
    private boolean mHasRefreshData;

    private Drawable noDataDrawable;// 无数据情况下要显示的图片

    private boolean mIsDynamicShowNoData = false;// 外部动态控制是否显示无数据图片
    private OnRefreshListener mOnRefreshListener;
    /**
     * May be set through setLoadMoreView before any ListView is added; addView then attaches this
     * view instead of creating a default footer.
     */
    private View mFooterView;

    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private AbsListView.OnScrollListener mOnScrollListener;
    private RecordCount mRecordCount;

    /**
     * Touch tracking for onInterceptTouchEvent; the distances are absolute movement summed since
     * the last ACTION_DOWN.
     */
    private float lastX;
    private float lastY;
    private float xDistance, yDistance;

    private ListView mListView;
    /**
     * When set, replaces SwipeRefreshLayout's own check in canChildScrollUp.
     */
    private OnChildScrollUpListener mScrollListenerNeeded;

    /**
     * Rows before the end that already count as the end; with 20 rows and the default 2, the list
     * is at the end once first visible plus visible count reaches 18.
     */
    private int mTriggerLoadMoreCount = 2;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the styleable array, so indexes 0 and 1 must stay in
        // the order it declares them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gjjAutoLoadMoreLayout, 0, 0);
        if (a != null) {
            mAutoLoadMore = a.getBoolean(0, true);
            mHasLoadMore = a.getBoolean(1, true);
            a.recycle();
        }
        setColorSchemeColors(context.getResources().getIntArray(com.gjj.xa.R.array.gjj_loading_colors));
        // ViewGroups skip onDraw by default; without this the no-data image would never be
        // painted.
        setWillNotDraw(false);
        noDataDrawable = context.getResources().getDrawable(com.gjj.xa.R.drawable.gjj_emptydata);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every addView overload ends here, so children inflated from XML are caught too; only a
        // ListView with load more on is wired, reusing a footer set earlier or else making a
        // hidden LoadMoreFooter.
        if (child instanceof ListView && mHasLoadMore) {
            mListView = (ListView) child;
            if (mFooterView == null) {
                LoadMoreFooter footerView = new LoadMoreFooter(getContext());
                footerView.setVisibility(View.GONE);
                mFooterView = footerView;
                mLoadMoreUIHandler = footerView;
            }
            // Runs after mListView is set so that setLoadMoreView takes its attach branch rather
            // than only storing the view.
            setLoadMoreView(mFooterView, mLoadMoreUIHandler);
            // Takes over the list's scroll listener; other listeners must go through this layout's
            // setOnScrollListener to still get events.
            initListView(mListView);
        }
    }

    public void setTriggerLoadMoreCount(int count) {
        this.mTriggerLoadMoreCount = count;
    }

    public boolean isHasRefreshData() {
        return mHasRefreshData;
    }

    private void initListView(final AbsListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and read when scrolling goes idle, so loading starts only once the
            // list comes to rest near the end.
            boolean isEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isEnd && !mIsLoadError && !isRefreshing()) {
                        tryLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // With trigger 2: first 10, visible 8, total 20 gives 18 >= 18, so isEnd is true;
                // first 9 gives 17 and leaves it false.
                isEnd = (firstVisibleItem + visibleItemCount) >= (totalItemCount - mTriggerLoadMoreCount);
            }
        });
    }

    public void setHasRefreshData(boolean hasRefreshData) {
        this.mHasRefreshData = hasRefreshData;
        // Redraws so onDraw checks the no-data condition again.
        invalidate();// 重绘
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Kept because autoRefresh must call the listener itself; setRefreshing(true) alone shows
        // the spinner without notifying it.
        mOnRefreshListener = listener;
    }

    /**
     * 显示刷新进度并回调刷新监听
     */
    public void autoRefresh() {
        // Posted to the view's queue, so the refreshing and loading checks run when the task does,
        // not at call time; if either is active the call does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing() && !mIsLoadingMore) {
                    // Goes through the override, which passes true straight to the superclass.
                    setRefreshing(true);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                }
            }
        });
    }

    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // With load more on, stopping a refresh also runs refreshComplete(null), which clears
        // mRecordCount, so no page loads until a count is supplied again.
        if (mHasLoadMore && !refreshing) {
            refreshComplete(null);
        } else {
            super.setRefreshing(refreshing);
        }
    }

    /**
     * 下拉刷新完成
     */
    public void refreshComplete(RecordCount recordCount) {
        // Calls the superclass directly; the override would route false back into refreshComplete
        // and recurse without end.
        super.setRefreshing(false);
        // From now on onDraw may show the no-data image if the list is empty.
        mHasRefreshData = true;
        // 通知加载更多结束
        loadMoreFinish(recordCount);
    }

    private void tryLoadMore() {
        // Needs a ListView, a RecordCount with getPn() below getTp() (pn 2 of tp 3 loads, 3 of 3
        // stops), auto load on and no refresh or load running; setLoadMoreHandler must have been
        // called first.
        if (!isRefreshing() && mListView != null && mRecordCount != null
                && !mIsLoadingMore && mAutoLoadMore
                && (mRecordCount.getPn() < mRecordCount.getTp())) {
            // Set before calling out, so any trigger arriving before loadMoreFinish or
            // loadMoreError is ignored.
            mIsLoadingMore = true;
            mLoadMoreUIHandler.onLoading(this);
            mLoadMoreHandler.onLoadMore(mRecordCount);
        }
    }

    private void setupLoadMoreState() {
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.resetState(mRecordCount);
        }
    }

    @Override
    public void setAutoLoadMore(boolean auto) {
        this.mAutoLoadMore = auto;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.mLoadMoreHandler = handler;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Only stored; the listener from initListView forwards each event to it first, so the list
        // keeps a single listener.
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public void setLoadMoreView(View loadMoreView, LoadMoreUIHandler uiHandler) {
        // Without a list yet, the view is only kept for addView to attach later.
        if (mListView == null) {
            mFooterView = loadMoreView;
            mLoadMoreUIHandler = uiHandler;
            return;
        }
        if (mFooterView != null) {
            // Removes the previous footer so switching views does not leave two footers in the
            // list.
            mListView.removeFooterView(mFooterView);
        }
        this.mFooterView = loadMoreView;
        this.mLoadMoreUIHandler = uiHandler;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping is the retry path after an error, since tryLoadMore does not look at
                // mIsLoadError.
                tryLoadMore();// 点击触发加载更多操作
            }
        });
        mListView.addFooterView(mFooterView);
        // Resets the footer to match the current count, which may be null.
        mLoadMoreUIHandler.resetState(mRecordCount);
    }

    @Override
    public RecordCount getRecordCount() {
        return mRecordCount;
    }

    @Override
    public void setRecordCount(RecordCount rc) {
        this.mRecordCount = rc;
        // Stores the count and resets the footer so it reflects the new paging state.
        this.setupLoadMoreState();
    }

    @Override
    public void loadMoreFinish(RecordCount rc) {
        mIsLoadingMore = false;
        mIsLoadError = false;
        this.mRecordCount = rc;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, rc);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        // Keeps mRecordCount as it was, so a retry asks with the same paging state; the error flag
        // blocks scroll-triggered loads until loadMoreFinish runs.
        mIsLoadingMore = false;
        mIsLoadError = true; // 记录错误
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the view size, so they are recomputed on every size change.
        setNoDataDrawableBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A set image is drawn when a refreshed list has no rows, or whenever
        // mIsDynamicShowNoData is on; a null image is never drawn.
        if (noDataDrawable != null && (mHasRefreshData && mListView != null
                && mListView.getAdapter() != null
                && (mListView.getAdapter().getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount() == 0)
                || mIsDynamicShowNoData)) {
            // When the list has headers or footers its adapter counts them too, hence the
            // subtraction: with one footer and no data rows, 1 - 0 - 1 = 0 and the image is drawn.
            noDataDrawable.draw(canvas);
        }
    }

    /**
     * 显示无数据表情，不受mHasRefreshData控制
     * @param isShow
     */
    public void setNoDataDrawableVisible(boolean isShow){
        mIsDynamicShowNoData = isShow;
        invalidate();
    }

    private void setNoDataDrawableBounds(int w, int h) {
        // Skipped at zero size, as before the first layout; onSizeChanged sets the bounds later.
        if (noDataDrawable != null && w != 0 && h != 0) {
            // The image is clamped so it never exceeds the view in either direction.
            int dw = noDataDrawable.getIntrinsicWidth() > w ? w : noDataDrawable.getIntrinsicWidth();
            int dh = noDataDrawable.getIntrinsicHeight() > h ? h : noDataDrawable.getIntrinsicHeight();
            // Centred horizontally, and vertically with half the top padding added; w 1080, h
            // 1600, image 400 by 300, padding 100 gives bounds 340, 700, 740, 1000.
            noDataDrawable.setBounds((w - dw) / 2, (h - dh + getPaddingTop()) / 2, (w + dw) / 2, (h + dh + getPaddingTop()) / 2);
        }
    }

    /**
     * @param d drawable
     */
    public void setNoDataDrawable(@Nullable Drawable d) {
        noDataDrawable = d;
        // 若d不为null，立即计算绘制区域
        if (d != null) {
            // Before layout the size is 0, so the bounds wait for onSizeChanged.
            setNoDataDrawableBounds(getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * 根据resId资源id设置无数据图片, 如果resId<=0，则传入null，即不显示无数据表情
     *
     * @param resId
     */
    public void setNoDataDrawable(@DrawableRes int resId) {
        setNoDataDrawable(resId <= 0 ? null : getContext().getResources().getDrawable(resId));
    }

    public void setOnChildScrollUpListener(OnChildScrollUpListener listener) {
        this.mScrollListenerNeeded = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        // SwipeRefreshLayout starts a pull only when this returns false; a listener lets callers
        // decide for children the default check does not cover.
        return mScrollListenerNeeded == null ? super.canChildScrollUp() : mScrollListenerNeeded.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX = ev.getX();
        float curY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts both distance sums from zero.
                xDistance = yDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Once summed horizontal movement exceeds vertical, the event is left to the
                // children; moves of (10, 2) then (8, 3) give 18 against 5, and since the sums
                // keep growing a gesture that began vertical can still turn horizontal.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public static interface OnChildScrollUpListener {
        boolean canChildScrollUp();
    }
}
