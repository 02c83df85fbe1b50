/*
 * Fetches a remote configuration on a background thread, decodes it to JSON and takes its domain
 * field. The domain is then probed by requesting the caller's test path on it, and only an HTTP
 * 200 reports it as the new domain. Results reach the caller through CPixelUpdate callbacks, which
 * run on the worker thread, not the main thread. Failures in fetching, decoding or parsing all
 * report the same error text.
 */
package com.lormevio.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.utils.Base64;
import com.lormevio.push.utils.LormevioEncrypt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * cpixel域名配置
 */
public final class CPixelUtil {

    private static final String TAG = "CPixelUtil";
    private static final boolean DEBUG = false;
    private static final String REQUEST_URL = "http://hosts.example/gjj/cpixel.cy";

    /**
     * 解码获取cpixel url
     * @param testUrl
     */
    public static void doInitial(final String testUrl, final CPixelUpdate update) {
        // Android does not allow network requests on the main thread, so the work runs on a new
        // thread lowered to background priority.
        new Thread() {
            @Override
            public void run() {
                super.run();
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                HttpURLConnection httpURLConnection = null;
                try {
                    // 配置地址可由系统属性 cpixel.url 指定，未设置时用正式地址
                    URL url = new URL(System.getProperty("cpixel.url", REQUEST_URL));
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                    // The body is read line by line and joined without line breaks, so a Base64
                    // body wrapped over several lines decodes as one string.
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                    BufferedReader bufferReader = new BufferedReader(inputStreamReader);
                    String buffer;
                    StringBuilder sb = new StringBuilder();
                    while ((buffer = bufferReader.readLine()) != null) {
                        sb.append(buffer);
                    }
                    // If decoding fails, decode returns null; parsing that throws and lands in the
                    // generic catch below. A missing domain field becomes an empty string through
                    // optString.
                    String result = decode(sb.toString());
                    checkDomainCorrect(new JSONObject(result).optString("domain"), testUrl, update);
                } catch(MalformedURLException ex) {
                    Log.d(TAG, ex.toString());
                    if (update != null) {
                        update.updateError("config url is not loaded!");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    if (update != null) {
                        update.updateError("config url is not loaded!");
                    }
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 解码获取url
     * @param str
     * @return
     */
    private static String decode(String str) {
        // Base64 is undone first, then the resulting text is decrypted; any exception is logged
        // and yields null instead of propagating.
        String result = null;
        try {
            result = LormevioEncrypt.dencryptStr(new String(Base64.decode(str.getBytes())));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 测试域名是否可请求
     * @param domain
     * @param testUrl
     */
    private static void checkDomainCorrect(String domain, String testUrl, CPixelUpdate update) {
        HttpURLConnection httpURLConnection = null;
        try {
            // An empty domain, or one without an http or https scheme, is skipped silently and no
            // callback fires.
            if (!TextUtils.isEmpty(domain)
                    && (domain.startsWith("http://") || domain.startsWith("https://"))) {
                URL url = new URL(domain + testUrl);
                // The scheme picks the HTTPS connection type. Both branches treat only a 200
                // response as success and any other code as an error for that domain.
                if (domain.startsWith("https")){
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
                    httpURLConnection = httpsURLConnection;
                    if (httpsURLConnection.getResponseCode() == 200 ) {
                        domainChange(domain, update);
                    } else {
                        String errorMsg = "error domain:" + domain;
                        if (update != null) {
                            update.updateError(errorMsg);
                        }
                    }
                    httpsURLConnection.disconnect();
                }
                else{
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                    if (httpURLConnection.getResponseCode() == 200 ) {
                        domainChange(domain, update);
                    } else {
                        String errorMsg = "error domain:" + domain;
                        if (update != null) {
                            update.updateError(errorMsg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (update != null) {
                update.updateError("error domain:" + domain);
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * 更新域名
     * @param domain
     * @param update
     */
    private static void domainChange(String domain, CPixelUpdate update) {
        if (update != null) {
            update.updateDomain(domain);
        }
    }

    /**
     * Implemented by the caller. The update argument may be null, in which case results are only
     * logged or dropped.
     */
    public interface CPixelUpdate {

        void updateDomain(String newDomain);

        void updateError(String errorInfo);
    }

}
