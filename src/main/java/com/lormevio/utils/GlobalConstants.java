package com.lormevio.utils;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 全局常量。
 */
public class GlobalConstants {

    /**
     * 贷款回访验证码的类型（请求参数itype）：3 图片验证码，4 短信验证码
     */
    @IntDef({3, 4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PIN_TYPE {
    }
}
