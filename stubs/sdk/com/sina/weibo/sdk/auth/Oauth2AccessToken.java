// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * 授权得到的 access token
 */
public class Oauth2AccessToken {
    private String mToken;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mToken = bundle.getString("access_token");
        return token;
    }

    public String getToken() {
        return mToken;
    }
}
