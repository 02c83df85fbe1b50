/*
 * Opens the share sheet from the home screen's mine tab and sends the app's page through each of
 * the three share SDKs. Each test checks the request the SDK was handed and how the cancelled
 * result comes back. WeChat's result arrives as a started WXEntryActivity, Weibo's through a relay
 * activity that finishes itself, and QQ's directly as a toast. Before each test the ShareHelper
 * singleton is released, so it is rebuilt for that test's application.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.gjj.xa.R;
import com.lormevio.third.ShareHelper;
import com.lormevio.third.WBShareBaseActivity;
import com.lormevio.ui.ShareDialog;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the app from the mine tab to WeChat, Weibo and QQ. The stand-in apps are not installed or
 * their user cancels, so each share comes back cancelled and the share sheet stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The page URL every share request must carry.
     */
    private static final String PAGE = "http://share.example/";

    @Before
    public void freshProcess() {
        // the share helper is a process singleton holding the SDK handles of the application it was made with
        ShareHelper.getInstance().release();
    }

    @Test
    public void weChatGetsThePageAndItsCallbackActivityReportsTheCancel() {
        Dialog sheet = openShareSheet(HomeTest.launch());
        sheet.findViewById(R.id.share_weixin).performClick();

        // Reads back the last request given to the WeChat API; it must target a chat session, with
        // the app name as title and a non-empty thumbnail.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(app.getString(R.string.app_name), req.message.title);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        // WeChat opens <application id>.wxapi.WXEntryActivity with the result
        Intent back = shadowOf(app).getNextStartedActivity();
        // The result comes back as an activity the application was asked to start, named from the
        // application id; the entry activity built from it shows the cancel and finishes.
        assertEquals(BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity", back.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(com.gjj.xa.wxapi.WXEntryActivity.class, back).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void weiboGetsThePageThroughItsRelayAndACancelClosesTheRelay() {
        FundHomeActivity home = HomeTest.launch();
        Dialog sheet = openShareSheet(home);
        sheet.findViewById(R.id.share_weibo).performClick();

        // Weibo sharing goes through a relay screen started from home, which must finish on its
        // own once the cancel has been handled.
        Activity relay = StartTest.followTo(home, WBShareBaseActivity.class);
        Wait.until(relay::isFinishing);
        SendMessageToWeiboRequest req = (SendMessageToWeiboRequest) WeiboShareSDK.getLastRequest();
        assertEquals(PAGE, req.message.mediaObject.actionUrl);
        assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void qqGetsThePageAndACancelIsShown() {
        Dialog sheet = openShareSheet(HomeTest.launch());
        sheet.findViewById(R.id.share_qq).performClick();

        assertEquals(PAGE, Tencent.getLastShareParams().getString("targetUrl"));
        // The QQ cancel toast is matched exactly and has no trailing mark, unlike the other two.
        Wait.until(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());
    }

    private Dialog openShareSheet(FundHomeActivity home) {
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // The mine tab's views are added after the click, so the share row is polled for before it
        // is tapped.
        Wait.until(() -> home.findViewById(R.id.tv_share_app) != null);
        home.findViewById(R.id.tv_share_app).performClick();
        // Waits until the newest dialog is a ShareDialog that is showing, and returns it as the
        // sheet.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
