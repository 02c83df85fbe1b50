package com.lormevio.utils;

import java.util.regex.Pattern;

/**
 * 输入校验用的正则。
 */
public class Patterns {

    /**
     * 6位数字短信验证码
     */
    public static final Pattern YZM_LIMIT = Pattern.compile("^\\d{6}$");
}
