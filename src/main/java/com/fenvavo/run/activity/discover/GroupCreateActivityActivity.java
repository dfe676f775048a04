/*
 * Runs one screen that either creates a new group activity or edits an existing one, chosen by
 * whether the launching intent carries a serialized GroupActivity under "groupActivity". The user
 * fills in a title, a poster (from the gallery or camera, then cropped), a date, a time, a venue
 * and an introduction through dialogs and child screens whose results come back through
 * onActivityResult by request code. The fields time, date, introduction, addressEntity and
 * avatarBase64 are shared by the pickers, by checkInput and by the request builders. The options
 * menu item runs checkInput, enqueues a request with requestCallback, and that callback posts the
 * resulting GroupActivity on EventBus and finishes the screen.
 */
package com.fenvavo.run.activity.discover;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.isseiaoki.simplecropview.CropImageView;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.click.DebouncedMenuItemClickListener;
import com.fenvavo.run.entity.AddressSearchEntity;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FileUtils;
import com.fenvavo.run.utils.IntentUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.squareup.okhttp.Response;

import org.greenrobot.eventbus.EventBus;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class GroupCreateActivityActivity extends BaseActivity implements View.OnClickListener {
    private EditText editTitle;
    private ImageView posterView;
    private TextView dateView;
    private TextView timeView;
    private TextView localView;
    private TextView introView;
    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout popupSelectLayout;
    private TranslateAnimation slideAnimation;
    /**
     * File the camera writes into. openCamera sets it before launching the camera, and request
     * code 1 in onActivityResult reads it back to start cropping.
     */
    private File photoFile;

    /**
     * Holds "HH:mm" after the time dialog is confirmed and "yyyy-MM-dd" for date. An empty value
     * means not chosen yet: create mode rejects it, and edit mode fills it from groupActivity in
     * checkInput.
     */
    private String time = "";
    private String date = "";
    private String introduction = "";
    /**
     * Venue picked in LocationSourceActivity (request 6). In edit mode initViews rebuilds it from
     * the stored venue, address and coordinates.
     */
    private AddressSearchEntity addressEntity;
    /**
     * Only built in create mode. Its checked items become the "form" JSON sent with
     * group.postActivity.
     */
    private ArrayList<GroupInfoItem> infoItems;

    /**
     * Working values of an open date or time dialog. They are copied into date and time only when
     * the user confirms, so cancelling leaves the saved values untouched.
     */
    private String pickedDate = "";
    private String pickedTime = "";

    /**
     * Poster sent as "avatar". It comes from CropPicActivity.encodedImage after a crop, or from
     * re-encoding the cached poster bitmap in edit mode. It stays empty until one of those
     * succeeds.
     */
    private String avatarBase64 = "";
    /**
     * Starts as the intent's "groupid" extra. In edit mode onCreateOptionsMenu replaces it with
     * the group id stored on groupActivity.
     */
    private String groupId;
    /**
     * A non-null value puts the whole screen into edit mode: it prefills the views, hides the info
     * grid and switches the menu action to group.editActivity.
     */
    private GroupActivity groupActivity;
    /**
     * Object that requestCallback fills from the server reply and posts on EventBus.
     */
    private GroupActivity activity;

    private AlertDialog dialog;

    /**
     * Set by checkInput from the title box. In edit mode an empty box falls back to the stored
     * name.
     */
    private String activityName;



    /**
     * Passes the crop limits through CropPicActivity's static fields before starting it, so they
     * must be assigned before startActivityForResult. The output is at most 150 by 300, with width
     * to height kept at 7 to 10. The result arrives as request code 3.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent(this, CropPicActivity.class);
        CropPicActivity.outputMaxWidth = 150;
        CropPicActivity.outputMaxHeight = 300;
        CropPicActivity.cropMode = CropImageView.CropMode.CUSTOM;
        CropPicActivity.aspectRatioWidth = 7; //height:width = 10:7，420:600
        CropPicActivity.aspectRatioHeight = 10;
        intent.putExtra("uri",uri);
        intent.putExtra("type","getAvatarUri");
        startActivityForResult(intent, 3);
    }

    /**
     * The route only names the screen. onCreate reads getExtras() for "groupid" and optionally
     * "groupActivity", so callers must add extras before starting it.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.Group_Create_Activity").toIntent();
    }

    /**
     * Shared by both the create request and the edit request. The request tag decides how the
     * GroupActivity is built, and then the same code fills in the common fields.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response response) {
            // Removes the progress dialog shown just before the request was enqueued in
            // onCreateOptionsMenu.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response response, JSONObject api) {
            Event.GroupActivityEvent groupActivityEvent = new Event.GroupActivityEvent();
            // The reply's "info" value is read as a string and parsed again into its own JSON
            // object, which supplies the fields set below.
            JSONObject infoObj = JSONObject.parseObject(api.getString("info"));
            // Create mode starts a fresh GroupActivity holding only the returned poster URL. Edit
            // mode reuses groupActivity, so the object the caller passed in is changed in place.
            switch ((String) response.request().tag()) {
                case "group.postActivity":
                    activity = new GroupActivity();
                    activity.setAvatar(infoObj.getString("avatar")); //创建活动，添加活动海报返回
                    break;
                case "group.editActivity":
                    //将本地缓存的内存图片删除
                    AvatarLoader.getInstance().removeCache(groupActivity.getAvatar(), posterView);
                    // Edit mode also closes the GroupActivityActivity screen through AppManager
                    // before this screen finishes.
                    activity = groupActivity;
                    AppManager.getAppManager().finishActivity(GroupActivityActivity.class);
                    break;
            }
            //获取创建活动实例返回的活动ID，发送到活动管理界面
            activity.setGroupid(groupId);
            activity.setActivityid(infoObj.getString("activityid")); //创建活动实例返回
            activity.setEnabled(infoObj.getString("enabled")); //创建活动实例返回
            activity.setTag1(infoObj.getString("tag1")); //创建活动实例返回
            activity.setTag2(infoObj.getString("tag2")); //创建活动实例返回
            activity.setTotal(infoObj.getString("total")); //创建活动实例返回
            activity.setWeek(infoObj.getString("week")); //创建活动实例返回
            activity.setStatus(infoObj.getString("status")); //创建活动实例返回
            // The values the user entered on this screen are copied from local state, not from the
            // reply.
            activity.setTime(time);
            activity.setDate(date);
            activity.setIntroduction(introduction);
            // Venue, address and coordinates are copied only when an address was chosen. Latitude
            // and longitude are stored as strings through String.valueOf.
            if (addressEntity != null) {
                activity.setVenue(addressEntity.getTitle());
                activity.setAddress(addressEntity.getSnippet());
                if (addressEntity.getLatLonPoint() != null) {
                    activity.setLat(String.valueOf(addressEntity.getLatLonPoint().getLatitude()));
                    activity.setLng(String.valueOf(addressEntity.getLatLonPoint().getLongitude()));
                }
            }
            activity.setActivityname(activityName);
            activity.setType("1");
            // Each event carries exactly one activity with code 1. The type is fixed to "1" in
            // both create and edit mode.
            groupActivityEvent.groupActivities.add(activity);
            groupActivityEvent.code = 1;
            EventBus.getDefault().post(groupActivityEvent);

            // Finishes only after the event is posted, so subscribers receive the new or edited
            // activity before this screen closes.
            AppManager.getAppManager().finishActivity(GroupCreateActivityActivity.class);

        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_activity;
    }

    /**
     * Binds the views and then branches. Edit mode prefills everything from groupActivity; create
     * mode builds the grid of sign-up info checkboxes.
     */
    private void initViews() {
        setTitle(getString(R.string.group_create_activity));
        editTitle = findViewById(R.id.edit_title);
        // Limits typing to 40 through MaxLengthFilter. checkInput separately requires a
        // getStrLength result between 8 and 40.
        editTitle.setFilters(new InputFilter[]{new MaxLengthFilter(40)});
        posterView = findViewById(R.id.activity_poster);
        posterView.setScaleType(ImageView.ScaleType.FIT_XY);
        posterView.setImageResource(R.drawable.icon_poster);
        dateView = findViewById(R.id.activity_date);
        timeView = findViewById(R.id.activity_time);
        localView = findViewById(R.id.activity_local);
        introView = findViewById(R.id.activity_intro);
        // At this point time and date are still empty, so both labels show their format string
        // with a blank value.
        timeView.setText(getString(R.string.group_create_activity_time, time));
        dateView.setText(getString(R.string.group_create_activity_date, date));
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        posterView.setOnClickListener(this);
        findViewById(R.id.activity_rl_local).setOnClickListener(this);
        findViewById(R.id.activity_rl_intro).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.RecyclerView);

        if (groupActivity != null) {

            if (addressEntity == null) {
                addressEntity = new AddressSearchEntity();
                addressEntity.setTitle(groupActivity.getVenue());
                addressEntity.setSnippet(groupActivity.getAddress());
                // Latitude and longitude are trimmed and parsed as doubles, so a stored blank or
                // non-numeric value throws NumberFormatException here.
                addressEntity.setLatLonPoint(new LatLonPoint(Double.parseDouble(groupActivity.getLat().trim()), Double.parseDouble(groupActivity.getLng().trim())));


            }
            // Edit mode hides the info grid because the edit request resends the stored form
            // unchanged.
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.group_info_title).setVisibility(View.GONE);
            editTitle.setText(groupActivity.getActivityname());
            dateView.setText(getString(R.string.group_create_activity_date, groupActivity.getDate()));
            timeView.setText(getString(R.string.group_create_activity_time, groupActivity.getTime()));
            localView.setText(groupActivity.getVenue());
            introView.setText(groupActivity.getIntroduction());
            AvatarLoader.getInstance().loadImage(groupActivity.getAvatar(), posterView, AvatarLoader.displayOptions);
            activityName = groupActivity.getActivityname();
            date = groupActivity.getDate();
            time = groupActivity.getTime();
            introduction = groupActivity.getIntroduction();

            // Rebuilds the memory-cache key for the poster at posterView's target size and looks
            // up the decoded bitmap. If it is there, the bitmap is re-encoded as PNG Base64 so an
            // edit without a new poster still sends "avatar". The loadImage call above may not
            // have finished yet, so checkInput repeats this lookup when the value is still empty.
            ImageSize imageSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(posterView), new ImageSize(BaseApplication.screenWidth, BaseApplication.screenHeight));
            String key = MemoryCacheUtils.generateKey(groupActivity.getAvatar(), imageSize);
            Bitmap bitmap = AvatarLoader.getInstance().imageLoader.getMemoryCache().get(key);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bytes = bos.toByteArray();
                avatarBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            }

        } else {
            // Create mode shows a three-column grid with one checkbox for each sign-up field.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
            mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mGridLayoutManager);
            // Parallel arrays: index i pairs a display title with the key written into the form
            // JSON. Both arrays must keep the same length and order.
            String itemTitleArray[] = {"姓名", "性别", "手机号", "身份证号", "血型", "衣服尺码", "紧急联系人", "联系人电话"};
            String keyArray[] = {"name", "sex", "phone", "idNum", "blood", "size", "urgentName", "urgentPhone"};
            infoItems = new ArrayList<>();
            for (int i = 0; i < itemTitleArray.length; i++) {
                GroupInfoItem groupInfoItem = new GroupInfoItem();
                groupInfoItem.setItemTitle(itemTitleArray[i]);
                groupInfoItem.setItemChecked(false);
                groupInfoItem.setKey(keyArray[i]);
                infoItems.add(groupInfoItem);
            }
            recyclerView.setAdapter(new RecyclerAdapter<GroupInfoItem>(this, infoItems, R.layout.item_group_activity_info) {
                @Override
                public void setConvertView(CommonViewHolder holder, final int position) {
                    CheckBox button = holder.getView(R.id.button);
                    // Clears the listener before setChecked, so a recycled CheckBox's old listener
                    // does not write this row's state into the item it previously showed.
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(mDatas.get(position).isItemChecked());
                    button.setText(mDatas.get(position).getItemTitle());
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Stores the toggle on the item at the bound position.
                            // onCreateOptionsMenu reads these flags when it builds the form.
                            mDatas.get(position).setItemChecked(b);
                        }
                    });
                }

                @Override
                public int setViewType(int position) {
                    return R.layout.item_group_activity_info;
                }
            });
        }

    }

    /**
     * Validates and normalizes the shared fields before a request. Each failure shows a toast and
     * returns false at once. Create mode requires every field. Edit mode fills blanks from
     * groupActivity, but its poster must still be re-encodable from the memory cache. Both modes
     * then check the title length, emoji and start time.
     */
    private boolean checkInput() {
        activityName = editTitle.getText().toString();
        if (groupActivity == null) {
            if (activityName.isEmpty()) {
                AppContext.showToastShort(getString(R.string.tip_activity_title_null));
                return false;
            }
            if (avatarBase64.isEmpty()) {
                AppContext.showToastShort(getString(R.string.tip_activity_poster_null));
                return false;
            }
            if (time.isEmpty()) {
                AppContext.showToast(getString(R.string.tip_activity_time_null));
                return false;
            }
            if (date.isEmpty()) {
                AppContext.showToast(getString(R.string.tip_activity_data_null));
                return false;
            }
            if (addressEntity == null) {
                AppContext.showToastShort(getString(R.string.tip_activity_local_null));
                return false;
            }
            if (introduction.isEmpty()) {
                AppContext.showToastShort(getString(R.string.tip_activity_intro_null));
                return false;
            }

        } else {


            // An empty title in edit mode means the stored name is kept rather than reporting an
            // error.
            if (activityName.isEmpty()) {
                activityName = groupActivity.getActivityname();
            }


            // Same cache lookup as in initViews. If the poster bitmap is still not in memory, the
            // edit is refused, because the request needs a Base64 poster.
            if (avatarBase64.isEmpty()) {
                ImageSize imageSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(posterView), new ImageSize(BaseApplication.screenWidth, BaseApplication.screenHeight));
                String key = MemoryCacheUtils.generateKey(groupActivity.getAvatar(), imageSize);

                Bitmap bitmap = AvatarLoader.getInstance().imageLoader.getMemoryCache().get(key);


                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bytes = bos.toByteArray();
                    avatarBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                } else {
                    AppContext.showToast("服务器或本地缓存图片问题，请重新设置标识");
                    return false;
                }
            }

            if (introduction.isEmpty()) {
                AppContext.showToast(getString(R.string.tip_activity_intro_null));
            }


            // The introduction, time and date each fall back separately to the stored values, so
            // the user can edit only one field.
            if (introduction.isEmpty()) {
                introduction = groupActivity.getIntroduction();
            }


            if (time.isEmpty()) {
                time = groupActivity.getTime();
            }


            if (date.isEmpty()) {
                date = groupActivity.getDate();
            }
        }

        // Applies to both modes after the fallbacks, so a stored name shorter than 8 by
        // getStrLength also blocks an edit.
        if (CommonUtils.getInstance().getStrLength(activityName) < 8 || CommonUtils.getInstance().getStrLength(activityName) > 40) {
            AppContext.showToast(getString(R.string.tip_activity_title));
            return false;
        }
        if (CommonUtils.getInstance().containsEmoji(activityName)) {
            AppContext.showToast(getString(R.string.error_include));
            return false;
        }
        // The start must be at least 30 minutes from now. For example, with now at 14:00 the flag
        // is 14:30: a chosen 14:20 today fails, and 14:30 passes because before() is strict.
        try {
            // This local Date shadows the field, which is why the string below uses this.date.
            Date date = new Date();
            Calendar calendarOld = Calendar.getInstance();
            calendarOld.setTime(date);
            calendarOld.add(Calendar.MINUTE, 30);
            Date dateFlag = calendarOld.getTime();
            String dateTime = this.date + " " + time;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (sdf.parse(dateTime).before(dateFlag)) {
                AppContext.showToast(getString(R.string.toast_error_activity_time));
                return false;
            }
        } catch (ParseException e) {
            AppContext.showToast(getString(R.string.toast_error_activity_time));
            return false;
        }


        return true;
    }


    /**
     * Built once on first use and reused, so the listeners below are attached only once.
     */
    private void initPopupWindow() {
        if (popupWindow == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend_setting, null, true);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupSelectLayout = popupView.findViewById(R.id.popup_select);
            // Slides the select panel up from 196 dp below its final position over 300 ms, and
            // fillAfter keeps it at the end position.
            slideAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(this, 196), 0);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(300);
            Button buttonFirst = popupView.findViewById(R.id.popup_btn_first);
            buttonFirst.setText(getString(R.string.personal_avatar_album));
            buttonFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Gallery pick uses request code 2, and its returned Uri goes straight into
                    // startCrop.
                    startActivityForResult(IntentUtils.getGalleryIntent(), 2);
                }
            });
            Button buttonSecond = popupView.findViewById(R.id.popup_btn_second);
            buttonSecond.setText(getString(R.string.personal_avatar_take_photo));
            buttonSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The camera needs both the camera and storage-write permissions. A missing
                    // permission is requested with code 7 or 9, and onRequestPermissionsResult
                    // continues the chain until both are granted.
                    if (hasCameraPermission()) {
                        if (hasWritePermission()) {
                            openCamera();
                        } else {
                            ActivityCompat.requestPermissions(GroupCreateActivityActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                        }
                    } else {
                        ActivityCompat.requestPermissions(GroupCreateActivityActivity.this, new String[]{Manifest.permission.CAMERA}, 7);
                    }

                }
            });
            Button buttonCancel = popupView.findViewById(R.id.popup_cancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            RelativeLayout parent = popupView.findViewById(R.id.popup_root);
            //点击空白区域 关闭对话框
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Creates the target file first and passes its file Uri as EXTRA_OUTPUT, so the photo lands in
     * photoFile. If the file cannot be created, it shows a toast and never launches the camera.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = FileUtils.getInstance().createFile(FileUtils.getInstance().getPhotoFileName());
        if (photoFile == null) {
            AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
            return;
        }
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Opens the picker on the saved date if there is one, otherwise on today. pickedDate is seeded
     * with that starting day so confirming without touching the picker still stores it.
     */
    private void showDatePicker() {
        View datePickerLayout = View.inflate(this, R.layout.datepicker, null);
        DatePicker datePicker = datePickerLayout.findViewById(R.id.dialog_date_datePicker);
        Calendar calendar = Calendar.getInstance();
        if (!date.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(sdf.parse(date));
            } catch (ParseException e) {
                // On a parse failure the calendar stays on today and the dialog still opens.
                AppContext.showToastShort(getString(R.string.toast_error_activity_time));
            }
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the + 1: a MONTH of 0 becomes "1" for January.
        pickedDate = CommonUtils.getInstance().getDayFormat(year + "-" + (month + 1) + "-" + day);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pickedDate = CommonUtils.getInstance().getDayFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        });
        // The minimum is midnight of today, so today stays selectable while earlier days are
        // blocked. The 30-minute rule in checkInput then limits times within today.
        Calendar calendarMin = Calendar.getInstance();
        calendarMin.set(Calendar.HOUR_OF_DAY, calendarMin.getMinimum(Calendar.HOUR_OF_DAY));
        calendarMin.set(Calendar.MINUTE, calendarMin.getMinimum(Calendar.MINUTE));
        calendarMin.set(Calendar.SECOND, calendarMin.getMinimum(Calendar.SECOND));
        calendarMin.set(Calendar.MILLISECOND, calendarMin.getMinimum(Calendar.MILLISECOND));
        datePicker.setMinDate(calendarMin.getTimeInMillis());
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setCalendarViewShown(false);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.tip_activity_data_null).setView(datePickerLayout).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (pickedDate == null || pickedDate.isEmpty()) {
                            return;
                        }
                        date = pickedDate;
                        dateView.setText(getString(R.string.group_create_activity_date, date));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Always opens at the current time plus 33 minutes, ignoring any saved time, which leaves a
     * margin over the 30-minute check. For example, at 14:50 it shows 15:23 and pickedTime starts
     * as "15:23".
     */
    private void showTimePicker() {
        View timePickerLayout = View.inflate(this, R.layout.timepicker, null);
        TimePicker timePicker = timePickerLayout.findViewById(R.id.dialog_time_timePicker);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        Calendar calendar = Calendar.getInstance();
        //当前时间加上33分钟
        calendar.add(Calendar.MINUTE, 33);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Pads only the minute: at 9:30 plus 33 the seed is "10:03". The hour stays unpadded, as
        // in "9:05".
        if (calendar.get(Calendar.MINUTE) < 10) {
            pickedTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + "0" + calendar.get(Calendar.MINUTE);
        } else {
            pickedTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Neither field is padded here, so 9:05 arrives as "9:5". The confirm handler
                // below normalizes the value.
                pickedTime = hourOfDay + ":" + minute;
            }
        });
        dialog = new AlertDialog.Builder(this).setTitle(R.string.tip_activity_time_null).setView(timePickerLayout).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (pickedTime == null || pickedTime.isEmpty()) {
                            return;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        try {
                            // Parsing and reformatting with "HH:mm" turns "9:5" into "09:05". If
                            // parsing fails, time becomes empty, which create mode later reports
                            // as missing.
                            time = sdf.format(sdf.parse(pickedTime));
                        } catch (ParseException e) {
                            time = "";
                        }
                        timeView.setText(getString(R.string.group_create_activity_time, time));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only RESULT_OK results are handled. The request codes are: 1 camera, 2 gallery, 3 crop, 5
     * introduction text, 6 venue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    if (photoFile == null) {
                        AppContext.showToast("创建图片文件失败，请检查读写权限和手机空间");
                    } else {
                        // Both the camera and gallery paths converge on startCrop, so the poster
                        // always passes through CropPicActivity.
                        startCrop(Uri.fromFile(photoFile));
                    }

                    break;
                case 2:
                    if (data != null) {
                        startCrop(data.getData());
                    }

                    break;

                case 3:
                    if (data.getExtras() != null) {
                        Uri uri = (Uri) data.getExtras().get("uri");
                        // Evicts any cached bitmap for the cropped file's path before displaying
                        // it, so the view shows the new file contents rather than an older image
                        // cached under the same path.
                        AvatarLoader.getInstance().removeCache("file://" + FileUtils.getInstance().getFilePath(this, uri), posterView);
                        AvatarLoader.getInstance().displayFromSDCard(FileUtils.getInstance().getFilePath(this, uri), posterView, AvatarLoader.displayOptions);
                        // The Base64 poster is taken from CropPicActivity's static field, not from
                        // the returned Uri.
                        avatarBase64 = CropPicActivity.encodedImage;

                    }

                    break;

                case 5:
                    // The text comes back under "mStringInput" and replaces the introduction even
                    // if it is empty.
                    introduction = data.getStringExtra("mStringInput");
                    introView.setText(introduction);
                    break;

                case 6:
                    if (data.getExtras() != null) {
                        // Replaces the current venue with the one picked. The label shows only its
                        // title.
                        addressEntity = (AddressSearchEntity) data.getExtras().get("addressSelect");
                        localView.setText(addressEntity.getTitle());
                    }
                    break;

                default:
                    break;

            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches clicks from the date, time, poster, venue and introduction views, which
        // initViews registered with this listener.
        switch (v.getId()) {
            case R.id.activity_date:
                showDatePicker();
                break;
            case R.id.activity_poster:
                initPopupWindow();
                // The popup is made focusable before showing, so the back key closes it. Its own
                // root click listener closes it when the blank area is tapped.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
                popupSelectLayout.startAnimation(slideAnimation);
                break;
            case R.id.activity_rl_intro:
                // Opens the text editor with the current introduction, falling back to the stored
                // one in edit mode. The result returns as request code 5.
                intent = EditOrModifyActivity.createIntent();
                intent.putExtra("keyWord", "activity_intro");
                if (introduction != null && !introduction.isEmpty()) {
                    intent.putExtra("content", introduction);
                } else if (groupActivity != null) {
                    intent.putExtra("content", groupActivity.getIntroduction());

                }
                startActivityForResult(intent, 5);
                break;
            case R.id.activity_rl_local:
                intent = LocationSourceActivity.createIntent();
                // Passes the current venue so the location screen can start from it. In edit mode,
                // an unset address is rebuilt from the stored venue when that venue is non-empty.
                if (addressEntity != null) {

                    intent.putExtra("addressSelect", addressEntity);
                } else if ((groupActivity != null) && !groupActivity.getVenue().isEmpty()) {
                    addressEntity = new AddressSearchEntity();
                    addressEntity.setTitle(groupActivity.getVenue());
                    addressEntity.setSnippet(groupActivity.getAddress());
                    addressEntity.setLatLonPoint(new LatLonPoint(Double.parseDouble(groupActivity.getLat()), Double.parseDouble(groupActivity.getLng())));
                    intent.putExtra("addressSelect", addressEntity);
                }
                intent.putExtra("type", "CreateActivity");
                startActivityForResult(intent, 6);
                break;
            case R.id.activity_time:
                showTimePicker();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initViews, because initViews branches on groupActivity.
        groupId = getIntent().getExtras().getString("groupid");
        groupActivity = (GroupActivity) getIntent().getExtras().getSerializable("groupActivity");
        initViews();
    }

    /**
     * Adds a single menu item. In create mode it is labelled send and posts group.postActivity; in
     * edit mode it is labelled modify and posts group.editActivity. Both handlers call checkInput
     * first and always return false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (groupActivity == null) {
            getMenuInflater().inflate(R.menu.single, menu);
            MenuItem itemModify = menu.findItem(R.id.menu_single);
            itemModify.setTitle(getString(R.string.group_create_send));
            itemModify.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                protected boolean onNoDoubleClick(MenuItem menuItem) {
                    if (checkInput()) {
                        Map<String, Object> paramsMap = ApiClient.getRequestMap("group.postActivity");
                        paramsMap.put("groupid", groupId);
                        paramsMap.put("name", activityName);
                        paramsMap.put("date", date);
                        paramsMap.put("time", time);
                        // Venue and address are added only when non-null, but latitude and
                        // longitude are always read. checkInput guarantees addressEntity in create
                        // mode, but not its LatLonPoint.
                        if (addressEntity.getTitle() != null) {
                            paramsMap.put("venue", addressEntity.getTitle());
                        }
                        if (addressEntity.getSnippet() != null) {
                            paramsMap.put("address", addressEntity.getSnippet());
                        }
                        paramsMap.put("lat", addressEntity.getLatLonPoint().getLatitude());
                        paramsMap.put("lng", addressEntity.getLatLonPoint().getLongitude());
                        JSONObject formJson = new JSONObject();
                        //内容为用户勾选的信息项
                        for (GroupInfoItem groupInfoItem : infoItems) {
                            if (groupInfoItem.isItemChecked()) {
                                // Each checked item adds its key with the value "1", and unchecked
                                // items are left out. For example, checking name and phone gives
                                // {"name":"1","phone":"1"}.
                                formJson.put(groupInfoItem.getKey(), "1");
                            }
                        }
                        paramsMap.put("form", formJson.toJSONString());
                        paramsMap.put("desc", introduction);
                        paramsMap.put("avatar", avatarBase64);
                        // The progress dialog is shown right before enqueueing and hidden in
                        // requestCallback.onBeforeResponse.
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(paramsMap).enqueue(requestCallback);
                    }
                    return false;
                }
            });
        } else if (groupActivity != null) {
            // Edit mode takes the group id from the activity itself rather than from the intent.
            groupId = groupActivity.getGroupid();
            getMenuInflater().inflate(R.menu.single, menu);
            MenuItem itemModify = menu.findItem(R.id.menu_single);
            itemModify.setTitle(getString(R.string.modify));
            itemModify.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean onNoDoubleClick(MenuItem menuItem) {
                    if (checkInput()) {
                        showProgress(R.string.loading_wait);
                        Map<String, Object> paramsMap = ApiClient.getRequestMap("group.editActivity");
                        paramsMap.put("groupid", groupId);
                        paramsMap.put("activityid", groupActivity.getActivityid());
                        paramsMap.put("name", activityName);
                        paramsMap.put("date", date);
                        paramsMap.put("time", time);
                        if (addressEntity.getTitle() != null) {
                            paramsMap.put("venue", addressEntity.getTitle());
                        }
                        if (addressEntity.getSnippet() != null) {
                            paramsMap.put("address", addressEntity.getSnippet());
                        }
                        paramsMap.put("lat", addressEntity.getLatLonPoint().getLatitude());
                        paramsMap.put("lng", addressEntity.getLatLonPoint().getLongitude());
                        // The stored form is resent only when it is non-empty. Edit mode offers no
                        // way to change it because the grid is hidden.
                        if (groupActivity.getForm() != null && !groupActivity.getForm().isEmpty()) {
                            paramsMap.put("form", groupActivity.getForm());
                        }
                        paramsMap.put("desc", introduction);
                        paramsMap.put("avatar", avatarBase64);
                        ApiClient.commonRequest(paramsMap).enqueue(requestCallback);
                    }
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets CropPicActivity's static encoded image and path so a later screen does not inherit
     * this poster.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        avatarBase64 = "";
        CropPicActivity.encodedImage = "";
        CropPicActivity.imageFilePath = "";
    }

    /**
     * Continues the camera permission chain. Code 7 follows a camera request and code 9 follows a
     * write request. Once one is granted, the other is requested if still missing, and openCamera
     * runs when both are held. A denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            if (hasCameraPermission()) {
                if (hasWritePermission()) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
                }
            } else {
                AppContext.showToast(R.string.permission_camera);
            }
        } else if (requestCode == 9) {
            if (hasWritePermission()) {
                if (hasCameraPermission()) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 7);
                }
            } else {
                AppContext.showToast(R.string.permission_write);
            }

        }
    }

    /**
     * One checkbox in the create-mode info grid. Its key becomes a form JSON key, and its checked
     * flag is toggled by the adapter's listener.
     */
    class GroupInfoItem {
        private String itemTitle;
        private String key;
        private boolean itemChecked;

        public String getItemTitle() {
            return itemTitle;
        }

        public String getKey() {
            return key;
        }

        public boolean isItemChecked() {
            return itemChecked;
        }

        public void setItemChecked(boolean itemChecked) {
            this.itemChecked = itemChecked;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }


}
