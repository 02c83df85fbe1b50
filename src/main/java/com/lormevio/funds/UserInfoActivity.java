/*
 * Shows the signed-in user's avatar, nickname and mobile number, and lets the user change the
 * avatar, open nickname editing or log out. An avatar change runs in steps: the choose dialog
 * calls onPhotoChose, which asks for the camera or storage permission if needed; takePhoto starts
 * the picker; onActivityResult turns its result into a JPEG in the cache directory; and
 * uploadHeadPhoto sends it. The static helpers read and write the cached user fields in shared
 * settings through Utility for other pages to use. Nickname changes reach the screen through
 * onNicknameChanged on the event bus.
 */
package com.lormevio.funds;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ChoosePhotoDialog;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.ImageUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人信息：头像（拍照或相册选图后上传）、昵称（进入 UserNicknameActivity 修改）、绑定的手机号和退出登录。
 * 同时管理本地缓存的用户信息：默认头像的 drawable 名、头像地址、昵称和登录手机号。
 */
public class UserInfoActivity extends BaseActivity implements ChoosePhotoDialog.OnChoosePhotoListener {

    /**
     * Shared-settings keys for the cached avatar address, default avatar drawable name, mobile
     * number and nickname.
     */
    private static final String LOCAL_USER_INFO_PHOTO_KEY = "LOCAL_USER_INFO_PHOTO_KEY";
    private static final String LOCAL_USER_INFO_DEFAULT_PHOTO_KEY = "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY";
    private static final String LOCAL_USER_INFO_MOBILENO_KEY = "LOCAL_USER_INFO_MOBILENO_KEY";
    private static final String LOCAL_USER_NICKNAME = "LOCAL_USER_NICKNAME";

    /** 头像上传接口，相对 Config.DOMAIN；成功时 results.CICON 为新头像地址 */
    private static final String URL_HEAD_PHOTO = "/user/headPhoto.go";
    /** 头像压缩后的边长上限（px） */
    private static final int HEAD_PHOTO_SIZE = 300;

    // 请求码：相机、相册，权限申请也沿用照片方式作请求码
    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_ALBUM = 11;

    private SimpleDraweeView mPhotoView;
    private TextView mNicknameTv;
    private ChoosePhotoDialog mChoosePhotoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("个人信息");

        mPhotoView = (SimpleDraweeView) findViewById(R.id.user_info_photo);
        mNicknameTv = (TextView) findViewById(R.id.user_info_nickname);
        ((TextView) findViewById(R.id.user_info_mobile)).setText(getUserMobileNo(this));
        mNicknameTv.setText(Utility.getSpData(this, LOCAL_USER_NICKNAME));

        // getIdentifier returns 0 when the stored name is empty or unknown, for example before
        // initDefaultHeadPhotoUrl has run.
        int defaultImgId = getDefaultPhotoResId(this);
        mPhotoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this, defaultImgId));
        String photoUrl = Utility.getSpData(this, LOCAL_USER_INFO_PHOTO_KEY);
        if (!TextUtils.isEmpty(photoUrl)) {
            mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(photoUrl)));
        } else {
            mPhotoView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + defaultImgId));
        }

        mChoosePhotoDialog = new ChoosePhotoDialog(this);
        mChoosePhotoDialog.setOnChoosePhotoListener(this);
        setViewClickListeners(R.id.user_info_photo_layout, R.id.user_info_nickname_layout, R.id.user_info_logout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_photo_layout:
                mChoosePhotoDialog.showDialog(getString(R.string.dialog_title_choose_photo));
                break;
            case R.id.user_info_nickname_layout:
                // The cached nickname is passed as the starting value; a change is shown when a
                // NicknameChangedEvent arrives.
                UserNicknameActivity.startNicknamePage(this, Utility.getSpData(this, LOCAL_USER_NICKNAME));
                break;
            case R.id.user_info_logout:
                logout();
                break;
        }
    }

    /**
     * 与更多页的退出一致：先清本地状态，再发广播和事件，最后通知推送账户退出
     */
    private void logout() {
        OkhttpUtils.clearAccountLocalState(this);
        LoginConfirmActivity.clearLoginedMobileNo(this);
        Utility.setSpData(this, "LOCAL_USER_MOBILENO_KEY", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(OkhttpUtils.MSG_LOGOUT_SUCCESS));
        BusProvider.getEventBus().post(new LogOutEvent());
        // Setting the package limits the push-exit broadcast to this app.
        Intent exitIntent = new Intent("com.lormevio.push.ACCOUT_EXIT");
        exitIntent.setPackage(getPackageName());
        sendBroadcast(exitIntent);
        finish();
    }

    @Subscribe
    public void onNicknameChanged(NicknameChangedEvent event) {
        // Guards against an event arriving before onCreate has found the view.
        if (mNicknameTv != null) {
            mNicknameTv.setText(event.getNewName());
        }
    }

    @Override
    public void onPhotoChose(@ChoosePhotoDialog.PhotoType int photoType) {
        // 拍照要相机权限，相册要读存储权限；没有时先申请，授权后再继续
        String permission = photoType == ChoosePhotoDialog.FROM_CAMERA
                ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The photo type itself is the permission request code, so onRequestPermissionsResult
            // can hand it straight to takePhoto.
            ActivityCompat.requestPermissions(this, new String[]{permission}, photoType);
        } else {
            takePhoto(photoType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because one permission is asked at a time; an empty
        // array, as on a cancelled request, counts as denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto(requestCode);
        } else {
            showToast("没有权限，无法选择头像");
        }
    }

    private void takePhoto(int photoType) {
        Intent intent;
        int requestCode;
        if (photoType == ChoosePhotoDialog.FROM_CAMERA) {
            // 不指定输出文件，相机直接返回缩略图，作头像足够
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CODE_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = REQUEST_CODE_ALBUM;
        }
        // resolveActivity returns null when no app handles the intent, and starting it then would
        // throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast(photoType == ChoosePhotoDialog.FROM_CAMERA ? "手机中未安装拍照应用" : "手机中未安装相册应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored; even the camera case needs data, because its
        // thumbnail comes in the extras.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Both sources write to the same cache file, so each new pick overwrites the last one.
        String destPath = new File(getCacheDir(), "head_photo.jpg").getAbsolutePath();
        File photo = null;
        if (requestCode == REQUEST_CODE_CAMERA) {
            Bundle extras = data.getExtras();
            // The "data" extra holds the small Bitmap a camera returns when no output file was
            // given.
            Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
            if (bitmap != null) {
                photo = saveBitmap(bitmap, destPath);
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // The album result is a content URI; FileUtil turns it into a file path, and
            // compressBySampling then shrinks the image toward 300 by 300 px into destPath.
            String path = FileUtil.uri2ImageFile(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                photo = ImageUtil.compressBySampling(new File(path), destPath, HEAD_PHOTO_SIZE, HEAD_PHOTO_SIZE);
            }
        } else {
            // Other request codes are not photo results, so they end here without a toast.
            return;
        }
        // Null here means the bitmap was missing, saving failed, the path was empty, or
        // compression failed.
        if (photo == null) {
            showToast(R.string.get_picture_failed);
            return;
        }
        uploadHeadPhoto(photo);
    }

    private File saveBitmap(Bitmap bitmap, String destPath) {
        File file = new File(destPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; if compress returns false, nothing usable was written, so null
            // is returned just as for an I/O error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path, and a failure to close is ignored because the
            // result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 上传头像，成功后缓存新地址、显示并通知用户中心刷新
     */
    private void uploadHeadPhoto(File photo) {
        // When offline, neither the progress dialog nor the upload is started.
        if (!isNetConneted()) {
            return;
        }
        // The progress dialog stays up until the callback, which dismisses it first on both
        // outcomes.
        showDialog();
        MultipartBuilder params = new MultipartBuilder();
        // Sent as multipart part "file" with type image/jpeg, named after the cache file.
        params.addFormDataPart("file", photo.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photo));
        OkhttpUtils.postFileRequest(this, Utility.fillUrl(URL_HEAD_PHOTO), params, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    JSONObject results = result.getResult() == null ? null : result.getResult().optJSONObject("results");
                    // A missing results object or CICON field stores "", clearing the cached
                    // address while the old image stays on screen.
                    String icon = results == null ? "" : results.optString("CICON");
                    Utility.setSpData(UserInfoActivity.this, LOCAL_USER_INFO_PHOTO_KEY, icon);
                    if (!TextUtils.isEmpty(icon)) {
                        mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(icon)));
                    }
                    showToast("头像修改成功");
                    // Posted on every success, even when no address came back.
                    BusProvider.getEventBus().post(new HeadPhotoChangedEvent());
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private static int getDefaultPhotoResId(Context context) {
        // Looks up the stored drawable name in this package and returns 0 when nothing matches.
        return context.getResources().getIdentifier(Utility.getSpData(context, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY),
                "drawable", context.getPackageName());
    }

    /**
     * 应用启动时调用：还没有默认头像时记下默认头像的 drawable 名，
     * 各处按名字取它作未上传头像时的占位图
     */
    public static void initDefaultHeadPhotoUrl(Context context) {
        // Writes only when the value is empty, so repeated calls keep the first stored name;
        // getResourceEntryName gives the bare name forum_default_avatar, which
        // getDefaultPhotoResId maps back to an id.
        if (TextUtils.isEmpty(Utility.getSpData(context, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY))) {
            Utility.setSpData(context, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY,
                    context.getResources().getResourceEntryName(R.drawable.forum_default_avatar));
        }
    }

    /**
     * 登录用户的手机号，未登录时为 ""；也用作按用户区分的本地数据的键
     */
    public static String getUserMobileNo(Context context) {
        return Utility.getSpData(context, LOCAL_USER_INFO_MOBILENO_KEY);
    }

    /**
     * 退出或登录失效时清掉缓存的用户信息；默认头像保留
     */
    public static void clearUserCenterInfo(Context context) {
        Utility.setSpData(context, LOCAL_USER_INFO_PHOTO_KEY, "");
        Utility.setSpData(context, LOCAL_USER_NICKNAME, "");
        Utility.setSpData(context, LOCAL_USER_INFO_MOBILENO_KEY, "");
    }
}
