/*
 * Carries out HTTP requests asked for by page script through one shared OkHttpClient and returns
 * the results either to a Java callback or back into the page. SendHttp enqueues a call built by
 * buildRequest, stores Set-Cookie values in mCookie and hands an InvokeRequestResult to a
 * per-request callback on an OkHttp worker thread. When there is no Java callback, getRequest and
 * postRequest strip <style> blocks, and <head> blocks for one login URL, escape the HTML into a
 * JavaScript string literal and call the page's osCallback with the function name taken from the
 * parameters. Results reach the page through UI_HANDLER on the main thread.
 * initInvokeWebViewOkHttpClient configures timeouts, redirects and a gzip interceptor on the
 * shared client; requests sent before it runs use OkHttp's defaults.
 */
package com.lormevio.ui.WebView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONObject;

public class InvokeWebViewClient implements IInvokeWebViewClient {

    public String getCookie() {
        return mCookie;
    }

    /**
     * Holds the cookie text from the latest response that had Set-Cookie headers. It is written on
     * OkHttp threads and sent with every later request made by this instance.
     */
    private String mCookie;
    /**
     * Static, so it is shared by every instance, and initInvokeWebViewOkHttpClient changes it for
     * all of them.
     */
    private static final OkHttpClient innerOkHttpClient = new OkHttpClient();
    /**
     * OkHttp callbacks run on background threads, so page and caller callbacks are posted through
     * this Handler to the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    public void getRequest(final IInvokeWebView invokeWebView, final String[] params, final IRequestCallback callback) {
        // Expected params are [url, charset name, JS function name]. With fewer than three entries
        // jfun is empty and a successful body is not passed to the page.
        boolean isCall = (params != null && params.length >= 3);
        final boolean withCallback = isCall;
        final String jfun = (withCallback ? params[2] : "");

        final String logUrlName = "http://www.tygjj.com:8080/wt-web/login";
        final String url = params[0];
        try {
            if (withCallback) {
                switch (params[1]) {
                    case "utf8":
                    default:
                        break;
                }
            }
            // The anonymous callback runs on an OkHttp thread. Each branch that reaches the caller
            // or the page posts to UI_HANDLER first.
            SendHttp(invokeWebView.getContext(), params[0], null,
                    IRequestCallback.RequestType.GET, new IRequestCallback() {
                        @Override
                        public void getRequestResult(
                                InvokeRequestResult result) {
                            // A Java callback gets the raw result, with the Response body left
                            // unread for it to consume.
                            if (callback != null) {
                                UI_HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.getRequestResult(result);
                                    }
                                });
                            } else {
                                if (result.isSuccess()) {
                                    if (withCallback) {
                                        try {
                                            // string() reads the whole body into memory, and the
                                            // body can only be read once.
                                            String body = result.getResponse().body().string();
                                            StringBuilder bodyBuilder = new StringBuilder(body);
                                            int start;
                                            int end;
                                            // <head> sections are removed only when the requested
                                            // URL equals logUrlName exactly.
                                            if (logUrlName.equals(url)) {
                                                while (true) {
                                                    start = bodyBuilder.indexOf("<head");
                                                    end = bodyBuilder.indexOf("</head>");
                                                    // Each pass removes the first opening tag through
                                                    // the first closing tag. The loop stops when either
                                                    // tag is missing or the first closing tag comes
                                                    // before the first opening tag. Example:
                                                    // "a<head>x</head>b" gives start 1 and end 8, and
                                                    // delete(1, 15) leaves "ab".
                                                    if (start == -1 || end == -1 || start > end) {
                                                        break;
                                                    }
                                                    // 7 is the length of "</head>", so the closing tag
                                                    // goes as well.
                                                    bodyBuilder.delete(start, end + 7);
                                                }
                                            }
                                            //处理样式
                                            while (true) {
                                                start = bodyBuilder.indexOf("<style");
                                                end = bodyBuilder.indexOf("</style>");
                                                if (start == -1 || end == -1 || start > end) {
                                                    break;
                                                }
                                                // The same loop runs for every URL; 8 is the length
                                                // of "</style>".
                                                bodyBuilder.delete(start, end + 8);
                                            }
                                            body = bodyBuilder.toString();
                                            // Backslashes are escaped first so that the
                                            // backslashes added for \r, \n, \t and double quotes
                                            // below are not doubled again.
                                            body = body.replace("\\", "\\\\");
                                            body = body.replace("\r", "\\r");
                                            body = body.replace("\n", "\\n");
                                            body = body.replace("\t", "\\t");
                                            // Escaping double quotes makes the body safe inside
                                            // the double-quoted literal built below, and the fixed
                                            // prefix goes in front of the escaped body.
                                            final String transBody = "CYGJJ200" + body.replace("\"", "\\\"");
                                            UI_HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Example: jfun "cb" and body a"b produce the script
                                                    // osCallback('cb', "CYGJJ200a\"b");.
                                                    invokeWebView
                                                            .invokeScript("osCallback('" + jfun + "', \"" + transBody + "\");");
                                                }
                                            });
                                        } catch (IOException e) {
                                            // A failure while reading the body is reported to the
                                            // page with a fixed error text in place of the HTML.
                                            UI_HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    invokeWebView
                                                            .invokeScript("osCallback('" + jfun + "', 'CYGJJ数据读取错误,请稍后再试！');");
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // Reached when onFailure fires. The page is told even when no
                                    // function name was given, in which case jfun is an empty
                                    // string.
                                    UI_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            invokeWebView
                                                    .invokeScript("osCallback('" + jfun + "', 'CYGJJ网络加载失败,请稍后再试！');");
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions raised while preparing or enqueueing the call, such as a null
            // charset entry or a URL that Request.Builder rejects. The caller gets a failed result
            // with a fixed message.
            if (callback != null) {
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getRequestResult(new IRequestCallback.InvokeRequestResult(
                                false, null, null, new Exception(
                                "JSON Params Error!")));
                    }
                });
            } else {
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        invokeWebView
                                .invokeScript("osCallback('" + jfun + "', 'CYGJJ未知错误,请稍后再试！');");
                    }
                });
            }
        }

    }

    /**
     * 返回单个script页面中的跳转地址，没有则返回空字符串
     */
    private String isRedirectScript(String html) {
        // Only a page that consists of a single script element qualifies, and html must not be
        // null.
        if (html.startsWith("<script") && html.endsWith("</script>")) {
            // Removing spaces and "type=" keeps a type attribute's '=' from being taken for the
            // assignment.
            String chtml = html.replace(" ", "").replace("</script>", "").replace("type=", "");
            if (chtml.contains("=")) {
                // Example: "<script>location='/a';</script>" becomes "<script>location='/a';". The
                // text after the first '=' is "'/a';", which splits on quotes and ';' into ["",
                // "/a"], so "/a" is returned.
                String[] codeArr = chtml.split("=")[1].split("[';\"]");
                for (int i = 0; i < codeArr.length; i++) {
                    if (!TextUtils.isEmpty(codeArr[i])) {
                        return codeArr[i];
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void postRequest(final IInvokeWebView invokeWebView, String[] params, final IRequestCallback callback) {
        // Expected params are [url, JSON object of form fields, charset name, JS function name].
        // With fewer than four entries jfun is empty and a successful body is not sent to the
        // page.
        boolean isCall = (params != null && params.length >= 4);
        final boolean withCallback = isCall;
        final String jfun = (withCallback ? params[3] : "");

        final String logUrlName = "http://www.tygjj.com:8080/wt-web/login";
        final String url = params[0];
        try {
            String encode = "UTF-8";
            // Every value here leaves encode as "UTF-8". An array shorter than three entries
            // throws, and the catch below handles it.
            switch (params[2]) {
                case "utf8":
                    encode = "UTF-8";
                    break;
                default:
                    break;
            }
            FormEncodingBuilderEx fb = new FormEncodingBuilderEx(encode);

            // Each key of the JSON object becomes one form field, and getString turns numbers and
            // booleans into text. For example, {"u":"a b","n":1} gives "u=a+b&n=1".
            JSONObject jObj = new JSONObject(params[1]);
            Iterator<?> it = jObj.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String val = jObj.getString(key);
                fb.add(key, val);
            }
            SendHttp(invokeWebView.getContext(), params[0],
                    fb.build(), IRequestCallback.RequestType.POST, new IRequestCallback() {
                        @Override
                        public void getRequestResult(
                                InvokeRequestResult result) {
                            if (callback != null) {
                                UI_HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.getRequestResult(result);
                                    }
                                });
                            } else {
                                if (result.isSuccess()) {
                                    if (withCallback) {
                                        try {
                                            // Success handling matches getRequest: the same
                                            // stripping, escaping and osCallback call.
                                            String body = result.getResponse().body().string();
                                            StringBuilder bodyBuilder = new StringBuilder(body);
                                            int start;
                                            int end;
                                            if (logUrlName.equals(url)) {
                                                while (true) {
                                                    start = bodyBuilder.indexOf("<head");
                                                    end = bodyBuilder.indexOf("</head>");
                                                    if (start == -1 || end == -1 || start > end) {
                                                        break;
                                                    }
                                                    bodyBuilder.delete(start, end + 7);
                                                }
                                            }
                                            while (true) {
                                                start = bodyBuilder.indexOf("<style");
                                                end = bodyBuilder.indexOf("</style>");
                                                if (start == -1 || end == -1 || start > end) {
                                                    break;
                                                }
                                                bodyBuilder.delete(start, end + 8);
                                            }
                                            body = bodyBuilder.toString();
                                            body = body.replace("\\", "\\\\");
                                            body = body.replace("\r", "\\r");
                                            body = body.replace("\n", "\\n");
                                            body = body.replace("\t", "\\t");
                                            final String transBody = "CYGJJ200" + body.replace("\"", "\\\"");
                                            UI_HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    invokeWebView
                                                            .invokeScript("osCallback('" + jfun + "', \"" + transBody + "\");");
                                                }
                                            });
                                        } catch (IOException e) {
                                            UI_HANDLER.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    invokeWebView
                                                            .invokeScript("osCallback('" + jfun + "', 'CYGJJ数据读取错误,请稍后再试！');");
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    UI_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            invokeWebView
                                                    .invokeScript("osCallback('" + jfun + "', 'CYGJJ网络加载失败,请稍后再试！');");
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Besides URL errors, this catches malformed JSON in params[1], which JSONObject
            // reports as JSONException.
            if (callback != null) {
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getRequestResult(new IRequestCallback.InvokeRequestResult(
                                false, null, null, new Exception(
                                "JSON Params Error!")));
                    }
                });
            } else {
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        invokeWebView
                                .invokeScript("osCallback('" + jfun + "', 'CYGJJ未知错误,请稍后再试！');");
                    }
                });
            }
        }

    }


    @Override
    public void getVerifyCode(IInvokeWebView invokeWebView, String[] params, final IBitmapCallback getBitmap) {
        // Only params[0], the image URL, is used.
        SendHttp(invokeWebView.getContext(), params[0],
                null, IRequestCallback.RequestType.GET, new IRequestCallback() {
                    @Override
                    public void getRequestResult(
                            InvokeRequestResult result) {
                        if (result.isSuccess()) {
                            if (getBitmap != null) {
                                try {
                                    // bytes() loads the whole body. decodeByteArray returns null
                                    // for data that is not an image, and that null is what the
                                    // callback receives.
                                    final byte[] imgBytes = result.getResponse().body().bytes();
                                    UI_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getBitmap.getVerifyBitmap(BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));
                                        }
                                    });
                                    return;
                                } catch (Exception e) {
                                    // Read failures call back with null directly on the OkHttp
                                    // thread, not through UI_HANDLER.
                                    getBitmap.getVerifyBitmap(null);
                                    return;
                                }

                            }
                        }
                        // Reached on network failure. Null is delivered on the background thread.
                        if (getBitmap != null) {
                            getBitmap.getVerifyBitmap(null);
                        }
                    }
                });
    }

    private void SendHttp(Context context, String url,
                          RequestBody requestBody, IRequestCallback.RequestType type, final IRequestCallback callback) {
        // The call is enqueued, so the method returns before any result, and the callback later
        // runs on an OkHttp dispatcher thread.
        innerOkHttpClient.newCall(buildRequest(context, url, requestBody, type)).enqueue(
                new Callback() {

                    // 在请求出错时回调 
                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (callback != null) {
                            // A failed call gives a result with success false, no response, the
                            // request and the IOException.
                            callback.getRequestResult(new IRequestCallback.InvokeRequestResult(
                                    false, null, request, e));
                        }
                    }

                    @Override
                    public void onResponse(Response response)
                            throws IOException {
                        // Several Set-Cookie headers are joined, each followed by ','. For
                        // example, ["a=1; HttpOnly", "b=2"] becomes "a=1; ,b=2,".
                        List<String> cookies = response.headers("Set-Cookie");
                        if (cookies != null && cookies.size() > 0) {
                            if (cookies.size() > 1) {
                                String tcookie = "";
                                for (int i = 0; i < cookies.size(); i++) {
                                    if (!TextUtils.isEmpty(cookies.get(i))) {
                                        tcookie += cookies.get(i).replace("HttpOnly", "").replace("httponly", "") + ",";
                                    }
                                }
                                // Replaces any earlier cookie rather than merging with it. A
                                // response without Set-Cookie keeps the previous value.
                                mCookie = tcookie;
                            } else {
                                // Only the HttpOnly word is removed, in either of the two
                                // spellings; other attributes such as Path stay in the text.
                                mCookie = cookies.get(0).replace("HttpOnly", "").replace("httponly", "");
                            }
                        }
                        if (callback != null) {
                            // Any received response counts as success, whatever its HTTP status.
                            // The body is passed on unread.
                            callback.getRequestResult(new IRequestCallback.InvokeRequestResult(
                                    true, response, null, null));
                        }
                    }
                });
    }

    /**
     * 构建网络请求
     */
    private Request buildRequest(Context context, String url,
                                 RequestBody requestBody, IRequestCallback.RequestType type) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // This header is always set here. Because the interceptor only compresses requests that
        // have no Content-Encoding, it does not gzip requests built by this class.
        builder.header("Content-Encoding", "gzip, deflate, sdch");
        // The stored cookie text, if any, goes out as a single Cookie header.
        if (!TextUtils.isEmpty(this.getCookie())) {
            builder.addHeader("Cookie", getCookie());
        }

        // Any type other than GET is sent as POST with the given body.
        if (type.equals(IRequestCallback.RequestType.GET)) {
            builder.get();
        } else {
            builder.post(requestBody);
        }
        return builder.build();
    }

    /**
     * 初始化OkHttpClient
     */
    public static void initInvokeWebViewOkHttpClient() {
        // 设置超时
        innerOkHttpClient.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
        // These calls change the shared static client, so they affect every instance. Each call
        // also appends one more network interceptor.
        innerOkHttpClient.setReadTimeout(30000, TimeUnit.MILLISECONDS);
        // 不自动跳转
        innerOkHttpClient.setFollowRedirects(false);

        // 添加网络拦截器
        innerOkHttpClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Response response;
                // Only requests that have a body and no Content-Encoding yet are compressed; GETs
                // and requests already marked pass through unchanged.
                if (originalRequest.body() != null
                        && originalRequest.header("Content-Encoding") == null) {
                    Request compressedRequest = originalRequest.newBuilder()
                            .header("Content-Encoding", "gzip")
                            .method(originalRequest.method(),
                                    gzip(originalRequest.body())).build();
                    response = chain.proceed(compressedRequest);
                } else {
                    response = chain.proceed(originalRequest);
                }
                return response;
            }

            // Wraps a body so it is gzip-compressed while it is written, keeping the original
            // content type.
            private RequestBody gzip(final RequestBody body) {
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        // -1 marks the length as unknown, because the compressed size is not known
                        // before writing.
                        return -1;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        body.writeTo(gzipSink);
                        // Closing the gzip sink flushes the compressed data and writes the gzip
                        // trailer; without it the body would end incomplete.
                        gzipSink.close();
                    }
                };
            }
        });
    }

}
