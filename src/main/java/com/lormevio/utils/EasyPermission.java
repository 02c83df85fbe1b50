/*
 * Checks and requests Android runtime permissions through a small builder tied to an Activity that
 * also implements the callback. request() reports at once when nothing is missing. Otherwise it
 * asks the system, first showing an explanation dialog when the platform suggests one. The
 * system's answer arrives in the Activity, which must pass it on to the static
 * onRequestPermissionsResult; that method sorts the results into granted and denied lists.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：with(activity).rationale(..).addRequestCode(..).permissions(..).request()，
 * 结果经Activity的onRequestPermissionsResult转给onRequestPermissionsResult，再回调PermissionCallback。
 */
public class EasyPermission {

    /**
     * The Activity given to with() must implement this, because the same object serves as both
     * context and receiver.
     */
    public interface PermissionCallback {
        /** 申请的权限全部已授予 */
        void onPermissionGranted(int requestCode, List<String> perms);

        /** 至少有一项被拒绝，perms为被拒绝的权限 */
        void onPermissionDenied(int requestCode, List<String> perms);
    }

    private final Activity mActivity;
    private final PermissionCallback mCallback;
    /**
     * Null unless rationale() is called, and then request() never shows the explanation dialog.
     */
    private String mRationale;
    /**
     * Defaults to 0 if addRequestCode is not called, so distinct requests need distinct codes set
     * explicitly.
     */
    private int mRequestCode;
    /**
     * An empty array means request() finds nothing denied and reports onPermissionGranted with an
     * empty list.
     */
    private String[] mPermissions = new String[0];

    private EasyPermission(Activity activity, PermissionCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * The intersection bound makes the compiler check that the Activity also implements
     * PermissionCallback, so one argument fills both fields.
     */
    public static <A extends Activity & PermissionCallback> EasyPermission with(A activity) {
        return new EasyPermission(activity, activity);
    }

    /**
     * 用户曾拒绝过时，先弹框向用户说明的理由
     */
    public EasyPermission rationale(String rationale) {
        mRationale = rationale;
        return this;
    }

    public EasyPermission addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * 已全部授予时直接回调onPermissionGranted；否则向系统申请，曾被拒绝过的先弹出说明，取消说明即按拒绝回调
     */
    public void request() {
        final List<String> denied = getDeniedPermissions(mActivity, mPermissions);
        if (denied.isEmpty()) {
            // Reports the full requested set, not just a checked subset, since every one of them
            // is already granted.
            mCallback.onPermissionGranted(mRequestCode, Arrays.asList(mPermissions));
            return;
        }
        boolean shouldShowRationale = false;
        for (String perm : denied) {
            // OR across the denied permissions: one permission the user turned down before is
            // enough to show the explanation.
            shouldShowRationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, perm);
        }
        // The dialog needs both a platform suggestion and a non-empty text. Without either, the
        // request goes straight to the system.
        if (shouldShowRationale && !StringUtil.isNullOrEmpty(mRationale)) {
            // The dialog is not cancelable, so the user must pick a button and one of the two
            // paths always runs.
            new AlertDialog.Builder(mActivity)
                    .setMessage(mRationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The whole original array is requested again, including permissions
                            // that were already granted.
                            ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the denied list worked out before the dialog opened, without
                            // asking the system.
                            mCallback.onPermissionDenied(mRequestCode, denied);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
        }
    }

    /**
     * 在Activity.onRequestPermissionsResult中调用，把系统结果转为callback回调
     */
    public static void onRequestPermissionsResult(PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied. An empty permissions
            // array, as when a request is interrupted, leaves both lists empty and reports
            // onPermissionGranted.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            // Granted is reported only when not a single permission was refused.
            callback.onPermissionGranted(requestCode, granted);
        } else {
            callback.onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * 被拒绝的权限中有勾选了"不再询问"的（系统不再弹框），则弹框引导用户去应用设置页打开
     *
     * @param message          提示内容
     * @param positiveBtnRes   去设置按钮文字
     * @param negativeBtnRes   取消按钮文字
     * @param negativeListener 取消按钮的回调，可为null
     * @param deniedPerms      被拒绝的权限
     * @return 是否弹出了引导框
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String message, int positiveBtnRes,
                                                              int negativeBtnRes, DialogInterface.OnClickListener negativeListener,
                                                              List<String> deniedPerms) {
        // After a denial, a false shouldShowRequestPermissionRationale is taken to mean the user
        // chose not to be asked again.
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(positiveBtnRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtil.openAppSettings(activity);
                            }
                        })
                        .setNegativeButton(negativeBtnRes, negativeListener)
                        .show();
                // Stops at the first such permission, so at most one guide dialog is shown for the
                // whole list.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the permissions not yet granted, in the order they were requested.
     */
    private static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }
}
