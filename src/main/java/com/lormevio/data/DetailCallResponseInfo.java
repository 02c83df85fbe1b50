package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 贷款通话详单登录 (预登录/登录) 的应答, 由应答原文整体经 Gson 解析。
 * verifyCode、picCode 为 1 时需要再输入短信验证码、图片验证码。
 */
@JsonObject
public class DetailCallResponseInfo {
    public int code;           // 1 为成功
    public String mobileNo;    // 手机号
    public int verifyCode;     // 是否需要短信验证码
    public int picCode;        // 是否需要图片验证码
}
