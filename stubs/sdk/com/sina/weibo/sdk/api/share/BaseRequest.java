// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * 发给微博的请求，可写入 Bundle 经 Intent 传递
 */
public abstract class BaseRequest {
    private static final String KEY_TRANSACTION = "weibo_transaction";

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
