/*
 * Static helpers shared across the app. Many of them sit on one private SharedPreferences file
 * named by SP_NAME: getSpData and setSpData underlie the login check, city, phone, server time
 * delta and push key accessors. Other helpers read manifest meta-data and system properties,
 * broadcast the user's details to CyPushService, and turn a PushRecord into a notification whose
 * click target stays inside this package. Others complete relative URLs against Config.DOMAIN and
 * validate or format input. The private constructor keeps the class from being instantiated
 * outside itself.
 */
package com.lormevio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lormevio.funds.WebActivity;
import com.lormevio.push.PushWebActivity;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.service.CyPushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * 全局工具方法：SharedPreference 读写、登录状态与城市、推送 key、通知、输入校验等。
 * 所有本地数据都存在同一个 SharedPreference 文件 {@link #SP_NAME} 中。
 */
public final class Utility {
    private static final String TAG = "Utility";

    /**
     * Every SharedPreferences helper below uses this one file in private mode; SPUtil uses the
     * default preferences file instead, so keys do not carry over between the two.
     */
    public static final String SP_NAME = "lormevio_fund";

    /**
     * Each push service keeps its registration key under its own key here.
     */
    private static final String SP_XIAOMI_PUSH_KEY = "XIAOMI_PUSH_KEY";
    private static final String SP_HUAWEI_PUSH_KEY = "HUAWEI_PUSH_KEY";
    private static final String SP_GETUI_PUSH_KEY = "GETUI_PUSH_KEY";
    private static final String SP_SERVER_TIME_DELTA = "SERVER_TIME_DELTA";
    private static final String NOTIFICATION_CHANNEL = "push";

    private Utility() {
    }

    /* ============================ SharedPreference ============================ */

    /**
     * 未保存过时返回 ""
     */
    public static String getSpData(Context context, String key) {
        // A missing key reads as an empty string, so callers test with TextUtils.isEmpty rather
        // than for null.
        return getSpData(context, key, "");
    }

    public static String getSpData(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setSpData(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes the file in the background, so a
        // getSpData right after this call already sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 记录服务器时间与本地时间的差值（毫秒）
     */
    public static void setServerTimeDelta(Context context, long delta) {
        // Stored as a decimal string because this file is used only through string values here; a
        // delta of -1500 is saved as "-1500".
        setSpData(context, SP_SERVER_TIME_DELTA, String.valueOf(delta));
    }

    /* ============================ 用户、城市、渠道 ============================ */

    /**
     * appId 和 accessToken 都存在时为已登录（与请求默认参数的判断一致）
     */
    public static boolean isLogined(Context context) {
        // Both keys must hold non-empty values; if either is missing or empty, the user counts as
        // signed out.
        return !TextUtils.isEmpty(getSpData(context, "appId"))
                && !TextUtils.isEmpty(getSpData(context, "accessToken"));
    }

    /**
     * 当前选择的城市代码（电话区号，如 "029"），未选择时为 ""
     */
    public static String getCityCode(Context context) {
        return getSpData(context, "PARAMS_USER_CITYCODE");
    }

    /**
     * 当前选择的城市名，未选择时为 ""
     */
    public static String getCity(Context context) {
        return getSpData(context, "PARAMS_USER_CITY");
    }

    /**
     * 登录用户的手机号：先取 LOCAL_USER_MOBILENO_KEY，再取 LOCAL_USER_INFO_MOBILENO_KEY
     */
    private static String getUserPhone(Context context) {
        // The first key wins whenever it is non-empty, and the second is only a fallback; if both
        // are missing the result is "".
        String phone = getSpData(context, "LOCAL_USER_MOBILENO_KEY");
        if (TextUtils.isEmpty(phone)) {
            phone = getSpData(context, "LOCAL_USER_INFO_MOBILENO_KEY");
        }
        return phone;
    }

    /**
     * 在线客服（美洽）的顾客信息：昵称和手机号
     */
    public static HashMap<String, String> getUserInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        String phone = getUserPhone(context);
        String nickname = getSpData(context, "LOCAL_USER_NICKNAME");
        // Falls back to the phone number when no nickname is stored, so name and tel are equal for
        // a user without a nickname.
        info.put("name", TextUtils.isEmpty(nickname) ? phone : nickname);
        info.put("tel", phone);
        return info;
    }

    /**
     * 渠道号：AndroidManifest 中 meta-data "SOURCE"，没有时为 ""
     */
    public static String getSource(Context context) {
        return getMetaData(context, "SOURCE");
    }

    /**
     * 友盟的 appkey 和渠道：AndroidManifest 中 meta-data "UMENG_APPKEY"、"UMENG_CHANNEL"
     */
    public static SourceMsg getUmengSourceMsg(Context context) {
        SourceMsg msg = new SourceMsg();
        msg.umengAppKey = getMetaData(context, "UMENG_APPKEY");
        msg.umengChannel = getMetaData(context, "UMENG_CHANNEL");
        return msg;
    }

    /**
     * Looks the name up in this package's manifest meta-data; a missing bundle, a missing key or a
     * failed lookup all give "".
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // 纯数字的值会被解析成数字，所以不用 getString
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Value holder filled only by getUmengSourceMsg; a meta-data entry that is absent leaves its
     * field as "".
     */
    public static class SourceMsg {
        private String umengAppKey;
        private String umengChannel;

        public String getUmengAppKey() {
            return umengAppKey;
        }

        public String getUmengChannel() {
            return umengChannel;
        }

        @Override
        public String toString() {
            return "SourceMsg{umengAppKey='" + umengAppKey + "', umengChannel='" + umengChannel + "'}";
        }
    }

    /* ============================ 推送 ============================ */

    public static String getXiaomiPushKey(Context context) {
        return getSpData(context, SP_XIAOMI_PUSH_KEY);
    }

    public static void setXiaomiPushKey(Context context, String key) {
        setSpData(context, SP_XIAOMI_PUSH_KEY, key);
    }

    public static String getHuaweiPushKey(Context context) {
        return getSpData(context, SP_HUAWEI_PUSH_KEY);
    }

    public static void setHuaweiPushKey(Context context, String key) {
        setSpData(context, SP_HUAWEI_PUSH_KEY, key);
    }

    public static String getGetuiPushKey(Context context) {
        return getSpData(context, SP_GETUI_PUSH_KEY);
    }

    public static void setGetuiPushKey(Context context, String key) {
        setSpData(context, SP_GETUI_PUSH_KEY, key);
    }

    /** 小米 MIUI 系统 */
    public static boolean isOsMiui(Context context) {
        // Any non-empty value of the property counts as a match; a missing property or a failed
        // lookup gives "" and so false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** 华为 EMUI 系统 */
    public static boolean isOsEmui(Context context) {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * Reads the platform's hidden SystemProperties class by reflection, since it is not in the
     * public SDK; any failure, including the class being absent, is logged and turned into "".
     */
    private static String getSystemProperty(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * 在线客服静默登录：把当前登录用户（手机号、昵称、公积金户地、所在城市）交给 CyPushService，
     * 由它连接客服服务器。未登录时不做任何事。
     *
     * @param gjjPosition 用户公积金户地，没有时传 ""
     */
    public static void doMsgInitial(Context context, String gjjPosition) {
        // Returns before any broadcast when no phone is stored, which is how the signed-out case
        // is detected.
        String phone = getUserPhone(context);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String nickname = getSpData(context, "LOCAL_USER_NICKNAME");
        try {
            JSONObject user = new JSONObject();
            user.put("phone", phone);
            // Same nickname fallback as getUserInfo: the phone number is used when the nickname is
            // empty.
            user.put("nickname", TextUtils.isEmpty(nickname) ? phone : nickname);
            user.put("gjjPosition", gjjPosition);
            user.put("locCity", getCity(context));
            Intent intent = new Intent(CyPushService.ACTION_MSG_INITIAL);
            intent.putExtra(CyPushService.PARAMS_SENDSTR, user.toString());
            // setPackage limits the broadcast to receivers inside this app, so the user's details
            // are not delivered to other apps.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 推送消息的通知。点击时：type 0 用 PushWebActivity 打开 target 网页；其它 type 的 target 是
     * intent uri（"pkg" 替换为本应用包名），只允许打开本应用内的页面；target 为空或无法解析时打开应用。
     */
    public static void showNotification(Context context, PushRecord pr) {
        String packageName = context.getPackageName();
        Intent intent = null;
        // Type 0 opens the target as a web page; an empty target leaves intent null and falls
        // through to the launch intent below.
        if (pr.getType() == 0) {
            if (!TextUtils.isEmpty(pr.getTarget())) {
                intent = PushWebActivity.getWebIntent(context, pr.getTitle(), fillUrl(pr.getTarget()));
            }
        } else if (!TextUtils.isEmpty(pr.getTarget())) {
            try {
                // Every "pkg" in the target is replaced, so "intent:#Intent;component=pkg/.X;end"
                // names a component of this package; a parse error is logged and also falls back
                // to launching the app.
                Intent target = Intent.parseUri(pr.getTarget().trim().replace("pkg", packageName), 0);
                ComponentName component = target.getComponent();
                // Accepted only when the component is unset or belongs to this package; a
                // component of another package leaves intent null.
                if (component == null || packageName.equals(component.getPackageName())) {
                    // Clearing the selector and pinning the package keep resolution inside this
                    // app even for an implicit intent, and any URI grant flags from the parsed
                    // string are removed.
                    target.setSelector(null);
                    target.setPackage(packageName);
                    // NEW_TASK is added because the notification starts the activity from outside
                    // any existing task.
                    target.setFlags((target.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent = target;
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Fallback chain: the app's launch intent, then an empty Intent if the package has none,
        // so a notification is posted in every case.
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            intent = new Intent();
        }
        // The push id, narrowed to int, is both the PendingIntent request code and the
        // notification id: a repeated id replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT puts the new intent's extras into the existing PendingIntent.
        int id = (int) pr.getPushid();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = getNotification(context, pendingIntent, pr.getTitle(), pr.getDesc());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * 点击后自动消失、带默认提示音的通知
     */
    public static Notification getNotification(Context context, PendingIntent pendingIntent, String title, String content) {
        // DEFAULT_ALL adds sound, vibration and lights, setAutoCancel removes the notification
        // once it is tapped, and the small icon is the application's own icon.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();
    }

    /* ============================ 网络、地址、页面 ============================ */

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated as no network rather than causing a throw.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 补全服务器返回的相对地址：带协议的地址原样返回，其它的拼在 {@link Config#DOMAIN} 后面
     */
    public static String fillUrl(String url) {
        // Null is treated as empty, so fillUrl(null) returns Config.DOMAIN by itself.
        if (url == null) {
            url = "";
        }
        url = url.trim();
        // A string containing "://" anywhere is treated as absolute and returned only trimmed.
        if (url.contains("://")) {
            return url;
        }
        // A missing leading slash is added, so "a/b" and "/a/b" both become Config.DOMAIN +
        // "/a/b".
        if (!url.isEmpty() && !url.startsWith("/")) {
            url = "/" + url;
        }
        return Config.DOMAIN + url;
    }

    /**
     * 同 {@link #fillUrl(String)}，但空地址仍返回 ""（调用方以空表示“没有地址”）
     */
    public static String fillUrlEx(String url) {
        // Blank input, including whitespace only, returns "" here, where fillUrl would return the
        // bare domain.
        if (TextUtils.isEmpty(url) || url.trim().isEmpty()) {
            return "";
        }
        return fillUrl(url);
    }

    /**
     * 用应用内浏览器打开网页
     */
    public static void gotoWeb(Context context, String title, String url) {
        WebActivity.startWebActivity(context, title, fillUrl(url));
    }

    /**
     * 打开拨号界面，number 可以是号码或 "tel:" 地址
     */
    public static void makeCall(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String tel = number.trim();
        // The prefix check ignores case, so "TEL:123" is kept as it is while "123" becomes
        // "tel:123".
        if (!tel.toLowerCase(Locale.US).startsWith("tel:")) {
            tel = "tel:" + tel;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        // NEW_TASK lets a context that is not an activity start the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /* ============================ 界面 ============================ */

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is only a request, and the keyboard appears only if the view already
            // holds focus.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /* ============================ 校验 ============================ */

    /** 11 位手机号 */
    public static boolean checkIsPhoneNumber(String phone) {
        // Exactly 11 digits, starting with 1 with a second digit from 3 to 9; spaces, separators
        // or a country prefix make it fail.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 6-16 位字母或数字 */
    public static boolean checkIsPwdCorrect(String pwd) {
        return pwd != null && pwd.matches("^[A-Za-z0-9]{6,16}$");
    }

    public static boolean checkIsEmailAddress(String email) {
        // One or more word characters, dots, plus signs or hyphens before the @, then a domain
        // with at least one dot-separated label after the first.
        return email != null && email.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    }

    /** 昵称只能含汉字、字母、数字和下划线 */
    public static boolean checkNickName(String nickname) {
        // The range covers the common CJK unified ideographs; an empty string fails because +
        // needs at least one character.
        return nickname != null && nickname.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    }

    /**
     * 身份证号：15 位数字，或 18 位（末位可为 X）且校验位正确
     */
    public static boolean checkIDcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // A 15-digit number passes on its format alone; no check digit is computed for it.
        if (idcard.matches("^\\d{15}$")) {
            return true;
        }
        if (!idcard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * weights[i];
        }
        // Same weighted-sum check as UserUtil.verifyIDCard, but without trimming, and with the
        // last character upper-cased only for the comparison.
        return Character.toUpperCase(idcard.charAt(17)) == checks[sum % 11];
    }

    /**
     * 显示长度：汉字（及其它非 ASCII 字符）算 2，其余算 1
     */
    public static int getActualStringLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Any char above 0x7F counts as 2, so "ab中" has length 4; a character outside the BMP
            // is two chars and counts as 4.
            length += str.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }

    /* ============================ 格式 ============================ */

    /**
     * 解析成功时把值放进 out[0] 并返回 true
     */
    public static boolean tryParseInt(String str, int[] out) {
        try {
            // out must have at least one element, and on failure out[0] keeps its old value; a
            // null str also ends in the catch, since parseInt throws NumberFormatException for
            // null.
            out[0] = Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 金额保留两位小数；mode 0 带千分位（"12,345.60"），其它不带
     */
    public static String getMoneyString(String money, int mode) {
        double value;
        try {
            value = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            // Input that cannot be parsed, such as "abc", is returned unchanged rather than
            // formatted.
            return money;
        }
        // DecimalFormat follows the default locale's separators here and rounds half-even.
        return new DecimalFormat(mode == 0 ? "#,##0.00" : "0.00").format(value);
    }

    /**
     * 日期格式转换，无法按 fromFormat 解析时原样返回
     */
    public static String dateExchange(String fromFormat, String toFormat, String date) {
        try {
            // Locale.CHINA fixes the language of month or weekday names on both sides;
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing.
            return new SimpleDateFormat(toFormat, Locale.CHINA)
                    .format(new SimpleDateFormat(fromFormat, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * MD5 十六进制串
     *
     * @param upperCase true 为大写，false 为小写
     */
    public static String getMd5(String str, boolean upperCase) {
        try {
            // The text is encoded as UTF-8 before hashing, so the same text gives the same digest
            // whatever the device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from printing sign-extended, so each byte
                // gives exactly two hex digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return upperCase ? sb.toString().toUpperCase(Locale.US) : sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }
}
