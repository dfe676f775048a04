/*
 * Collects the fields for a new group and submits them as a "group.create" request: avatar, name,
 * intro, province and city, map location, and the join-approval switch. Each row click starts a
 * child screen with its own request code (4 name, 5 intro, 6 city, 7 location), and
 * onActivityResult stores the returned value and shows it. The avatar goes from the popup to the
 * gallery (2) or the camera (1) and then to CropPhotoActivity (3); the camera needs both camera
 * and storage permission, requested with codes 8 and 9. Its result is read from that class's
 * static base64 fields. submitGroup sends only after validateInput passes, and success posts a
 * GroupCreateEvent and finishes both this screen and the search screen.
 */
package com.fenvavo.run.activity.discover;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.setting.CropPhotoActivity;
import com.fenvavo.run.activity.setting.city.GetProvinceActivity;
import com.fenvavo.run.entity.AddressSearchEntity;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.IntentUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建小组 页面
 */
public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the thumbnail base64 copied from CropPhotoActivity after cropping; validateInput
     * treats an empty value as no avatar chosen.
     */
    private String avatarUrl = "";//图像
    private String groupName = "";//小组名称
    private String intro = "";//小组介绍
    private String province = "";
    private String city = "";
    /**
     * Holds the larger base64 image from the same crop result, sent as "avatar480".
     */
    private String avatar480Url = "";
    /**
     * Stays null until the location screen returns; validateInput requires it non-null with a
     * non-empty title before submitGroup reads it.
     */
    private AddressSearchEntity selectedAddress;// 选中的位置
    private PopupWindow popupWindow;
    private View popupView;// popup 相关
    private LinearLayout selectLayout;
    private TranslateAnimation slideAnimation;
    /**
     * Set by openCamera before the camera starts; the camera writes its photo to this file's URI,
     * and result code 1 reads the file back.
     */
    private File photoFile; //用户拍照时图片的文件
    private ImageView avatarView;
    private ApiCallback callback;

    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_create")
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCallback();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_create;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 8 and 9 chain into each other: when one permission is granted the other is checked
        // and requested if missing, so openCamera runs only with both held. Example: neither is
        // granted, so a tap requests 8; granting it requests 9; granting that opens the camera. A
        // denial shows a toast and stops the chain.
        if (requestCode == 8) {  //相机权限
            if (hasCameraPermission()) {
                if (hasWritePermission()) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(GroupCreateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                }
            } else {
                AppContext.showToast(R.string.permission_camera);
            }
        } else if (requestCode == 9) {  //写内存权限
            if (hasWritePermission()) {
                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(GroupCreateActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                }
            } else {
                AppContext.showToast(R.string.permission_write);
            }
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, so earlier values and labels are kept.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: //拍照
                    if (photoFile == null) {
                        AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
                    } else {
                        // The camera returns no image data here, so the saved file's URI is what
                        // gets cropped.
                        startCrop(Uri.fromFile(photoFile));
                    }
                    break;
                case 2://  图库
                    // The gallery returns the picked image's URI in the result intent.
                    startCrop(data.getData());
                    break;
                case 3:
                    // The crop returns a URI under "uri". The cached image for that file path is
                    // removed first, so avatarView shows the new crop and not an older image
                    // cached under the same path. The two base64 strings are then taken from the
                    // crop screen's static fields.
                    if (data.getExtras() != null) {
                        Uri uri = (Uri) data.getExtras().get("uri");
                        //先清除从指定路径克隆出来的原图
                        AvatarLoader.getInstance().removeCache("file://" + FileUtils.getInstance().getFilePath(this, uri), avatarView);
                        //然后从本地上设置准备好的头像
                        String filePath = FileUtils.getInstance().getFilePath(this, uri);
                        AvatarLoader.getInstance().displayFromSDCard(filePath, avatarView, AvatarLoader.LOCAL_OPTIONS);
                        avatar480Url = CropPhotoActivity.avatarBase64;
                        avatarUrl = CropPhotoActivity.avatarThumbBase64;
                    }
                    break;
                case 4: // 组名称
                    // EditOrModifyActivity returns the edited text under "mStringInput" for both
                    // name (code 4) and intro (code 5).
                    groupName = data.getStringExtra("mStringInput");
                    TextView nameView = findViewById(R.id.group_name);
                    nameView.setText(groupName);
                    break;
                case 5: // 组介绍
                    intro = data.getStringExtra("mStringInput");
                    TextView textView = findViewById(R.id.group_intro);
                    textView.setText(intro);
                    break;
                case 6: //地址
                    // The city screen returns the province under "province" and the city under
                    // "cityName"; the label shows both separated by a space.
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("cityName");
                    TextView cityView = findViewById(R.id.group_city);
                    cityView.setText(province + " " + city);
                    break;
                case 7:
                    if (data.getExtras() != null) {
                        // The location screen returns an AddressSearchEntity under
                        // "addressSelect", and its title becomes the label.
                        selectedAddress = (AddressSearchEntity) data.getExtras().get("addressSelect");
                        TextView locationView = findViewById(R.id.group_location);
                        locationView.setText(selectedAddress.getTitle());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_rl_avatar://组图像
                showAvatarPopup();
                // showAvatarPopup builds the popup only on first use. Every tap then makes it
                // focusable, shows it centered over the root layout, and slides the button panel
                // in.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.group_root), Gravity.CENTER, 0, 0);
                selectLayout.startAnimation(slideAnimation);
                break;
            case R.id.group_rl_name://组名称
                Intent intent = EditOrModifyActivity.createIntent();
                intent.putExtra("keyWord", "name");
                // Passing the current value as "content" opens the editor prefilled; "keyWord"
                // tells it which field is being edited.
                if (groupName != null && !groupName.isEmpty()) {
                    intent.putExtra("content", groupName);
                }
                startActivityForResult(intent, 4);
                break;
            case R.id.group_rl_intro: //小组介绍
                intent = EditOrModifyActivity.createIntent();
                intent.putExtra("keyWord", "intro");
                if (intro != null && !intro.isEmpty()) {
                    intent.putExtra("content", intro);
                }
                startActivityForResult(intent, 5);
                break;
            case R.id.group_rl_city: //小组地址
                intent = new Intent(this, GetProvinceActivity.class);
                // The "class" extra marks this screen as the caller for the province picker.
                intent.putExtra("class", GroupCreateActivity.class);//标记跳转页面
                startActivityForResult(intent, 6);
                break;
            case R.id.group_rl_location:
                intent = LocationSourceActivity.createIntent();
                if (selectedAddress != null) {
                    // A previous selection is passed back in so the location screen can start from
                    // it; "type" marks the caller as group creation.
                    intent.putExtra("addressSelect", selectedAddress);
                }
                intent.putExtra("type", "CreateGroup");
                startActivityForResult(intent, 7);
                break;
            case R.id.group_btn_confirm:
                submitGroup("group.create");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化 返回结果
     */
    private void initCallback() {
        callback = new ApiCallback(this) {
            @Override
            protected void onBeforeResponse(Response response) {
                // Hides the progress dialog shown by submitGroup before any reply handling, so it
                // closes for both success and error codes. The superclass's onBeforeResponse is
                // not called.
                hiddenProgress();
            }

            @Override
            protected void onSuccess(Response response, JSONObject result) {
                switch ((String) response.request().tag()) {
                    case "group.create":
                        AppContext.showToast(getString(R.string.toast_create_group_success));
                        Event.GroupCreateEvent groupEvent = new Event.GroupCreateEvent();
                        groupEvent.code = 59;
                        EventBus.getDefault().post(groupEvent);
                        // Finishing GroupAddActivity as well means the user lands past the search
                        // screen after creating a group.
                        AppManager.getAppManager().finishActivity(GroupAddActivity.class);
                        AppManager.getAppManager().finishActivity(GroupCreateActivity.class);
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void showCodeMessage(String code, Response response, JSONObject result) {
                // For a create request with code "201", the server's own "msg" text is shown;
                // every other code gets the default handling.
                if (response.request().tag().equals("group.create") && code.equals("201"))
                    AppContext.showToast(result.getString("msg"));
                else
                    super.showCodeMessage(code, response, result);
            }
        };
    }


    private void initViews() {
        avatarView = findViewById(R.id.personal_iv_avatar);
        // The default group image stays until a crop result replaces it.
        avatarView.setImageResource(R.drawable.ic_group_default);
        setTitle(getString(R.string.group_create));
        findViewById(R.id.group_btn_confirm).setOnClickListener(this);
        findViewById(R.id.group_rl_avatar).setOnClickListener(this);
        findViewById(R.id.group_rl_name).setOnClickListener(this);
        findViewById(R.id.group_rl_city).setOnClickListener(this);
        findViewById(R.id.group_rl_intro).setOnClickListener(this);
        findViewById(R.id.group_rl_location).setOnClickListener(this);
    }

    /**
     * 上传创建小组信息
     */
    private void submitGroup(String tag) {
        if (validateInput()) {
            // A new map is built for each submit. The location fields are read from
            // selectedAddress, which validateInput has checked, and longitude and latitude are
            // sent as strings.
            Map requestMap = ApiClient.getRequestMap(tag);
            requestMap.put("name", groupName);
            requestMap.put("province", province);
            requestMap.put("city", city);
            requestMap.put("desc", intro);
            requestMap.put("place", selectedAddress.getTitle());
            requestMap.put("address", selectedAddress.getSnippet());
            requestMap.put("longitude", String.valueOf(selectedAddress.getLatLonPoint().getLongitude()));
            requestMap.put("latitude", String.valueOf(selectedAddress.getLatLonPoint().getLatitude()));
            // A checked switch sends "1" and an unchecked one sends "0".
            if (((SwitchButton) findViewById(R.id.group_sb)).isChecked()) { //是否需要审核
                requestMap.put("joincheck", "1");
            } else {
                requestMap.put("joincheck", "0");
            }
            requestMap.put("avatar480", avatar480Url);
            requestMap.put("avatar", avatarUrl); // 缩略图
            // The progress dialog is shown just before the request is queued and is hidden in the
            // callback's onBeforeResponse.
            showProgress(R.string.loading_wait);
            ApiClient.commonRequest(requestMap).enqueue(callback);
        }
    }

    /**
     * true if all input verified
     */
    private boolean validateInput() {
        // Checks run in screen order, and the first failure shows its own toast and returns false.
        // Only the thumbnail string is checked for the avatar, and a missing location and an empty
        // location title share one message.
        if (avatarUrl.isEmpty()) {
            AppContext.showToast(R.string.group_toast_sign);
            return false;
        } else if (groupName.isEmpty()) {
            AppContext.showToast(R.string.group_toast_name);
            return false;
        } else if (province.isEmpty() || city.isEmpty()) {
            AppContext.showToast(R.string.group_toast_city);
            return false;
        } else if (intro.isEmpty()) {
            AppContext.showToast(R.string.group_toast_intro);
            return false;
        } else if (selectedAddress == null) {
            AppContext.showToast(R.string.group_toast_location);
            return false;
        } else if (selectedAddress.getTitle().isEmpty()) {
            AppContext.showToast(R.string.group_toast_location);
            return false;
        }
        return true;
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is created before the camera is launched. If creation fails, a toast is
        // shown and the camera is not started.
        photoFile = FileUtils.getInstance().createFile(FileUtils.getInstance().getPhotoFileName());
        // Read permission is granted on the output URI passed in EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (photoFile == null) {
            AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
        } else {
            Uri uri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 创建裁剪相关工具
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent(this, CropPhotoActivity.class);
        // The crop screen gets the source URI and "type" "getAvatarUri"; its result comes back
        // under code 3.
        intent.putExtra("uri", uri);
        intent.putExtra("type", "getAvatarUri");
        startActivityForResult(intent, 3);
    }

    /**
     * 获取头像弹出框，相册、照相或取消
     */
    private void showAvatarPopup() {
        // The popup, its animation and its listeners are built only once and reused; later calls
        // change nothing, and onClick does the showing.
        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            selectLayout = popupView.findViewById(R.id.popup_select);
            // The button panel slides up from 196dp below its resting place over 300ms, and
            // fillAfter keeps it at its final position.
            slideAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(this, 196), 0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);
            //相册 点击事件
            Button albumButton = popupView.findViewById(R.id.popup_btn_first);
            albumButton.setText(getString(R.string.personal_avatar_album));
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The gallery result comes back under code 2 and is cropped like a camera
                    // photo.
                    startActivityForResult(IntentUtils.getGalleryIntent(), 2);
                }
            });
            //照相 点击事件
            Button cameraButton = popupView.findViewById(R.id.popup_btn_second);
            cameraButton.setText(getString(R.string.personal_avatar_take_photo));
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Requests only the missing permission; onRequestPermissionsResult continues
                    // the chain and opens the camera once both are held.
                    if (hasCameraPermission()) {
                        if (hasWritePermission()) {
                            openCamera();
                        } else {
                            ActivityCompat.requestPermissions(GroupCreateActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                        }
                    } else {
                        ActivityCompat.requestPermissions(GroupCreateActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                    }
                }
            });
            //取消 点击事件
            Button cancelButton = popupView.findViewById(R.id.popup_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            RelativeLayout relativeLayout = popupView.findViewById(R.id.popup_root);
            // Tapping the dimmed area around the panel dismisses the popup just like the cancel
            // button.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 销毁时清除头像数据
     */
    @Override
    protected void onDestroy() {
        // The base64 strings are static fields on CropPhotoActivity, so they are cleared here to
        // keep a later screen from picking up this avatar.
        super.onDestroy();
        avatarUrl = "";
        avatar480Url = "";
        CropPhotoActivity.avatarBase64 = "";
        CropPhotoActivity.avatarThumbBase64 = "";
    }
}
