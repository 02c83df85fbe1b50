/*
 * Collects identity details for one loan application, identified by the apply id that every
 * request carries. On start it fetches the applicant's name from the server into the name field.
 * Tapping one of three photo slots stores the slot in mPhotoType and opens a camera-or-album
 * dialog; EasyPermission's grant callback then launches the matching intent. onActivityResult
 * compresses the returned image to the slot view's size, uploads it with the slot number, and on
 * success shows it in that slot. The next-step button checks the ID number, posts name and number,
 * and on success opens LoanBankCardActivity with the same apply id.
 */
package com.lormevio.funds;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.ui.customview.LayerImageView;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.Config;
import com.lormevio.utils.DateTimeUtil;
import com.lormevio.utils.EasyPermission;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.ImageUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.UserUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.List;

public class LoanAuthActivity extends LoanBaseActivity implements EasyPermission.PermissionCallback {

    private FormInputView mFormRealName, mFormIdCard;
    private LayerImageView mIdCardFrontIv, mIdCardBackIv, mIdCardInHandIv;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera result
     * from the album result by these two values.
     */
    private final int REQUEST_CODE_CAMERA = 0, REQUEST_CODE_ALBUM = 1;
    /**
     * Codes handed to EasyPermission and returned to onPermissionGranted or onPermissionDenied, so
     * each callback knows whether the camera or the album option asked for permissions.
     */
    private final int REQ_CODE_PERM_CAMERA = 123, REQ_CODE_PERM_STORAGE = 124;

    /**
     * mLoanApplyId starts empty but is replaced in getIntentData, and becomes null if the intent
     * has no extra. mCameraPhotoPath is where the camera app writes its full-size picture.
     * mCompressedImagePath is one fixed cache file that every compression overwrites.
     */
    private String mLoanApplyId = "", mCameraPhotoPath, mCompressedImagePath;

    /**
     * Marker annotation with no members and no retention, so it documents which ints mean a photo
     * slot but does not restrict the values passed.
     */
    private @interface PHOTO_TYPE {}

    /**
     * Slot numbers, sent to the server as the itype field of the upload; updateIdCardPhoto and
     * getCompressedImage switch on them to pick the view.
     */
    public static final int ID_CARD_FRONT = 1;
    public static final int ID_CARD_BACK = 2;
    public static final int ID_CARD_IN_HAND = 3;

    /**
     * The slot chosen by the last photo tap. Many later steps read this field rather than a
     * parameter: the result handler, compression, and the preview update after upload.
     */
    private @PHOTO_TYPE int mPhotoType = ID_CARD_FRONT;

    @Override
    public int getContentLayout() {
        return R.layout.activity_loan_auth;
    }

    @Override
    protected int getActivityTitle() {
        return R.string.real_name_auth;
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // Key must match the one written by startLoanAuthActivity.
        mLoanApplyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the slot keeps its previous image.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera returns no data Intent content here; the picture sits at the path
                    // passed as EXTRA_OUTPUT. The full-size original is deleted once compression
                    // has read it, so only the compressed cache copy is uploaded.
                    File file = getCompressedImage(mPhotoType, mCameraPhotoPath);
                    new File(mCameraPhotoPath).delete();
                    if (file != null) {
                        uploadPicTask(mPhotoType, file.getAbsolutePath());
                    }
                    break;

                case REQUEST_CODE_ALBUM:
                    if (data != null && data.getData() != null) {
                        // Resolves the picked content Uri to a file path; a null path makes
                        // getCompressedImage return null and nothing is uploaded.
                        String picPath = FileUtil.uri2ImageFile(this, data.getData());
                        File file2 = getCompressedImage(mPhotoType, picPath);
                        if (file2 != null) {
                            uploadPicTask(mPhotoType, file2.getAbsolutePath());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // The file name comes from the current time in yyyyMMdd_HHmmss format, so each new
        // instance of the screen gets a fresh camera file under DCIM/Camera.
        mCameraPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DCIM/Camera/" + DateTimeUtil.formatDate(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
        mCompressedImagePath = getCacheDir().getAbsolutePath() + "/upload_compressed_image.jpg";
        // Returns at once when the apply id is null or empty, leaving the name field unfilled.
        requestLoanDetailInfo(mLoanApplyId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can run long enough for this activity to be destroyed. Saving the path
        // and slot lets the result handler find the captured file and the right slot after
        // recreation.
        outState.putString("camera_photo_path", mCameraPhotoPath);
        outState.putInt("photo_type", mPhotoType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The current values are the fallback when the bundle lacks the keys. mCompressedImagePath
        // needs no saving because it is always the same cache path.
        mCameraPhotoPath = savedInstanceState.getString("camera_photo_path", mCameraPhotoPath);
        mPhotoType = savedInstanceState.getInt("photo_type", mPhotoType);
    }

    @Override
    protected void initView() {
        mFormRealName = (FormInputView) findViewById(R.id.form_real_name);
        mFormRealName.setInputType(0).setTitle("真实姓名：");

        mFormIdCard = (FormInputView) findViewById(R.id.form_id_card);
        mFormIdCard.setInputType(1).setTitle("身份证号：")
                .setHintContent(R.string.hint_input_id_card);
        // 18 is the length handed to the input filter for the ID number field.
        ExtendUtil.filterLengthInput(mFormIdCard.getFormEditText(), 18);

        mIdCardFrontIv = (LayerImageView) findViewById(R.id.iv_id_card_front);
        mIdCardBackIv = (LayerImageView) findViewById(R.id.iv_id_card_back);
        mIdCardInHandIv = (LayerImageView) findViewById(R.id.iv_id_card_in_hand);

        // Both calls route clicks to this activity's onClick, which dispatches on view id.
        setViewClickListeners(new int[]{R.id.tv_next_step});
        setViewClickListeners(new View[]{mIdCardFrontIv, mIdCardBackIv, mIdCardInHandIv});
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; ids not listed in the switch are ignored
        // here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_next_step:
                if (validate()){
                    authRequest();
                }
                break;
            case R.id.iv_id_card_front:
                // The slot must be recorded before the dialog opens, because every later async
                // step reads mPhotoType instead of receiving the slot.
                mPhotoType = ID_CARD_FRONT;
                showUploadPicDialog();
                break;
            case R.id.iv_id_card_back:
                mPhotoType = ID_CARD_BACK;
                showUploadPicDialog();
                break;
            case R.id.iv_id_card_in_hand:
                mPhotoType = ID_CARD_IN_HAND;
                showUploadPicDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermission, which calls back onPermissionGranted or
        // onPermissionDenied on this activity with the same request code.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQ_CODE_PERM_CAMERA:
                // Camera capture is started only after both storage and camera permission are
                // granted under this code.
                takePhotoFromCamera();
                break;
            case REQ_CODE_PERM_STORAGE:
                takePhotoFromAlbum();
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQ_CODE_PERM_CAMERA:
                // Check whether user checked "Never ask again".
                EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                        "没有相机权限无法上传照片，请到设置中打开相机权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
            case REQ_CODE_PERM_STORAGE:
                EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                        "没有访问照片权限无法上传照片，请到设置中打开存储空间权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
        }
    }

    /**
     * Each option starts a permission request and then dismisses the dialog. The chosen intent
     * launches only later, from onPermissionGranted, so dismissing here does not cancel the pick.
     */
    public void showUploadPicDialog() {
        View mRootView = LayoutInflater.from(this).inflate(R.layout.dialog_upload_pic, null);
        final AlertDialog mUploadPicDialog = new AlertDialog.Builder(this).setView(mRootView).create();
        mUploadPicDialog.show();

        TextView mTakePhotoTv = (TextView) mRootView.findViewById(R.id.tv_take_photo);
        mTakePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs storage permission as well as camera permission, because
                // the photo is written to external storage before it is compressed.
                EasyPermission.with(LoanAuthActivity.this).rationale("拍照需要相机和访问照片的权限呦")
                        .addRequestCode(REQ_CODE_PERM_CAMERA)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
                mUploadPicDialog.dismiss();
            }
        });
        TextView mTakeAlbumTv = (TextView) mRootView.findViewById(R.id.tv_take_album);
        mTakeAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyPermission.with(LoanAuthActivity.this).rationale("需要访问照片的权限呦")
                        .addRequestCode(REQ_CODE_PERM_STORAGE)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
                mUploadPicDialog.dismiss();
            }
        });
        TextView mCancelTv = (TextView) mRootView.findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUploadPicDialog.dismiss();
            }
        });
    }

    /**
     * Only the ID number is checked: first that it is not empty, then that UserUtil.verifyIDCard
     * accepts its format. Each failure shows its own toast and stops the submit. The name field is
     * not checked.
     */
    private boolean validate(){
        if (StringUtil.isNullOrEmpty(mFormIdCard.getContent())){
            showToast(R.string.hint_input_id_card);
            return false;
        }
        if (!UserUtil.verifyIDCard(mFormIdCard.getContent())){
            showToast(R.string.invalid_id_card_hint);
            return false;
        }
        return true;
    }

    private void takePhotoFromCamera() {
        // Without external storage there is nowhere to put mCameraPhotoPath, so the capture is
        // abandoned with a toast.
        if (!ExtendUtil.isSdCardAvailable()) {
            showToast("无法访问SD卡");
            return;
        }
        File file = FileUtil.createFile(mCameraPhotoPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, AppUtil.getFileProviderAuthor(this), file));
        }
        // resolveActivity returns null when no app handles the intent; checking first avoids an
        // ActivityNotFoundException and shows a toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            showToast("手机中未安装拍照应用.");
        }
    }

    private void takePhotoFromAlbum() {
        // Picks from the shared image store; the result comes back as a content Uri in the data
        // Intent.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    private void uploadPicTask(final @PHOTO_TYPE int photoType, final String imagePath) {
        if (StringUtil.isNullOrEmpty(imagePath)){
            showToast("图片上传失败");
            return;
        }
        // The multipart body sends the apply id, the slot number as itype (1, 2 or 3), and the
        // JPEG itself. The file part uses the full local path as its file name.
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).uploadIdcardImg();
        MultipartBuilder builder = new MultipartBuilder();
        builder.addFormDataPart("applyId", mLoanApplyId);
        builder.addFormDataPart("itype", photoType + "");
        builder.addFormDataPart("file", imagePath, RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath)));
        OkhttpUtils.postFileRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                // A result code of 1 is treated as success. Any other code shows the server's
                // description, or the friendly fallback string.
                if (result.getCode() == 1) {
                    // The preview is loaded from the local compressed file just uploaded.
                    // updateIdCardPhoto picks the view from mPhotoType as it is when the response
                    // arrives, not from the photoType sent.
                    updateIdCardPhoto(imagePath);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Samples the image down toward the chosen slot view's on-screen width and height, writing
     * into the shared cache file. Returns null for a null path or an unknown slot.
     */
    private File getCompressedImage(@PHOTO_TYPE int photoType, String imagePath) {
        File compressedImageFile = null;
        if (imagePath != null) {
            switch (photoType) {
                case ID_CARD_FRONT:
                    compressedImageFile = ImageUtil.compressBySampling(FileUtil.getFileByPath(imagePath), mCompressedImagePath,
                            mIdCardFrontIv.getWidth(), mIdCardFrontIv.getHeight());
                    break;
                case ID_CARD_BACK:
                    compressedImageFile = ImageUtil.compressBySampling(FileUtil.getFileByPath(imagePath), mCompressedImagePath,
                            mIdCardBackIv.getWidth(), mIdCardBackIv.getHeight());
                    break;
                case ID_CARD_IN_HAND:
                    compressedImageFile = ImageUtil.compressBySampling(FileUtil.getFileByPath(imagePath), mCompressedImagePath,
                            mIdCardInHandIv.getWidth(), mIdCardInHandIv.getHeight());
                    break;
                default:
                    break;
            }
        }
        return compressedImageFile;
    }

    private void requestLoanDetailInfo(String applyId) {
        if (StringUtil.isNullOrEmpty(applyId)){
            return;
        }
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).queryPersonInfo();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("applyId", applyId);
        // itype is fixed at 1 for both this query and the submit, and is separate from the photo
        // slot numbers.
        body.add("itype", "1");
        OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    try {
                        // The name is read from results.crealName; optString yields an empty
                        // string when the key is missing. A missing results object or a null
                        // result throws, and the catch turns that into the generic error toast.
                        JSONObject object = result.getResult().getJSONObject("results");
                        String loanPersonName = object.optString("crealName");
                        mFormRealName.setContentText(loanPersonName);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void authRequest(){
        showLoadingDialog(false);
        // Posts whatever the two fields hold; validate has run first, so the ID number is
        // non-empty and passed the format check.
        String url = Config.getInstanceConfig(this).submitPersonInfo();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("applyId", mLoanApplyId);
        formEncodingBuilder.add("itype", "1");
        formEncodingBuilder.add("crealName", mFormRealName.getContent());
        formEncodingBuilder.add("cidCard", mFormIdCard.getContent());
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    // On success the flow moves to the bank-card step with the same apply id; this
                    // screen is not finished and stays on the back stack.
                    LoanBankCardActivity.startLoanBankCardActivity(LoanAuthActivity.this, mLoanApplyId);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void updateIdCardPhoto(String filePath) {
        switch (mPhotoType) {
            case ID_CARD_FRONT:
                // Each branch shows the image and then an upload-success overlay on one slot. An
                // unknown mPhotoType changes nothing.
                mIdCardFrontIv.setImageBitmap(ImageUtil.getImageBitmap(filePath)).setLayerHint(R.string.upload_success).showLayer();
                break;
            case ID_CARD_BACK:
                mIdCardBackIv.setImageBitmap(ImageUtil.getImageBitmap(filePath)).setLayerHint(R.string.upload_success).showLayer();
                break;
            case ID_CARD_IN_HAND:
                mIdCardInHandIv.setImageBitmap(ImageUtil.getImageBitmap(filePath)).setLayerHint(R.string.upload_success).showLayer();
                break;
        }
    }

    public static void startLoanAuthActivity(Context context, String applyId) {
        // A null or empty apply id starts nothing, so screens opened through this helper always
        // receive a non-empty LOAN_APPLY_ID extra.
        if (!StringUtil.isNullOrEmpty(applyId)) {
            Intent intent = new Intent(context, LoanAuthActivity.class);
            intent.putExtra("LOAN_APPLY_ID", applyId);
            context.startActivity(intent);
        }
    }

}
