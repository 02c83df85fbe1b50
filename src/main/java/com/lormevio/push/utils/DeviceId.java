package com.lormevio.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：IMEI 取不到时退回 ANDROID_ID，两者都没有时用首次生成并保存的 UUID，
 * so the same device always gives the same id.
 */
public final class DeviceId {

    private static final String SP_NAME = "lormevio_device";
    private static final String KEY_UUID = "device_uuid";

    private DeviceId() {
    }

    /**
     * The IMEI when the app may read it, else getAndroidId(context).
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // 没有 READ_PHONE_STATE 权限（或系统不再开放 IMEI）
        }
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    /**
     * Settings.Secure.ANDROID_ID, or a random id made once and kept in the app's preferences.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        synchronized (DeviceId.class) {
            id = sp.getString(KEY_UUID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_UUID, id).commit();
            }
        }
        return id;
    }
}
