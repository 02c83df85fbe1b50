package com.lormevio.push.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One push message as the vendor receivers get it (JSON payload) and as the pushrecord table
 * stores it: title, desc, target (what to open), type and the server's pushid. A pushid of 0
 * means the payload had none.
 */
public class PushRecord implements Serializable {

    private String title;
    private String desc;
    private String target;
    private int type;
    private long pushid;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public long getPushid() {
        return pushid;
    }

    /**
     * Reads the payload keys title, desc, target, type and pushid; a missing key leaves
     * "" or 0.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            target = jsonObject.optString("target");
            type = jsonObject.optInt("type");
            pushid = jsonObject.optLong("pushid");
        }
    }

    @Override
    public String toString() {
        return "PushRecord{" +
                "pushid=" + pushid +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}
