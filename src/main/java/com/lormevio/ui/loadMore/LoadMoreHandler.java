/*
 * Callback that fetches the next page; it receives the paging RecordCount.
 */
package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

public interface LoadMoreHandler {
    void onLoadMore(RecordCount page);
}
