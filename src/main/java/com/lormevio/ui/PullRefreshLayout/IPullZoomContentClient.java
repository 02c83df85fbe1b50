/*
 * Callbacks through which a caller reads the content's current and original height and its width,
 * and sets its height, width and margins.
 */
package com.lormevio.ui.PullRefreshLayout;

public interface IPullZoomContentClient {

    /**
     * 设置内容总容器高度
     * @param height
     */
    void setContentHeight(int height);

    /**
     * 获取内容区域当前高度
     * @return
     */
    int getContentHeight();

    /**
     * 获取内容区域初始高度
     * @return
     */
    int getContentOriginHeight();

    void setContentWidth(int width);

    int getContentWidth();

    void setContentMargin(int left, int top, int right, int bottom);
}
