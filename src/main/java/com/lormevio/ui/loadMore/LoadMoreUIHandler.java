/*
 * Callbacks through which a container drives its footer: reset from page counts, then the loading,
 * finished or failed state.
 */
package com.lormevio.ui.loadMore;

import com.lormevio.data.RecordCount;

public interface LoadMoreUIHandler {
    /**
     * reset status
     */
    public void resetState(RecordCount rc);

    public void onLoading(LoadMoreContainer container);

    public void onLoadFinish(LoadMoreContainer container, RecordCount rc);

    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);

}
