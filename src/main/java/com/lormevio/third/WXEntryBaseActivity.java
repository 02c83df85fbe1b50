/*
 * Base activity that receives WeChat SDK results. onCreate and onNewIntent both pass their intent
 * to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp turns
 * send-message results into ShareHelper callbacks tagged SHARE_WEIXIN, shows a toast, and
 * finishes.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.LoadingDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gjj.xa.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created lazily with the activity context and not registered here. It is reused when a new
     * intent reaches the same instance.
     */
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        View view = findViewById(R.id.loading);
        // Shows a loading animation while the result is handled.
        view.setBackgroundDrawable(new LoadingDrawable(this,view));
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }
        api.handleIntent(getIntent(), this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }
        // Stores the new intent so getIntent() returns it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only send-message responses are reported; any other type just finishes.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                ShareHelper.IShareCallback callback = ShareHelper.getInstance().getCallback();
                switch (resp.errCode) {
                    // -6 is treated the same as ERR_SENT_FAILED.
                    case -6:
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        // Results are reported as SHARE_WEIXIN for both chat and timeline shares.
                        if (callback != null) callback.onShareFailed(ShareHelper.SHARE_WEIXIN, resp.errStr, null);
                        Toast.makeText(this.getApplicationContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (callback != null) callback.onShareCanceled(ShareHelper.SHARE_WEIXIN);
                        Toast.makeText(this.getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    case BaseResp.ErrCode.ERR_OK:
                        if (callback != null) callback.onShareOk(ShareHelper.SHARE_WEIXIN);
                        Toast.makeText(this.getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                }
                break;
        }
        // Reached for response types or error codes not handled above; the activity finishes
        // without a callback.
        finish();
    }
}
