// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.constants;

/**
 * 请求和回应的类型
 */
public interface ConstantsAPI {
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
