/*
 * Collects a group's avatar, name, description, province and city and join-check flag, then sends
 * them as a create or edit request. When the launching intent carries a KSGroup under "groupInfo",
 * the screen runs in edit mode and prefills its views from it; otherwise it is in create mode.
 * Taps open a photo popup, text editors (request codes 11 and 12) or a city picker (13), and
 * onActivityResult stores what comes back in the string fields. Results with code 1 are
 * media-scanned and cropped, code 2 is cropped, and the crop result (3) becomes the Base64 avatar.
 * The publish button always sends "group.create", while the action-bar submit sends "group.edit"
 * only in edit mode; both pass through validateInput first.
 */
package com.fenvavo.run.activity.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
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

import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.city.CityInfo;
import com.fenvavo.run.activity.setting.city.GetProvinceActivity;
import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.image.AvatarLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 修改或创建群组
 */
public class GroupCreateOrModifyActivity extends BaseActivity implements View.OnClickListener {
    private View popupView;
    private ImageView avatarView;
    private LinearLayout popupContent;
    /**
     * Created anew by initPopup on each avatar tap.
     */
    PopupWindow popupWindow;
    private TranslateAnimation slideInAnimation;
    /**
     * When null, the camera result falls back to the path stored in AppContext under "tempFile".
     */
    File tempImageFile; //拍照的照片路径
    /**
     * Null in create mode; every create-or-edit branch in this class tests it.
     */
    KSGroup group;
    private String longitude, latitude;
    private List<CityInfo> cities;
    private ApiCallback requestCallback;

    /**
     * Empty strings mean "not set by the user". In edit mode validateInput replaces them with the
     * group's stored values.
     */
    private String
            avatarBase64 = "",
            groupName = "",
            description = "",
            province = "",
            city = "";

    /**
     * 将图片转化成圆形(原理是添加圆形边角值的方式)
     *
     * @param bitmap 原图
     * @return 圆形图片
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        // A new transparent ARGB_8888 bitmap the same size as the source, so the original is left
        // unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Integer division before widening, so a width of 150 gives a radius of 75. On a square
        // bitmap a radius of half the side turns the rounded rectangle into a full circle.
        float roundPx = bitmap.getWidth() / 2;

        paint.setAntiAlias(true);// 设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        paint.setColor(0xffffffff);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

        // With SRC_IN the next draw keeps source pixels only where the white shape is already
        // opaque, so the corners outside the circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, rect, rect, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

        return output;
    }

    /**
     * 处理裁剪后的图片
     */
    private void handleCropResult(Intent data) {
        // The cropper was asked for "return-data", so the cropped bitmap comes back inline under
        // the "data" extra.
        Bundle extras = data.getExtras();
        if (extras != null) {
            //拿到剪切数据
            Bitmap bitmap = extras.getParcelable("data");
            //将bitmap转化成byte，储存到outputStream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG ignores the quality argument of 100 and is lossless. The full-resolution square
            // bitmap is what gets uploaded, while only the view shows the circle.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] avatarBitmap = outputStream.toByteArray();
            //给网络传输用的标识
            avatarBase64 = Base64.encodeToString(avatarBitmap, Base64.DEFAULT);
            //设置ImageView显示圆形图片
            avatarView.setImageBitmap(toRoundBitmap(bitmap));
        }
    }

    /**
     * 开启裁剪图片的Activity
     *
     * @param uri     需要剪切的图片
     * @param sideLen 剪切出的图片边长
     */
    final void startCrop(Uri uri, int sideLen) {
        // Code 3 passed below routes the result to handleCropResult through onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 在开启的Activity中设置显示的VIEW可剪裁
        // A 1:1 aspect ratio with equal outputX and outputY gives a square, for example 150x150
        // when sideLen is 150, which toRoundBitmap then turns into a circle.
        intent.putExtra("aspectX", 1); // 剪裁框的宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", sideLen); // 输出的图片大小
        intent.putExtra("outputY", sideLen);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3); // 裁剪结果
    }

    private void submitGroup(String type) {
        // Validation must run first because it fills empty fields from the group in edit mode and
        // sets longitude and latitude.
        if (!validateInput()) return;
        Map<String, String> paramsMap = ApiClient.getRequestMap(type);
        paramsMap.put("name", groupName);
        paramsMap.put("province", province);
        paramsMap.put("city", city);
        paramsMap.put("desc", description);
        paramsMap.put("longitude", longitude);
        paramsMap.put("latitude", latitude);
        // A checked switch sends "1", meaning joining needs approval; unchecked sends "0". This
        // mirrors how initViews reads getJoincheck.
        if (((SwitchButton) findViewById(R.id.sbBtn_group_modify)).isChecked()) {
            paramsMap.put("joincheck", "1");
        } else {
            paramsMap.put("joincheck", "0");
        }
        paramsMap.put("avatar", avatarBase64);
        // Only the edit path sends groupid. It is reached only from submit, where group is
        // non-null.
        if (type.equals("group.edit")) {
            paramsMap.put("groupid", group.getGroupid());
        }
        showProgress(R.string.group_request_wait);
        // The request runs asynchronously. The shared GroupCallback built in initData handles the
        // response for both create and edit.
        ApiClient.commonRequest(paramsMap).enqueue(requestCallback);
    }

    private void initData() {
        // Without extras, group stays null and the screen runs in create mode.
        if (getIntent().getExtras() != null)
            group = (KSGroup) getIntent().getExtras().getSerializable("groupInfo");
        requestCallback = new GroupCallback(this, this);
    }

    private void initViews() {
        avatarView = findViewById(R.id.ivBtn_avatar);
        avatarView.setImageResource(R.drawable.avatar_default);

        // Only the views are filled here; the string fields stay empty until the user edits them,
        // and validateInput falls back to the group's values.
        if (group != null) {
            //UI设置
            setTitle(getString(R.string.group_modify_title));
            AvatarLoader.getInstance().loadRounded(group.getAvatar(), avatarView, AvatarLoader.ROUNDED_OPTIONS);
            findViewById(R.id.tip_group_modify_next).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvBtn_name)).setText(group.getGroupname());
            ((TextView) findViewById(R.id.tvBtn_profile)).setText(group.getIntroduction());
            ((TextView) findViewById(R.id.tvBtn_city)).setText(group.getProvince() + " " + group.getCity());
            // Only the exact value "0" unchecks the switch; any other value checks it.
            if (group.getJoincheck().equals("0")) {
                ((SwitchButton) findViewById(R.id.sbBtn_group_modify)).setChecked(false);
            } else {
                ((SwitchButton) findViewById(R.id.sbBtn_group_modify)).setChecked(true);
            }
        } else
            setTitle(getString(R.string.group_create_title));

        // All five rows share this activity as their listener, and onClick dispatches by view id.
        findViewById(R.id.rl_btn_publish).setOnClickListener(this);
        findViewById(R.id.ivBtn_avatar).setOnClickListener(this);
        findViewById(R.id.relativeLayout_group_name).setOnClickListener(this);
        findViewById(R.id.relativeLayout_group_city).setOnClickListener(this);
        findViewById(R.id.relativeLayout_group_profile).setOnClickListener(this);
    }

    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_side_left, null, true);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupContent = popupView.findViewById(R.id.pop_btn_container);
        // Moves the button container from 196dp below its place up to its final place over 300 ms.
        // fillAfter keeps it at the end position after the animation.
        slideInAnimation = new TranslateAnimation(
                0.0F,
                0.0F,
                CommonUtils.getInstance().dip2px(this, 196.0F),
                0.0F
        );
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(300);

        // The three popup buttons are reused by id: the first takes a photo, the second picks from
        // the gallery and the third cancels.
        Button btn = popupView.findViewById(R.id.pop_btn1);
        btn.setText(getString(R.string.photo_take_title));
        btn.setOnClickListener(new CameraClickListener(this));
        btn = popupView.findViewById(R.id.pop_btn2);
        btn.setText(getString(R.string.photo_select_title));
        btn.setOnClickListener(new GalleryClickListener(this));
        btn = popupView.findViewById(R.id.pop_btn3);
        btn.setOnClickListener(new CancelClickListener(this));

        // Tapping the backdrop around the buttons closes the popup.
        RelativeLayout rl = popupView.findViewById(R.id.rl_side_left_bg);
        rl.setOnClickListener(new PopupDismissListener(this));
    }

    private void loadCoordinates(String cityName) {
        // The asset is parsed only once; later calls reuse the cached list.
        if (cities == null) try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            InputStream inputStream = getAssets().open("cityWithJW.json");
            byte buffer[] = new byte[1024 * 1];
            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                // Reads in 1 KB chunks into memory, and toString then decodes the bytes with the
                // platform's default charset.
                sb.write(buffer, 0, n);
            }

            inputStream.close();
            cities = JSON.parseArray(sb.toString(), CityInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (CityInfo info : cities) {
            // Exact name match, and the first match wins. If no entry matches, longitude and
            // latitude keep their previous values, which are null on the first submit.
            if (info.getCity().equals(cityName)) {
                longitude = info.getLng();
                latitude = info.getLat();
                break;
            }
        }
    }

    private boolean validateInput() {
        // A new group must have a freshly cropped avatar.
        if (group == null) {
            if (avatarBase64.isEmpty()) {
                AppContext.showToast("请设置标识");
                return false;
            }
        } else {
            // In edit mode with no new avatar, the already displayed avatar is re-encoded from the
            // image loader's memory cache. The lookup key is the avatar URL combined with the
            // view's target size, capped at the screen size.
            if (avatarBase64.isEmpty()) {
                ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
                        new ImageViewAware(avatarView),
                        new ImageSize(BaseApplication.screenWidth, BaseApplication.screenHeight)
                );
                String memoryCacheKey = MemoryCacheUtils.generateKey(group.getAvatar(), targetSize);
                Bitmap bitmap = AvatarLoader.getInstance().imageLoader.getMemoryCache().get(memoryCacheKey);
                if (bitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] avatarBitmap = outputStream.toByteArray();
                    //给网络传输用的标识
                    avatarBase64 = Base64.encodeToString(avatarBitmap, Base64.DEFAULT);
                } else {
                    // If the bitmap is no longer cached, no avatar can be sent and the user must
                    // pick one again.
                    AppContext.showToast("服务器或本地缓存图片问题，请重新设置标识");
                    return false;
                }
            }
        }

        // Each field follows the same rule: create mode requires it, and edit mode falls back to
        // the group's stored value.
        if (groupName.isEmpty())
            if (group == null) {
                AppContext.showToast("请设置名称");
                return false;
            } else
                groupName = group.getGroupname();

        // Province and city are treated as a pair: if either is missing, both are taken from the
        // group.
        if (province.isEmpty() || city.isEmpty()) {
            if (group == null) {
                AppContext.showToast("请设置城市");
                return false;
            } else {
                province = group.getProvince();
                city = group.getCity();
            }
        }

        if (description.isEmpty())
            if (group == null) {
                AppContext.showToast("请设置简介");
                return false;
            } else
                description = group.getIntroduction();

        // Runs last so that the coordinates match the final city, whether the user chose it or it
        // came from the group.
        loadCoordinates(city);
        return true;
    }

    /**
     * 自动生成文件名，包括日期和时间
     *
     * @return 文件名
     */
    final String createImageFileName() {
        Date currentTime = new Date(System.currentTimeMillis());
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(currentTime);
        return timeStamp + ".jpg";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_create_modify;
    }

    @Override
    protected String getActionText() {
        // The action-bar text appears only in edit mode; in create mode it is empty.
        return group != null ? getString(R.string.modify_title) : "";
    }

    @Override
    protected void submit() {
        super.submit();
        // The action only sends an edit; creation goes through the publish button.
        if (group != null) {
            submitGroup("group.edit");
        }
    }

    /**
     * Handles the results of the photo, crop and input activities.
     *
     * @param requestCode The code of the action.
     * @param resultCode  The result code.
     * @param data        The intent data that the got from the action request.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled or failed results of every kind are ignored.
        if (resultCode != -1) return;
        switch (requestCode) {
            case 1: //只在拍照时用到
                // Scanning the photo file gives a content Uri, which the callback then passes to
                // the cropper.
                MediaScannerConnection.scanFile(this, new String[]{
                                null == tempImageFile ?
                                        AppContext.get("tempFile", "") :
                                        tempImageFile.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // Runs in the scanner's callback, and the crop result arrives
                                // later with code 3.
                                startCrop(uri, 150);
                            }
                        }
                );
                break;
            case 2: //只在选择系统图片时用到
                if (data != null)
                    startCrop(data.getData(), 150);
                break;
            case 3: //裁剪结果
                if (data != null)
                    handleCropResult(data);
                break;
            case 11: //名称
                // Both editor results return their text under "mStringInput"; the request code
                // tells which field it fills.
                groupName = data.getStringExtra("mStringInput");
                ((TextView) findViewById(R.id.tvBtn_name)).setText(groupName);
                break;
            case 12: //简介
                description = data.getStringExtra("mStringInput");
                ((TextView) findViewById(R.id.tvBtn_profile)).setText(description);
                break;
            case 13: //城市
                // The city picker returns the province and the city name as separate extras.
                province = data.getStringExtra("province");
                city = data.getStringExtra("cityName");
                ((TextView) findViewById(R.id.tvBtn_city)).setText(province + " " + city);
                break;
        }
    }

    public static Intent createIntent() {
        // The activity is reached through this route name rather than its class.
        return new RouteBuilder("discover.CREATE_OR_CHANGE_GROUP").toIntent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBtn_avatar:
                initPopup();
                popupWindow.setFocusable(true);
                // The popup fills the whole window, and after it appears its button container
                // slides in from below.
                popupWindow.showAtLocation((View) findViewById(R.id.ll_activity_group), Gravity.CENTER, 0, 0);
                popupContent.startAnimation(slideInAnimation);
                break;
            case R.id.relativeLayout_group_name:
                startActivityForResult(EditOrModifyActivity.createIntent().putExtra("keyWord", "name"),
                        11);
                break;
            case R.id.relativeLayout_group_city:
                Intent intent = new Intent(this, GetProvinceActivity.class);
                // The picker receives this class under "class".
                intent.putExtra("class", GroupCreateOrModifyActivity.class);
                startActivityForResult(intent, 13);
                break;
            case R.id.relativeLayout_group_profile:
                startActivityForResult(EditOrModifyActivity.createIntent().putExtra("keyWord", "intro"),
                        12);
                break;
            case R.id.rl_btn_publish:
                // This always sends a create request, even when a group was passed in.
                submitGroup("group.create");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews, which reads the group to choose between edit and
        // create mode.
        initData();
        initViews();
    }
}
