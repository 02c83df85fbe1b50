package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 城市公积金中心维护中的说明, 登录配置 results.maintain, 由 Gson 解析。
 * maintaincode 为 1 时按钮显示 maintainbtn 并打开 AndroidUrl 网页, 否则按钮为"服务恢复时通知我"。
 */
@JsonObject
public class MaintainInfo {
    public int maintaincode;
    public String maintainhint;  // 维护提示
    public String maintainbtn;   // 按钮文字
    public String AndroidUrl;    // 按钮打开的网页
}
