package com.gjj.xa.wxapi;

import com.lormevio.third.WXEntryBaseActivity;

/**
 * The activity WeChat opens with a share result: <application id>.wxapi.WXEntryActivity, as the
 * WeChat SDK requires; the base reports the result to ShareHelper's callback.
 */
public class WXEntryActivity extends WXEntryBaseActivity {
}
