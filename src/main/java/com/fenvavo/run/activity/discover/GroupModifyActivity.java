/*
 * Lets the user change an existing group's avatar, name, intro, province and city, location and
 * join-approval switch, starting from the KSGroup passed in the "groupInfo" extra. Each row opens
 * a child activity under its own request code, and onActivityResult reads what comes back and
 * updates the row's text. Avatar, city, location and switch changes each enqueue a "group.edit"
 * request here, and all of them share editCallback. Name and intro are saved by
 * GroupModifyEditActivity itself, so this screen only shows the text it returns. The avatar goes
 * from camera or gallery through CropPhotoActivity, and the camera path first walks through the
 * CAMERA and WRITE_EXTERNAL_STORAGE permission requests.
 */
package com.fenvavo.run.activity.discover;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.setting.CropPhotoActivity;
import com.fenvavo.run.activity.setting.city.GetProvinceActivity;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.entity.AddressSearchEntity;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.IntentUtils;
import com.fenvavo.run.utils.CommonUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GroupModifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView avatarView;
    private PopupWindow popupWindow;
    private View popupView;
    private TranslateAnimation slideAnimation;
    private LinearLayout popupSelectLayout;
    /**
     * Target file for the camera picture, set in openCamera and read again when result 0x1
     * arrives.
     */
    private File photoFile;
    private ApiCallback editCallback;
    private KSGroup group;
    /**
     * Thumbnail and 480 base64 strings, copied from CropPhotoActivity's static fields after a crop
     * and sent as "avatar" and "avatar480".
     */
    private String avatarUrl = "";
    /**
     * Latest text returned by the edit screen; onClick prefers these over the group's stored
     * values so the editor reopens with the newest text.
     */
    private String groupName = "";
    private String groupIntro = "";
    private String province = "";
    private String cityName = "";
    private String avatar480Url = "";
    // 选择活动地点
    private AddressSearchEntity addressEntity;

    /**
     * The route intent carries no group; the caller has to add the "groupInfo" extra, otherwise
     * group stays null.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_modify").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_modify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static crop results shared with CropPhotoActivity, so a later reader of those
        // fields finds them empty rather than this screen's avatar data.
        CropPhotoActivity.avatarBase64 = "";
        avatar480Url = "";
        CropPhotoActivity.avatarThumbBase64 = "";
        avatarUrl = "";
    }
    private void initData() {
        // Without extras, group and addressEntity stay null and initViews leaves the default
        // avatar and empty rows.
        if (getIntent().getExtras() != null) {
            group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
            addressEntity = new AddressSearchEntity();
            addressEntity.setTitle(group.getPlace());
            addressEntity.setSnippet(group.getAddress());
            // The stored coordinate strings become a LatLonPoint, and this entity is handed to the
            // location picker as its preselection; a non-numeric string throws
            // NumberFormatException here.
            addressEntity.setLatLonPoint(new LatLonPoint(Double.parseDouble(group.getLatitude().trim()), Double.parseDouble(group.getLongitude().trim())));
        }
        // One callback serves the switch, avatar, city and location requests; onSuccess branches
        // on the request's tag and acts only on "group.edit".
        editCallback = new ApiCallback(this) {
            @Override
            protected void onSuccess(Response response, JSONObject bodyData) {
                switch ((String) response.request().tag()) {
                    case "group.edit":
                        // 同步俱乐部信息
                        Event.GroupUpdateInfoEvent groupUpdateInfoEvent = new Event.GroupUpdateInfoEvent();
                        // Posts a GroupUpdateInfoEvent with code 62 and then a GroupModifyEvent
                        // with code 61 on the default EventBus; unlike the edit screen's event,
                        // this one carries no keyWord or content.
                        groupUpdateInfoEvent.code = 62;
                        EventBus.getDefault().post(groupUpdateInfoEvent);

                        Event.GroupModifyEvent modifyEvent = new Event.GroupModifyEvent();
                        modifyEvent.code = 61;
                        EventBus.getDefault().post(modifyEvent);
                        break;
                }
            }

            @Override
            protected void onBeforeResponse(Response call) {
                // Hides the progress that each caller shows right before enqueueing.
                hiddenProgress();
            }
        };
    }

    private void initViews() {
        avatarView = findViewById(R.id.personal_iv_avatar);
        avatarView.setImageResource(R.drawable.ic_group_default);
        if (group != null) {
            setTitle(getString(R.string.group_change));
            AvatarLoader.getInstance().loadRounded(group.getAvatar(), avatarView, AvatarLoader.ROUNDED_OPTIONS);
            TextView name = findViewById(R.id.group_name);
            name.setText(group.getGroupname());
            TextView intro = findViewById(R.id.group_intro);
            intro.setText(group.getIntroduction());
            TextView city = findViewById(R.id.group_city);
            city.setText(group.getProvince() + " " + group.getCity());
            TextView location = findViewById(R.id.group_location);
            location.setText(addressEntity.getTitle());
            // Only "0" leaves the switch off; any other joincheck value turns it on.
            if (group.getJoincheck().equals("0")) {
                SwitchButton sb = findViewById(R.id.group_sb);
                sb.setChecked(false);
            } else {
                SwitchButton sb = findViewById(R.id.group_sb);
                sb.setChecked(true);
            }
        }

        findViewById(R.id.group_rl_avatar).setOnClickListener(this);
        findViewById(R.id.group_rl_name).setOnClickListener(this);
        findViewById(R.id.group_rl_city).setOnClickListener(this);
        findViewById(R.id.group_rl_intro).setOnClickListener(this);
        findViewById(R.id.group_rl_location).setOnClickListener(this);

        // The listener is attached only after the initial setChecked above, so loading the current
        // state sends nothing; each later toggle sends joincheck "1" or "0".
        SwitchButton sb = findViewById(R.id.group_sb);
        sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 同步俱乐部加入方式到服务器
                Map requestMap = ApiClient.getRequestMap("group.edit");
                requestMap.put("groupid", group.getGroupid());
                if (isChecked) {
                    requestMap.put("joincheck", "1");
                }else {
                    requestMap.put("joincheck", "0");
                }
                showProgress(R.string.loading_wait);
                ApiClient.commonRequest(requestMap).enqueue(editCallback);
            }
        });
    }

    private void showAvatarPopup() {
        // The popup and its views are built on the first call and reused afterwards; onClick shows
        // it after this returns.
        if (popupView == null) {
            popupView = LayoutInflater.from(GroupModifyActivity.this).inflate(R.layout.popupwindow_friend_setting, null, true);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupSelectLayout = popupView.findViewById(R.id.popup_select);
            // Slides the selection panel up from 196dp below its place over 300 ms, and
            // setFillAfter keeps it at the end position.
            slideAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(GroupModifyActivity.this, 196), 0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);
            Button album = popupView.findViewById(R.id.popup_btn_first);
            album.setText(getString(R.string.personal_avatar_album));
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The gallery result comes back as request code 0x2 and goes on to cropping.
                    startActivityForResult(IntentUtils.getGalleryIntent(), 0x2);
                }
            });
            Button takePhoto = popupView.findViewById(R.id.popup_btn_second);
            takePhoto.setText(getString(R.string.personal_avatar_take_photo));
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Both permissions are needed, and they are requested one at a time: camera
                    // under 8, write under 9. onRequestPermissionsResult carries on with whichever
                    // is still missing.
                    if (hasCameraPermission()) {
                        if (hasWritePermission()) {
                            openCamera();
                        } else {
                            //没有写的权限，去申请写的权限，会弹出对话框
                            ActivityCompat.requestPermissions(GroupModifyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                        }
                    } else {
                        //没有拍照权限，去申请拍照权限，会弹出对话框
                        ActivityCompat.requestPermissions(GroupModifyActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                    }
                }
            });
            Button cancel = popupView.findViewById(R.id.popup_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            RelativeLayout root = popupView.findViewById(R.id.popup_root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The file Uri is passed as EXTRA_OUTPUT so the camera writes the picture there, and photoFile
     * lets result 0x1 find it. If the file can't be created, a toast shows and the camera is not
     * started.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = FileUtils.getInstance().createFile(FileUtils.getInstance().getPhotoFileName());
        if (photoFile == null) {
            AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
            return;
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 0x1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera (0x1) and gallery (0x2) results both go to the cropper, whose result
                // comes back as 0x3.
                case 0x1:
                    //拍照返回的操作
                    if (photoFile == null) {
                        AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
                        return;
                    }
                    startCropPhoto(Uri.fromFile(photoFile));
                    break;
                case 0x2:
                    //相册返回的操作
                    startCropPhoto(data.getData());
                    break;
                case 0x3:
                    // The cropped file's cache entry is removed before it is displayed, so a
                    // previous picture at the same path is not shown from cache. The upload sends
                    // the base64 strings that CropPhotoActivity left in its static fields.
                    if (data.getExtras() != null) {
                        Uri uri = (Uri) data.getExtras().get("uri");
                        AvatarLoader.getInstance().removeCache("file://" + FileUtils.getInstance().getFilePath(this, uri), avatarView);
                        AvatarLoader.getInstance().displayFromSDCard(FileUtils.getInstance().getFilePath(this, uri), avatarView, AvatarLoader.SDCARD_OPTIONS);
                        avatar480Url = CropPhotoActivity.avatarBase64;
                        avatarUrl = CropPhotoActivity.avatarThumbBase64;

                        //开始上传头像和480图片
                        Map requestMap = ApiClient.getRequestMap("group.edit");
                        requestMap.put("groupid", group.getGroupid());
                        requestMap.put("avatar480", avatar480Url);
                        requestMap.put("avatar", avatarUrl);
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(requestMap).enqueue(editCallback);
                    }
                    break;
                // Name (0x4) and intro (0x5) were already saved by GroupModifyEditActivity, so
                // these cases only store and display the returned text.
                case 0x4:
                    groupName = data.getStringExtra("mStringInput");
                    TextView group_name = findViewById(R.id.group_name);
                    group_name.setText(groupName);
                    break;
                case 0x5:
                    groupIntro = data.getStringExtra("mStringInput");
                    TextView group_intro = findViewById(R.id.group_intro);
                    group_intro.setText(groupIntro);
                    break;
                // Shows "province city" in the row and sends both values to the server.
                case 0x6:
                    //俱乐部省市修改回调
                    province = data.getStringExtra("province");
                    cityName = data.getStringExtra("cityName");
                    TextView group_city = findViewById(R.id.group_city);
                    group_city.setText(province + " " + cityName);
                    // 同步俱乐部省市到服务器
                    Map requestMap=ApiClient.getRequestMap("group.edit");
                    requestMap.put("groupid", group.getGroupid());
                    requestMap.put("province", province);
                    requestMap.put("city", cityName);
                    showProgress(R.string.loading_wait);
                    ApiClient.commonRequest(requestMap).enqueue(editCallback);
                    break;
                // The new location replaces addressEntity, so the next time the picker opens it
                // preselects this choice. The coordinates are appended to "" so they are sent as
                // strings.
                case 0x7:
                    //选择活动地点回调
                    if (data.getExtras() != null) {
                        addressEntity = (AddressSearchEntity) data.getExtras().get("addressSelect");
                        TextView location = findViewById(R.id.group_location);
                        location.setText(addressEntity.getTitle());
                        // 同步俱乐部地点到服务器
                        Map group = ApiClient.getRequestMap("group.edit");
                        group.put("groupid", this.group.getGroupid());
                        group.put("place", addressEntity.getTitle());
                        group.put("address", addressEntity.getSnippet());
                        group.put("longitude", addressEntity.getLatLonPoint().getLongitude() + "");
                        group.put("latitude", addressEntity.getLatLonPoint().getLatitude() + "");
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(group).enqueue(editCallback);
                    }
                    break;
            }
        }
    }

    /**
     * Sends the source image Uri with type "getAvatarUri"; the cropper's result arrives as request
     * code 0x3.
     */
    private void startCropPhoto(Uri dataUri) {
        Intent intent = new Intent(GroupModifyActivity.this, CropPhotoActivity.class);
        intent.putExtra("uri", dataUri);
        intent.putExtra("type", "getAvatarUri");
        startActivityForResult(intent, 0x3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_rl_avatar:
                showAvatarPopup();
                // The popup is focusable on each show, so the back key closes it.
                popupWindow.setFocusable(true);
                // Shown centred over group_root, and the panel's slide animation restarts on every
                // show.
                popupWindow.showAtLocation((View) findViewById(R.id.group_root), Gravity.CENTER, 0, 0);
                popupSelectLayout.startAnimation(slideAnimation);
                break;
            case R.id.group_rl_name:
                // Passes "name", the group id and the current text; the last returned groupName
                // wins over the group's stored name.
                Intent intentName = GroupModifyEditActivity.createIntent();
                intentName.putExtra("keyWord", "name");
                intentName.putExtra("groupid", group.getGroupid());
                if (groupName != null && !groupName.isEmpty()) {
                    intentName.putExtra("content", groupName);
                }else {
                    if (group != null) {
                        intentName.putExtra("content", group.getGroupname());
                    }
                }
                startActivityForResult(intentName, 0x4);
                break;
            case R.id.group_rl_city:
                Intent intentPro = new Intent(GroupModifyActivity.this, GetProvinceActivity.class);
                // The picker gets this class under "class" and answers with "province" and
                // "cityName" under request code 0x6.
                intentPro.putExtra("class", GroupModifyActivity.class);
                startActivityForResult(intentPro, 0x6);
                break;
            case R.id.group_rl_intro:
                Intent intentIntro = GroupModifyEditActivity.createIntent();
                intentIntro.putExtra("keyWord", "intro");
                intentIntro.putExtra("groupid", group.getGroupid());
                if (groupIntro != null && !groupIntro.isEmpty()) {
                    intentIntro.putExtra("content", groupIntro);
                }else {
                    if (group != null) {
                        intentIntro.putExtra("content", group.getIntroduction());
                    }
                }
                startActivityForResult(intentIntro, 0x5);
                break;
            case R.id.group_rl_location:
                // The current place is passed for preselection, together with type "CreateGroup".
                Intent intentLocation = LocationSourceActivity.createIntent();
                if (addressEntity != null) {
                    intentLocation.putExtra("addressSelect", addressEntity);
                }
                intentLocation.putExtra("type", "CreateGroup");
                startActivityForResult(intentLocation, 0x7);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8) {
            if (hasCameraPermission()) {
                if (hasWritePermission()) {
                    openCamera();
                } else {
                    //没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(GroupModifyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                }
            } else {
                AppContext.showToast(R.string.permission_camera);
            }
        } else if (requestCode == 9) {
            if (hasWritePermission()) {
                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    //没有拍照权限，去申请拍照权限，会弹出对话框
                    ActivityCompat.requestPermissions(GroupModifyActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                }
            } else {
                AppContext.showToast(R.string.permission_write);
            }
        }
    }
}
