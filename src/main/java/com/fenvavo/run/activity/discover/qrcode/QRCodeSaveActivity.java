/*
 * Shows an activity sign-in code that can be saved to the gallery. The route carries the raw code
 * string and a group name. onCreate parses the string as JSON and its info field as a second JSON
 * object, then initViews encodes the raw string into a 400x400 image without a logo. Saving that
 * bitmap goes through a storage-permission check. When the permission must be requested,
 * onRequestPermissionsResult finishes the save.
 */
package com.fenvavo.run.activity.discover.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.qrcode.QRCodeEncoder;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.PermissionUtils;

import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存活动签到码
 */
public class QRCodeSaveActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_save;
    }

    private JSONObject qrJson, infoJson;
    /**
     * The exact text encoded into the displayed code; it must be JSON with an info field, because
     * onCreate parses it that way.
     */
    private String wayData; //二维码上的信息
    private String groupName;
    /**
     * Kept so that the button handler and the permission callback save the same bitmap that is on
     * screen.
     */
    private Bitmap qrBitmap;

    /**
     * Puts the code string and the group name into the intent under the two keys that onCreate
     * reads back.
     */
    public static Intent createIntent(String codeStr , String groupName) {
        return new RouteBuilder("QRCODE_SAVE").add("com.fenvavo.run.extra.WAY" , codeStr).add("group_name" , groupName).toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_sign);
        wayData = getExtraString("com.fenvavo.run.extra.WAY");
        groupName = getExtraString("group_name");
        qrJson = (JSONObject) JSONObject.parse(wayData);
        // The info value is itself a JSON string, so it is parsed a second time to get an object.
        infoJson = (JSONObject) JSONObject.parse(qrJson.getString("info"));
        initViews();
    }

    private void initViews(){
        ImageView ivQRCode = findViewById(R.id.iv_qrcode);
        TextView tvGroupName = findViewById(R.id.group_name);
        Button btnSaveQRCode = findViewById(R.id.btn_save_qrcode);

        // The unmodified wayData string is encoded, so scanning the image yields the same text
        // that came in through the intent.
        qrBitmap = QRCodeEncoder.createImage(wayData,400,400,null);
        ivQRCode.setImageBitmap(qrBitmap);
        tvGroupName.setText(groupName);
        btnSaveQRCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view registered with this listener, so the view is not
        // checked.
        if (PermissionUtils.hasStoragePermission(this)) {
            saveImageToGallery(qrBitmap);
        } else {
            PermissionUtils.requestStoragePermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (com.fenvavo.run.utils.PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImageToGallery(qrBitmap);
        } else {
            AppContext.showToast("拒绝存储权限将无法保存二维码");
        }
    }

    //保存bitmap到本地存储
    public void saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        File dir = new File(Environment.getExternalStorageDirectory(), "Ks");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Unlike the display screen, the name and file are locals and the outcome is reported by
        // toasts inside this method, so callers need not check anything.
        String imageName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(dir, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // 格式为 JPEG
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // A false compress result is turned into an IOException so it shares the failure toast
            // and the early return.
            if (!written) {
                throw new IOException("compress failed");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppContext.showToast("保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AppContext.showToast("保存失败");
            return;
        }

        try {
            // Registration failure is only logged; the media scan below still runs for the written
            // file.
            MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri imageUri = Uri.fromFile(imageFile);
        i.setData(imageUri);
        sendBroadcast(i);

        // This toast is shown once the file is written, even if registering failed
        // above.
        AppContext.showToast("保存成功");
    }
}
