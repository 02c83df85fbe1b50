package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 首页快捷入口、banner、活动弹窗以及帮助问题的一项, 由 Gson 从首页配置的 JSON 数组解析,
 * 也由代码直接构造后交给 NetEntryHelper 执行。
 * type: 0 网页 (android_param 为 "1" 时 target 为 intent URI), 1 应用内页面, 2 拨打电话;
 * logincheck 为 1 时须先登录。
 */
@JsonObject
public class GjjHomeEntryItemData {
    private String title;
    private String img;
    private int type;
    private String target;
    private String android_param;
    private int logincheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAndroid_param() {
        return android_param;
    }

    public void setAndroid_param(String android_param) {
        this.android_param = android_param;
    }

    public int getLogincheck() {
        return logincheck;
    }
}
