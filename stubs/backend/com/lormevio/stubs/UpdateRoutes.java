// Stand-in routes of the app update (part of the backend stand-in, see BackendStub): a newer version
// in the start answer's upgrade info, and a small file served as its package.
package com.lormevio.stubs;

import java.util.Map;

/**
 * 升级：{@link #offer} 让 start 接口下发新版本（地址指向本服务的安装包），安装包是一小段字节。
 * 测试经 {@link #of(BackendStub)} 取到后可改：fail 时答 500，cut 时只发一半就断开。
 */
public final class UpdateRoutes implements BackendStub.Route {

    static final String PACKAGE = "/gjj/update/fund_update.apk";

    /** 安装包内容 */
    public final byte[] apk = new byte[20000];
    /** 安装包被取的次数 */
    public volatile int fetched;
    public volatile boolean fail;
    public volatile boolean cut;

    private final BackendStub s;

    private UpdateRoutes(BackendStub s) {
        this.s = s;
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
    }

    static void install(BackendStub s) {
        s.routes.put(PACKAGE, new UpdateRoutes(s));
    }

    public static UpdateRoutes of(BackendStub s) {
        return (UpdateRoutes) s.routes.get(PACKAGE);
    }

    /** start 接口下发的升级信息：版本、类型（1 强制）、说明（以 ; 分行），地址为本服务的安装包 */
    public void offer(String version, int type, String content) {
        s.startApp.put("appversion", version);
        s.startApp.put("type", type);
        s.startApp.put("content", content);
        s.startApp.put("url", s.base + PACKAGE);
    }

    @Override
    public Object handle(Map<String, String> p) {
        fetched++;
        if (fail) {
            throw new IllegalStateException("package unavailable");
        }
        BackendStub.Raw raw = new BackendStub.Raw(apk);
        raw.cut = cut;
        return raw;
    }
}
