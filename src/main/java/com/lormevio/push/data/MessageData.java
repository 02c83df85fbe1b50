/*
 * Holds one chat or notice message as a plain serializable bean. Its fields are filled either from
 * a server JSON object through fromJson or one at a time through setters, then read back by the
 * database layer and list views through getters. fromJson covers only the server-side fields, so
 * timemillis, viewType, appUserId, serviceHeaderImg, gjjPosition and locCity must be set by the
 * caller afterwards. toString prints every field for logging.
 */
package com.lormevio.push.data;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageData implements Serializable {

    //************** connect with server ***************//
    private String content; //消息内容
    private String nickname; //用户昵称
    private int source;     //消息来源 0 系统通知 1 手机客户端 2 pc客户端 3 微信
    private int type;       //消息类型 0 系统通知 1 聊天消息
    /**
     * fromJson does not read this, so a parsed message keeps 0 here until setTimemillis is called;
     * MessageControl compares this value against stored rows to find recent messages.
     */
    private long timemillis; //消息创建事件时间

    //************** Local record info *************//
    private String sessionId; // 客服与app会话标识
    private String userSessionId; // 用户与pc会话标识
    /**
     * MessageControl stores and reads this back alongside sessionId, and fromJson fills it from
     * the key of the same name.
     */
    private String appSessionId;
    private String appUserId; //app用户标识
    private String servicername; //客服名称
    private String serviceHeaderImg; // 客服头像名称

    //*************** client info *******************//
    /*
     * 0-本地文本消息体
     * 1-本地图片消息体
     * 2或3-服务端
     */
    private int viewType;//BaseAdapter listview 显示类型区分

    //*************** customer service info ***************//
    private String servicerId; //客服标识
    /**
     * servicerId, gjjPosition and locCity, like nickname, have no column in the message table, so
     * a message saved by MessageControl and read back comes without them.
     */
    private String gjjPosition; //用户公积金户地
    private String locCity;     //用户所在地


    public String getLocCity() {
        return locCity;
    }

    public void setLocCity(String locCity) {
        this.locCity = locCity;
    }

    public String getGjjPosition() {
        return gjjPosition;
    }

    public void setGjjPosition(String gjjPosition) {
        this.gjjPosition = gjjPosition;
    }

    public String getServicerId() {
        return servicerId;
    }

    public void setServicerId(String servicerId) {
        this.servicerId = servicerId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getServicername() {
        return servicername;
    }

    public void setServicername(String servicername) {
        this.servicername = servicername;
    }

    public String getServiceHeaderImg() {
        return serviceHeaderImg;
    }

    public void setServiceHeaderImg(String serviceHeaderImg) {
        this.serviceHeaderImg = serviceHeaderImg;
    }

    public long getTimemillis() {
        return timemillis;
    }

    public void setTimemillis(long timemillis) {
        this.timemillis = timemillis;
    }


    /**
     * Copies nine keys from a server message, each under the same name as its field. optInt and
     * optString return defaults for absent keys instead of throwing, so a partial object still
     * parses. A null argument leaves every field as it was, and fields outside those nine are
     * never touched, so calling this on a reused object keeps their earlier values.
     */
    public void fromJson(JSONObject jsonObject){
        if(jsonObject!=null){
            setType(jsonObject.optInt("type"));
            setSource(jsonObject.optInt("source"));
            setNickname(jsonObject.optString("nickname"));
            setContent(jsonObject.optString("content"));
            setAppSessionId(jsonObject.optString("appSessionId"));
            setSessionId(jsonObject.optString("sessionId"));
            setUserSessionId(jsonObject.optString("userSessionId"));
            setServicername(jsonObject.optString("servicername"));
            setServicerId(jsonObject.optString("servicerId"));
        }
    }

    /**
     * Lists all fifteen fields, including the ones fromJson skips; MessageControl calls it only
     * inside debug logging of inserts and reads.
     */
    @Override
    public String toString() {
        return "MessageData{" +
                "viewType=" + viewType +
                ", servicername='" + servicername + '\'' +
                ", serviceHeaderImg='" + serviceHeaderImg + '\'' +
                ", appSessionId='" + appSessionId + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", source=" + source +
                ", type=" + type +
                ", userSessionId='" + userSessionId + '\'' +
                ", timemillis=" + timemillis +
                ", servicerId='" + servicerId + '\'' +
                ", gjjPosition='" + gjjPosition + '\'' +
                ", locCity='" + locCity + '\'' +
                '}';
    }
}
