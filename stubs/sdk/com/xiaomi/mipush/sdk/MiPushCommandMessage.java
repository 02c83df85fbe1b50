// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which cannot be had: only what the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * 小米推送命令（如 "register"）的结果，resultCode 为 0 表示成功
 */
public class MiPushCommandMessage implements Serializable {
    String command;
    List<String> commandArguments;
    long resultCode;
    String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
