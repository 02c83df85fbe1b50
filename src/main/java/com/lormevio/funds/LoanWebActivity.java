/*
 * Hosts a loan web page in the inherited WebView and connects it to native photo capture, image
 * upload, account screens and close handling. Page script calls the bridge object exposed as
 * window.FundAndroid. jsCallPhotoSelector stores the upload target in fields and shows the
 * chooser. The camera or album result then returns through onActivityResult, which shrinks the
 * image, posts it with OkHttp and hands a Base64 thumbnail back to the page through invokeScript.
 * HTML file inputs take a separate path through LoanWebChromeClient, which keeps the WebView's
 * ValueCallback in mPhotoCallbacks or mPhotoCallback until a request-code result or
 * setUploadPicCallbackNull answers and clears it. The OkHttp client's timeouts are raised in
 * onCreate and set back to the defaults in onDestroy.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.log.Logger;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ChoosePhotoDialog;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.DateTimeUtil;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoanWebActivity extends WebActivity implements ChoosePhotoDialog.OnChoosePhotoListener {
    private final String FILE_URI_BASE = "file:///";

    private static final String TAG = "LoanWebActivity";

    /**
     * Connect and read timeout in milliseconds (50 seconds), applied to the client from
     * OkhttpUtils.getOkHttpClient in onCreate.
     */
    public static final int TIME_OUT = 50000;

    /**
     * Prefix for images written to the cache dir; callers append "_" or "_temp_" plus
     * mCurrentPhotoId and ".jpg", so a later pick for the same photo id overwrites the earlier
     * file.
     */
    private static final String IMGNAME_THUNBNAIL = "photo367_thumbnail";
    /**
     * 拍照:上传时小图和缩略图
     */
    private static final int UPLOAD_FILE_RESOLUTION_LIMIT = 500;
    /**
     * 500 * 1024 = 512000 bytes: files above this get a thumbnail from createThumbnail, and the
     * thumbnail's JPEG is squeezed until it fits; the resolution limit above is the pixel bound
     * used to pick the decode sample size.
     */
    private static final int UPLOAD_FILE_SIZE_LIMIT = 500 * 1024;

    /**
     * Codes 10 and 11 belong to the script-driven upload flow; 12 and 15 answer the array callback
     * of onShowFileChooser; 13 and 14 answer the single-Uri openFileChooser callback.
     */
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_ALBUM = 11;
    public static final int REQUEST_CODE_CAMERA_LOLLIPOP = 12;
    public static final int REQUEST_CODE_CAMERA_INPUT = 13;
    public static final int REQUEST_CODE_ALBUM_INPUT = 14;
    public static final int REQUEST_CODE_ALBUM_LOLLIPOP = 15;

    /**
     * 申请权限request code
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 100;
    /**
     * Permission codes are kept apart from the activity request codes and are routed only in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_EXTERNAL_PERMISSION = 101;

    /**
     * Set by takePhotoFromCamera before the camera starts; because the camera is told to write to
     * this path via EXTRA_OUTPUT, onActivityResult reads the photo from here when the result
     * intent carries no data Uri.
     */
    private String mCameraPhotoPath;

    /**
     * Pending single-Uri callback from the openFileChooser overloads; the WebView waits until
     * onReceiveValue is called, so every exit path answers it and sets it to null.
     */
    private ValueCallback<Uri> mPhotoCallback;
    /**
     * Pending Uri[] callback from onShowFileChooser, handled the same way; it takes priority over
     * mPhotoCallback when onRequestPermissionsResult picks an album request code.
     */
    private ValueCallback<Uri[]> mPhotoCallbacks;

    /**
     * These four are written by jsCallPhotoSelector and read later by onActivityResult and
     * osPhotoSelectorCallback; the photo id also names the cached files and is echoed back to the
     * page script.
     */
    private String mCurrentUploadUrl;
    private String mCurrentPhotoId;
    private String mCurrentApplyId;
    private String mCurrentPhotoType;
    /**
     * True from the start of an upload until its response arrives; while set, jsCallPhotoSelector
     * refuses a new selection.
     */
    private boolean mIsUploadPic = false;
    /**
     * Used only by the script-driven flow, with this activity as listener, so choices reach
     * onPhotoChose; file inputs build their own dialog in showChoosePhotoDialog.
     */
    private ChoosePhotoDialog mChoosePhotoDialog;

    /**
     * Built lazily on the first "1" answer in osCanGoBackResult and reused afterwards.
     */
    private AlertDialog mCanCloseDialog;

    /**
     * Files above 2 MiB (2097152 bytes) are re-encoded by createAdaptThumbnail before upload; the
     * 5 MiB value below is passed to the camera as EXTRA_SIZE_LIMIT on Android N and later.
     */
    private static final long MAX_PHOTO_SIZE = 2 * 1024 * 1024;
    private static final long PARAM_MAX_PHOTO_SIZE = 5 * 1024 * 1024;
    /**
     * Main-looper handler used by bridge methods, which WebView calls on its own background
     * thread, to run finish and navigation on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("setJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The script-driven dialog is created once here and reused for every jsCallPhotoSelector
        // call.
        mChoosePhotoDialog = new ChoosePhotoDialog(this);
        mChoosePhotoDialog.setOnChoosePhotoListener(this);

        // These settings last only while this activity lives; onDestroy writes
        // OkhttpUtils.DEFAULT_TIME_OUT back.
        OkhttpUtils.getOkHttpClient().setConnectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        OkhttpUtils.getOkHttpClient().setReadTimeout(TIME_OUT, TimeUnit.MILLISECONDS);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        // Replaces the chrome client so file chooser, geolocation, progress, title and new-window
        // events are handled as below.
        mWebView.setWebChromeClient(new LoanWebChromeClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkhttpUtils.getOkHttpClient().setConnectTimeout(OkhttpUtils.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        OkhttpUtils.getOkHttpClient().setReadTimeout(OkhttpUtils.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen; callAndroidWithEnvent
     * uses this to open a nested page.
     */
    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        context.startActivity(intent);
    }

    @Override
    public void setJavascriptInterface() {
        super.setJavascriptInterface();
        // The name "FundAndroid" must match the script in onOptionsItemSelected, which calls
        // window.FundAndroid.osCanGoBackResult.
        mWebView.addJavascriptInterface(new LoanScriptNotifyImpl(), "FundAndroid");
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent successEvent) {
        Logger.log(Log.INFO, TAG, "receive login success event.");
        // Reloading lets the page read the new login state through jsGetToken and jsCheckAppLogin.
        mWebView.reload();
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        Logger.log(Log.INFO, TAG, "onChangeAccountEvent");
        // Calls a global function the page must define; if it is missing, the script fails inside
        // the page without affecting this activity.
        invokeScript("osAccountListCallback();");
    }

    @Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateSuccessEvent event) {
        Logger.log(Log.INFO, TAG, "onAccountUpdateSuccessEvent");
        invokeScript("osUpdateAccountCallback();");
    }

    /**
     * osPhotoSelectorCallback方法，上传图片到后台
     *
     * @param fileName 文件路径
     */
    private void osPhotoSelectorCallback(final String thunbnailPath, String fileName) {
        // Multipart POST with applyId, itype and the image file, whose part filename is its full
        // path. The progress dialog and mIsUploadPic are cleared in postResult on both success and
        // failure. On code 1 the thumbnail is read back, Base64-encoded and passed with
        // mCurrentPhotoId to the page's osPhotoSelectorCallback.
        showDialog();
        mIsUploadPic = true;
        MultipartBuilder params = new MultipartBuilder();
        params.addFormDataPart("applyId", mCurrentApplyId);
        params.addFormDataPart("itype", mCurrentPhotoType);
        final String fileUrl = fileName;
        MediaType type = MediaType.parse("image/jpeg");
        File file = new File(fileUrl);
        params.addFormDataPart("file", fileUrl, RequestBody.create(type, file));
        OkhttpUtils.postFileRequest(getApplicationContext(), Utility.fillUrl(mCurrentUploadUrl), params, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                mIsUploadPic = false;
                if (result.getCode() == 1) {
                    showToast("\u56fe\u7247\u4e0a\u4f20\u6210\u529f!");
                    // 读取缩略图并转为Base64
                    String imgEntity = imgToBase64(thunbnailPath);
                    if (!TextUtils.isEmpty(imgEntity)) {
                        // Base64.DEFAULT output holds line breaks and '+', '/', '=' characters,
                        // which would break the quoted javascript: literal; Uri.encode escapes
                        // them and is applied twice, so the page receives percent-encoded text.
                        invokeScript("osPhotoSelectorCallback('" + mCurrentPhotoId + "', '" + Uri.encode(Uri.encode(imgEntity)) + "');");
                    } else {
                        showToast("\u8bfb\u53d6\u7f29\u7565\u56fe\u9519\u8bef");
                    }

                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Runs script in the current page by loading a javascript: URL; any return value is discarded.
     */
    public void invokeScript(String js) {
        mWebView.loadUrl("javascript:" + js);
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it shows the settings tip when a
     * rationale is due, or requests the permission, and returns false so the caller does not
     * launch the camera; a later grant does not start the camera by itself.
     */
    private boolean checkCameraPermission() {
        boolean isStart = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有获得相机权限
            // 判断是否需要动态申请权限,true表示以前申请过但是被拒绝了false表示从没申请过或者禁止了再次提示按钮
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionTipsDialog();
            } else {
                // 从未申请过
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CAMERA },
                        REQUEST_CODE_CAMERA_PERMISSION);
            }
        } else {
            // 有权限
            isStart = true;
        }

        return isStart;
    }

    /**
     * 检测媒体权限
     */
    private boolean checkMediaPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested; on a
        // full grant, onRequestPermissionsResult opens the album itself.
        boolean isStart = false;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE
                ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        //检测是否有图片读取权限
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有读取数据
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_CODE_EXTERNAL_PERMISSION
            );

        } else {
            isStart = true;
        }
        return isStart;
    }

    private void takePhotoFromAlbum(int requestCode) {
        // 这里指定了：action为Pick，数据是：相册的URI，类型为：图片类型，这样点击事件自然而然就是去相册取图片了
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast("\u624b\u673a\u4e2d\u672a\u5b89\u88c5\u76f8\u518c\u5e94\u7528");
        }
    }

    private void takePhotoFromCamera(int requestCode) {
        if (!ExtendUtil.isSdCardAvailable()) {
            showToast("\u65e0\u6cd5\u8bbf\u95eeSD\u5361");
        } else {
            // The file name comes from the current time at second precision (yyyyMMdd_HHmmss), so
            // two shots in the same second reuse one path.
            mCameraPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DCIM/Camera/" + DateTimeUtil.formatDate(new Date(), "yyyyMMdd_HHmmss")
                    + ".jpg";
            File file = FileUtil.createFile(mCameraPhotoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        AppUtil.getFileProviderAuthor(this), file));
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, PARAM_MAX_PHOTO_SIZE);
            }
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, requestCode);
            } else {
                showToast("\u624b\u673a\u4e2d\u672a\u5b89\u88c5\u62cd\u7167\u5e94\u7528.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Camera granted: no camera is started; pending WebView callbacks are answered with
            // null and the user picks again. Denied with "don't ask again" (rationale now false):
            // the settings tip is shown, and its buttons also release the callbacks.
            case REQUEST_CODE_CAMERA_PERMISSION:
                // Received permission result for camera permission.Check if permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission has been granted
                    setUploadPicCallbackNull();
                } else {
                    // Permission request was denied
                    // 拒绝授权
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // 不再询问时引导去设置
                        showPermissionTipsDialog();
                    } else {
                        setUploadPicCallbackNull();
                    }
                }
                break;

            case REQUEST_CODE_EXTERNAL_PERMISSION:
                // All requested storage permissions must be granted; an empty grantResults, as
                // from an interrupted request, leaves isGranted true because the loop never runs.
                boolean isGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    // Request code chosen by which callback is pending: array callback first, then
                    // single, else the script-driven upload flow.
                    if (mPhotoCallbacks != null) {
                        takePhotoFromAlbum(REQUEST_CODE_ALBUM_LOLLIPOP);
                    } else if (mPhotoCallback != null) {
                        takePhotoFromAlbum(REQUEST_CODE_ALBUM_INPUT);
                    } else {
                        takePhotoFromAlbum(REQUEST_CODE_ALBUM);
                    }
                } else {
                    setUploadPicCallbackNull();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhotoChose(@ChoosePhotoDialog.PhotoType int photoType) {
        // Script-driven choices use codes 10 and 11, so results go to the upload path; 1 is
        // camera, 2 is album, and any other value does nothing.
        switch (photoType) {
            case 1:
                if (checkCameraPermission()) {
                    takePhotoFromCamera(REQUEST_CODE_CAMERA);
                }
                break;
            case 2:
                if (checkMediaPermission()) {
                    takePhotoFromAlbum(REQUEST_CODE_ALBUM);
                }
                break;
        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        // Maps EXIF orientation to clockwise degrees; normal, flipped or transposed orientations
        // and unreadable files (IOException) all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * @param angle  被旋转角度
     * @param bitmap 图片对象
     * @return 旋转后的图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Null in gives null out; otherwise a new bitmap is drawn through a rotation matrix with
        // filtering, and the caller replaces its reference with the result.
        Bitmap returnBm = null;
        // 根据旋转角度,生成旋转矩阵
        if (null == bitmap) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        return returnBm;
    }

    /**
     * 生成缩略图
     *
     * @param path     待生成缩略图路径
     * @param filename 缩略图名
     * @param dealTurn 是否处理旋转
     * @return 缩略图路径, 如果无法生成, 则返回原始路径
     */
    private String createThumbnail(String path, String filename, boolean dealTurn) {
        // Files of at most 512000 bytes come back as the same path untouched, unrotated. Larger
        // ones are decoded downsampled, optionally rotated, and compressed as JPEG until they fit
        // 512000 bytes. The result is written to cacheDir/filename and that path is returned. If
        // the bounds cannot be decoded, the input path is returned.
        String outPath = path;
        File file = new File(path);
        long fileSize = file.length();
        if (fileSize > UPLOAD_FILE_SIZE_LIMIT) {
            if (fileSize == 0)
                return null;
            File thumbnailFile = new File(getCacheDir(), filename);
            OutputStream out = null;
            try {
                out = new FileOutputStream(thumbnailFile);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "createThumbnail FileOutputStream failed!");
                return outPath;
            }
            ByteArrayOutputStream bosConvert = new ByteArrayOutputStream();
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth == 0 || opts.outHeight == 0) {
                closeQuietly(out);
                return outPath;
            } else {
                int rawWidth;
                int rawHeight;
                // 获取原始图片长宽
                rawWidth = opts.outWidth;
                // Sample size is max(ceil(w/500), ceil(h/500)), and BitmapFactory rounds it down
                // to a power of two: 4000x3000 gives 8 and decodes to 500x375, while 3000x2000
                // gives 6, rounded to 4, and decodes to 750x500.
                rawHeight = opts.outHeight;
                // 求缩放系数
                opts.inSampleSize = (int) Math.max(Math.ceil(rawWidth * 1f / UPLOAD_FILE_RESOLUTION_LIMIT), Math
                        .ceil(rawHeight * 1f / UPLOAD_FILE_RESOLUTION_LIMIT));
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(path, opts);
                // 旋转
                if (dealTurn) {
                    // When the input is already a createAdaptThumbnail output, Bitmap.compress
                    // wrote no EXIF orientation, so this reads 0 and the image is not turned a
                    // second time.
                    int degree = readPictureDegree(path);
                    bmp = rotaingImageView(degree, bmp);
                }
                // 求质量系数
                int quality = 100;
                // 是否超出大小限制
                boolean isOverscale = false;
                // Quality starts at 100 and drops by 2 per pass (98, 96, ...); each pass
                // re-encodes from the same bitmap, not from the previous JPEG, and stops at the
                // first output of at most 512000 bytes.
                bmp.compress(CompressFormat.JPEG, quality, bosConvert);
                if (bosConvert.toByteArray().length > UPLOAD_FILE_SIZE_LIMIT)
                    isOverscale = true;
                // 循环压缩
                while (isOverscale) {
                    quality = quality - 2;
                    bosConvert.reset();
                    bmp.compress(CompressFormat.JPEG, quality, bosConvert);
                    if (bosConvert.toByteArray().length <= UPLOAD_FILE_SIZE_LIMIT)
                        break;
                }
                try {
                    // The stream is closed on success by close() and on failure by closeQuietly.
                    out.write(bosConvert.toByteArray());
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(out);
                }

                // The decoded bitmap is no longer needed once the bytes are written, so its pixel
                // memory is freed here.
                bmp.recycle();

                outPath = thumbnailFile.getAbsolutePath();
            }
        }
        return outPath;
    }

    /**
     * Same steps as createThumbnail but with a 2 MiB size threshold and target and a 4000-pixel
     * sampling bound, so it shrinks bytes while keeping resolution. Images up to 4000 pixels on
     * both sides decode at sample 1, while 6000x4000 gives max(2, 1) = 2 and decodes to 3000x2000.
     */
    private String createAdaptThumbnail(String path, String filename, boolean dealTurn) {
        String outPath = path;
        File file = new File(path);
        long fileSize = file.length();
        if (fileSize > MAX_PHOTO_SIZE) {
            if (fileSize == 0)
                return null;
            File thumbnailFile = new File(getCacheDir(), filename);
            OutputStream out = null;
            try {
                out = new FileOutputStream(thumbnailFile);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "createThumbnail FileOutputStream failed!");
                return outPath;
            }
            ByteArrayOutputStream bosConvert = new ByteArrayOutputStream();
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth == 0 || opts.outHeight == 0) {
                closeQuietly(out);
                return outPath;
            } else {
                int rawWidth;
                int rawHeight;
                // 获取原始图片长宽
                rawWidth = opts.outWidth;
                rawHeight = opts.outHeight;
                // 求缩放系数
                opts.inSampleSize = (int) Math.max(Math.ceil(rawWidth * 1f / 4000), Math
                        .ceil(rawHeight * 1f / 4000));
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(path, opts);
                // 旋转
                if (dealTurn) {
                    int degree = readPictureDegree(path);
                    bmp = rotaingImageView(degree, bmp);
                }
                // 求质量系数
                int quality = 100;
                // 是否超出大小限制
                boolean isOverscale = false;
                // Same quality loop as createThumbnail, stopping at the first encoding of at most
                // MAX_PHOTO_SIZE bytes.
                bmp.compress(CompressFormat.JPEG, quality, bosConvert);
                if (bosConvert.toByteArray().length > MAX_PHOTO_SIZE)
                    isOverscale = true;
                // 循环压缩
                while (isOverscale) {
                    quality = quality - 2;
                    bosConvert.reset();
                    bmp.compress(CompressFormat.JPEG, quality, bosConvert);
                    if (bosConvert.toByteArray().length <= MAX_PHOTO_SIZE)
                        break;
                }
                try {
                    out.write(bosConvert.toByteArray());
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(out);
                }

                bmp.recycle();

                outPath = thumbnailFile.getAbsolutePath();
            }
        }
        return outPath;
    }

    /**
     * Close failures are only printed, so callers can give up on a half-written file without a
     * second exception.
     */
    private static void closeQuietly(OutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the whole image, re-encodes it as JPEG at quality 100 and returns Base64.DEFAULT
     * text, which is wrapped with newlines. A null or empty path, or an undecodable file, returns
     * null, which osPhotoSelectorCallback treats as a read error.
     */
    public static String imgToBase64(String imgPath) {
        Bitmap bitmap = null;
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = null;
        byte[] imgBytes;
        String imgBase64 = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            imgBytes = out.toByteArray();
            imgBase64 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        } catch (Exception e) {
            //图片格式化失败
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                //关闭流失败
            }
        }

        return imgBase64;
    }

    /**
     * decodeFile returns null for a missing or undecodable file, and the catch turns other
     * exceptions into null as well.
     */
    private static Bitmap readBitmap(String imgPath) {
        try {
            //try decode file path
            return BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
            // 解码失败
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // 有路径说明有返回路径
                    if (intent != null && intent.getData() != null) {
                        // A camera given EXTRA_OUTPUT often returns no data, so this branch covers
                        // cameras that do report a Uri.
                        Uri uri = intent.getData();

                        if (uri != null) {
                            String photoPath = FileUtil.uri2ImageFile(this, uri);
                            if (StringUtil.isNullOrEmpty(photoPath)) {
                                showToast(R.string.get_picture_failed);
                                return;
                            }

                            File file = new File(photoPath);
                            // Above 2 MiB the path is swapped for a re-encoded "_temp_" copy in
                            // the cache, and the thumbnail is then built from that copy.
                            if (file.length() > MAX_PHOTO_SIZE) {
                                photoPath = createAdaptThumbnail(photoPath, IMGNAME_THUNBNAIL
                                        + "_temp_" + mCurrentPhotoId + ".jpg", true);
                            }

                            String thunbnailPath = createThumbnail(photoPath, IMGNAME_THUNBNAIL + "_"
                                    + mCurrentPhotoId + ".jpg", true);
                            osPhotoSelectorCallback(thunbnailPath, photoPath);
                        } else {
                            showToast(R.string.get_picture_failed);
                        }
                    } else {
                        // 典型情况是 data == null
                        String photoPath = mCameraPhotoPath;
                        // No data Uri: the photo is at mCameraPhotoPath. This branch skips the 2
                        // MiB re-encode, so the uploaded file is the camera's own.
                        String thunbnailPath = createThumbnail(photoPath, IMGNAME_THUNBNAIL + "_" + mCurrentPhotoId + ".jpg", true);
                        osPhotoSelectorCallback(thunbnailPath, photoPath);
                    }
                }
                return;

            case REQUEST_CODE_ALBUM:
                // A cancelled or failed pick does nothing here, since the script flow holds no
                // callback that must be released.
                if (resultCode == RESULT_OK) {
                    if (intent != null && intent.getData() != null) {
                        Uri selectedImage = intent.getData();
                        String photoPath = FileUtil.uri2ImageFile(this, selectedImage);
                        if (StringUtil.isNullOrEmpty(photoPath)) {
                            showToast(R.string.get_picture_failed);
                            return;
                        }
                        File file = new File(photoPath);
                        if (file.length() > MAX_PHOTO_SIZE) {
                            photoPath = createAdaptThumbnail(photoPath, IMGNAME_THUNBNAIL + "_temp_"
                                    + mCurrentPhotoId + ".jpg", true);
                        }
                        String thunbnailPath = createThumbnail(photoPath, IMGNAME_THUNBNAIL + "_"
                                + mCurrentPhotoId + ".jpg", true);
                        osPhotoSelectorCallback(thunbnailPath, photoPath);
                    }
                }
                return;
            case REQUEST_CODE_CAMERA_LOLLIPOP:
                Logger.i("REQUEST_CODE_CAMERA_LOLLIPOP");
                if (mPhotoCallbacks != null) {
                    // Not RESULT_OK answers null, meaning cancelled. A missing intent means the
                    // camera wrote to mCameraPhotoPath. Otherwise the returned data string is
                    // used, and a null data string also answers null.
                    Uri[] results = null;
                    if (resultCode != RESULT_OK) {
                        results = null;
                    } else if (intent == null) {
                        results = new Uri[] { Uri.parse(FILE_URI_BASE + mCameraPhotoPath) };
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[] { Uri.parse(dataString) };
                        }
                    }
                    mPhotoCallbacks.onReceiveValue(results);
                    // Cleared after answering, so the next chooser request starts with no stale
                    // callback.
                    mPhotoCallbacks = null;
                }
                break;
            case REQUEST_CODE_ALBUM_LOLLIPOP:
                Logger.i("REQUEST_CODE_ALBUM_LOLLIPOP");
                if (mPhotoCallbacks != null) {
                    // The resultCode is not checked here; a cancelled pick normally returns no
                    // intent and is answered with null.
                    if (intent != null) {
                        Uri photoUri = intent.getData();
                        String photoPath = FileUtil.uri2ImageFile(this, photoUri);
                        mPhotoCallbacks.onReceiveValue(TextUtils.isEmpty(photoPath) ? null : new Uri[] { Uri.parse(FILE_URI_BASE + photoPath) });
                    } else {
                        mPhotoCallbacks.onReceiveValue(null);
                    }
                    mPhotoCallbacks = null;
                }
                break;
            case REQUEST_CODE_CAMERA_INPUT:
                if (mPhotoCallback != null) {
                    // On RESULT_OK this always answers with the file URI of mCameraPhotoPath, even
                    // if the camera also returned its own Uri.
                    mPhotoCallback.onReceiveValue(resultCode == RESULT_OK ? Uri.parse(FILE_URI_BASE + mCameraPhotoPath) : null);
                    mPhotoCallback = null;
                }
                break;
            case REQUEST_CODE_ALBUM_INPUT:
                if (mPhotoCallback != null) {
                    // Starts empty so a missing intent, or a Uri that FileUtil cannot resolve to a
                    // path, answers null.
                    String photoPath = "";
                    if (intent != null) {
                        Uri photoUri = intent.getData();
                        photoPath = FileUtil.uri2ImageFile(this, photoUri);
                    }
                    mPhotoCallback.onReceiveValue(TextUtils.isEmpty(photoPath) ? null : Uri.parse(FILE_URI_BASE + photoPath));
                    mPhotoCallback = null;
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button does not close at once: the script checks whether the body HTML
            // contains "oscangoback" and answers through osCanGoBackResult with "1" or "-1", which
            // decides between a confirmation dialog and finishing. The event is reported as
            // handled right away.
            invokeScript("var canClose = \"-1\"; try { var bodyHtml = document.getElementsByTagName('body')[0].innerHTML; if (bodyHtml && /oscangoback/g.test(bodyHtml)) { canClose = \"1\"; } else { canClose = \"-1\"; } } catch(ex) { } if(canClose && canClose == \"1\") { window.FundAndroid.osCanGoBackResult(\"1\"); } else { window.FundAndroid.osCanGoBackResult(\"-1\"); }");
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    private void showPermissionTipsDialog() {
        // Every exit (cancel, confirm after opening app settings, or dismissing with back or
        // outside touch) answers pending WebView callbacks with null, so a file input never stays
        // waiting.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_tip))
                .setMessage(getString(R.string.camera_permission_tip))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 拒绝
                        setUploadPicCallbackNull();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 打开应用设置
                        AppUtil.openAppSettings(LoanWebActivity.this);
                        setUploadPicCallbackNull();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 物理点击取消框
                        setUploadPicCallbackNull();
                    }
                })
                .show();
    }

    private void showChoosePhotoDialog(boolean isLollipop) {
        // A fresh dialog is built for each file-input request; isLollipop picks the code pair
        // (12/15 or 13/14) so onActivityResult answers the matching callback type, and cancelling
        // the dialog releases the callbacks.
        ChoosePhotoDialog uploadPhotoDialog = new ChoosePhotoDialog(this);
        uploadPhotoDialog.setOnChoosePhotoListener(new ChoosePhotoDialog.OnChoosePhotoListener() {
            @Override
            public void onPhotoChose(@ChoosePhotoDialog.PhotoType int photoType) {
                switch (photoType) {
                    case 1:
                        if (checkCameraPermission())
                            takePhotoFromCamera(isLollipop ? REQUEST_CODE_CAMERA_LOLLIPOP : REQUEST_CODE_CAMERA_INPUT);
                        break;
                    case 2:
                        if (checkMediaPermission())
                            takePhotoFromAlbum(isLollipop ? REQUEST_CODE_ALBUM_LOLLIPOP : REQUEST_CODE_ALBUM_INPUT);
                        break;
                }
            }
        });
        uploadPhotoDialog.setOnCancelListener(new ChoosePhotoDialog.OnCancelListener() {
            @Override
            public void onDialogCancel() {
                setUploadPicCallbackNull();
            }
        });
        uploadPhotoDialog.showDialog(getString(R.string.dialog_title_choose_photo));
    }

    private void setUploadPicCallbackNull() {
        // Null tells the WebView the selection was cancelled; each callback is also cleared so it
        // is not answered twice.
        if (mPhotoCallbacks != null) {
            mPhotoCallbacks.onReceiveValue(null);
            mPhotoCallbacks = null;
        }
        if (mPhotoCallback != null) {
            mPhotoCallback.onReceiveValue(null);
            mPhotoCallback = null;
        }
    }

    final class LoanScriptNotifyImpl {

        /**
         * The stored access token is returned to whatever page is loaded in this WebView.
         */
        @JavascriptInterface
        public String jsGetToken() {
            // return access token
            return Utility.getSpData(getApplicationContext(), "accessToken");
        }

        @JavascriptInterface
        public String jsGetAppID() {
            // return app id
            return Utility.getSpData(getApplicationContext(), "appId");
        }

        @JavascriptInterface
        public String jsGetSource() {
            return Utility.getSource(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetAppVersion() {
            // Reports a fixed string, independent of the installed package's version name.
            return "2.0.0";
        }

        /**
         * OS的金融入口网页有关闭按钮，点击此按钮会调用此方法，执行finish操作
         */
        @JavascriptInterface
        public void jsCallClose() {
            // Posted because finish must run on the main thread, not the bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void jsCallGoBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Steps back through WebView history and closes the screen only when there is
                    // no history left.
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    else
                        finish();
                }
            });
        }

        @JavascriptInterface
        public void jsCallLogin() {
            LoginHelper.switchLoginPage(getSupportFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
        }

        @JavascriptInterface
        public String jsCheckAppLogin() {
            // Bridge return values are strings, so login state is reported as "1" or "0".
            return Utility.isLogined(LoanWebActivity.this) ? "1" : "0";
        }

        @JavascriptInterface
        public void callAndroidWithEnvent(String actionKey, String openType, String title, String targetUrl, String parameter) {
            // Only openType "0" acts, opening the target URL in another instance of this activity;
            // any other value does nothing.
            if ("0".equals(openType))
                LoanWebActivity.startWebActivity(LoanWebActivity.this, title, targetUrl);
        }

        @JavascriptInterface
        public String jsGetAdcode() {
            return Utility.getCityCode(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetAdname() {
            return Utility.getCity(LoanWebActivity.this);
        }

        @JavascriptInterface
        public void jsCallAccountList(int opentype) {
            // 0 opens AddAccountActivity and 1 opens the account list for a result with request
            // code 0; any other value does nothing.
            if (opentype == 0) {
                Intent intent = AddAccountActivity.getIntent(LoanWebActivity.this, 0, true, 0);
                startActivity(intent);
            } else if (opentype == 1) {
                // 调出AccountListActivity
                AccountListActivity.startAccountListForResult(LoanWebActivity.this, 0);
            }
        }

        @JavascriptInterface
        public void jsCallPhotoSelector(String photoId, String applyId, String uploadItype, String uploadUrl) {
            // At most one upload at a time: while mIsUploadPic is set, the request is refused with
            // a toast and the stored target fields stay unchanged.
            if (mIsUploadPic) {
                showToast("\u6b63\u5728\u4e0a\u4f20\u7167\u7247\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            } else {
                // Stored before the dialog is shown, because onActivityResult and
                // osPhotoSelectorCallback read these values once the photo arrives.
                mCurrentPhotoId = photoId;
                mCurrentApplyId = applyId;
                mCurrentPhotoType = uploadItype;
                mCurrentUploadUrl = uploadUrl;

                // The dialog must be shown on the UI thread, while this method runs on the bridge
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChoosePhotoDialog.showDialog("\u9009\u62e9\u7167\u7247");
                    }
                });
            }
        }

        @JavascriptInterface
        public void jsCallUpdateAccount() {
            Intent intent = GjjQueryActivity.getIntent(LoanWebActivity.this, true, 0);
            startActivity(intent);
        }

        @JavascriptInterface
        public void osCanGoBackResult(String canClose) {
            // "1" asks the user to confirm before closing; any other value, including null,
            // finishes straight away.
            if ("1".equals(canClose)) {
                if (mCanCloseDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoanWebActivity.this)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    });
                    builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling keeps the dialog object, so later answers
                                            // of "1" reuse it.
                                            mCanCloseDialog.cancel();
                                        }
                                    });
                    builder.setCancelable(true);
                    mCanCloseDialog = builder.create();
                }

                // Title and message are set again before each show, so the reused dialog always
                // reads the same.
                mCanCloseDialog.setTitle("");
                mCanCloseDialog.setMessage("\u786e\u5b9a\u8981\u5173\u95ed\u8d37\u6b3e\u9875\u9762\u5417?");
                mCanCloseDialog.show();
            } else
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }                
                });
        }
    }

    /**
     * Answers geolocation prompts, file inputs, loading progress, title changes and pop-up windows
     * for the page.
     */
    private class LoanWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Grants location to every requesting origin without asking, and retain=true makes the
            // WebView remember the grant.
            callback.invoke(origin, true, true);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Logger.i("onShowFileChooser 5.0+");
            // Stored before the dialog opens so any later path (result, permission outcome or
            // cancel) can answer it; returning true tells the WebView the app will call it back.
            mPhotoCallbacks = filePathCallback;
            //调用图片选择
            showChoosePhotoDialog(true);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger.i("openFileChooser [2.2, 2.3]");
            // Each openFileChooser overload stores the single-Uri callback and opens the chooser
            // with isLollipop false, routing results through codes 13 and 14.
            mPhotoCallback = uploadMsg;
            //调用图片选择
            showChoosePhotoDialog(false);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Logger.i("openFileChooser [3.0, 4.0]");
            mPhotoCallback = uploadMsg;
            //调用图片选择
            showChoosePhotoDialog(false);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.i("openFileChooser [4.1, 4.3]");
            mPhotoCallback = uploadMsg;
            //调用图片选择
            showChoosePhotoDialog(false);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            Logger.d("processs:" + newProgress);
            // PROGRESS_FINISHED and mProgressBar come from the parent activity; the bar is hidden
            // only when progress reaches that exact value.
            if (newProgress == PROGRESS_FINISHED) {
                mProgressBar.hide();
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The page title is applied only while mTitle is empty, so a title passed at launch,
            // or the first one received, is kept when later pages load.
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = title;
                setTitle(title);
            }
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The pop-up WebView is added inside the current one and handed back through
            // WebViewTransport; sendToTarget completes the window creation the page asked for.
            WebView newWebView = new WebView(LoanWebActivity.this);
            webView.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // Every URL the pop-up would load is opened in an external ACTION_VIEW
                        // activity instead. Returning true stops the pop-up from loading it, and
                        // failures such as having no handler are swallowed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // Ignore
                    }
                    return true;
                }
            });
            return true;
        }
    }
}
