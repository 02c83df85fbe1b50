/*
 * Contract for a paging list container: it takes a handler that fetches pages, a footer view with
 * its UI handler, and page counts, and is told when a page load finishes or fails.
 */
package com.lormevio.ui.loadMore;

import android.view.View;
import android.widget.AbsListView;

import com.lormevio.data.RecordCount;

/**
 * 用于分页上拉更新
 */

public interface LoadMoreContainer {

    public void setLoadMoreHandler(LoadMoreHandler handler);

    public void setLoadMoreView(View view, LoadMoreUIHandler handler);


	public void setAutoLoadMore(boolean autoLoad);

	/**
	 * 分页总数记录数等
	 * 
	 * @param recordCount
	 */
	public void setRecordCount(RecordCount recordCount);

    /**
     * return 分页记录
     * @return
     */
    public RecordCount getRecordCount();

    public void loadMoreFinish(RecordCount recordCount);

    public void loadMoreError(int errorCode, String errorMessage);

	public void setOnScrollListener(AbsListView.OnScrollListener l);
}
