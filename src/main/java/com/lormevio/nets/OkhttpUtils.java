/*
 * Wraps one shared OkHttpClient to send form and multipart POST requests, parse replies on OkHttp
 * worker threads and deliver results on the main thread. initOkHttpClient configures that client
 * with timeouts, trust in one bundled certificate, and two network interceptors. One interceptor
 * records the server clock offset; the other gzips bodies that lack a Content-Encoding header.
 * Every request passes through buildRequest, which appends version, source and city code, plus
 * appId and accessToken when both are stored. Results are dropped once the calling Context is
 * collected. A code in the expired-login range clears local login state and opens the login page
 * before the caller's callback runs.
 */
package com.lormevio.nets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormevio.common.log.Logger;
import com.lormevio.data.RequestMsg;
import com.lormevio.funds.BaseActivity;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * 封装okhttp库的网络请求调用
 */
public final class OkhttpUtils {
    private static final String TAG = "OkhttpUtils";

    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    public static final int DEFAULT_PAGE_SIZE = 15;

    /**
     * 默认的请求超时时间(连接/读取):毫秒
     */
    public static final int DEFAULT_TIME_OUT = 30000;

    /**
     * 登录成功时使用本地广播发送该消息
     */
    public static final String MSG_LOGIN_SUCCESS = "MSG_LOGIN_SUCCESS";

    /**
     * 退出登录时使用本地广播发送该消息
     */
    public static final String MSG_LOGOUT_SUCCESS = "MSG_LOGOUT_SUCCESS";

    /**
     * Fallback used by the form variant of addDefaultParams whenever Utility.getSource returns
     * empty.
     */
    private static final String DEFAULT_SOURCE = "10001";

    /**
     * Bound to the main looper, so every Runnable posted by the callbacks runs on the UI thread,
     * where the Toasts, the fragment switch and the caller callbacks run.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The one client shared by all requests. It is created lazily by getOkHttpClient and
     * configured in place by initOkHttpClient.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * Shared between both addDefaultParams variants. versionName is looked up only while empty.
     * source is re-read on every form request but filled only when empty by the multipart variant.
     */
    private static String versionName;
    private static String source;

    private OkhttpUtils() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers get one instance.
     * Until initOkHttpClient runs it is a bare client with OkHttp defaults, no certificate and no
     * interceptors.
     */
    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            synchronized (OkhttpUtils.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient();
                }
            }
        }
        return mOkHttpClient;
    }

    /**
     * 初始化okhttpclient
     */
    public static void initOkHttpClient(final Context context) {
        // Call this once before any request. Requests sent earlier miss this setup, and every
        // extra call appends two more interceptors to the shared list. Both connect and read give
        // up after 30000 ms; the resulting SocketTimeoutException becomes the timeout hint in
        // handleError.
        getOkHttpClient().setConnectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        getOkHttpClient().setReadTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        InputStream certStream = context.getResources().openRawResource(R.raw.andgjj);
        setCertificates(certStream);
        // The certificate stream is closed only after setCertificates has read it; a failed close
        // is only logged.
        try {
            certStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // 获取服务器和本地的时间差
        getOkHttpClient().networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                long startTime = System.currentTimeMillis();
                Response response = chain.proceed(chain.request());
                try {
                    long nowTime = System.currentTimeMillis();
                    // A missing or unparsable Date header throws inside this try and is only
                    // logged. The response is still returned and the stored delta is not updated.
                    Date serverDate = new Date(response.header("Date"));
                    // 记录服务器和本地的时间差
                    long serverTime = (nowTime - startTime) / 2 + serverDate.getTime();
                    Utility.setServerTimeDelta(context, serverTime - nowTime);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                return response;
            }
        });

        getOkHttpClient().networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Response response;
                // Requests with no body, or already carrying Content-Encoding, pass through
                // untouched, so a body is never compressed twice.
                if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                    response = chain.proceed(originalRequest);
                } else {
                    // Rebuilds the request with a gzip header and a wrapped body, keeping the
                    // original HTTP method.
                    Request compressedRequest = originalRequest.newBuilder()
                            .header("Content-Encoding", "gzip")
                            .method(originalRequest.method(), gzip(originalRequest.body()))
                            .build();
                    response = chain.proceed(compressedRequest);
                }
                return response;
            }

            private RequestBody gzip(final RequestBody body) {
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        // -1 means unknown length, because the compressed size is known only after
                        // writing. OkHttp then sends the body without a fixed Content-Length.
                        return -1; // We don't know the compressed length in advance!
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        body.writeTo(gzipSink);
                        // Closing the gzip sink flushes the remaining deflate output and writes
                        // the gzip trailer; without it the server would get a truncated stream.
                        gzipSink.close();
                    }
                };
            }

        });
    }

    /**
     * 设置证书
     */
    private static void setCertificates(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // 只信任内置的证书
            Certificate certificate = certificateFactory.generateCertificate(certificates[0]);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty in-memory key store, which setCertificateEntry needs
            // first.
            keyStore.load(null);
            keyStore.setCertificateEntry("ca", certificate);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            getOkHttpClient().setSslSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {
            // A bad certificate or missing algorithm is only logged. The socket factory is then
            // not replaced, and the client keeps its earlier trust settings.
            Log.e(TAG, e.toString());
        }

    }

    /**
     * A null param becomes an empty form, so the default fields are still sent; every request
     * built here is a POST.
     */
    public static Request buildRequest(Context context, String url, FormEncodingBuilder param) {
        if (param == null) {
            param = new FormEncodingBuilder();
        }
        addDefaultParams(context.getApplicationContext(), param);
        return new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(param.build())
                .build();
    }

    /**
     * Multipart counterpart used by postFileRequest. The FORM type makes the body
     * multipart/form-data, so the default fields travel as form parts beside the uploaded parts.
     */
    private static Request buildRequest(Context context, String url, MultipartBuilder param) {
        if (param == null) {
            param = new MultipartBuilder();
        }
        param.type(MultipartBuilder.FORM);
        addDefaultParams(context.getApplicationContext(), param);
        return new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(param.build())
                .build();
    }

    /**
     * post请求网络数据 请求与解析都在子线程  返回数据在主线程
     *
     * @param context    用于判断引用是否已经销毁
     * @param cyRequest  与请求对应的CyHttpInterface
     */
    public static void postRequest(final Context context, final String url, FormEncodingBuilder body, final CyHttpInterface cyRequest) {
        // The callbacks keep only a weak reference, so an in-flight request does not hold the
        // Context. Once it is collected, the result is dropped without any callback.
        final WeakReference<Context> contextHolder = new WeakReference<Context>(context);
        Request request = buildRequest(contextHolder.get(), url, body);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.log(Log.INFO, TAG, "on request failed!\nreason: " + e + "\nrequest: "
                        + request.toString());
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // string() reads and closes the body. A non-JSON reply makes the JSONObject
                    // constructor throw, and the catch reports it through handleError as code -1.
                    final String responseStr = response.body().string();
                    final RequestMsg msg = new RequestMsg(new JSONObject(responseStr));
                    msg.setResultStr(responseStr);
                    msg.setUpdateTime(response.header("Date"));
                    Logger.log(Log.INFO, TAG, "request url:" + url + "\nresponse:" + responseStr
                            + "\ntime: " + msg.getUpdateTime());
                    // Checked before posting and again inside the Runnable, because the Context
                    // may be collected while the message waits in the main queue.
                    if (checkReference(contextHolder)) {
                        //数据解析完毕，交给主线程回调
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    Context ctx = contextHolder.get();
                                    // Runs before the caller's callback, so for an expired-login
                                    // code the local login state is already cleared when
                                    // postResult sees the message.
                                    handlerAccountResult(msg.getCode(), msg.getDesc(), ctx);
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
     * post请求网络数据 请求与解析都在子线程  返回数据在主线程
     *
     * @param context  用于判断引用是否已经销毁
     * @param callBack 与请求对应的{@link INetCallBack}
     * @return call 用于取消任务
     */
    public static <T extends INetResultObject> Call postRequest(final Context context, final String url, FormEncodingBuilder body, final INetCallBack<T> callBack) {
        if (DEBUG) {
            Log.i(TAG, "request url:" + url);
        }
        final WeakReference<Context> contextHolder = new WeakReference<Context>(context);
        final Request request = buildRequest(context, url, body);
        // newCall 封装返回call对象
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures, including a call cancelled through the returned Call, reach
                // callBack.onException on the main thread even if the Context is gone.
                handleJsonPostError(e, callBack);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // If the Context is already gone, the body is closed unparsed and no callback
                // fires.
                if (checkReference(contextHolder)) {
                    try {
                        // Parsing runs on the worker thread and the callback owns the body. Any
                        // exception it throws goes to onException instead of onPostResult.
                        final T parseResult = callBack.onParseResult(response.body());
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    Context ctx = contextHolder.get();
                                    if (DEBUG) {
                                        Log.d(TAG, "request->" + request + "; result->" + parseResult);
                                    }
                                    handlerAccountResult(parseResult.getCode(), parseResult.getDesc(), ctx);
                                    callBack.onPostResult(parseResult);
                                }
                            }
                        });

                    } catch (Exception e) {
                        handleJsonPostError(e, callBack);
                    }
                } else {
                    response.body().close();
                }
            }
        });
        // The returned Call lets the caller cancel. A cancelled call ends in onFailure and so in
        // onException.
        return call;
    }

    /**
     * 上传文件，请求与解析都在子线程  返回数据在主线程
     */
    public static void postFileRequest(final Context context, final String url, MultipartBuilder body, final CyHttpInterface cyRequest) {
        final WeakReference<Context> contextHolder = new WeakReference<Context>(context);
        Request request = buildRequest(context, url, body);
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.log(Log.INFO, TAG, "on file request failed!\nreason: " + e + "\nrequest: "
                        + request.toString());
                handleError(e, contextHolder, cyRequest);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    final String responseStr = response.body().string();
                    // Same parse path as the form postRequest, but the raw string and the Date
                    // header are not stored on this message.
                    final RequestMsg msg = new RequestMsg(new JSONObject(responseStr));
                    Logger.log(Log.INFO, TAG, "request url:" + url + "\nresponse:" + responseStr);
                    if (checkReference(contextHolder)) {
                        //数据解析完毕，交给主线程回调
                        UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkReference(contextHolder)) {
                                    Context ctx = contextHolder.get();
                                    handlerAccountResult(msg.getCode(), msg.getDesc(), ctx);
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
     * No Context check here: the error is logged and always delivered to callBack on the main
     * thread, even after the caller is gone.
     */
    private static void handleJsonPostError(final Exception e, final INetCallBack callBack) {
        Log.e(TAG, e.toString());
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onException(e);
            }
        });
    }

    /**
     * Builds a RequestMsg with code -1, so CyHttpInterface callers receive network and parse
     * errors through the same postResult path. Nothing is delivered when the Context is already
     * collected.
     */
    private static void handleError(final Exception e, final WeakReference<Context> contextHolder, final CyHttpInterface callback) {
        if (checkReference(contextHolder)) {
            final RequestMsg msg = new RequestMsg();
            //规定-1code值为网络错误
            msg.setCode(-1);
            String message;
            // Timeouts get the timeout hint string. A cancelled call, reported by OkHttp as an
            // IOException with the message "Canceled", gets a null desc. Other errors get the
            // exception text in debug builds and a generic friendly message otherwise.
            if (e instanceof SocketTimeoutException) {
                message = contextHolder.get().getString(R.string.gjj_timeout_hint);
            } else {
                // 主动取消的请求不提示
                if (e instanceof IOException && e.getMessage() != null && e.getMessage().equals("Canceled")) {
                    message = null;
                } else if (LormevioFund.GLOBAL_DEBUG) {
                    if (e == null) {
                        message = contextHolder.get().getString(R.string.gjj_friendly_error_toast);
                    } else {
                        message = e.toString();
                    }
                } else {
                    message = contextHolder.get().getString(R.string.gjj_friendly_error_toast);
                }
            }
            msg.setDesc(message);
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
     * 检查Reference是否全部为可用状态
     */
    private static boolean checkReference(WeakReference... ref) {
        // A null array counts as valid. The method returns false at the first cleared reference:
        // one live and one cleared reference give false, with index 1 logged in debug builds.
        if (ref != null) {
            for (int i = 0; i < ref.length; i++) {
                if (ref[i].get() == null) {
                    if (DEBUG) {
                        Log.e(TAG, String.format("对象已被回收(参数%d)，请求结果未处理", i));
                    }
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 1.用户信息没有过期，则不做处理
     * 2.用户信息过期，先消除登录标志、再退出登录、再跳登录页
     *
     * @param ctx  请求界面的activity
     * @return 是否已按登录过期处理
     */
    private static boolean handlerAccountResult(int code, String desc, Context ctx) {
        // Codes 9001 through 10000 except 9009 are treated as an expired login. For example, 9005
        // is handled here, while 9009 or 200 return false with no side effects.
        if (9001 <= code && code <= 10000 && code != 9009) {
            // 提示错误信息
            if (TextUtils.isEmpty(desc)) {
                Toast.makeText(ctx, "您长时间未登录，请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                if (code != 9009) {
                    Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
                }
            }
            // 清理用户相关数据
            clearAccountLocalState(ctx);
            // 标识退出登录完成，方便其他界面做相应的刷新
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(OkhttpUtils
                    .MSG_LOGOUT_SUCCESS));

            // 跳转登录界面
            LoginHelper.switchLoginPage(((BaseActivity) ctx).getSupportFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX,
                    null, null, false);
            // State is cleared before MSG_LOGOUT_SUCCESS is broadcast, so receivers already find
            // the user logged out, and then the login page is opened. ctx is cast to BaseActivity
            // for its fragment manager, so it must be one.
            return true;
        }
        return false;
    }

    /**
     * 清空本地账号状态
     */
    public static void clearAccountLocalState(Context context) {
        // Stored as empty strings. addDefaultParams treats an empty appId or accessToken as logged
        // out and stops sending both.
        Utility.setSpData(context, "appId", "");
        Utility.setSpData(context, "accessToken", "");
        UserInfoActivity.clearUserCenterInfo(context);
    }

    /**
     * 给body添加默认的参数， releaseVersion source addressCode appId accessToken
     */
    private static void addDefaultParams(Context context, FormEncodingBuilder body) {
        //缓存版本号
        if (TextUtils.isEmpty(versionName)) {
            try {
                // Looked up once and cached in the static field. A NameNotFoundException stores
                // "", which keeps the field empty, so the lookup is retried on the next request.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
                Log.e(TAG, e.toString());
            }
        }

        // Read fresh on every form request; an empty value falls back to DEFAULT_SOURCE.
        source = Utility.getSource(context);
        if (TextUtils.isEmpty(source)) {
            source = DEFAULT_SOURCE;
        }

        body.add("releaseVersion", versionName);
        body.add("source", source);
        // addressCode carries the current city code from Utility.getCityCode, the same kind of
        // value CalcGuideService switches on.
        body.add("addressCode", Utility.getCityCode(context.getApplicationContext()));

        String appid = Utility.getSpData(context.getApplicationContext(), "appId");
        String token = Utility.getSpData(context.getApplicationContext(), "accessToken");
        // Credentials go out only as a pair. If either is empty, neither is added and the request
        // is sent without login.
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(token)) {
            body.add("appId", appid);
            body.add("accessToken", token);
        }
    }

    /**
     * 给body添加默认的参数， releaseVersion source addressCode appId accessToken
     */
    private static void addDefaultParams(Context context, MultipartBuilder body) {
        //缓存版本号
        if (TextUtils.isEmpty(versionName)) {
            try {
                // Same cached version lookup as the form variant, sharing the same static field.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
                Log.e(TAG, e.toString());
            }
        }

        //缓存source
        if (TextUtils.isEmpty(source)) {
            // Reuses the shared source field once either variant has filled it, and queries
            // Utility only while it is empty.
            source = Utility.getSource(context);
        }

        body.addFormDataPart("releaseVersion", versionName);
        body.addFormDataPart("source", source);
        body.addFormDataPart("addressCode", Utility.getCityCode(context.getApplicationContext()));

        String appid = Utility.getSpData(context.getApplicationContext(), "appId");
        String token = Utility.getSpData(context.getApplicationContext(), "accessToken");
        // Same pair rule as the form variant: both parts or neither.
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(token)) {
            body.addFormDataPart("appId", appid);
            body.addFormDataPart("accessToken", token);
        }
    }
}
