// Stand-in for the app's own backend server (the host in Config.DOMAIN / SP_DOMAIN), used by tests
// and the start example only. An in-memory HTTP server on 127.0.0.1 that answers the paths of
// Config's URLs in the RequestMsg shape {"code":1 (success), "desc":..., "results":...}.
package com.lormevio.stubs;

import android.content.Context;

import com.lormevio.push.utils.Base64;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台服务替身。每个接口一行：routes.put(路径, 参数 -> results)；要返回失败码时 throw fail(code, desc)。
 */
public final class BackendStub {

    /** 一个接口：收到解析好的表单参数，返回 results（JSONObject/JSONArray/String/数字/null） */
    public interface Route {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** 业务失败：回复 {"code":code,"desc":desc} */
    public static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** 原样写出的回复（不包成 RequestMsg）：文字（UTF-8）或字节（如图片）；以 "<" 开头的按 HTML 页面回复 */
    static final class Raw {
        final byte[] body;
        /** 只发出一半就断开（下载中断） */
        boolean cut;
        /** 不为空时转到这个地址（302） */
        String location;

        Raw(String body) {
            this(body.getBytes(StandardCharsets.UTF_8));
        }

        Raw(byte[] body) {
            this.body = body;
        }
    }

    final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    String base;

    /** 随机下发的验证码（图形码、短信码）：key -> 最近一次的码 */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** 每个路径最近一次收到的参数 */
    public final Map<String, Map<String, String>> last = new ConcurrentHashMap<>();

    /** start 接口各段（测试可改）：app 升级信息（无 appversion 时回客户端自己的版本，即无更新） */
    public final Map<String, Object> startApp = new ConcurrentHashMap<>(Map.of("content", "", "type", 0, "url", ""));
    /** config 段：快捷入口/横幅的版本与列表，客服类型，推送 websocket 地址，美洽分组 */
    public final Map<String, Object> startConfig = new ConcurrentHashMap<>(Map.of("quickverson", 11, "quickentry", "",
            "bannerversion", 11, "banner", "", "msgcontrol", 0, "websocket", "", "mqgid", ""));
    /** activityConfig 段：首页广告 */
    public final Map<String, Object> startActivity = new ConcurrentHashMap<>(Map.of("activityVersion", 1,
            "displayType", 0, "activityImg", ""));
    /** tabConfig 段：贷款 tab，只在 tabVersion 比客户端上报的新时下发（空则不下发） */
    public final Map<String, Object> startTab = new ConcurrentHashMap<>();
    /** 用户添加的公积金/社保账户: 手机号 -> 账户 (AccountRoutes) */
    public final Map<String, List<JSONObject>> accounts = new ConcurrentHashMap<>();
    /** 官网维护中的中心 (城市代码), 测试可改 */
    public final java.util.Set<String> maintaining = ConcurrentHashMap.newKeySet();
    /** 客服 QQ 号 */
    public final List<String> qqList = new ArrayList<>();

    public BackendStub() {
        routes.put("/gjj/start.go", this::start); // AppStart.doStartTask
        // CPixelUtil 的动态域名：Base64(LormevioEncrypt({"domain":...}))，指回本服务
        routes.put("/gjj/cpixel.cy", p -> new Raw(new String(Base64.encode(LormevioEncrypt.encryptStr(
                new JSONObject().put("domain", base).toString()).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)));
        routes.put("/gjj/gonggao.go", p -> new JSONArray()); // CPixelUtil 以 200 判定域名可用
        CalcRoutes.install(this);
        PaymentRoutes.install(this); // hands other guide types on to CalcRoutes
        CreditRoutes.install(this);
        HomeRoutes.install(this);
        MessageRoutes.install(this);
        ForumRoutes.install(this);
        LoanRoutes.install(this);
        UpdateRoutes.install(this);
        UserRoutes.install(this);
        AccountRoutes.install(this);
    }

    /** 在 127.0.0.1 的空闲端口上启动，返回 base URL，如 "http://127.0.0.1:PORT" */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** 启动并把应用的 SP_DOMAIN 指向它 */
    public static BackendStub startFor(Context ctx) throws IOException {
        BackendStub stub = new BackendStub();
        Utility.setSpData(ctx, "SP_DOMAIN", stub.start());
        Config.getInstanceConfig(ctx).reloadConfig();
        return stub;
    }

    /** 已登录的会话：accessToken -> 手机号（登录接口写入；各接口按默认参数 accessToken 认人） */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** 请求的登录用户（手机号）；未登录或会话不存在时回登录过期码 9001 */
    String user(Map<String, String> p) {
        String phone = sessions.get(String.valueOf(p.get("accessToken")));
        if (phone == null) {
            throw fail(9001, "登录已过期，请重新登录");
        }
        return phone;
    }

    /** 测试准备：为手机号开一个会话，并像登录成功后那样把 appId、accessToken、手机号存进应用 */
    public void signIn(Context ctx, String phone) {
        String token = "t" + random.nextInt(Integer.MAX_VALUE);
        sessions.put(token, phone);
        Utility.setSpData(ctx, "appId", "a" + phone);
        Utility.setSpData(ctx, "accessToken", token);
        Utility.setSpData(ctx, "LOCAL_USER_MOBILENO_KEY", phone);
        Utility.setSpData(ctx, "LOCAL_USER_INFO_MOBILENO_KEY", phone);
    }

    /** 最近一次给 key 下发的验证码 */
    public String code(String key) {
        return codes.get(key);
    }

    /** 为 key 生成一个 digits 位的随机码并记下 */
    String newCode(String key, int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        codes.put(key, sb.toString());
        return sb.toString();
    }

    static Fail fail(int code, String desc) {
        return new Fail(code, desc);
    }

    private Object start(Map<String, String> p) throws Exception {
        JSONObject app = new JSONObject(startApp);
        if (!app.has("appversion")) {
            app.put("appversion", p.get("releaseVersion"));
        }
        JSONArray qq = new JSONArray();
        for (String n : qqList) {
            qq.put(new JSONObject().put("cqqnum", n));
        }
        JSONObject r = new JSONObject().put("app", app).put("config", new JSONObject(startConfig))
                .put("activityConfig", new JSONObject(startActivity)).put("qqlist", qq);
        String clientTab = p.get("tabVersion");
        if (!startTab.isEmpty() && Integer.parseInt(String.valueOf(startTab.get("tabVersion")))
                > Integer.parseInt(clientTab == null ? "0" : clientTab)) {
            r.put("tabConfig", new JSONObject(startTab));
        }
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route route = routes.get(path);
        int status = 200;
        String body = null;
        byte[] out = null;
        boolean cut = false;
        String location = null;
        try {
            if (route == null) {
                status = 404;
                body = "no route " + path;
            } else {
                Map<String, String> p = params(ex);
                last.put(path, p);
                Object res = route.handle(p);
                out = res instanceof Raw ? ((Raw) res).body : null;
                cut = res instanceof Raw && ((Raw) res).cut;
                location = res instanceof Raw ? ((Raw) res).location : null;
                body = out != null ? null : new JSONObject().put("code", 1).put("desc", "")
                        .put("results", res == null ? JSONObject.NULL : res).toString();
            }
        } catch (Fail f) {
            body = "{\"code\":" + f.code + ",\"desc\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e);
        }
        if (out == null) {
            out = body.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", (out.length > 0 && out[0] == '<' ? "text/html" : "application/json") + "; charset=utf-8");
        // OkhttpUtils 用 Date 头算服务器时间差
        ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
            status = 302;
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out, 0, cut ? out.length / 2 : out.length);
        ex.close();
    }

    /** 查询串 + 请求体（可能 gzip；表单或 multipart）里的参数；同名参数取第一个（调用方的值在默认参数之前） */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] b = ex.getRequestBody().readAllBytes();
        // OkhttpUtils 总带 Content-Encoding: gzip，但不一定真压缩：看魔数
        if (b.length > 1 && b[0] == (byte) 0x1f && b[1] == (byte) 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
                b = in.readAllBytes();
            }
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) {
            multipart(new String(b, StandardCharsets.ISO_8859_1), m.group(1), p);
        } else {
            form(new String(b, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** body 以 ISO-8859-1 读入（逐字节）；文本字段转回 UTF-8，文件字段保留原字节 */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            boolean file = part.substring(0, h).contains("filename=");
            p.putIfAbsent(utf8(name.group(1)), file ? v : utf8(v));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
