// Stand-in for the customer-chat server that CyPushService talks to over WebSocket (its address is the
// shared preference sp_key_chat_url, also handed out as start.go's "websocket"). A Java-WebSocket server
// on 127.0.0.1 that signs users in (type 4 -> type 6 with a session id), keeps what each user sends
// (type 8) and delivers what the other side (the service desk, played by a test) says.
package com.lormevio.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatStub extends WebSocketServer {

    /** 在线用户：手机号 -> 连接 */
    private final Map<String, WebSocket> online = new ConcurrentHashMap<>();
    /** 每个用户发来的消息内容 */
    private final Map<String, List<String>> said = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int sessions;

    ChatStub() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setDaemon(true);
        setReuseAddr(true);
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/gjjadmin/chatroom";
    }

    public boolean online(String phone) {
        return online.containsKey(phone);
    }

    /** 用户发来的消息内容，按到达顺序 */
    public List<String> said(String phone) {
        return new ArrayList<>(said.getOrDefault(phone, Collections.emptyList()));
    }

    /** 客服对用户说一句；用户不在线时送不到，返回 false */
    public boolean say(String phone, String content) throws Exception {
        WebSocket conn = online.get(phone);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        conn.send(new JSONObject().put("type", 1).put("source", 2).put("content", content)
                .put("servicername", "客服").put("appSessionId", conn.<String>getAttachment()).toString());
        return true;
    }

    /** 断开所有连接（网络中断） */
    public void dropAll() {
        for (WebSocket conn : getConnections()) {
            conn.closeConnection(1006, "dropped");
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            handle(conn, new JSONObject(text));
        } catch (JSONException e) {
            // 不是 JSON：不理会
        }
    }

    private void handle(WebSocket conn, JSONObject m) throws JSONException {
        String user = m.optString("appUserId");
        switch (m.optInt("type")) {
            case 4: // 静默登录
                synchronized (this) {
                    conn.setAttachment("s" + (++sessions));
                }
                online.put(user, conn);
                conn.send(new JSONObject().put("type", 6).put("appSessionId", conn.<String>getAttachment())
                        .put("servicerId", "k1").toString());
                break;
            case 8: // 用户的消息
                if (online.get(user) == conn) {
                    said.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>())).add(m.optString("content"));
                }
                break;
            default: // 7: 用户进入聊天页
                break;
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.values().remove(conn);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
