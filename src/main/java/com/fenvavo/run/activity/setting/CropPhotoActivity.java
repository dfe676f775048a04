/*
 * Lets the user crop a chosen image to a square avatar, then either uploads it or returns the
 * saved file to the caller, depending on the "type" extra. onCreate and the Done button go through
 * CropPhotoPermissions for read and write storage access. initData and cropAndSave each check that
 * access again before they load the "uri" extra or start the crop. startCrop reports to two
 * callbacks: cropListener encodes the bitmap and a 100x100 thumbnail to Base64 and, for
 * "setAvatar", posts them to user.setUserAvatar; saveListener, for "getAvatarUri", returns the
 * saved file's Uri as the activity result.
 */
package com.fenvavo.run.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.ImageHelper;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class CropPhotoActivity extends BaseActivity {
    /**
     * Being static, these outlive the activity instance. They are set on each successful crop and
     * reset to empty strings after a successful upload.
     */
    public static String avatarBase64;
    public static String avatarThumbBase64;
    private CropImageView cropView;
    /**
     * Set only by the load callback. Rotation is therefore ignored while startLoad is running,
     * after it fails, and when initData sets a bitmap directly.
     */
    private boolean imageLoaded = false;

    /**
     * Taken from the "type" extra in initData. "setAvatar" triggers the upload in cropListener and
     * "getAvatarUri" triggers the return in saveListener. Any other value, or null, does neither,
     * though crop and save still run.
     */
    private String requestType;

    private void showPermissionRationale(int messageResId,
                                         final PermissionRequest request) {
        // The dialog cannot be cancelled, so the user must choose. Allow calls request.proceed()
        // to continue the permission request; Deny calls request.cancel() to abandon it.
        new MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.white)
                .content(messageResId)
                .cancelable(false)
                .contentColorRes(R.color.textPrimaryColor)
                .positiveText(R.string.button_allow)
                .positiveColorRes(R.color.light_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        request.proceed();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.button_deny)
                .negativeColorRes(R.color.light_blue)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        request.cancel();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void initViews() {
        cropView = findViewById(R.id.cropImageView);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.buttonPickImage).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photo;
    }


    // Handle button event /////////////////////////////////////////////////////////////////////////
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonDone:
                    // Done goes through CropPhotoPermissions for write access instead of calling
                    // cropAndSave directly.
                    CropPhotoPermissions.cropWithPermission(CropPhotoActivity.this);
                    break;
                case R.id.buttonPickImage:
                    // Closes the screen without setting a result.
                    finish();
                    break;
                case R.id.buttonRotateLeft:
                    if (imageLoaded) {
                        cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    }
                    break;
                case R.id.buttonRotateRight:
                    if (imageLoaded) {
                        cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    }
                    break;
            }
        }
    };

    // Set image to CropImageView //////////////////////////////////////////////////////////////////
    private final LoadCallback loadListener = new LoadCallback() {
        @Override
        public void onSuccess() {
            imageLoaded = true;
        }

        @Override
        public void onError() {
            imageLoaded = false;
            // A load failure closes the screen and asks the user to pick another image.
            finish();
            AppContext.showToast("图片加载失败，请重新选择");
        }
    };

    // Crop and get Bitmap /////////////////////////////////////////////////////////////////////////
    private final CropCallback cropListener = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // The thumbnail is a centred 100x100 copy. Both images are JPEG at quality 90, and
            // Base64.DEFAULT wraps the encoded text with line breaks.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(cropped, 100, 100);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(); //bitmap to base64string
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            avatarBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            ByteArrayOutputStream baosThumb = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, baosThumb);
            avatarThumbBase64 = Base64.encodeToString(baosThumb.toByteArray(), Base64.DEFAULT);

            try {
                baos.close();
                baosThumb.close();
                // Only the thumbnail is recycled; the cropped bitmap is not.
                thumbnail.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Uploads only for "setAvatar": avatar480 carries the full crop and avatar carries the
            // thumbnail. The reply goes to avatarCallback.
            if (requestType != null && requestType.equals("setAvatar")) {
                showProgress(R.string.loading);
                Map<String, String> map = ApiClient.getRequestMap("user.setUserAvatar");
                map.put("avatar480", avatarBase64);
                map.put("avatar", avatarThumbBase64);
                // avatar_url is added only when the current avatar passes AvatarLoader's isKsURL
                // check.
                if (AvatarLoader.getInstance().isKsURL(AppContext.getInstance().getUserInfo().getAvatar()))
                    map.put("avatar_url", AppContext.getInstance().getUserInfo().getAvatar());

                ApiClient.commonRequest(map).enqueue(avatarCallback);
            }
        }

        @Override
        public void onError() {
            AppContext.showToast("裁剪失败，请重新设置图片");
        }
    };

    // Save cropped image using Uri ////////////////////////////////////////////////////////////////
    private final SaveCallback saveListener = new SaveCallback() {
        @Override
        public void onSuccess(Uri uri) {
            // Save runs after every crop, but only "getAvatarUri" returns the Uri and closes the
            // screen; otherwise the file stays where createSaveUri put it.
            if (requestType != null && requestType.equals("getAvatarUri")) {
                Intent intent = new Intent();
                intent.putExtra("uri", uri);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onError() {
            AppContext.showToast("存储失败,请重新选择图片");
        }
    };

    public Uri createSaveUri() {
        // Every crop targets the same cropImage.jpg file name from FileUtils.
        return Uri.fromFile(FileUtils.getInstance().createFile("cropImage.jpg"));
    }

    // Crop image //////////////////////////////////////////////////////////////////////////////////
    public void cropAndSave() {
        // Checks write access only when the app targets API 23 or later, where runtime permissions
        // apply. Without access it shows the WRITE_EXTERNAL_STORAGE message and starts no crop.
        if (PermissionUtils.getTargetSdkVersion(this) >= 23 &&
                !PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
        } else {
            cropView.startCrop(createSaveUri(), cropListener, saveListener);
        }
    }

    public void showRationaleForPick(final PermissionRequest request) {
        showPermissionRationale(R.string.READ_EXTERNAL_STORAGE, request);
    }

    public void showRationaleForCrop(final PermissionRequest request) {
        showPermissionRationale(R.string.WRITE_EXTERNAL_STORAGE, request);
    }

    void onReadPermissionDenied() {
        // A read denial closes the screen, because no image can be loaded. A write denial below
        // only toasts, so Done can be tried again.
        AppManager.getAppManager().finishActivity(this);
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    void onReadPermissionNeverAsk() {
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    void onWritePermissionDenied() {
        AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
    }

    void onWritePermissionNeverAsk() {
        AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
    }

    public void initData() {
        // With no read access the screen shows the message and closes. Otherwise getExtras() must
        // be non-null, because it is read twice without a check.
        if ((PermissionUtils.getTargetSdkVersion(this) >= 23
                && !PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
            AppManager.getAppManager().finishActivity(this);
        } else {
            Uri uri = (Uri) getIntent().getExtras().get("uri");
            if (uri == null) {
                AppManager.getAppManager().finishActivity();
            } else if (ImageHelper.isDocumentUri(this, uri)
                    && !"content".equalsIgnoreCase(uri.getScheme())) {
                String path = ImageHelper.getPath(this, uri);
                Bitmap bitmap = ImageHelper.decodeBitmapFromFile(path, AppContext.screenWidth, AppContext.screenHeight);
                cropView.setImageBitmap(bitmap);
            } else {
                cropView.startLoad(uri, loadListener);
            }
            // These settings apply even while startLoad is still running: a square frame, JPEG
            // output at quality 90 and output capped at 480x480.
            cropView.setCropMode(CropImageView.CropMode.SQUARE);
            cropView.setCompressFormat(Bitmap.CompressFormat.JPEG);
            cropView.setOutputMaxSize(480, 480);
            cropView.setCompressQuality(90);
            requestType = getIntent().getExtras().getString("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        CropPhotoPermissions.pickPhotoWithPermission(CropPhotoActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to CropPhotoPermissions, which the pick and crop requests above rely
        // on to continue.
        CropPhotoPermissions.onRequestPermissionsResult(CropPhotoActivity.this,
                requestCode, grantResults);
    }

    private ApiCallback avatarCallback = new ApiCallback(this) {

        @Override
        protected void onSuccess(Response request, JSONObject result) {
            // After a successful upload, the server's new avatar value is saved and the Base64
            // copies are cleared. The updated user info is posted on both EventBus and RxBus for
            // subscribers, then the screen closes.
            AppContext.showToast(getString(R.string.success_change));
            KSUserInfo user = AppContext.getInstance().getUserInfo();
            switch ((String) request.request().tag()) {
                case "user.setUserAvatar":
                    avatarBase64 = "";
                    avatarThumbBase64 = "";
                    user.setAvatar(result.getString("avatar"));
                    AppContext.getInstance().saveUserInfo(user);
                    EventBus.getDefault().post(AppContext.getInstance().getUserInfo());
                    RxBus.getDefault().post(AppContext.getInstance().getUserInfo());
                    finish();
                    break;
            }
            AppContext.getInstance().saveUserInfo(user);
        }

        @Override
        protected void onBeforeResponse(Response request) {
            // Hides the progress dialog that was shown before the upload.
            hiddenProgress();
        }
    };
}
