/*
 * Collects the profile a newly signed-in user must complete (avatar, nickname, gender, province
 * and city), then submits it and switches the app to that account. onCreate parses the "info" JSON
 * extra as both an AuthAccount and a KSUserInfo, prefills the rows, and tries to preselect a
 * location from stored values. Each row opens another screen or dialog, and onActivityResult
 * writes the returned value into the matching field by request code. The avatar goes from gallery
 * or camera to crop, then through AvatarPermissionHelper to setAvatar. Confirm validates the
 * fields, posts user.setUserInfo, and on success saves the account, reopens the database under the
 * account's ksid and moves to the home screen.
 */
package com.fenvavo.run.activity.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.SplashActivity;
import com.fenvavo.run.activity.discover.EditOrModifyActivity;
import com.fenvavo.run.activity.setting.CropPhotoActivity;
import com.fenvavo.run.activity.setting.city.GetProvinceActivity;
import com.fenvavo.run.activity.setting.city.ProvinceCities;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.AuthAccount;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.IntentUtils;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick method serves the five clickable views that initViews registers, plus the avatar
 * popup's own anonymous listeners.
 */
public class GuideActivity extends BaseActivity implements OnClickListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView sexView;
    private TextView localView;
    /**
     * Starts as "" rather than null, so the "content" extra and validateInput see an empty
     * nickname until one is entered.
     */
    private String nickname = "";
    private String gender;
    private String province;
    private String city;
    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout selectLayout;
    private TranslateAnimation slideAnimation;
    /**
     * Holds the cropped image's base64 text, or the account's existing avatar URL when
     * validateInput reuses it; it is sent as "avatar" or "avatar480" depending on avatarUrl.
     */
    private String avatarPath;
    /**
     * Holds the crop thumbnail's base64 text; when it is non-empty the request sends it as
     * "avatar" and moves avatarPath to "avatar480".
     */
    private String avatarUrl;
    private AuthAccount authAccount;
    /**
     * The raw "info" extra, kept so onSuccess can parse a fresh KSUserInfo from it after the
     * edits.
     */
    private String infoJson;
    /**
     * Kept in a field because the camera result (code 1) comes back without an image Uri, so
     * cropping must read this file.
     */
    private File photoFile;
    private Uri cropUri;
    /**
     * Holds the dialog's current pick until the positive button commits it, so cancelling leaves
     * gender unchanged.
     */
    private String pendingGender;

    public static Intent createIntent() {
        return new RouteBuilder("login.Guide").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_guide;
    }

    /**
     * Reads the bundled city.json into memory, parses it as a list of ProvinceCities, and builds a
     * province-name list plus a map from province to its cities. It then tries to match a stored
     * location. Because onCreate calls it after fillUserInfo, a match here overwrites the province
     * and city taken from the user info. An IOException is only logged and leaves the location as
     * it was.
     */
    private void loadCityData() {
        Map<String, List<String>> citiesMap = new HashMap<String, List<String>>();
        List<String> provinceLists = new ArrayList<String>();
        try {
            StringBuffer sbf = new StringBuffer();
            InputStream is = getAssets().open("city.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int i;
            while ((i = is.read(bytes)) != -1) {
                bos.write(bytes, 0, i);
            }
            is.close();
            // Decodes the bytes with the platform default charset.
            sbf.append(new String(bos.toByteArray()));
            List<ProvinceCities> list = JSON.parseArray(sbf.toString(), ProvinceCities.class);
            for (int j = 0; j < list.size(); j++) {
                ProvinceCities pc = list.get(j);
                provinceLists.add(pc.getName());
                List<String> cityLists = pc.getCities();
                citiesMap.put(pc.getName(), cityLists);
            }

            // Preselect the located province and city from the bundled province list
            for (String provinceName : provinceLists) {
                // Two stored-key pairings are tried for each province: if the stored "city" value
                // contains the province name, a city is looked up in "district"; otherwise
                // "province" is paired with "city". Matching uses contains, so a stored "Hubei
                // Province" matches the list entry "Hubei".
                if (AppContext.get("city", "未定位").contains(provinceName)) {
                    for (String cityName : citiesMap.get(provinceName)) {
                        if (AppContext.get("district", "未定位").contains(cityName)) {
                            province = provinceName;
                            city = cityName;
                            localView.setText(province + " " + city);
                            // Stops at the first match, so the order of the province list decides
                            // which entry wins when several names match.
                            return;
                        }
                    }
                } else if (AppContext.get("province", "未定位").contains(provinceName)) {
                    for (String cityName : citiesMap.get(provinceName)) {
                        if (AppContext.get("city", "未定位").contains(cityName)) {
                            province = provinceName;
                            city = cityName;
                            localView.setText(province + " " + city);
                            return;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        nicknameView = findViewById(R.id.tv_nickname);
        localView = findViewById(R.id.tv_local);
        sexView = findViewById(R.id.tv_sex);
        avatarView = findViewById(R.id.iv_avatar);

        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_local).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Shows the account avatar only when one exists. Nickname and gender are copied only when
     * non-empty, and the location only when both province and city are non-empty. Otherwise the
     * fields keep their defaults: nickname "", and gender, province and city null.
     */
    private void fillUserInfo() {
        if (null != authAccount && null != authAccount.getAvatar()) {
            AvatarLoader.getInstance().loadRounded(authAccount.getAvatar(), avatarView, AvatarLoader.DISPLAY_OPTIONS);
        }
        KSUserInfo userInfo = JSON.parseObject(infoJson, KSUserInfo.class);
        if (null != userInfo) {
            if (null != userInfo.getNickname() && !userInfo.getNickname().isEmpty()) {
                nickname = userInfo.getNickname();
                nicknameView.setText(userInfo.getNickname());
            }
            if (null != userInfo.getGender() && !userInfo.getGender().isEmpty()) {
                gender = userInfo.getGender();
                sexView.setText(userInfo.getGender());
            }
            if (null != userInfo.getProvince() && !userInfo.getProvince().isEmpty() && null != userInfo.getCity() && !userInfo.getCity().isEmpty()) {
                province = userInfo.getProvince();
                city = userInfo.getCity();
                localView.setText(province + " " + city);
            }
        }
    }

    /**
     * Checks avatar, nickname, gender and location in that order; the first failure shows its
     * toast and returns false. If the account avatar's last path segment is male.png, for example
     * ".../img/male.png", a new avatar must have been cropped. Any other existing avatar is
     * accepted as is.
     */
    private boolean validateInput() {
        if (null != authAccount.getAvatar() && !authAccount.getAvatar().isEmpty()) {
            if (null != authAccount.getAvatar()) {
                String url = authAccount.getAvatar();
                String picName = url.substring(url.lastIndexOf("/") + 1);
                if (null != picName && picName.equals("male.png")) {
                    if (null == avatarPath || avatarPath.isEmpty()) {
                        AppContext.showToast(R.string.guide_toast_avatar);
                        return false;
                    }
                } else {
                    if (null == avatarPath || avatarPath.isEmpty()) {
                        // Side effect: with no cropped image, the existing avatar URL becomes
                        // avatarPath and is sent as "avatar".
                        avatarPath = authAccount.getAvatar();
                    }
                }
            }
        } else {
            if (null == avatarPath || avatarPath.isEmpty()) {
                AppContext.showToast(R.string.guide_toast_avatar);
                return false;
            }
        }
        if (null == nickname || nickname.isEmpty()) {
            AppContext.showToast(R.string.guide_toast_nickname);
            return false;
        }
        if (null == gender || gender.isEmpty()) {
            AppContext.showToast(R.string.guide_toast_gender);
            return false;
        }
        if (null == province || null == city || province.isEmpty() || city.isEmpty()) {
            AppContext.showToast(R.string.guide_toast_city);
            return false;
        }
        return true;
    }

    /**
     * Builds the avatar-source popup on the first call only; later calls reuse the same popupView,
     * popupWindow and animation.
     */
    private void initPopupWindow() {
        if (null == popupView) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            selectLayout = popupView.findViewById(R.id.popup_select);

            // Slides the selection panel up from 196dp below its place to its place over 300 ms;
            // fillAfter keeps it at the final position.
            slideAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(this, 196), 0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);

            Button btnAlbum = popupView.findViewById(R.id.popup_btn_first);
            btnAlbum.setText(getString(R.string.personal_avatar_album));
            btnAlbum.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The gallery pick returns under code 2, which onActivityResult sends on to
                    // cropping.
                    startActivityForResult(IntentUtils.getGalleryIntent(), 2);
                }
            });
            Button btnCamera = popupView.findViewById(R.id.popup_btn_second);
            btnCamera.setText(getString(R.string.personal_avatar_take_photo));
            btnCamera.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The camera needs runtime permission; the request uses code 6, and
                    // onRequestPermissionsResult opens the camera if it is then granted.
                    if (hasCameraPermission()) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(GuideActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
                    }
                }
            });
            Button btnCancel = popupView.findViewById(R.id.popup_cancel);
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Tapping the full-screen root outside the buttons dismisses the popup.
            RelativeLayout popupViewRootLayout = popupView.findViewById(R.id.popup_root);
            popupViewRootLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Creates a target file and passes its file Uri as EXTRA_OUTPUT so the camera writes the full
     * image there; code 1 then crops from photoFile.
     */
    private void openCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = FileUtils.getInstance().createFile(FileUtils.getInstance().getPhotoFileName());
        // A null file means no place to save the photo, so the camera is not launched.
        if (photoFile == null) {
            AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
            return;
        }
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentCamera, 1);
    }

    /**
     * Preselects index 0 when the current gender equals the boy string, 1 for any other non-null
     * value, and -1 (nothing checked) when it is null. alwaysCallSingleChoiceCallback makes
     * onSelection run on every tap, so pendingGender tracks the latest item until the positive
     * button commits it.
     */
    private void showGenderDialog() {
        int selectedIndex = -1;
        // Reset to the current value so that confirming without tapping an item keeps the current
        // gender.
        pendingGender = gender;
        if (null != gender) {
            if (gender.equals(getString(R.string.personal_sex_boy))) {
                selectedIndex = 0;
            } else {
                selectedIndex = 1;
            }
        }
        String[] genders = new String[]{getString(R.string.personal_sex_boy), getString(R.string.personal_sex_girl)};
        new MaterialDialog.Builder(this).title(R.string.personal_sex).theme(Theme.LIGHT).items(genders).alwaysCallSingleChoiceCallback().itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                pendingGender = text.toString();
                return true;
            }
        }).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                gender = pendingGender;
                sexView.setText(gender);
            }
        }).negativeText(R.string.cancel).show();
    }

    /**
     * Closes this screen through AppManager and shows the storage-permission toast.
     */
    void onStorageDenied() {
        AppManager.getAppManager().finishActivity(this);
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    /**
     * Only shows the storage-permission toast; the screen stays open.
     */
    void onStorageNeverAsk() {
        AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled screen leaves every field as it was. The
     * codes are 5 for nickname, 4 for location, 1 for camera, 2 for gallery and 3 for crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    nickname = data.getStringExtra("mStringInput");
                    if (null == nickname || nickname.isEmpty()) {
                        // Normalises a null or empty result to "" so validateInput will ask for a
                        // nickname.
                        nickname = "";
                    } else {
                        nicknameView.setText(nickname);
                    }
                    break;
                case 4:
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("cityName");
                    // Both values are required; if either is missing, both become "" so validation
                    // asks for the city.
                    if (null == province || null == city || province.isEmpty() || city.isEmpty()) {
                        province = "";
                        city = "";
                    } else {
                        localView.setText(province + " " + city);
                    }
                    break;
                case 1:
                    // The camera wrote to photoFile through EXTRA_OUTPUT, so data carries no image
                    // Uri and the file is cropped instead.
                    startCrop(Uri.fromFile(photoFile));
                    break;
                case 2:
                    startCrop(data.getData());
                    break;
                case 3:
                    // The crop screen returns its image Uri in the "uri" extra; with no extras
                    // there is nothing to show.
                    if (null == data.getExtras()) {
                        return;
                    }
                    // Stored in a field so that setAvatar can later resolve the cropped file's
                    // path from it.
                    cropUri = (Uri) data.getExtras().get("uri");
                    AvatarPermissionHelper.requestAvatarPermission(GuideActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the source Uri with type "getAvatarUri" to the crop screen; its result returns under
     * code 3.
     */
    private void startCrop(Uri data) {
        Intent intent = new Intent(this, CropPhotoActivity.class);
        intent.putExtra("uri", data);
        intent.putExtra("type", "getAvatarUri");
        startActivityForResult(intent, 3);
    }

    /**
     * A single callback for the confirm request; both hooks act only when the response's request
     * tag equals "user.setUserInfo".
     */
    private ApiCallback requestCallback = new ApiCallback(this) {

        @Override
        protected void onBeforeResponse(Response request) {
            // Hides the progress shown in onClick before the success handling runs.
            if (request.request().tag().equals("user.setUserInfo")) {
                hiddenProgress();
            }
        }

        @Override
        protected void onSuccess(Response request, JSONObject object) {
            if (request.request().tag().equals("user.setUserInfo")) {
                // Parses a fresh KSUserInfo from the original JSON, then overwrites its fields
                // with the values edited here.
                KSUserInfo userInfo = JSON.parseObject(infoJson, KSUserInfo.class);

                // Stores the account's run count, parsed from its string form, and its ksid in
                // AppContext.
                AppContext.set("run_times", Integer.valueOf(authAccount.getRun_times()).intValue());
                AppContext.set("ksid", authAccount.getKsid());

                // A server-returned avatar replaces the avatar in both the account and the user
                // info, but only when it is non-empty.
                if (null != object.getString("avatar") && !object.getString("avatar").isEmpty()) {
                    authAccount.setAvatar(object.getString("avatar"));
                    userInfo.setAvatar(object.getString("avatar"));
                }
                userInfo.setGender(gender);
                userInfo.setProvince(province);
                userInfo.setCity(city);
                userInfo.setNickname(nickname);

                AppContext.getInstance().saveAuthAccount(authAccount);
                AppContext.getInstance().saveUserInfo(userInfo);
                // Deletes the "ks_db" database file and clears DbService. The helper is closed
                // before it is renamed to the ksid and reopened, so later data goes to a database
                // named after this account.
                deleteDatabase("ks_db");
                DbService.getInstance(GuideActivity.this).clear();
                AppContext.getInstance().get_dbHelper().close();
                AppContext.getInstance().get_dbHelper().setDB_NAME(authAccount.getKsid());
                AppContext.getInstance().get_dbHelper().open(getApplicationContext());

                // Opens home with the splash turned off, then finishes splash, login and this
                // screen so Back cannot return to them.
                startActivity(new Intent(GuideActivity.this, HomeActivity.class).putExtra(HomeActivity.EXTRA_SHOW_SPLASH, false));
                AppManager.getAppManager().finishActivity(SplashActivity.class);
                AppManager.getAppManager().finishActivity(LoginActivity.class);
                AppManager.getAppManager().finishActivity(GuideActivity.class);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The request is built only after validation passes; progress stays up until
                // onBeforeResponse hides it.
                if (validateInput() && null != authAccount) {
                    showProgress(R.string.loading_wait);
                    Map<String, String> jsonParams = new HashMap<String, String>();
                    jsonParams.put("service", "user.setUserInfo");
                    jsonParams.put("ksid", authAccount.getKsid());
                    jsonParams.put("token", authAccount.getToken());
                    jsonParams.put("nickname", nickname);
                    jsonParams.put("gender", gender);
                    jsonParams.put("province", province);
                    jsonParams.put("city", city);
                    // Without a thumbnail, avatarPath (cropped base64 or an existing URL) goes as
                    // "avatar". With a thumbnail, avatarPath goes as "avatar480" and the thumbnail
                    // as "avatar".
                    if (null == avatarUrl || avatarUrl.isEmpty()) {
                        jsonParams.put("avatar", avatarPath);
                    } else {
                        jsonParams.put("avatar480", avatarPath);
                        jsonParams.put("avatar", avatarUrl);
                    }
                    ApiClient.commonRequest(jsonParams).enqueue(requestCallback);
                }
                break;
            case R.id.btn_take_photo:
                initPopupWindow();
                // Focus lets the back key close the popup before it finishes the screen.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.guide_root), Gravity.CENTER, 0, 0);
                selectLayout.startAnimation(slideAnimation);
                break;
            case R.id.rl_nickname:
                // The editor gets keyword "nickname" and the current value as "content", and
                // returns its text as "mStringInput" under code 5.
                Intent intent = EditOrModifyActivity.createIntent();
                intent.putExtra("keyWord", "nickname");
                intent.putExtra("content", nickname);
                startActivityForResult(intent, 5);
                break;
            case R.id.rl_sex:
                showGenderDialog();
                break;
            case R.id.rl_local:
                // Passes this class under "class"; the picker returns "province" and "cityName"
                // under code 4.
                Intent local = new Intent(GuideActivity.this, GetProvinceActivity.class);
                local.putExtra("class", GuideActivity.class);
                startActivityForResult(local, 4);
                break;
            default:
                break;
        }
    }

    /**
     * The "info" extra must be present, because getExtras() is dereferenced directly. initViews
     * runs before fillUserInfo and loadCityData because both call setText on the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoJson = getIntent().getExtras().getString("info");
        authAccount = JSON.parseObject(infoJson, AuthAccount.class);
        initViews();
        fillUserInfo();
        loadCityData();
    }

    /**
     * Clears the avatar fields and the static base64 strings on CropPhotoActivity, so a later
     * screen does not pick up this image.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        avatarPath = "";
        avatarUrl = "";
        CropPhotoActivity.avatarBase64 = "";
        CropPhotoActivity.avatarThumbBase64 = "";
    }

    /**
     * The toolbar home button posts a ClearPwdMsgEvent with type true before the default handling
     * runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Event.ClearPwdMsgEvent event = new Event.ClearPwdMsgEvent();
            event.type = true;
            EventBus.getDefault().post(event);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 6 is the camera request made from the popup; any other code is passed to
     * AvatarPermissionHelper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6) {
            if (hasCameraPermission()) {
                openCamera();
            } else {
                AppContext.showToast(R.string.permission_camera);
            }
        } else {
            AvatarPermissionHelper.onPermissionResult(GuideActivity.this, requestCode, grantResults);
        }
    }

    public void setAvatar() {
        if (PermissionUtils.getTargetSdkVersion(this) < 23 || PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AvatarLoader.getInstance().removeCache("file://" + FileUtils.getInstance().getFilePath(GuideActivity.this, cropUri), avatarView);
            AvatarLoader.getInstance().displayFromSDCard(FileUtils.getInstance().getFilePath(GuideActivity.this, cropUri), avatarView, AvatarLoader.DISPLAY_OPTIONS);
            avatarPath = CropPhotoActivity.avatarBase64;
            avatarUrl = CropPhotoActivity.avatarThumbBase64;
        } else {
            AppContext.showToast(R.string.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shows the storage-permission rationale using the shared dialog.
     */
    public void showRationaleForPick(PermissionRequest request) {
        showPermissionDialog(R.string.READ_EXTERNAL_STORAGE, request);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose allow, which calls proceed, or deny,
     * which calls cancel.
     */
    private void showPermissionDialog(int msg, final PermissionRequest request) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(GuideActivity.this).setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false).setMessage(msg);

        alertDialog.show();
    }
}
