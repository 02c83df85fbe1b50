/*
 * Sends signed form POSTs to a payment API and hands the parsed reply back on the main thread.
 * postRequest builds a query string carrying an MD5 signature, buildRequest wraps the form body,
 * and OkHttp runs the call asynchronously. Both the success path and handleError build a
 * RequestMsg and post it through UI_HANDLER. Each checks through checkReference that the caller's
 * Context is still reachable, once before posting and again on the main thread. If that Context
 * has been collected, the callback is never invoked.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lormevio.data.RequestMsg;
import com.lormevio.funds.LormevioFund;
import com.lormevio.security.MD5Utill;
import com.gjj.xa.R;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.json.JSONObject;

public class PaymentOkHttpUtils {
    private static final String TAG = "PaymentOkHttpUtils";

    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Bound to the main looper, so every posted Runnable, and with it every postResult call, runs
     * on the UI thread rather than on OkHttp's worker thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static Request buildRequest(Context context, String url, FormEncodingBuilder param) {
        if (param == null) {
            param = new FormEncodingBuilder();
        }
        addDefaultParams(context.getApplicationContext(), param);

        return new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip, deflate, sdch")
                .post(param.build())
                .build();
    }

    private static void addDefaultParams(Context context, FormEncodingBuilder body) {

    }

    public static final String SP_PAYMENT_DOMAIN = "SP_PAYMENT_DOMAIN";

    public static void postRequest(Context context, String apiName, FormEncodingBuilder body, final CyHttpInterface cyRequest) {
        final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
        String imsi = "";
        String imei = "";
        String qd = "A";
        // Millisecond timestamp. The signature below hashes the key, apiName, imsi, imei, qd and
        // this t concatenated in that order, and the query string carries the same values.
        String t = String.valueOf(new Date().getTime());

        // key + api + imsi + imei + qd + t
        String sign = MD5Utill.md5Hex(PRIVATE_KEY + apiName + imsi + imei + qd + t
        );
        // 支付接口地址可由设置 SP_PAYMENT_DOMAIN 指定，未设置时用正式地址
        String url = Utility.getSpData(context, SP_PAYMENT_DOMAIN, "http://203.0.113.7:8002") + "/api.axd?api=" + apiName + "&qd=" + qd + "&imei=" + imei
                + "&imsi=" + imsi + "&mb=&mv=&t=" + t + "&sign=" + sign;

        // Only a weak reference is kept, so a pending call does not hold the caller's Context
        // alive; both callbacks use it to decide whether to deliver anything.
        final WeakReference<Context> contextHolder = new WeakReference<Context>(context);
        OkhttpUtils.getOkHttpClient().newCall(buildRequest(context, url, body)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String responseStr = response.body().string();

                    // A body that is not a JSON object makes this constructor throw. The catch
                    // below then reports it like a network failure.
                    final RequestMsg msg = new RequestMsg(new JSONObject(responseStr));
                    msg.setResultStr(responseStr);
                    msg.setUpdateTime(response.header("Date"));
                    if (LormevioFund.GLOBAL_DEBUG) {
                        android.util.Log.i(TAG, "返回结果:"+responseStr);
                        android.util.Log.i(TAG, "time:"+msg.getUpdateTime());
                    }

                    if (checkReference(contextHolder)) {
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the Context can be collected between
                                // posting and this Runnable running on the main thread.
                                if (checkReference(contextHolder)) {
                                    Context context = contextHolder.get();
                                    cyRequest.postResult(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    handleError(e, contextHolder, cyRequest);
                }
            }
        });
    }

    /**
     * 处理网络请求的异常
     *
     * @param e             捕捉到的异常
     * @param contextHolder 提供上下文的对象
     * @param callback      请求结果处理的接口
     */
    private static void handleError(Exception e, final WeakReference<Context> contextHolder, final CyHttpInterface callback) {
        if (checkReference(contextHolder)) {
            if (DEBUG) {
                android.util.Log.e(TAG, "on request failed!", e);
            }
            final RequestMsg msg = new RequestMsg();
            msg.setCode(-1);
            String desc = null;
            // The cause decides desc. A socket timeout gets the timeout string, and an IOException
            // whose message is exactly "Canceled" leaves desc null. A null exception gets the
            // friendly error string, and anything else uses e.toString(), such as a
            // JSONException's class name and message.
            if (e instanceof SocketTimeoutException) {
                desc = contextHolder.get().getString(R.string.gjj_timeout_hint);
            } else if (e instanceof IOException && "Canceled".equals(((IOException) e).getMessage())) {
                // do nothing
            } else {
                desc = e == null ?
                        contextHolder.get().getString(R.string.gjj_friendly_error_toast) :
                        e.toString();
            }

            msg.setDesc(desc);

            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (checkReference(contextHolder)) {
                        callback.postResult(msg);
                    }
                }
            });
        }
    }

    /**
     * 判断WeakReference中的对象是否仍存在
     *
     * @param ref 所要判断的WeakReference
     * @return 若其中的对象存在返回true否则返回false
     */
    private static boolean checkReference(WeakReference... ref) {
        // A null or empty array counts as all present. Otherwise the loop stops at the first
        // cleared reference: given two references where only the second is cleared, it logs index
        // 1 and returns false.
        if (ref != null) {
            for (int i = 0; i < ref.length; i++) {
                if (ref[i].get() == null) {
                    if (DEBUG) {
                        android.util.Log.e(TAG, String.format("对象已被回收(参数%d)，请求结果未处理", i));
                    }
                    return false;
                }
            }
        }
        return true;
    }
}
