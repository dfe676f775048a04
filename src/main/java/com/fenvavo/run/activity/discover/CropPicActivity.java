/*
 * Lets the user crop one image to a fixed-ratio frame and hands the saved result back to the
 * caller. The static fields set the crop mode, the 7:10 custom ratio and the 480 by 480 output
 * bound. onCreate binds the buttons and asks CropPicPermissions for read access, and initData
 * loads the image named by the "uri" extra into the CropImageView. The Done button first requests
 * write access, then cropAndSave starts the crop. cropCallback keeps a Base64 JPEG copy in
 * encodedImage, and saveCallback returns the saved file's Uri with RESULT_OK.
 */
package com.fenvavo.run.activity.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.ImageHelper;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class CropPicActivity extends BaseActivity {

    /**
     * These are static and public, so a caller can set the mode, ratio and size before launching;
     * the values stay in place for later launches in the same process.
     */
    public static CropImageView.CropMode cropMode = CropImageView.CropMode.CUSTOM;
    // 生成图片大小
    public static int outputMaxWidth = 480;
    public static int outputMaxHeight = 480;
    // 宽高比例值
    public static int aspectRatioWidth = 7;
    public static int aspectRatioHeight = 10;
    private CropImageView cropImageView;
    /**
     * Only loadCallback sets this, so the rotate buttons do nothing until an asynchronous load
     * succeeds, and that includes the path where initData shows a decoded bitmap directly.
     */
    private boolean imageLoaded = false;

    // 裁剪后图片的Base64字符串
    public static String encodedImage;
    public static String imageFilePath;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonDone:
                    // Done does not crop at once: it requests write storage, and cropAndSave
                    // checks the grant again before starting.
                    CropPicPermissions.requestWriteStorage(CropPicActivity.this);
                    break;
                case R.id.buttonPickImage:
                    // Leaves without calling setResult, so the caller gets the default
                    // RESULT_CANCELED.
                    finish();
                    break;
                case R.id.buttonRotateLeft:
                    if (imageLoaded) {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    }
                    break;
                case R.id.buttonRotateRight:
                    if (imageLoaded) {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            imageLoaded = true;
        }

        @Override
        public void onError() {
            // A failed load closes the screen before the toast, because there is nothing left to
            // crop.
            imageLoaded = false;
            finish();
            AppContext.showToast("图片加载失败，请重新选择");
        }
    };

    private final CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            ByteArrayOutputStream croppstream = new ByteArrayOutputStream();
            // Quality 90 matches the compress quality initData sets for the saved file.
            // Base64.DEFAULT puts line breaks into the encoded text.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, croppstream);
            byte[] bytes = croppstream.toByteArray();
            encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            try {
                croppstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
            AppContext.showToast("裁剪失败，请重新设置图片");
        }
    };

    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            Intent intent = new Intent();
            // The output Uri goes back under the same "uri" key this screen reads its input from.
            intent.putExtra("uri", outputUri);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError() {
            AppContext.showToast("存储失败,请重新选择图片");
        }
    };

    /**
     * The dialog cannot be cancelled, so the user has to choose allow, which proceeds the request,
     * or deny, which cancels it.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    private void bindViews() {
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.buttonDone).setOnClickListener(clickListener);
        findViewById(R.id.buttonPickImage).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(clickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photo;
    }


    public Uri createSaveUri() {
        // Every crop targets the same fixed name, cropImage.jpg.
        File outDir = FileUtils.getInstance().createFile("cropImage.jpg");
        return Uri.fromFile(outDir);
    }

    public void cropAndSave() {
        // Runtime permission checks apply only when the app targets API 23 or later; below that
        // the check is skipped and the crop starts.
        if (PermissionUtils.getTargetSdkVersion(this) >= 23) {
            if (!PermissionUtils.hasSelfPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
                return;
            }
        }
        cropImageView.startCrop(createSaveUri(), cropCallback, saveCallback);
    }

    void onReadStorageNeverAskAgain() {
        // A permanent read refusal leaves no way to load the image, so the screen closes. A
        // one-time denial only shows the toast and the screen stays open.
        AppManager.getAppManager().finishActivity(this);
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    void onReadStorageDenied() {
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    void onWriteStorageDenied() {
        AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
    }

    void onWriteStorageNeverAskAgain() {
        AppContext.showToast(R.string.WRITE_EXTERNAL_STORAGE);
    }

    public void initData() {
        if (PermissionUtils.getTargetSdkVersion(this) >= 23) {
            if (!PermissionUtils.hasSelfPermissions(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
                AppManager.getAppManager().finishActivity(this);
                return;
            }
        }
        // In CUSTOM mode the 7:10 pair shapes the frame: a frame 280 pixels wide is 400 pixels
        // tall. Other modes never receive the pair.
        cropImageView.setCropMode(cropMode);
        if (cropMode == CropImageView.CropMode.CUSTOM) {
            cropImageView.setCustomRatio(aspectRatioWidth, aspectRatioHeight);
        }

        Uri imageUri = (Uri) getIntent().getExtras().get("uri");
        if (imageUri == null) {
            AppManager.getAppManager().finishActivity();
        } else {
            // Document Uris whose scheme is not "content" are decoded from their file path, sized
            // against the screen dimensions, and shown at once. Every other Uri goes through the
            // library's asynchronous load, which reports to loadCallback.
            if (ImageHelper.isDocumentUri(this, imageUri) && !"content".equalsIgnoreCase(imageUri.getScheme())) {
                Bitmap bitmap = ImageHelper.decodeBitmapFromFile(ImageHelper.getPath(this, imageUri), AppContext.screenWidth, AppContext.screenHeight);
                cropImageView.setImageBitmap(bitmap);
            } else {
                cropImageView.startLoad(imageUri, loadCallback);
            }
        }

        // These settings shape the file that startCrop writes in cropAndSave: JPEG format, at most
        // 480 by 480, and quality 90.
        cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        cropImageView.setOutputMaxSize(outputMaxWidth, outputMaxHeight);
        // 压缩质量
        cropImageView.setCompressQuality(90);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // All storage reads are left to initData, which checks the read permission again itself
        // before loading.
        CropPicPermissions.requestReadStorage(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CropPicPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    public void showRationaleForCrop(final PermissionRequest request) {
        showRationaleDialog(R.string.WRITE_EXTERNAL_STORAGE, request);
    }

    public void showRationaleForPick(final PermissionRequest request) {
        showRationaleDialog(R.string.READ_EXTERNAL_STORAGE, request);
    }
}
