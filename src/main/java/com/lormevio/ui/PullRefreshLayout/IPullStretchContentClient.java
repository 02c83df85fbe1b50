package com.lormevio.ui.PullRefreshLayout;

import android.widget.FrameLayout;

/**
 * Implemented by the stretched content so the layout can resize the container and animate the eye
 * and mouth views.
 */
public interface IPullStretchContentClient {

    /**
     * 设置内容区域高度
     * @param height
     */
    void setContentHeight(int height);

    /**
     * 设置内容区域描述信息
     * @param text
     */
    void setContentDesc(String text);

    /**
     * 设置实际容器总高度
     * @param height
     */
    void setContainorHeight(int height);

    /**
     * 获取实际容器当前高度
     * @return
     */
    int getContainorHeight();

    /**
     * 获取内容区域初始高度
     * @return
     */
    int getContentOriginHeight();

    /**
     * 获取眼睛动画参数
     * @return
     */
    FrameLayout.LayoutParams getEyeLayoutParams();

    /**
     * 获取嘴巴动画参数
     * @return
     */
    FrameLayout.LayoutParams getMouseLayoutParams();
}
