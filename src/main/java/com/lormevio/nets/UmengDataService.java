/*
 * Holds the string keys for home-page click tracking as public constants. Four are complete event
 * names, and HOME_ENTRANCE_PRE is only a prefix that needs the item name appended.
 */
package com.lormevio.nets;

public class UmengDataService {
    //home页滚动区域点击打点
    public static final String HOME_LOOP_DISPLAY_VIEW = "Home_loopDisplayView";

    //home页登录验证点击打点
    public static final String HOME_LOGIN_VERIFY = "Home_login_verify";

    //home页账户绑定点击打点
    public static final String HOME_ACCOUNT_BINDING = "Home_account_Binding";

    //home中导航各项的点击前缀
    //统计时需要拼接点击项的名称，例如Home_entrance_信用卡
    public static final String HOME_ENTRANCE_PRE = "Home_entrance_";

    //home页账户详情点击打点
    public static final String HOME_ACCOUNT_DETAIL = "Home_account_detail";
}
