/*
 * Runs the outdoor run screen on top of RunBaseActivity. It shows a map, starts continuous
 * high-accuracy location updates and redraws the route from the running service's data on each
 * data event. When a TargetMode extra is present, it tracks progress toward one target, taken in
 * the order time, distance, calorie. The same order picks the mode code stored on the summary.
 * onCreate reads the target, starts location and plays a countdown, and onReady builds the
 * data-label popup that the menu button and the back key use.
 */
package com.fenvavo.run.activity.run;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.ActionItem;
import com.fenvavo.run.entity.RunEvent;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.map.RouteMapController;
import com.fenvavo.run.map.RunBaseActivity;
import com.fenvavo.run.utils.TextToSpeecher;

import io.chgocn.plug.utils.LogUtils;
import io.chgocn.plug.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

public class OutRunningActivity extends RunBaseActivity {

    /**
     * Cleared by updateProgress once the target is reached, so later stats updates return early
     * and the voice prompt and toast fire at most once.
     */
    private boolean               targetActive = true;

    /**
     * Read from the intent extra in onCreate. When it is null, the target layout is hidden, no
     * progress is computed and the summary falls to its default mode.
     */
    private TargetMode            targetMode;

    private ImageView             menuButton;

    TextView                      countdownText;
    FrameLayout                   countdownContainer;

    private RoundProgressBar      progressBar;

    private TextView              progressText;

    private RelativeLayout        targetLayout;

    private MapView               mapView;
    private AMap                  aMap;

    RouteMapController            mapHelper;

    private AMapLocationClient    locationClient;
    /**
     * Created with the field so it already exists when onRunResume attaches it to the location
     * client.
     */
    private AMapLocationListener  locationListener = new LocationListenerImpl(this);
    private AMapLocationClientOption locationOption;

    /**
     * Built in onReady. onBackPressed and onClick dereference it, so both depend on onReady having
     * run first.
     */
    DataSwitchPopup<ActionItem> actionPopup;

    private List<ActionItem>      actionItems;

    @Override
    protected boolean useLocation() {
        // Location here is driven by this class's own client, which is started in onRunResume.
        return false;
    }

    @Override
    protected void onStatsUpdated(long duration, double distance, float calorie) {
        // tag: 0 = time, 1 = distance, 2 = calorie
        if (targetMode != null && targetMode.getTargetTime() != 0) {
            updateProgress(duration, 0);
        } else if (targetMode != null && targetMode.getTargetDistance() != 0) {
            updateProgress((float) distance, 1);
        } else if (targetMode != null && targetMode.getTargetEnergy() != 0) {
            updateProgress(calorie, 2);
        }
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        // The MapView gets the saved state before getMap is called, as the map library's view
        // lifecycle requires.
        mapView.onCreate(savedInstanceState);
        mapView.setClickable(true);
        mapView.setFocusable(false);

        aMap = mapView.getMap();

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(2);


        // Shared by onDataUpdated, onRunToggle, initLocation and onDestroy. The last of these
        // calls it without a null check, so this assignment must have run.
        mapHelper = new RouteMapController(this, aMap);

        // The client is only created here; onRunResume attaches the options and listener and
        // starts it.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
    }

    @Override
    protected void onDataUpdated(RunEvent runEvent) {
        LogUtils.e(TAG,"updateRoute()");
        // The route is redrawn from the service's current data only when autoStart is set and both
        // the data and the map helper exist.
        if(autoStart) {
            SportData sportData = serviceBinder.getMainService().getRunningData();
            if(sportData != null && mapHelper != null) {
                mapHelper.loadRouteLine(sportData.getPoints(),sportData.getMps(), false, autoStart,sportData.getUnUploadPoint(),true, false);
                LogUtils.e(TAG,"load Route Line()");
            }
       }
    }

    @Override
    public void deactivate() {
        // Nulling the client makes the next onRunResume build and start a fresh one with new
        // options.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    protected void onSummaryReady() {
        // Uses the same priority as onStatsUpdated, so the progress shown and the stored mode
        // refer to the same target. Both summary objects get the same code so they stay in step.
        if (targetMode != null && targetMode.getTargetTime() != 0 ) {
                summary.setMode(102);
                sportData.getSummary().setMode(102);
        } else if (targetMode != null && targetMode.getTargetDistance() != 0) {
            summary.setMode(104);
            sportData.getSummary().setMode(104);
        } else if (targetMode != null && targetMode.getTargetEnergy() != 0) {
            summary.setMode(103);
            sportData.getSummary().setMode(103);
        }else{
            summary.setMode(101);
            sportData.getSummary().setMode(101);
        }
    }

    /**
     * tag selects the target field: 0 for time, 1 for distance, anything else for calorie. Callers
     * only pass tags when targetMode is non-null.
     */
    private void updateProgress(float current, int tag) {
        if (!targetActive) {
            return;
        }

        float target;

        if (tag == 0) {
            target = targetMode.getTargetTime();
        } else if (tag == 1) {
            target = targetMode.getTargetDistance();
        } else {
            target = targetMode.getTargetEnergy();
        }

        if (current < target) {
            // The cast truncates, so 1.3 of a 5 target gives 26 and 4.99 of 5 gives 99. The bar
            // only shows 100 through the else branch.
            int v = (int) ((current / target) * 100);
            progressBar.setProgress(v);
            progressText.setText(v + "%");
        } else {
            progressBar.setProgress(100);
            progressText.setText("100%");
            targetActive = false;
            // The voice prompt is gated on the "voice_outdoor" setting, which defaults to true
            // when unset.
            if (AppContext.get("voice_outdoor", true)) {
                TextToSpeecher.getInstance(this).speechGoalFinished();
            }
            AppContext.showToast("目标已完成");
            LogUtils.e(TAG, "finish target,begin upload...");
        }
    }

    public static Intent createIntent(TargetMode targetMode) {
        // Builds the launch intent for the "run.OUTRUNNING" route, attaching the given target
        // mode.
        return new RouteBuilder("run.OUTRUNNING").targetMode(targetMode).toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_outrunning;
    }

    @Override
    protected void initViews() {
        // super.initViews runs first so that base views such as iconView are in place before this
        // screen's views are looked up.
        super.initViews();
        menuButton = findViewById(R.id.image_menu);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.percent_text);
        progressBar.setProgress(0);
        progressText.setText("0%");
        // Menu button taps reach onClick, which opens the action popup.
        menuButton.setOnClickListener(this);
    }

    @Override
    protected void onReady() {
        // The label list must exist before the popup is constructed with it.
        initDataLabels();
        actionPopup = new ActionPopupWindow(this, this, iconView, actionItems);
    }

    /**
     * The client is configured and started only while it or its options are missing, so repeated
     * calls never start a second client. Updates are continuous (setOnceLocation is false), with a 2000
     * ms interval.
     */
    @Override
    protected void onRunResume() {
        if (locationClient == null || locationOption == null) {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getApplicationContext());
            }
            locationOption =new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(false);
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        }
    }

    @Override
    protected void onRunToggle() {
        // A run pause or resume recenters the map on the current position.
        mapHelper.moveToCenter(false);
    }

    @Override
    public void initLocation(Location location) {
        mapHelper.initLocation(location.getLatitude(),location.getLongitude(),true);
        Log.e(TAG, "initLocation success...");
    }

    @Override
    protected void onRunSuspend() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onUiResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the popup is showing, it is dismissed and the icon goes back to the slide drawable
        // that onClick replaced.
        if (actionPopup.popupWindow.isShowing()) {
            actionPopup.popupWindow.dismiss();
            iconView.setBackgroundResource(R.drawable.ic_selector_slide);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.image_menu: {
                // The popup is shown unfocusable at the center of the root layout, its content
                // slides in and the icon switches to the cancel drawable.
                actionPopup.popupWindow.setFocusable(false);
                actionPopup.popupWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);
                actionPopup.contentView.startAnimation(actionPopup.slideAnimation);
                iconView.setBackgroundResource(R.drawable.ic_menu_status_cancel);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Target visibility is set from the extra, then onRunResume starts location right away,
        // before the countdown runs.
        targetMode = (TargetMode) getExtra("com.fenvavo.run.extra.TARGET");
        targetLayout = findViewById(R.id.layout_target);
        targetLayout.setVisibility(targetMode == null ? View.GONE : View.VISIBLE);
        setTitle(getString(R.string.run_type_name_out));
        onRunResume();
        computeSummaryStats();
    }

    private void initDataLabels() {
        // Six labels in fixed order: pace, speed, steps, calorie, heart rate and slope. The popup
        // receives them in this order.
        actionItems = new ArrayList<ActionItem>();

        ActionItem item0 = new ActionItem(R.drawable.ic_label_avg_pace, getString(R.string.sport_index_pace));
        ActionItem item1 = new ActionItem(R.drawable.ic_label_mileage_min, getString(R.string.sport_index_speed));
        ActionItem item2 = new ActionItem(R.drawable.ic_label_step, getString(R.string.sport_index_steps));

        ActionItem item3 = new ActionItem(R.drawable.ic_label_calories, getString(R.string.sport_index_calorie));
        ActionItem item4 = new ActionItem(R.drawable.ic_label_heart_rate, getString(R.string.sport_index_heart));
        ActionItem item5 = new ActionItem(R.drawable.ic_label_height, getString(R.string.sport_index_slope));

        actionItems.add(item0);
        actionItems.add(item1);
        actionItems.add(item2);
        actionItems.add(item3);
        actionItems.add(item4);
        actionItems.add(item5);
    }

    private void computeSummaryStats() {
        countdownText = findViewById(R.id.txt_number);
        countdownContainer = findViewById(R.id.animate_container);

        countdownText.setText("3");

        // Animates the "xz" property from 8 to 1 over 1000 ms. With a repeat count of 2 it plays
        // three passes, about 3 s in all, starting from the text "3". The two listener classes get
        // each frame and the lifecycle events.
        ObjectAnimator labelAnimator = ObjectAnimator.ofFloat(countdownText, "xz", 8.0F, 1.0F).setDuration(1000L);

        labelAnimator.addUpdateListener(new CountdownUpdateListener(this));
        labelAnimator.addListener(new CountdownAnimationListener(this));
        labelAnimator.setRepeatMode(ObjectAnimator.RESTART);
        labelAnimator.setRepeatCount(2);
        labelAnimator.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.outrunning, menu);

        MenuItem addItem = menu.findItem(R.id.action_volume);
        // The volume icon reflects the "voice_outdoor" setting, defaulting to normal volume when
        // unset. The click listener is handed this item so it can act on it.
        addItem.setIcon(AppContext.get("voice_outdoor", true) ? getResources().getDrawable(R.drawable.ic_volume_normal)
                : getResources().getDrawable(R.drawable.ic_volume_mute));
        addItem.setOnMenuItemClickListener(new MenuItemClickListener(this, addItem));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's destroy follows the activity's. The route helper then clears its location
        // state.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapHelper.clearLocation();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the saved state completes the MapView lifecycle begun with
        // onCreate(savedInstanceState).
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
