/*
 * Wraps one backend response for the network layer through INetResultObject. The JSON constructor
 * keeps the whole object and reads code and desc from it. The raw text and the Date header value
 * are set afterwards through setters. The no-argument constructor leaves code at 0 and every other
 * field null.
 */
package com.lormevio.data;

import com.lormevio.nets.INetResultObject;

import org.json.JSONObject;

/**
 * 后台接口的应答: {"code":..., "desc":..., "results":...}。
 * code 为 1 表示成功, -1 为本地网络错误; getResult() 返回整个应答 JSON, 调用方再从中取 "results"。
 */
public class RequestMsg implements INetResultObject {

    private int code;
    private String desc;
    private JSONObject result;
    private String resultStr;
    private String updateTime;

    public RequestMsg() {
    }

    public RequestMsg(JSONObject json) {
        this.result = json;
        // A null JSON leaves code at 0, which is not the success value 1, and leaves result null.
        if (json != null) {
            this.code = json.optInt("code");
            // Passing null as the fallback keeps desc null, not an empty string, when the key is
            // missing.
            this.desc = json.optString("desc", null);
        }
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 整个应答 JSON, 网络错误时为 null
     */
    public JSONObject getResult() {
        return result;
    }

    /**
     * 应答的原文, 供 Gson 整体解析
     */
    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    /**
     * 应答头 Date 的值
     */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
