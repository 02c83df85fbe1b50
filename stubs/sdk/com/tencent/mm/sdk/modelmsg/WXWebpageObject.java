// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.modelmsg;

/**
 * 网页链接
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
