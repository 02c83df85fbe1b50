// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * 微信接口：记下请求，回应经应用的 WXEntryActivity 送回
 */
class WXApiImpl implements IWXAPI {
    private static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    private static final String EXTRA_ERR_CODE = "wx_errcode";
    private static final String EXTRA_TRANSACTION = "wx_transaction";

    private final Context mContext;

    WXApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // appId is ignored and registration always succeeds in this stub, unlike the WeChat SDK,
        // which registers the id with WeChat.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        WXAPIFactory.sLastReq = req;
        // 用户在微信里取消，微信打开应用的 WXEntryActivity 交回结果
        // 微信按登记的应用 id 找回调页：<应用 id>.wxapi.WXEntryActivity
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), com.lormevio.funds.BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only send-message responses reach the handler here and onReq is never called, whereas
        // the WeChat SDK also delivers requests from WeChat.
        if (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
