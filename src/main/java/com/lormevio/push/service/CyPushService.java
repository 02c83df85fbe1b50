/*
 * Keeps one WebSocket chat connection open in a background service and relays messages between
 * that socket and the app's own broadcasts. Broadcasts for user login JSON, outgoing messages,
 * entering the talk page, logout and connectivity changes are handled on a private handler thread.
 * Those handlers call connect(), doMsgInitial() and sendConnectMsg(), which open the socket, send
 * a type 4 login built from the stored user JSON, and mark the state INITIALED. Incoming text
 * frames are parsed into MessageData, their session ids are merged into mFirstMsg, and each is
 * stored through MessageControl and rebroadcast as ACTION_MSG_RECEVIED. The static sCurrentState
 * and mUserJosn and the mFirstMsg field are shared by the receiver thread and the socket
 * callbacks, and a dropped connection is retried a minute later.
 */
package com.lormevio.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.utils.LogUtil;
import com.lormevio.utils.Utility;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class CyPushService extends Service {
    private static final String TAG = "CyPushService";
    /**
     * Equals PUSH_DEBUG, since "& true" does not change it; it gates the raw Log calls and is
     * handed to LogUtil for mLog.
     */
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;
    public static final String PARAMS_SENDSTR = "PARAMS_SENDSTR";
    /**
     * Fallback URL, used by connect() when shared preferences hold no stored chat URL or an empty
     * one.
     */
    private static final String SERVER_HOST_URL = "ws://203.0.113.10:28088/gjjadmin/chatroom";  //正式服务器地址
    /**
     * Connection timeout in milliseconds (5000), passed to createSocket.
     */
    private static final int TIMEOUT = 5 * 1000;
    /**
     * The library sends a ping every 60000 ms to keep the connection alive.
     */
    private static final int PING_TIME = 1 * 60 * 1000;
    /**
     * Delay in milliseconds before reConnect() runs connect() again on mHandler.
     */
    private static final long TIME_TO_RECONNECT = 60 * 1000;
    private static final String INTENT_KEY_ONLINE_SERVICE_URL = "intent_key_online_service_url";

    /**
     * Runs the socket's asynchronous connect task; connect() then blocks on its Future.
     */
    ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private WebSocket mWebSocket;
    /**
     * Holds the session identifiers (appSessionId, userSessionId, sessionId, servicerId) that
     * outgoing sends copy into each payload. It is filled from server messages and rebuilt by
     * sendConnectMsg().
     */
    private MessageData mFirstMsg; //第一次登陆的用户信息

    //当前Activity发送的Action
    public static final String ACTION_MSG_SEND = "com.lormevio.push.ACTION_MSG_SEND";
    public static final String ACTION_MSG_INITIAL = "com.lormevio.push.ACTION_MSG_INITIAL";
    public static final String ACTION_MSG_RECEVIED = "com.lormevio.push.ACTION_MSG_RECEVIED";
    public static final String ACTION_MSG_SEND_FAILED = "com.lormevio.push.ACTION_MSG_SEND_FAILED";
    public static final String ACTION_MSG_UNCONNECTED = "com.lormevio.push.ACTION_MSG_UNCONNECTED";
    public static final String ACTION_MSG_INITIAL_SUCCESS = "com.lormevio.push.ACTION_MSG_INITIAL_SUCCESS";
    public static final String ACTION_MSG_INITIAL_FAILED = "com.lormevio.push.ACTION_MSG_INITIAL_FAILED";
    public static final String ACTION_MSG_ONTALKPAGE = "com.lormevio.push.ACTION_MSG_ONTALKPAGE";
    public static final String ACTION_MSG_CONNECTED = "com.lormevio.push.ACTION_MSG_CONNECTED";
    public static final String ACTION_MSG_CONNECT_ERROR = "com.lormevio.push.ACTION_MSG_CONNECT_ERROR";
    public static final String ACTION_MSG_DISCONNECTED = "com.lormevio.push.ACTION_MSG_DISCONNECTED";
    private final String SP_KEY_CHAT_URL = "sp_key_chat_url";//聊天服务器连接保存地址
    private MessageControl mMessageControl;
    /**
     * Static connection and login state, read and written both by the receiver thread and by
     * WebSocket listener callbacks.
     */
    private static MSG_STATE sCurrentState;
    // The receiver and the reconnect run here, since connect() waits for the socket to open.
    private final HandlerThread mThread = new HandlerThread(TAG);
    private Handler mHandler;
    public static final int TYPE_MSG_OFFLINE = 9;
    public static final int TYPE_MSG_CONNECTED_RESPONSE = 6;
    private LogUtil mLog;
    private String mLasterUserPhone;
    /**
     * The logged-in user's JSON from ACTION_MSG_INITIAL; it is null until then and after logout,
     * and connect() refuses to run while it is null.
     */
    private static JSONObject mUserJosn;
    private String mServiceUrl;
    public static final String MSG_ACCOUNT_EXIT = "com.lormevio.push.ACCOUT_EXIT";
    // Held only by this app (signature level), so no other app can send these actions.
    public static final String PERMISSION_MSG = "com.gjj.xa.permission.PUSH_MSG";

    //当前Activity发送的广播的Action
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on mThread, because the receiver is registered with mHandler.
            mLog.i("on receive msg.  action: " + intent.getAction());
            if (intent.getAction().equals(ACTION_MSG_SEND)) {
                String dataFromVeriftyActivity = intent.getStringExtra(PARAMS_SENDSTR);
                if (DEBUG) Log.i(TAG, "BroadcastReceiver data:" + dataFromVeriftyActivity);
                try {
                    //真正发送消息
                    if (sCurrentState == MSG_STATE.CONNECTED || sCurrentState == MSG_STATE.INITIAL_FAILED) {
                        // A socket that is connected but not logged in, or whose login failed,
                        // gets one login attempt here before sending.
                        doMsgInitial();
                    }

                    // Anything still short of INITIALED after that attempt is reported as
                    // unconnected, and the message is dropped.
                    if (sCurrentState != MSG_STATE.INITIALED) {
                        if (DEBUG) Log.d(TAG, "server not connected, return.");
                        Intent intentConn = new Intent(ACTION_MSG_UNCONNECTED);
                        intentConn.setPackage(getPackageName());
                        sendBroadcast(intentConn);
                        return;
                    }

                    if (mFirstMsg != null) {
                        // Example: a payload {"content":"hi"} leaves with appSessionId,
                        // userSessionId, sessionId and servicerId from mFirstMsg added.
                        // gjjPosition and locCity are added only when they are non-empty.
                        JSONObject jsonObject = new JSONObject(dataFromVeriftyActivity);
                        jsonObject.put("appSessionId", mFirstMsg.getAppSessionId());
                        jsonObject.put("userSessionId", mFirstMsg.getUserSessionId());
                        jsonObject.put("sessionId", mFirstMsg.getSessionId());
                        jsonObject.put("servicerId", mFirstMsg.getServicerId());

                        if (!TextUtils.isEmpty(mFirstMsg.getGjjPosition())) {
                            jsonObject.put("gjjPosition", mFirstMsg.getGjjPosition());
                        }
                        if (!TextUtils.isEmpty(mFirstMsg.getLocCity())) {
                            jsonObject.put("locCity", mFirstMsg.getLocCity());
                        }
                        mLog.i("send msg to server: " + jsonObject.toString());
                        // Send failures are not thrown here; they arrive later through onSendError
                        // as ACTION_MSG_SEND_FAILED.
                        mWebSocket.sendText(jsonObject.toString());
                    } else {
                        mLog.i("mFirstMsg == null.不发消息");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            //新用户登录,也可以用来重新连接socket ,的所需的静默登录信息
            else if (intent.getAction().equals(ACTION_MSG_INITIAL)) {
                String dataFromVeriftyActivity = intent.getStringExtra(PARAMS_SENDSTR);
                if (!isLegalJson(dataFromVeriftyActivity)) {
                    mLog.i("not json object.");
                } else {
                    try {
                        // This same object is later extended in place by sendConnectMsg() with
                        // source, type and appUserId.
                        mUserJosn = new JSONObject(dataFromVeriftyActivity);
                        doMsgInitial();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            //网络变化
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Reconnects only when a network is present and the state is DISCONNECTED or
                // CONNECT_ERROR. Other states, including CONNECTING, are left alone.
                if (Utility.isNetworkConnected(getApplicationContext()) && (sCurrentState == MSG_STATE.DISCONNECTED || sCurrentState == MSG_STATE.CONNECT_ERROR)) {
                    mLog.i("网络恢复,重新连接.");
                    // connect() blocks this thread until the handshake finishes, and it returns at
                    // once if no user JSON has been received.
                    connect();
                }
            }
            //进入聊天页面
            else if (intent.getAction().equals(ACTION_MSG_ONTALKPAGE)) {
                doOnTalkPage();
            }
            //账户退出
            else if (intent.getAction().equals(MSG_ACCOUNT_EXIT)) {
                mLog.d("收到账户退出消息.");
                // After logout mUserJosn is null, so any later connect(), including a scheduled
                // reconnect, returns without opening a socket.
                if (mWebSocket != null) {
                    try {
                        mWebSocket.disconnect();
                        sCurrentState = MSG_STATE.DISCONNECTED;
                        mUserJosn = null;
                    } catch (Exception e) {
                        mLog.d(e.toString());
                    }
                }
            }
        }
    };

    /**
     * @param chatUrl 由上层传入
     */
    public static void startCyMessage(Context context, String chatUrl) {
        // The URL travels as an extra; onStartCommand() saves it to shared preferences, where
        // connect() reads it.
        Intent intent = new Intent(context, CyPushService.class);
        intent.putExtra(INTENT_KEY_ONLINE_SERVICE_URL, chatUrl);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLog = new LogUtil(DEBUG, TAG);
        mLog.i("CyPushService#onCreate");
        // Initial state. ACTION_MSG_INITIAL in this state reaches the final else branch of
        // doMsgInitial() and connects.
        sCurrentState = MSG_STATE.CONNECTING;
        mMessageControl = MessageControl.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(ACTION_MSG_SEND);
        //还增加了其它的过滤项
        intentFilter.addAction(ACTION_MSG_INITIAL);
        intentFilter.addAction(ACTION_MSG_RECEVIED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(ACTION_MSG_ONTALKPAGE);
        intentFilter.addAction(MSG_ACCOUNT_EXIT);
        // The thread must be started before getLooper() can return its looper for mHandler.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Passing mHandler makes onReceive run on mThread rather than the main thread.
        registerReceiver(mReceiver, intentFilter, PERMISSION_MSG, mHandler);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLog.d("onStartCommand");
        // The intent can be null when the system restarts the service. mServiceUrl then keeps its
        // previous value.
        if (intent != null) {
            mServiceUrl = intent.getStringExtra(INTENT_KEY_ONLINE_SERVICE_URL);
        }
        if (!TextUtils.isEmpty(mServiceUrl)) {
            // Only a non-empty URL is stored. connect() reads the preference on every call, so a
            // new URL takes effect at the next connect.
            Utility.setSpData(this, SP_KEY_CHAT_URL, mServiceUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void connect() {
        try {
            mLog.d("connect websocket!");
            if (mUserJosn == null) {
                mLog.d("用户信息为空，return!");
                return;
            }
            WebSocketFactory factory = new WebSocketFactory();
            // getSpData defaults to SERVER_HOST_URL, and the isEmpty check also covers a stored
            // empty string.
            String chatSpUrl = Utility.getSpData(this, SP_KEY_CHAT_URL, SERVER_HOST_URL);
            if (TextUtils.isEmpty(chatSpUrl)) {
                chatSpUrl = SERVER_HOST_URL;
            }
            mLog.i("online service url: " + chatSpUrl);
            if (mWebSocket != null) {
                // Listeners are cleared before disconnecting, so the old socket's onDisconnected
                // cannot set DISCONNECTED or schedule a reconnect.
                mWebSocket.clearListeners();
                mWebSocket.disconnect();
            }
            mWebSocket = factory.createSocket(chatSpUrl, TIMEOUT);
            mWebSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    super.onTextMessage(websocket, text);
                    mLog.i("receive a text message." + text);

                    try {
                        // Text that fails the brace check is logged and dropped. Text that passes
                        // but is invalid JSON throws JSONException, which the catch below logs.
                        if (!isLegalJson(text)) {
                            mLog.i("不是合法的json字符串");
                        } else {
                            MessageData messageData = new MessageData();
                            // Server messages use viewType 1, and the time rows created below use
                            // viewType 0.
                            messageData.setViewType(1);
                            messageData.fromJson(new JSONObject(text));
                            if (mFirstMsg != null) {
                                messageData.setAppUserId(mFirstMsg.getAppUserId());
                            }
                            // Stored in seconds; for example 12345 ms becomes 12.
                            messageData.setTimemillis(System.currentTimeMillis() / 1000);
                            // A type 6 connection response only refreshes appSessionId and
                            // servicerId in mFirstMsg. It is neither stored nor broadcast.
                            if (messageData.getType() == TYPE_MSG_CONNECTED_RESPONSE) {
                                JSONObject jsonObject = new JSONObject(text);
                                //将连接上以后的id保存起来
                                if (mFirstMsg != null) {
                                    mFirstMsg.setAppSessionId(jsonObject.optString("appSessionId"));
                                    mFirstMsg.setServicerId(jsonObject.optString("servicerId"));
                                }
                            } else {
                                // With no mFirstMsg yet, the first message carrying an
                                // appSessionId becomes mFirstMsg itself.
                                if (mFirstMsg == null && !TextUtils.isEmpty(messageData.getAppSessionId())) {
                                    mFirstMsg = messageData;
                                } else if (mFirstMsg != null) {
                                    // Only non-empty ids overwrite, so a message lacking some id
                                    // keeps the earlier value.
                                    if (!TextUtils.isEmpty(messageData.getAppSessionId()))
                                        mFirstMsg.setAppSessionId(messageData.getAppSessionId());
                                    if (!TextUtils.isEmpty(messageData.getUserSessionId()))
                                        mFirstMsg.setUserSessionId(messageData.getUserSessionId());
                                    if (!TextUtils.isEmpty(messageData.getSessionId()))
                                        mFirstMsg.setSessionId(messageData.getSessionId());
                                    if (!TextUtils.isEmpty(messageData.getServicerId()))
                                        mFirstMsg.setServicerId(messageData.getServicerId());
                                }

                                MessageData timeMsg = new MessageData();
                                timeMsg.setViewType(0);
                                timeMsg.setTimemillis(System.currentTimeMillis() / 1000);
                                // A time row is inserted and broadcast ahead of the message only
                                // when timeExistsInDb reports none for the current time.
                                if (mMessageControl.timeExistsInDb(timeMsg)) {
                                    mLog.i("time exists");
                                } else {
                                    mLog.i("time not exists");
                                    mMessageControl.insertRecord(timeMsg);
                                    Intent timeMsgIntent = new Intent(ACTION_MSG_RECEVIED);
                                    timeMsgIntent.putExtra(PARAMS_SENDSTR, timeMsg);
                                    timeMsgIntent.setPackage(getPackageName());
                                    sendBroadcast(timeMsgIntent);
                                }

                                // Every non-response message is stored before it is broadcast, so
                                // receivers can also find it in the database.
                                mMessageControl.insertRecord(messageData);
                                //这里接收数据，通过广播发送
                                Intent intent = new Intent(ACTION_MSG_RECEVIED);
                                intent.putExtra(PARAMS_SENDSTR, messageData);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    if (DEBUG) Log.d(TAG, "onDisconnected");
                    // The state is set before reConnect(), which posts connect() to mHandler after
                    // TIME_TO_RECONNECT.
                    sCurrentState = MSG_STATE.DISCONNECTED;
                    reConnect();
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    super.onConnectError(websocket, exception);
                    if (DEBUG) Log.d(TAG, "onConnectError");
                    Intent data = new Intent(ACTION_MSG_CONNECT_ERROR);
                    data.setPackage(getPackageName());
                    sendBroadcast(data);
                    // No retry is scheduled here. Recovery comes from a connectivity broadcast, a
                    // new ACTION_MSG_INITIAL, or the later onDisconnected retry.
                    sCurrentState = MSG_STATE.CONNECT_ERROR;
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    if (DEBUG) Log.d(TAG, "onConnected");
                    Intent intent = new Intent(ACTION_MSG_CONNECTED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    sCurrentState = MSG_STATE.CONNECTED;

                    //这里给服务端发送静默登录的信息
                    if (mFirstMsg != null && !TextUtils.isEmpty(mFirstMsg.getAppUserId())) {
                        doMsgInitial();
                    }
                }

                @Override
                public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                    super.onSendError(websocket, cause, frame);
                    if (DEBUG) Log.i(TAG, "onSendError");
                    Intent intent = new Intent(ACTION_MSG_SEND_FAILED);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                    super.onStateChanged(websocket, newState);
                    if (DEBUG) Log.i(TAG, "onStateChanged");

                }
            });
            mWebSocket.setPingInterval(PING_TIME);

            // get() blocks the calling thread until the opening handshake succeeds or fails.
            // Because of this, doMsgInitial's isOpen() check after connect() sees the outcome.
            Future<WebSocket> future = mWebSocket.connect(mExecutor);
            future.get();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            sCurrentState = MSG_STATE.CONNECT_ERROR;
        } catch (ExecutionException e) {
            Log.e(TAG, e.toString());
            sCurrentState = MSG_STATE.CONNECT_ERROR;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            sCurrentState = MSG_STATE.CONNECT_ERROR;
            reConnect();
        }
    }

    /**
     * Sends a type 7 message with source "1", the nickname, appUserId and appSessionId. It does
     * nothing if mFirstMsg is null.
     */
    private void doOnTalkPage() {
        try {
            if (mFirstMsg != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("nickname", mFirstMsg.getNickname());
                jsonObject.put("source", "1");
                jsonObject.put("type", "7");
                jsonObject.put("appUserId", mFirstMsg.getAppUserId());
                jsonObject.put("appSessionId", mFirstMsg.getAppSessionId());
                if (!TextUtils.isEmpty(mFirstMsg.getGjjPosition())) {
                    jsonObject.put("gjjPosition", mFirstMsg.getGjjPosition());
                }
                if (!TextUtils.isEmpty(mFirstMsg.getLocCity())) {
                    jsonObject.put("locCity", mFirstMsg.getLocCity());
                }
                mWebSocket.sendText(jsonObject.toString());
                mLog.i("doOnTalkPage:" + jsonObject.toString());
            } else {
                mLog.i("用户信息为null");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void reConnect() {
        if (DEBUG) Log.i(TAG, "reConnect");
        // Runs on mThread, so the blocking connect() stays off the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, TIME_TO_RECONNECT);
    }

    private void doMsgInitial() {
        try {
            mLog.i("doMsgInitial");
            // Position and city from the latest user JSON overwrite mFirstMsg, but only when they
            // are non-empty.
            if (!TextUtils.isEmpty(mUserJosn.optString("gjjPosition")) && mFirstMsg != null) {
                mFirstMsg.setGjjPosition(mUserJosn.optString("gjjPosition"));
            }
            if (!TextUtils.isEmpty(mUserJosn.optString("locCity")) && mFirstMsg != null) {
                mFirstMsg.setLocCity(mUserJosn.optString("locCity"));
            }
            //当前的mFristMsg还是上个用户的mFristMsg
            if (sCurrentState == MSG_STATE.INITIALED && mFirstMsg.getAppUserId().equals(mUserJosn.optString("phone"))) {
                mLog.d("同一个用户,已连接上,不重连.");
            } else {
                // In INITIALED or CONNECTED, the socket is reopened only when the phone differs
                // from mFirstMsg's appUserId. Any other state always reconnects.
                if (MSG_STATE.INITIALED == sCurrentState || MSG_STATE.CONNECTED == sCurrentState) {
                    if (!mFirstMsg.getAppUserId().equals(mUserJosn.optString("phone"))) {
                        connect();
                    }
                } else {
                    connect();
                }
                // Login is sent only over an open socket that is not yet logged in.
                if (sCurrentState != MSG_STATE.INITIALED && mWebSocket != null && mWebSocket.isOpen()) {
                    sendConnectMsg();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            sCurrentState = MSG_STATE.CONNECT_ERROR;
        }
    }

    private void sendConnectMsg() {
        if (DEBUG) mLog.d("sendConnectMsg");
        if (mUserJosn != null) {
            try {
                //给服务端发送静默登录的json信息
                mUserJosn.put("source", 1);
                mUserJosn.put("type", 4);
                mUserJosn.put("appUserId", mUserJosn.optString("phone"));

                if (DEBUG) mLog.d(mUserJosn.toString());
                // An empty phone logs an error and sends nothing, leaving the state unchanged.
                if (TextUtils.isEmpty(mUserJosn.optString("phone"))) {
                    mLog.e("user phone is null, return!");
                } else {
                    mWebSocket.sendText(mUserJosn.toString());
                    Intent intentInitial = new Intent(ACTION_MSG_INITIAL_SUCCESS);
                    intentInitial.setPackage(getPackageName());
                    sendBroadcast(intentInitial);
                    // INITIALED is set as soon as the frame is queued, without waiting for any
                    // server reply.
                    sCurrentState = MSG_STATE.INITIALED;

                    // A fresh mFirstMsg drops the previous session ids. Later server messages
                    // refill them through onTextMessage.
                    mFirstMsg = new MessageData();
                    mFirstMsg.setNickname(mUserJosn.optString("nickname"));
                    mFirstMsg.setAppUserId(mUserJosn.optString("phone"));
                    mFirstMsg.setGjjPosition(mUserJosn.optString("gjjPosition"));
                    mFirstMsg.setType(4);
                    mLasterUserPhone = mFirstMsg.getAppUserId();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Any exception while building or sending the login broadcasts failure and sets
                // INITIAL_FAILED, which the next ACTION_MSG_SEND retries.
                Intent intentInitial = new Intent(ACTION_MSG_INITIAL_FAILED);
                intentInitial.setPackage(getPackageName());
                sendBroadcast(intentInitial);
                sCurrentState = MSG_STATE.INITIAL_FAILED;
            }
        } else {
            Log.e(TAG, "error user.");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService
        // and broadcasts.
        return null;
    }

    public boolean isConnected() {
        return mWebSocket.isOpen();
    }

    /**
     * Transitions: CONNECTING in onCreate, then CONNECTED in onConnected and INITIALED after the
     * login is sent. DISCONNECTED and CONNECT_ERROR come from callbacks, logout and exceptions,
     * and INITIAL_FAILED from a failed login.
     */
    public static enum MSG_STATE {
        CONNECTING, CONNECTED, DISCONNECTED, CONNECT_ERROR, INITIALED, INITIAL_FAILED
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops new work. Clearing listeners keeps the final disconnect from
        // posting a reconnect, and pending callbacks are removed before the thread quits.
        unregisterReceiver(mReceiver);
        if (mWebSocket != null) {
            mWebSocket.clearListeners();
            mWebSocket.disconnect();
        }
        mHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        mExecutor.shutdown();
    }

    private boolean isLegalJson(String text) {
        // Checks only for non-blank text with braces at both ends of the untrimmed string. For
        // example, "{}" passes, while " {}" fails because startsWith sees the space.
        return text != null && !text.trim().isEmpty() && text.startsWith("{") && text.endsWith("}");
    }

}
