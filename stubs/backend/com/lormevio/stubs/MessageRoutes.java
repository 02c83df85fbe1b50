// The backend stand-in's message side: the push-message list of a user (/user/messages.go), filled by
// what the backend pushed (push(), played by a test), and the customer-chat server (ChatStub).
package com.lormevio.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageRoutes {

    /** 最近一个后台替身的消息部分（测试由 of() 取得）；新的替身启动时停掉上一个的聊天服务 */
    private static MessageRoutes sLatest;

    private final BackendStub backend;
    /** 客服聊天服务 */
    public final ChatStub chat = new ChatStub();
    /** 每个用户收到的推送消息，新的在前 */
    private final Map<String, List<JSONObject>> pushed = new ConcurrentHashMap<>();

    private MessageRoutes(BackendStub s) {
        backend = s;
    }

    static void install(BackendStub s) {
        MessageRoutes r = new MessageRoutes(s);
        synchronized (MessageRoutes.class) {
            if (sLatest != null) {
                sLatest.chat.shutdown();
            }
            sLatest = r;
        }
        s.startConfig.put("websocket", r.chat.url()); // start.go 下发的聊天地址
        s.routes.put("/user/messages.go", r::messages); // PushMessageFragment
    }

    /** 后台替身 s 的消息部分 */
    public static synchronized MessageRoutes of(BackendStub s) {
        return sLatest != null && sLatest.backend == s ? sLatest : null;
    }

    /** 后台给用户推送了一条消息（type 0：target 是网页地址；否则是 intent URI） */
    public void push(String phone, String title, String content, int type, String target) throws Exception {
        JSONObject m = new JSONObject().put("title", title).put("content", content).put("type", type)
                .put("target", target).put("pushdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        pushed.computeIfAbsent(phone, k -> Collections.synchronizedList(new ArrayList<>())).add(0, m);
    }

    /** 分页：pn 从 1 起，每页 ps 条 */
    private Object messages(Map<String, String> p) throws Exception {
        List<JSONObject> all = pushed.getOrDefault(backend.user(p), new ArrayList<>());
        int pn = Math.max(1, Integer.parseInt(p.getOrDefault("pn", "1")));
        int ps = Math.max(1, Integer.parseInt(p.getOrDefault("ps", "15")));
        JSONArray data = new JSONArray();
        for (int i = (pn - 1) * ps; i < Math.min(all.size(), pn * ps); i++) {
            data.put(all.get(i));
        }
        JSONObject page = new JSONObject().put("tr", all.size()).put("tp", (all.size() + ps - 1) / ps).put("pn", pn);
        return new JSONObject().put("icon", "").put("ugccnickid", "系统消息").put("data", data).put("page", page);
    }
}
