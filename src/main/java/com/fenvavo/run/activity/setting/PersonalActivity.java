/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, birthday, height,
 * weight, region, signature and password. onResume fills the screen from AppContext's stored user
 * info. Gender, birthday, height and weight are edited in dialogs, and region in a city-picking
 * screen started for a result. Each of these five sends one "user.setuseroneinfo" request tagged
 * with the field's name, and the shared callback uses that tag to copy the pending field value
 * into the stored info and the screen. The avatar is picked from the gallery or the camera, after
 * the camera and storage permissions are granted in turn, then handed to CropPhotoActivity.
 */
package com.fenvavo.run.activity.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.ForgetPassActivity;
import com.fenvavo.run.activity.setting.city.GetProvinceActivity;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.IntentUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{

    private ImageView avatarView;               //头像
    /**
     * Kept as a field so that onActivityResult, for request code 1, can find the file the camera
     * wrote into and pass it to the crop page.
     */
    private File photoFile;                     //相机拍摄

    private TranslateAnimation slideAnimation;  //弹窗动画
    private PopupWindow popupWindow;            //弹窗
    private LinearLayout popupSelect;           //选择区域
    private View popupView;

    /**
     * Snapshot taken in loadUserInfo on every resume; the height and weight pickers read their
     * starting values from it.
     */
    private KSUserInfo userInfo;
    /**
     * Set from the region picker's result before the request is sent, and read back by the
     * callback's "city" branch once the server accepts it.
     */
    private String province;                    //城市和省份
    private String city;

    //各种选择
    private String gender;
    /**
     * The pending values set by the pickers. They are only copied into the stored user info when
     * the server replies with success. Height and weight start empty, and they keep their last
     * scrolled value between dialogs.
     */
    private String birthday = "";
    private String height = "";
    private String weight = "";

    private AlertDialog dialog;

    //设定用户信息
    private ApiCallback callback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            AppContext.showToastShort(PersonalActivity.this.getString(R.string.tip_net_fail));
        }

        // Only successful replies change local state. The request tag names the field that was
        // sent, and the pending field of the same name is written both to the stored user info and
        // to its TextView, then the whole info is saved.
        @Override
        protected void onSuccess(Response response, JSONObject json) {
            AppContext.showToast(PersonalActivity.this.getString(R.string.success_change));
            //修改并保存该用户的信息
            KSUserInfo userInfo = AppContext.getInstance().getUserInfo();
            // For example, the tag "height" with height "175" sets the stored height to "175" and
            // shows it in personal_tv_height. An unknown tag changes nothing, but the info is
            // still saved.
            switch ((String) response.request().tag()) {
                case "gender":
                    userInfo.setGender(gender);
                    setTextById(R.id.personal_tv_sex,gender);
                    break;
                case "birthday":
                    userInfo.setBirthday(birthday);
                    setTextById(R.id.personal_tv_birth,birthday);
                    break;
                case "height":
                    userInfo.setHeight(height);
                    setTextById(R.id.personal_tv_height,height);
                    break;
                case "weight":
                    userInfo.setWeight(weight);
                    setTextById(R.id.personal_tv_weight,weight);
                    break;
                case "city":
                    // A region is shown and stored only when the picker returned both a province
                    // and a city.
                    if (city != null && province != null) {
                        setTextById(R.id.personal_tv_local, province + " " + city);
                        userInfo.setProvince(province);
                        userInfo.setCity(city);
                    }
                    break;
            }
            AppContext.getInstance().saveUserInfo(userInfo);
        }
    };

    private void setTextById(int textViewId,String content){
        ((TextView)findViewById(textViewId)).setText(content);
    }

    /**
     * Crop and upload are left to CropPhotoActivity; the type "setAvatar" tells it what the
     * cropped image is for.
     */
    private void openCropPage(Uri uri) {
        Intent intent = new Intent(this,CropPhotoActivity.class);
        intent.putExtra("uri",uri);
        intent.putExtra("type","setAvatar");
        startActivity(intent);
    }

    public static Intent createIntent() {
        return new RouteBuilder("setting.PERSONAL").toIntent();
    }

    /**
     * Only clicks are wired here. The values are filled in by loadUserInfo from onResume, so they
     * refresh after the nickname and signature screens close.
     */
    private void bindClickListeners() {
        findViewById(R.id.personal_rl_avatar).setOnClickListener(this);
        findViewById(R.id.personal_rl_nickname).setOnClickListener(this);
        findViewById(R.id.personal_rl_sex).setOnClickListener(this);
        findViewById(R.id.personal_rl_local).setOnClickListener(this);
        findViewById(R.id.personal_rl_sign).setOnClickListener(this);
        findViewById(R.id.personal_rl_height).setOnClickListener(this);
        findViewById(R.id.personal_rl_weight).setOnClickListener(this);
        findViewById(R.id.personal_rl_birth).setOnClickListener(this);
        findViewById(R.id.personal_rl_changepwd).setOnClickListener(this);
    }


    /**
     * 展现用户信息
     */
    private void loadUserInfo() {
        setTitle(getString(R.string.setting_personal));
        // Stored values come back on every resume, so text changed on another screen is shown on
        // return.
        userInfo = AppContext.getInstance().getUserInfo();
        ((TextView)findViewById(R.id.ksid)).setText(getString(R.string.friend_detail_ks) + userInfo.getKsid());
        setTextById(R.id.personal_tv_nickname,userInfo.getNickname());
        setTextById(R.id.personal_tv_birth,userInfo.getBirthday());
        setTextById(R.id.personal_tv_height,userInfo.getHeight());
        setTextById(R.id.personal_tv_local,userInfo.getProvince() + " " + userInfo.getCity());
        setTextById(R.id.personal_tv_weight,userInfo.getWeight());

        // A missing or empty slogan shows as blank text rather than as a null value.
        if (userInfo.getMy_slogan() == null || userInfo.getMy_slogan().isEmpty()) {
            setTextById(R.id.personal_tv_sign,"");
        } else {
            setTextById(R.id.personal_tv_sign,userInfo.getMy_slogan());
        }

        setTextById(R.id.personal_tv_sex,userInfo.getGender());
        // Seeds the pending gender so the gender dialog preselects the stored choice.
        gender = userInfo.getGender();
        //加载头像
        avatarView = findViewById(R.id.personal_iv_avatar);
        AvatarLoader.getInstance().setAvatar(AppContext.getInstance().getUserInfo().getGender(),
                AvatarLoader.AVATAR_STYLE, AppContext.getInstance().getUserInfo().getAvatar(), avatarView);
    }


    /**
     * 生日设置
     */
    private void showBirthdayPicker() {
        View view = View.inflate(this, R.layout.datepicker, null);
        DatePicker datePicker = view.findViewById(R.id.dialog_date_datePicker);
        Calendar calendar = Calendar.getInstance();

        // The stored birthday is read with the pattern "yyyy-MM-dd". The fallback "1985-1-1" still
        // parses because single-digit months and days are accepted. A birthday that fails to parse
        // shows a toast and no dialog opens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Resetting the pending birthday to the stored value means confirming without moving
            // the picker sends nothing, since the two strings are equal.
            birthday = AppContext.getInstance().getUserInfo().getBirthday();
            if (birthday.isEmpty()) {
                calendar.setTime(format.parse("1985-1-1"));
            } else {
                calendar.setTime(format.parse(birthday));
            }
        } catch (ParseException e) {
            AppContext.showToastShort(getString(R.string.toast_error_activity_time));
            return;
        }

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, so May 12, 1990 arrives as month 4 and becomes
                // "1990-5-12" before CommonUtils formats it.
                String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                birthday = CommonUtils.getInstance().getDayFormat(date);
            }
        });
        try {
            // Reuses the calendar to build the earliest selectable date, 1920-01-01. The latest is
            // the current moment, so a birthday in the future can't be picked.
            calendar.setTime(format.parse("1920-01-01"));
        } catch (ParseException e) {

        }
        datePicker.setMinDate(calendar.getTimeInMillis());
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setCalendarViewShown(false);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.personal_birth).setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A request is sent only for a non-empty birthday that differs from the
                        // stored one; the callback then commits it under the tag "birthday".
                        if (birthday != null && !birthday.isEmpty() && !birthday.equals(AppContext.getInstance().getUserInfo().getBirthday())) {
                            Map map = ApiClient.getRequestMap("user.setuseroneinfo");
                            map.put("birthday", birthday);
                            ApiClient.commonRequest(map, "birthday").enqueue(callback);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }


    /**
     * 身高设置
     */
    private void showHeightPicker() {
        View view = View.inflate(this, R.layout.numberpiker, null);
        ((TextView) view.findViewById(R.id.label)).setText("cm");
        NumberPicker heightPicker = view.findViewById(R.id.number_piker);
        // The range is 50 to 210 cm, with 170 shown when there is no stored height.
        heightPicker.setMinValue(50);
        heightPicker.setMaxValue(210);
        heightPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (userInfo != null && !userInfo.getHeight().isEmpty()) {
            heightPicker.setValue(Integer.valueOf(userInfo.getHeight()));
        } else {
            heightPicker.setValue(170);
        }
        // The pending height changes only when the wheel moves, so confirming before any scroll
        // leaves it empty and sends nothing.
        heightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                height = String.valueOf(newVal);
            }
        });
        dialog = new AlertDialog.Builder(this).setTitle(R.string.personal_height).setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only a non-empty height that differs from the stored one is sent.
                        if (!height.isEmpty() && !height.equals(AppContext.getInstance().getUserInfo().getHeight())) {
                            Map map = ApiClient.getRequestMap("user.setuseroneinfo");
                            map.put("height", height);
                            ApiClient.commonRequest(map, "height").enqueue(callback);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }


    /**
     * 体重设置
     */
    private void showWeightPicker() {
        View view = View.inflate(this, R.layout.numberpiker, null);
        ((TextView) view.findViewById(R.id.label)).setText("kg");
        NumberPicker weightPicker = view.findViewById(R.id.number_piker);
        // The range is 10 to 150 kg, with 60 shown when there is no stored weight. Apart from that
        // it works the same way as the height picker.
        weightPicker.setMinValue(10);
        weightPicker.setMaxValue(150);
        weightPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (userInfo != null && !userInfo.getWeight().isEmpty()) {
            weightPicker.setValue(Integer.valueOf(userInfo.getWeight()));
        } else {
            weightPicker.setValue(60);
        }
        weightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                weight = String.valueOf(newVal);
            }
        });
        dialog = new AlertDialog.Builder(this).setTitle(R.string.personal_weight).setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!weight.isEmpty() && !weight.equals(AppContext.getInstance().getUserInfo().getWeight())) {
                            Map map = ApiClient.getRequestMap("user.setuseroneinfo");
                            map.put("weight", weight);
                            ApiClient.commonRequest(map, "weight").enqueue(callback);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 性别设置
     */
    private void showGenderDialog() {
        // Index -1 preselects no item. Any stored gender other than the "boy" string selects the
        // second item.
        int index;
        if (gender == null) {
            index = -1;
        } else if (gender.equals(getString(R.string.personal_sex_boy))) {
            index = 0;
        } else {
            index = 1;
        }
        String[] genderArray = new String[] {getString(R.string.personal_sex_boy),
                getString(R.string.personal_sex_girl)};
        // With alwaysCallSingleChoiceCallback, every tap updates the pending gender at once, so
        // the confirm button reads the latest choice.
        new MaterialDialog.Builder(this).title(R.string.personal_sex).theme(Theme.LIGHT).items(genderArray).alwaysCallSingleChoiceCallback().itemsCallbackSingleChoice(index,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        gender = text.toString();
                        return true;
                    }
                }).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // Only a gender that differs from the stored one is sent, under the tag "gender".
                if (gender != null && !gender.equals(AppContext.getInstance().getUserInfo().getGender())) {
                    Map map = ApiClient.getRequestMap("user.setuseroneinfo");
                    map.put("gender", gender);
                    ApiClient.commonRequest(map, "gender").enqueue(callback);
                }
            }
        }).negativeText(R.string.cancel).show();
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow(){
        // The popup is built on the first avatar tap only. Later taps reuse the same view, window,
        // animation and listeners.
        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting,null,true);

            // Fills the screen so that taps outside the button area land on popup_root, which
            // dismisses it.
            popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            popupSelect = popupView.findViewById(R.id.popup_select);

            //动画效果
            slideAnimation = new TranslateAnimation(0,0,CommonUtils.getInstance().dip2px(this,196),0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);

            //相册
            Button btnAlbum = popupView.findViewById(R.id.popup_btn_first);
            btnAlbum.setText(getString(R.string.personal_avatar_album));
            btnAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Request code 2 marks a gallery pick in onActivityResult.
                    startActivityForResult(IntentUtils.getGalleryIntent(),2);
                }
            });

            //拍照
            Button btnCamera = popupView.findViewById(R.id.popup_btn_second);
            btnCamera.setText(getString(R.string.personal_avatar_take_photo));
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //权限处理
                    popupWindow.dismiss();
                    // The camera is opened only when both the camera and write permissions are
                    // held. The first missing one is requested: code 4 for camera, 5 for write.
                    // onRequestPermissionsResult continues the chain.
                    if (hasCameraPermission()) {
                        if (hasWritePermission()) {
                            openCamera();
                        } else {
                            // Permission to access the WRITE_EXTERNAL STORAGE is not granted
                            // 申请WRITE_EXTERNAL_STORAGE权限
                            ActivityCompat.requestPermissions(PersonalActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    5);
                        }
                    } else {
                        // Permission to access the CAMERA is not granted
                        // 申请相机权限
                        ActivityCompat.requestPermissions(PersonalActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                4);
                    }
                }
            });
            //取消
            Button btnCancel = popupView.findViewById(R.id.popup_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            //菜单以外退出
            RelativeLayout root = popupView.findViewById(R.id.popup_root);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh file is created for each capture. If creation fails, a toast is shown and the
        // camera isn't launched.
        photoFile = FileUtils.getInstance().createFile(FileUtils.getInstance().getPhotoFileName());
        if (photoFile == null) {
            AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
            return;
        }
        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes the full image to photoFile, so the result intent's data isn't needed
        // for request code 1.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentFromCapture, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_personal;
    }

    /**
     * 相机权限
     */
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 写权限
     */
    public boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 回调 选择照片或拍照并裁剪，选择城市
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Request codes: 1 camera, 2 gallery, 3 region
        // picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    openCropPage(data.getData());
                    break;
                case 1:
                    if (photoFile == null) {
                        AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
                    } else {
                        openCropPage(Uri.fromFile(photoFile));
                    }
                    break;
                case 3:
                    // The picked values are stored in the fields first, because the callback's
                    // "city" branch reads them after the reply.
                    province = data.getStringExtra("province");// 获取在第二个activity关闭前存入intent的信息
                    city = data.getStringExtra("cityName");
                    Map map = ApiClient.getRequestMap("user.setuseroneinfo");
                    map.put("province", province);
                    map.put("city", city);
                    ApiClient.commonRequest(map, "city").enqueue(callback);
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_rl_avatar:
                initPopupWindow();
                // The popup is shown centred over personal_root, and the slide animation runs on
                // the button area each time it opens.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.personal_root),Gravity.CENTER,0,0);
                popupSelect.startAnimation(slideAnimation);
                break;
            case R.id.personal_rl_birth:
                showBirthdayPicker();
                break;
            case R.id.personal_rl_changepwd:
                startActivity(ForgetPassActivity.createIntent().putExtra("type","changePwd"));
                break;
            case R.id.personal_rl_height:
                showHeightPicker();
                break;
            case R.id.personal_rl_local:
                // The picker receives this class as an extra, and its result comes back under
                // request code 3.
                Intent intent = new Intent(this, GetProvinceActivity.class);
                intent.putExtra("class", PersonalActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.personal_rl_nickname:
                startActivity(NickNameActivity.createIntent());
                break;
            case R.id.personal_rl_sex:
                showGenderDialog();
                break;
            case R.id.personal_rl_sign:
                startActivity(SignActivity.createIntent());
                break;
            case R.id.personal_rl_weight:
                showWeightPicker();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static avatar data held by CropPhotoActivity when this screen is destroyed.
        CropPhotoActivity.avatarBase64 = "";
        CropPhotoActivity.avatarThumbBase64 = "";
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 follows a camera request and code 5 a write request. Each checks its own
        // permission and then the other one, so granting both in either order ends in openCamera.
        // A denial shows the matching toast and stops the chain.
        if (requestCode == 4) {
            // Check whether the permission has been granted.
            if (hasCameraPermission()) {
                // Check if we have write permission
                if (hasWritePermission()) {
                    openCamera();
                } else {
                    // Permission to access the WRITE_EXTERNAL STORAGE is not granted
                    // 申请WRITE_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(PersonalActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            5);
                }
            } else {
                AppContext.showToast(R.string.permission_camera);
            }
        } else if (requestCode == 5) {
            // Check whether the permission has been granted.
            if (hasWritePermission()) {
                // Check if we have camera permission
                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    // Permission to access the CAMERA system is not granted
                    // 申请CAMERA 权限
                    ActivityCompat.requestPermissions(PersonalActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            4);
                }
            } else {
                AppContext.showToast(R.string.permission_write);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only in onCreate, so edits made on other screens appear
        // here.
        loadUserInfo();
    }
}
