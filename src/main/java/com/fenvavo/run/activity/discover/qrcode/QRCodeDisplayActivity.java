/*
 * Shows a QRCode entity from the intent as a shareable card: initViews fills the avatar, title and
 * texts, and draws a 400x400 code image from its code string. The options menu opens morePopup.
 * Its first button opens sharePopup, whose rows reach shareTo through onClick, and its second
 * button saves the card. Sharing and saving both snapshot shareView through getShareBitmap. Both
 * save paths and QQ sharing go through saveImageToGallery, which leaves its result in the
 * imageFile field; callers read that field right after the call to tell success from failure.
 */
package com.fenvavo.run.activity.discover.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenvavo.plug.share.ShareHelper;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.QRCode;
import com.fenvavo.run.qrcode.QRCodeEncoder;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.PermissionUtils;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码展示页
 */
public class QRCodeDisplayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_display;
    }

    /**
     * Read from the intent in onCreate; initViews dereferences it, so it must be assigned before
     * initViews runs.
     */
    private QRCode qrCode;
    private PopupWindow morePopup;//更多菜单
    private LinearLayout morePopupSelect;
    private View morePopupView;
    private TranslateAnimation slideInAnimation;
    private PopupWindow sharePopup;
    private LinearLayout sharePopupSelect;
    private View sharePopupView;
    /**
     * The on-screen card whose drawing cache becomes the shared or saved image.
     */
    private LinearLayout shareView;

    private String imageName;
    private Uri imageUri;
    /**
     * Holds the outcome of the most recent saveImageToGallery call: the written file, or null when
     * the write failed.
     */
    private File imageFile;

    /**
     * Builds the launch intent through the router with the given QRCode attached; onCreate reads
     * it back as a Parcelable extra.
     */
    public static Intent createIntent(QRCode code) {
        return new RouteBuilder("QRCODE_DISPLAY").qrCode(code).toIntent();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Order matters: qrCode must be set before initViews, and both popups must exist before
        // the menu or the buttons can show them.
        qrCode = (QRCode) getIntent().getParcelableExtra("com.fenvavo.run.extra.QR_CODE");
        initViews();
        initMorePopup();
        initSharePopup();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more, menu);
		// The more item opens morePopup centred over the root view and consumes the click by
		// returning true.
		MenuItem menuItem = menu.findItem(R.id.menu_more);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                morePopup.setFocusable(true);
                morePopup.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
    private void initViews() {
        shareView = findViewById(R.id.ll_shut_cup);
        ImageView avatar = findViewById(R.id.avatar);
        ImageView ivQRCode = findViewById(R.id.iv_qrcode);
        TextView name = findViewById(R.id.name);
        TextView desc = findViewById(R.id.desc);
        TextView tip = findViewById(R.id.tip);

        // An empty gender sends the avatar value through the URL loader as a rounded image, with
        // the raw value kept as the view's tag. Otherwise the gender-aware setAvatar is used.
        if (TextUtils.isEmpty(qrCode.getGender())) {
            avatar.setTag(qrCode.getAvatar());
            AvatarLoader.getInstance().loadRounded(
                    AvatarLoader.getInstance().getUrl(AvatarLoader.URL_STYLE_AVATAR, qrCode.getAvatar()), avatar, AvatarLoader.ROUNDED_OPTIONS);
        } else {
            AvatarLoader.getInstance().setAvatar(qrCode.getGender(), AvatarLoader.AVATAR_OPTIONS, qrCode.getAvatar(), avatar);
        }

        setTitle(qrCode.getTitle());
        name.setText(qrCode.getName());
        desc.setText(qrCode.getDesc());
        tip.setText(qrCode.getTip());
        // Encodes codeStr into a 400x400 bitmap, passing the decoded logo_qrcode drawable as the
        // fourth argument.
        ivQRCode.setImageBitmap(QRCodeEncoder.createImage(qrCode.getCodeStr(), 400, 400,
                BitmapFactory.decodeResource(getResources(), R.drawable.logo_qrcode)));

    }

    /**
     * Dismisses the share popup first, so it closes even when nothing is shared. A null from
     * createShareParams, which only happens when the QQ image could not be written, ends the call
     * without sharing.
     */
    private void shareTo(String platform) {
        sharePopup.dismiss();
        Platform sharePlatform = ShareHelper.getSharePlatform(this, platform, false);
        Platform.ShareParams params = createShareParams(platform);
        if (params == null) {
            return;
        }
        sharePlatform.share(params);
    }

    /**
     * Every share is an image share. QQ receives a file path, so the card is written to storage
     * first. The other platforms receive the bitmap itself.
     */
    private Platform.ShareParams createShareParams(String platform) {
        Platform.ShareParams args = new Platform.ShareParams();
        args.setShareType(Platform.SHARE_IMAGE);

        if (platform.equals(QQ.NAME)) {
            // QQ 需要图片路径，先保存到本地
            Bitmap bitmap = getShareBitmap();
            saveImageToGallery(bitmap);
            // saveImageToGallery reports failure only by nulling imageFile, so this check is the
            // only way to catch a failed write here.
            if (imageFile == null) {
                AppContext.showToast("保存失败");
                return null;
            }
            args.setImagePath(imageFile.getAbsolutePath());
        } else {
            args.setImageData(getShareBitmap());
        }

        return args;
    }

    /**
     * Builds a full-screen, focusable popup with three actions. Cancel and taps on the background
     * layout only dismiss it. The first button swaps to the share popup, and the second saves the
     * card.
     */
    private void initMorePopup() {
        morePopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_qrcode_more, null, true);
        morePopup = new PopupWindow(morePopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        morePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        morePopupSelect = morePopupView.findViewById(R.id.popup_select);

        Button btnConfirm = morePopupView.findViewById(R.id.popup_btn_first);
        btnConfirm.setText("发送给好友");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                sharePopup.setFocusable(true);
                sharePopup.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            }
        });

        Button btnSaveToAlbum = morePopupView.findViewById(R.id.popup_btn_second);
        btnSaveToAlbum.setText("保存到相册");
        btnSaveToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                    // With storage permission the save runs at once and the toast reports it from
                    // imageFile. Without it, permission is requested and
                    // onRequestPermissionsResult repeats the same save.
                    if (PermissionUtils.hasStoragePermission(QRCodeDisplayActivity.this)) {
                        saveImageToGallery(getShareBitmap());
                        AppContext.showToast(imageFile != null ? "保存成功" : "保存失败");
                    } else {
                        PermissionUtils.requestStoragePermissions(QRCodeDisplayActivity.this);
                    }
            }
        });

        Button cannelBtn = morePopupView.findViewById(R.id.popup_cancel);
        cannelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
            }
        });
        RelativeLayout rootLayout = morePopupView.findViewById(R.id.popup_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
            }
        });
    }

    /**
     * Builds the share popup the same way. All three platform rows and the cancel button go to
     * this activity's onClick, and a background tap dismisses it.
     */
    private void initSharePopup() {
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null, true);
        sharePopup = new PopupWindow(sharePopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopupSelect = sharePopupView.findViewById(R.id.popup_share);

        // Slides from 90dp below its place to its final position over 300 ms; fillAfter keeps the
        // end position once it finishes.
        slideInAnimation = new TranslateAnimation(0, 0,
                CommonUtils.getInstance().dip2px(this, 90), 0);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(300);

        sharePopupView.findViewById(R.id.rl_share_qq).setOnClickListener(this);
        sharePopupView.findViewById(R.id.rl_share_wechat).setOnClickListener(this);
        sharePopupView.findViewById(R.id.rl_share_wechat_moments).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel).setOnClickListener(this);
        RelativeLayout rootLayout = sharePopupView.findViewById(R.id.popup_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Turns on the drawing cache for shareView and returns the cached bitmap of the card as
     * currently rendered.
     */
    private Bitmap getShareBitmap() {
        shareView.setDrawingCacheEnabled(true);
        return shareView.getDrawingCache();
    }

    @Override
    public void onClick(View v) {
        // Each platform row maps to its ShareSDK platform name; the cancel button only closes the
        // popup.
        switch (v.getId()) {
            case R.id.rl_share_qq:
                shareTo(QQ.NAME);
                break;
            case R.id.rl_share_wechat:
                shareTo(Wechat.NAME);
                break;
            case R.id.rl_share_wechat_moments:
                shareTo(WechatMoments.NAME);
                break;
            case R.id.share_cancel:
                sharePopup.dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (com.fenvavo.run.utils.PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImageToGallery(getShareBitmap());
            AppContext.showToast(imageFile != null ? "保存成功" : "保存失败");
        } else {
            AppContext.showToast("拒绝存储权限将无法保存二维码");
        }
    }

    //保存bitmap到本地存储
    public void saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        File dir = new File(Environment.getExternalStorageDirectory(), "Ks");
        // Creates the Ks folder at the root of external storage on first use. Only one level is
        // created, since the parent already exists.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The name is the current time in milliseconds plus .jpg, so each save gets a new file
        // rather than overwriting the last one.
        imageName = System.currentTimeMillis() + ".jpg";
        imageFile = new File(dir, imageName);
        // On a write failure imageFile is set to null and the method returns without registering
        // or broadcasting.
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // 格式为 JPEG
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the compress result is checked, so a false
            // result still releases the file before the IOException path nulls imageFile.
            fos.flush();
            fos.close();
            if (!written) {
                throw new IOException("compress failed");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageFile = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            imageFile = null;
            return;
        }

        try {
            // Also registers the file with the MediaStore. A FileNotFoundException here is only
            // logged and imageFile stays set, so callers still report success.
            MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), imageName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the new file by its file Uri, which is also kept in
        // imageUri.
        imageUri = Uri.fromFile(imageFile);
        i.setData(imageUri);
        sendBroadcast(i);
    }

}
