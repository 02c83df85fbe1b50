package com.lormevio.funds;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gjj.xa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "西安公积金查询";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.0.0";
  public static final String XIAOMI_APPID = "YOUR_XIAOMI_APPID";
  public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APPKEY";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String WB_APP_ID = "YOUR_WB_APP_ID";
  public static final boolean LOG_DEBUG = false;
  public static final String CONFIG_LONG_TAIL = "false";
  public static final String SKIN_TYPE = "0";
}
