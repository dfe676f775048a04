/*
 * Shows the result of one finished workout inside a RunResultActivity and lets the user share,
 * upload or delete that record. onViewCreated runs setup in a fixed order: it reads the workout
 * data from the activity and the record from the fragment arguments, binds the summary views and
 * fills them, then builds either the route map (running type "1") or the character view, and
 * finally builds the share popup. The record's server detail id is the shared state. Sharing needs
 * it, an upload fills it in, and its presence decides whether a delete goes to the cache or to the
 * network. Map work is driven by AMap callbacks, which hand the route drawing to
 * RouteMapController.
 */
package com.fenvavo.run.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.fenvavo.plug.share.ShareHelper;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.map.RouteMapController;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.RunRecordManager;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.fragment.BaseFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

public class ResultCheckOriginalFragment extends BaseFragment implements View.OnClickListener{
    public static String TAG = ResultCheckOriginalFragment.class.getSimpleName();
    
    private TextView totalTimeText, distanceText, dataDetailText, beginTimeText;
    private TextView speedText, paceText, climbText, stepText, stepFrequencyText, bpmText;
    private List<Point> points;
    private List<MileStonePoint> milestonePoints;
    private Summary summary;
    private ImageView locationResetButton;
    private CheckBox hideMapCheckBox, hideMileMarkerCheckBox;
    private RouteMapController mapHelper;
    private SportData sportData;
    
//     --------------地图相关----------------
    private boolean whiteOverlayPending = true;
    private MapView mapView;
    private AMap aMap;
    private DisplayMetrics metrics;
    private Display display;
    
//     --------------其他运动数据（大黄鸭/跑步机）----------------
    private RelativeLayout bgLayout;
    private ImageView characterImage;
    private TextView modelText;
    /**
     * Read together with mapFlag to build the "map" parameter of the shared link. Nothing in this
     * class changes either flag after it is set here.
     */
    private boolean showMap = true;
    private AtomicBoolean pendingFlag = new AtomicBoolean(true);
    
    /**
     * Server id of the record as a string, or null while the record is not uploaded. Sharing works
     * only when this holds a real id; an upload fills it in from the server reply.
     */
    private String detailId;
    private long localId;
    private DayStats dayStats;
    private boolean accessor;
    boolean mapFlag = true;
    /**
     * Flipped on each tap of the mile-marker box, after its current value has been passed to the
     * map helper.
     */
    boolean mileMarkerHidden = false;
    
//    --------------分享相关----------------
    private View sharePopupView;
    private PopupWindow sharePopup;
    private LinearLayout sharePopupLayout;
    private TranslateAnimation shareAnimation;
    private PopupWindow confirmPopup;

    private RunRecordManager recordManager;


    /**
     * 分享SDK里面的个性化内容
     *
     */
    private Platform.ShareParams buildShareParams(String platformName) {
            String shareTitle = "我用Stridewell，总共跑步" + AppContext.get("run_times", 0) + "次~";
            String sharePlainText = "用时 : " + FormatUtils.formatEnglishTime(sportData.getSummary().getTime())
                            + "\n距离 : " + getString(R.string.s_kilometre, FormatUtils.numberFormat(sportData.getSummary().getDist(), 2))
                            + "\n配速 : " + FormatUtils.paceFormatByTime(sportData.getSummary().getPace() != null ? sportData.getSummary().getPace()
                                    : sportData.getSummary().getTime() / sportData.getSummary().getDist());
            // Traced: mapFlag and showMap both true gives "1"; showMap false gives "1" whatever
            // mapFlag is; only mapFlag false with showMap true gives "0".
            String mapParameter = mapFlag && showMap ? "1" : (showMap ? "0" : "1");
            String shareHref = "http://" + ApiClient.hostPort92 + "/index.php" + "?c=Record&m=index" + "&detailid=" + detailId + "&map="+mapParameter;
            // Type "1" picks the outdoor share icon; every other type picks the indoor one.
            String shareImage = "http://" + ApiClient.hostPort89 + "/upload/images/common/" + (sportData.getSummary().getType().equals("1") ? "share_icon_outdoor_300x300.png" : "share_icon_indoor_300x300.png");
            Logger.e(TAG, "分享的地址Url: " + shareHref + "分享的图片Url: " + shareImage);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle(shareTitle);
            shareParams.setImageUrl(shareImage);
            // QQ gets a shorter text without pace and takes the link through setTitleUrl. Sina
            // Weibo gets the link appended to its text. Every other platform, here WeChat and
            // Moments, shares as a web page with the link set by setUrl.
            if (platformName.equals(QQ.NAME)) {
                shareParams.setText("用时 : " + FormatUtils.formatEnglishTime(sportData.getSummary().getTime())
                        + "\n距离 : " + getString(R.string.s_kilometre, FormatUtils.numberFormat(sportData.getSummary().getDist(), 2)));
                shareParams.setTitleUrl(shareHref);
            } else if (platformName.equals(SinaWeibo.NAME)) {
                shareParams.setText(sharePlainText);
                shareParams.setText(sharePlainText + shareHref);
            } else {
                shareParams.setText(sharePlainText);
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setUrl(shareHref);
            }
            return shareParams;
    }

    /**
     * Must run before initMap, which reads metrics, and before showSummary and setMapListeners,
     * which read summary and sportData. Casting the host to RunResultActivity means this fragment
     * can only live in that activity.
     */
    private void initData(){
        // The record manager is tied to the activity's result_root view. Upload, delete and the
        // train-plan popup all go through it.
        recordManager = new RunRecordManager(getActivity(), getActivity().findViewById(R.id.result_root));

        display = getActivity().getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        sportData = ((RunResultActivity) getActivity()).getSportData();
        // When the activity has no sport data, points, milestonePoints and summary stay null. The
        // null checks in showSummary, setMapListeners and the check-box listener depend on this.
        if (sportData != null) {
            points = sportData.getPoints();
            milestonePoints = sportData.getMps();
            summary = sportData.getSummary();
            Logger.e(TAG, "initData summary: " , summary.getAppver());
        }
    }

    private void initViews(View view){
        totalTimeText = view.findViewById(R.id.total_time);
        distanceText = view.findViewById(R.id.distance);
        dataDetailText = view.findViewById(R.id.data_detail);
        beginTimeText = view.findViewById(R.id.sport_begin_time);
        view.findViewById(R.id.data_switch).setVisibility(View.GONE);

        speedText = view.findViewById(R.id.summary_speed);
        paceText = view.findViewById(R.id.summary_pace);
        climbText = view.findViewById(R.id.summary_climb);
        stepText = view.findViewById(R.id.summary_step);
        stepFrequencyText = view.findViewById(R.id.summary_stepf);
        bpmText = view.findViewById(R.id.summary_bpm);

        locationResetButton = view.findViewById(R.id.location_reset);
        hideMapCheckBox = view.findViewById(R.id.hide_map);
        hideMileMarkerCheckBox = view.findViewById(R.id.hide_mile_marker);

        locationResetButton.setOnClickListener(this);
        hideMileMarkerCheckBox.setOnClickListener(this);

        // Runs only when track points exist. If the activity says the track may not be shown, a
        // toast explains why and the box is forced back to checked, so the map stays covered.
        hideMapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(points != null){
                    if (!((RunResultActivity) getActivity()).isMapTrackVisible()){
                        AppContext.showToast(R.string.tip_privacy_track_visible);

                        hideMapCheckBox.setChecked(true);
                        return;
                    }
                    // The first change places the white overlay at the last track point and draws
                    // the background line. Later changes only show or hide that overlay, following
                    // the checked state.
                    if(whiteOverlayPending){
                        mapHelper.addWhiteOverlay(new LatLng(points.get(points.size()-1).getLat(), points.get(points.size()-1).getLng()));
                        showBgLine();
                        whiteOverlayPending = false;
                    }else{
                        mapHelper.setWhiteCanvasVisible(isChecked);
                    }
                }
            }
        });
    }


    /**
     * Sets up the map for the result view. Every gesture is turned off first, then scroll and zoom
     * are turned back on, so the user can pan and zoom but not rotate or tilt. The MapView is
     * given savedInstanceState and then gets the later lifecycle calls this fragment forwards to
     * it.
     */
    private void initMap(View rootView, Bundle savedInstanceState){
        mapView = rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        Logger.e(TAG, "load map");
        aMap = mapView.getMap();
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(false);// 可触发定位并显示当前位置

        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);

        mapHelper = new RouteMapController(getActivity(), aMap);
        // Route lines are scaled by the screen's scaledDensity, so they keep the same visual
        // thickness on different screen densities.
        mapHelper.setLineWidthScale(metrics.scaledDensity);
        Logger.e(TAG, "this.metrics.scaledDensity : " + metrics.scaledDensity);

        // When the track is private, gestures are turned off again, which undoes the scroll and
        // zoom enabled above.
        if (!((RunResultActivity) getActivity()).isMapTrackVisible()){
            aMap.getUiSettings().setAllGesturesEnabled(false);
        }
        setMapListeners();
    }

    /*
     *  大黄鸭／跑步机初始化UI
     */
    private void initCharacterViews(View rootView){
        int imageId = R.drawable.result_character_boy;

        bgLayout = rootView.findViewById(R.id.bg_treadmill);
        characterImage = rootView.findViewById(R.id.character);
        modelText = rootView.findViewById(R.id.fenvavo_model);

        locationResetButton.setVisibility(View.INVISIBLE);
        hideMapCheckBox.setVisibility(View.INVISIBLE);
        hideMileMarkerCheckBox.setVisibility(View.INVISIBLE);

        modelText.setVisibility(View.VISIBLE);
        bgLayout.setVisibility(View.VISIBLE);
        characterImage.setVisibility(View.VISIBLE);

        // The gender passed in the activity intent comes first; without it, the logged-in user's
        // gender decides. Only the male value gives the boy image, and any other value gives the
        // girl image.
        String temp = getActivity().getIntent().getExtras().getString("gender");
        if (temp != null) {
            imageId = temp.equals("男") ? R.drawable.result_character_boy : R.drawable.result_character_girl;
            characterImage.setImageResource(imageId);
        }else{
            imageId = "男".equals(AppContext.getInstance().getUserInfo().getGender()) ? R.drawable.result_character_boy : R.drawable.result_character_girl;
            characterImage.setImageResource(imageId);
        }
        modelText.setText(getString(R.string.data_source, getFenvaVoModel()));
    }

    /**
     * Reads only "accessor" and "daystats" from the arguments. localId and detailId are derived
     * from the DayStats record, not from the "detailId" and "localId" keys that newInstance also
     * stores.
     */
    private void initArguments(){
        accessor = getArguments().getBoolean("accessor");
        dayStats = (DayStats) getArguments().getSerializable("daystats");

        if (dayStats != null){
            // A record with no local id gets -1.
            localId = dayStats.getLocalid() == null ? -1 : dayStats.getLocalid();
            // A missing or non-positive detail id leaves detailId null, so the record counts as
            // not uploaded.
            if (dayStats.getDetailid() != null && dayStats.getDetailid() > 0)
                detailId = String.valueOf(dayStats.getDetailid());
        }
        Logger.e(TAG, "detailId: " + (detailId == null ? "null" : detailId));
    }

//    分享相关
    private void onShareClick(View view) {
        sharePopup.dismiss();
        Logger.e(TAG, "detailId是否为空 : " + (detailId == null));
        if (detailId != null && !TextUtils.isEmpty(detailId) && !detailId.equals("null")) {
            String platformName = null;
            switch (view.getId()) {
                case R.id.rl_share_wechat:
                    // 微信
                    platformName = Wechat.NAME;
                    break;
                case R.id.rl_share_wechat_moments:
                    // 朋友圈
                    platformName = WechatMoments.NAME;
                    break;
                case R.id.rl_share_qq:
                    // QQ
                    platformName = QQ.NAME ;
                    break;
                case R.id.rl_share_sina_weibo:
                    // 新浪微博
                    platformName = SinaWeibo.NAME;
                    break;
            }

            // An id outside the four share rows leaves platformName null, so nothing is shared.
            if (!TextUtils.isEmpty(platformName)) {
                Platform sharePlatform = ShareHelper.getSharePlatform(getActivity(), platformName);
                sharePlatform.share(buildShareParams(platformName));
            }
        }else {
            AppContext.showToast(getString(R.string.tip_share_failed_unupload));
        }
    }

    /**
     * Fills the summary views. When summary is null, the three headline values show 0 and the
     * detail rows are left as they are.
     */
    private void showSummary(){

        // The headline time, distance and energy are drawn in bold at 30dp, converted to pixels
        // for this screen.
        totalTimeText.setText(FormatUtils.formatTimeAndBold(summary != null ? summary.getTime() : 0, CommonUtils.getInstance().dip2px(getContext(), 30)));
        distanceText.setText(FormatUtils.filterBold(getString(R.string.s_kilometre, FormatUtils.numberFormat(summary != null ? summary.getDist() : 0, 2)), CommonUtils.getInstance().dip2px(getContext(), 30)));
        dataDetailText.setText(FormatUtils.toBold(FormatUtils.numberFormat(summary != null ? summary.getEnergy().doubleValue() : 0.0, 1), CommonUtils.getInstance().dip2px(getContext(),30)));

        if(summary != null){
            // Derived values, each guarded against division by zero. Example: time 1800 and
            // distance 5 give pace 360 per unit of distance, speed 10 per hour (5 / 1800 * 3600),
            // and with 5400 steps a step rate of 180 per minute (5400 / 30).
            float pace = summary.getDist() > 0 ? summary.getTime() / summary.getDist() : 0;
            float speed = summary.getTime() > 0 ? (summary.getDist() / summary.getTime()) * 3600 : 0;
            int step = summary.getSteps() == null ? 0 : summary.getSteps();
            int stepf = summary.getTime() > 0 ? (int) (step / (summary.getTime() / 60.0)) : 0;
            int climb = summary.getClimb() == null ? 0 : (int)summary.getClimb().doubleValue();
            // Keeps the first 16 characters of the date string as the start time, or shows nothing
            // when there is no date.
            beginTimeText.setText(summary.getDate() == null ? "" : summary.getDate().substring(0, 16));
            speedText.setText(FormatUtils.numberFormat(speed, 2));
            paceText.setText(FormatUtils.paceFormatByTime((int) pace));
            climbText.setText(String.valueOf(climb));
            stepText.setText(String.valueOf(step));
            stepFrequencyText.setText(String.valueOf(stepf));

            bpmText.setText(String.valueOf(sportData.getSummary().getAvgbpm()));
        }
    }

    /**
     * Uploads the record when it has a local DayStats but no positive server id. On success,
     * detailId is filled in so sharing becomes available without reopening the screen.
     */
    private void uploadIfNeeded() {
        // 未上传的记录，上传到服务器
        if (sportData != null && dayStats != null && (dayStats.getDetailid() == null || dayStats.getDetailid() <= 0)) {
            recordManager.uploadRecord(sportData, dayStats).subscribe(new ProgressSubscriber<DayStats>(getActivity()) {
                @Override
                protected void handleKsError(KsApiException ex) {
                    // Error code "17" is not passed to the default error handling, so it makes no
                    // error toast. Every other code is.
                    if (!ex.getCode().equals("17")) {
                        super.handleKsError(ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(DayStats dayStats) {
                    super.onNext(dayStats);
                    detailId = String.valueOf(dayStats.getDetailid());
                    AppContext.showToast(getString(R.string.upload_success));
                }
            });
        }
    }

    /**
     * 地图相关事件设置
     */
    private void setMapListeners(){

        if(sportData == null) {
            return;
        }

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Logger.e(TAG, "onMapLoaded...");
                // The route line is built on a worker thread, then the view is adjusted on the UI
                // thread. getActivity is checked both before and inside the posted runnable,
                // because the fragment may detach while the route loads.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        mapHelper.loadRouteLine(points, milestonePoints, true, true,
                                null, true, false);
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                resetMapView();
                                if (!((RunResultActivity) getActivity()).isMapTrackVisible()){
                                    // For a private track, the white overlay covers the map at the
                                    // summary's own coordinates rather than at a track point.
                                    mapHelper.addWhiteOverlay(new LatLng(summary.getLat(), summary.getLng()));
                                }
                            }
                        });
                    }
                }.start();

            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Touch refreshes the road signs only when the helper reports that milestone
                // visibility changed for the zoom level.
                if (mapHelper.setMileVisibleByZoomLevel())
                    mapHelper.setRoadSignVisible();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener(){
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                mapHelper.setDefaultMileStoneCountByZoomLevel(true);
                mapHelper.setRoadSignVisible();
                // For a private track, the end of a camera move swaps in the hide-map drawable. It
                // redraws the background line only after the helper has finished moving to the
                // centre.
                if (!((RunResultActivity) getActivity()).isMapTrackVisible()){
                    hideMapCheckBox.setButtonDrawable(R.drawable.hide_map_bg);
                    if (mapHelper.isMoveToCenter() && mapHelper.isfinishCenter()){
                        showBgLine();
                    }
                }
            }
        });
    }

    /**
     * 显示运动轨迹开关状态的映射线
     */
    private void showBgLine(){
        mapHelper.addBgLineOverLay();
    }
    /**
     * 地图适配尺寸及里程碑设置
     */
    private void resetMapView(){
        // The milestone interval must be set before fitting the view to the route, so markers
        // match the final zoom.
        mapHelper.setDefaultMileStoneInterval();
        mapHelper.selfAdaptionMapView(true);
    }




    private void showDeleteDialog() {
        new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT)
                .content(R.string.tip_delete_record).positiveText(R.string.agree).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // A record with no positive server id exists only locally, so it is removed from
                // the cache. Otherwise it is deleted on the server.
                if (dayStats.getDetailid() == null || dayStats.getDetailid() <= 0) {
                    recordManager.deleteCacheRecord(dayStats).subscribe(createDeleteSubscriber());
                } else {
                    recordManager.deleteNetRecord(dayStats).subscribe(createDeleteSubscriber());
                }
            }
        })
                .negativeText(R.string.disagree).show();
    }

    /**
     * Shared by both delete paths. Each emitted item shows a success toast, completion closes the
     * current activity through AppManager, and an error shows the error message while keeping the
     * screen open.
     */
    private Subscriber<Object> createDeleteSubscriber() {
        return new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                AppManager.getAppManager().finishActivity();
            }

            @Override
            public void onError(Throwable e) {
                AppContext.showToast("删除失败,原因:" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                AppContext.showToast(getString(R.string.delete_record_success));
            }
        };
    }

    /**
     * Builds the full-screen share popup once, and this fragment handles the clicks on its share
     * rows and cancel button. Tapping the popup's background also dismisses it.
     */
    private void initSharePopup(){
        sharePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_share, null, true);
        sharePopup = new PopupWindow(sharePopupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopupLayout = sharePopupView.findViewById(R.id.popup_share);
        // The share panel slides up from 90dp below its place over 300 ms, and setFillAfter keeps
        // it at its end position.
        shareAnimation = new TranslateAnimation(0, 0, CommonUtils.getInstance().dip2px(getActivity(), 90), 0);
        shareAnimation.setFillAfter(true);
        shareAnimation.setDuration(300);
        sharePopupView.findViewById(R.id.rl_share_qq).setOnClickListener(this);
        sharePopupView.findViewById(R.id.rl_share_sina_weibo).setOnClickListener(this);
        sharePopupView.findViewById(R.id.rl_share_wechat).setOnClickListener(this);
        sharePopupView.findViewById(R.id.rl_share_wechat_moments).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel).setOnClickListener(this);
        RelativeLayout toCameraMenu = sharePopupView.findViewById(R.id.popup_root);
        toCameraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Stores detailId and localId in the bundle, but initArguments takes both values from the
     * DayStats record instead.
     */
    public static ResultCheckOriginalFragment newInstance(String detailId, long localId, boolean accessor, DayStats dayStats) {
        ResultCheckOriginalFragment fragment = new ResultCheckOriginalFragment();

        Bundle args = new Bundle();
        args.putString("detailId", detailId);
        args.putLong("localId", localId);
        args.putBoolean("accessor", accessor);
        args.putSerializable("daystats", dayStats);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the data-source label. An empty model gives the sensor label when the type is "6",
     * and the app's default name otherwise. A known model code maps to its device name through the
     * switch below; an unknown code falls through to the default name.
     */
    public String getFenvaVoModel() {
        String model = summary != null ? summary.getModel() :"";
        if (TextUtils.isEmpty(model)){
            if (summary != null && summary.getType().equals("6"))
                return  "传感器";
            return  "Stridewell";
        }else{
            switch (model) {
                case "444":
                    return "Stridewell T120";
                case "940":
                    return "Stridewell T400";
                case "245":
                    return "Stridewell G450";
                case "346":
                    return "Stridewell T460";
                case "40000":
                    return "Stridewell T120";
                case "40007":
                    return "Stridewell T110";
                case "40008":
                    return "Stridewell T203";
                case "344":
                    return "Stridewell T221";
                case "151":
                    return "Stridewell R1";
                case "646":
                    return "Stridewell T303";
            }
        }

        return "Stridewell";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            分享相关
            case R.id.btn_confirm:
                confirmPopup.dismiss();
                break;

            case R.id.rl_share_qq:
            case R.id.rl_share_sina_weibo:
            case R.id.rl_share_wechat:
            case R.id.rl_share_wechat_moments:
                onShareClick(v);
                break;
            case R.id.share_cancel:
                sharePopup.dismiss();
                break;

            case R.id.location_reset:
                // Re-fits the map to the route only while the map is not hidden by the privacy
                // box.
                if (!hideMapCheckBox.isChecked() )
                    mapHelper.selfAdaptionMapView(true);
                break;
            case R.id.hide_mile_marker:
                // Passes the current flag and then flips it. Starting from false, the first tap
                // calls setRoadSignVisible(false), the second calls it with true, and so on.
                mapHelper.setMileVisibleByZoomLevel();
                mapHelper.setRoadSignVisible(mileMarkerHidden);
                mileMarkerHidden = !mileMarkerHidden;
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without a DayStats record there is nothing to share or delete, so no menu is added.
        if (dayStats == null)
            return;

        getActivity().getMenuInflater().inflate(R.menu.share, menu);

        menu.findItem(R.id.menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A network connection is required only for uploaded records, because only those
                // are deleted on the server. A local-only record can be deleted offline.
                if (!CommonUtils.getInstance().isNetworkAvailable(getActivity()) && dayStats.getDetailid() != null && dayStats.getDetailid() > 0) {
                    AppContext.showToast("请在有网络的情况下再操作");
                } else {
                    showDeleteDialog();
                }
                return true;
            }
        });

        menu.findItem(R.id.menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With a real id the popup opens at once. Otherwise the record is uploaded first.
                // onNext stores the new id before onCompleted opens the popup, so the share rows
                // find the id set.
                if (detailId != null && !TextUtils.isEmpty(detailId) && !detailId.equals("null")) {
                    sharePopup.setFocusable(false);
                    sharePopup.showAtLocation((View) getActivity().findViewById(R.id.result_root), Gravity.CENTER, 0, 0);
                    sharePopupLayout.startAnimation(shareAnimation);
                } else if (sportData != null && dayStats != null && (dayStats.getDetailid() == null || dayStats.getDetailid() <= 0)) {
                    // 未上传的记录，上传到服务器后分享
                    recordManager.uploadRecord(sportData, dayStats).subscribe(new ProgressSubscriber<DayStats>(getActivity()){
                        @Override
                        protected void handleKsError(KsApiException ex) {
                            // As in the upload on screen open, code "17" is kept from the default
                            // error handling.
                            if (!ex.getCode().equals("17")) {
                                super.handleKsError(ex);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            sharePopup.setFocusable(false);
                            sharePopup.showAtLocation((View) getActivity().findViewById(R.id.result_root), Gravity.CENTER, 0, 0);
                            sharePopupLayout.startAnimation(shareAnimation);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            AppContext.showToast("上传失败无法分享，请检查网络连接");
                        }

                        @Override
                        public void onNext(DayStats dayStats) {
                            super.onNext(dayStats);
                            detailId = String.valueOf(dayStats.getDetailid());
                            AppContext.showToast(getString(R.string.upload_success));
                        }
                    });
                }

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_check_original, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null in character mode, because initMap never ran. The map's lifecycle calls
        // here and below are skipped then.
        if(mapView != null){
            mapView.onDestroy();
            mapHelper.clearLocation();
        }
        // Clears the reference to the activity's sport data when the fragment is destroyed.
        sportData = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null)
            mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: data and arguments come first, then views, then the summary that fills
        // those views. Map or character setup needs both data and views, the share popup must
        // exist before the share menu item is used, and the upload runs last with everything in
        // place.
        initData();
        initArguments();
        initViews(view);
        showSummary();
        if (((RunResultActivity) getActivity()).getRunningType().equals("1"))
            initMap(view, savedInstanceState);
        else
            initCharacterViews(view);
        initSharePopup();

        recordManager.loadTrainPlanPopup();

        uploadIfNeeded();
    }

}
