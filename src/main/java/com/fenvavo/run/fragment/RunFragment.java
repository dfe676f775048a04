/*
 * Shows the running home screen: current weather with a tip, a Monday-to-Sunday sign-in strip for
 * the days so far this week, week and month distance totals, and today's training-plan tip, plus a
 * toolbar button that opens the QR scanner. onCreateView binds the views through initViews, then
 * onViewCreated loads sign-in state, weather and plan data and subscribes to RxBus events that
 * rerun those loads. refreshPlanData must run before updateDetailDayTip because it fills the
 * shared todayDateString and millisecond fields that the tip check reads. setUserVisibleHint and
 * onResume together track when the page is really visible, so they can show or hide the shared
 * toolbar button and refresh stale weather.
 */
package com.fenvavo.run.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavo.plug.share.entity.Environment;
import com.fenvavo.plug.share.entity.Weather;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.plan.PlanPagerActivity;
import com.fenvavo.run.activity.run.InDoorRunActivity;
import com.fenvavo.run.activity.run.OutDoorRunActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.KsWeather;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.qrcode.CaptureActivity;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.DateUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.LinkDecoder;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.fragment.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 跑步模块
 */
public class RunFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = RunFragment.class.getSimpleName();

    /**
     * Set to true only when the page becomes visible while the fragment is already resumed.
     */
    private boolean isResumedVisible = false;

    /**
     * Records a visible hint that arrived before the fragment was resumed, so that onResume can
     * replay it.
     */
    private boolean isVisiblePendingResume = false;

    /**
     * Once true, a later invisible hint hides the navigation button; before that, hidden hints are
     * ignored.
     */
    private boolean hasBeenVisible = false;

    private ImageButton navButton;

    private TextView cityView;
    private TextView pm25LabelView;
    private TextView pm25View;
    private TextView temperatureView;
    private TextView weatherView;
    private TextView weatherTipView;

    private ImageView weatherIconView;

    /**
     * Calendar numbering: SUNDAY is 1 and SATURDAY is 7. It is read when the fragment is created
     * and read again on each RecordOutline event.
     */
    private int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    /**
     * Sunday first (tv7, then tv1 to tv6) so that the index dayOfWeek - 1 works: SUNDAY (1) picks
     * tv7 and MONDAY (2) picks tv1.
     */
    private List<TextView> weekDayViews;
    /**
     * Monday first (cb1 to cb7), matching the index dayOfWeek - 2 in showSignState: MONDAY (2)
     * maps to cb1 and SUNDAY maps to index 6, cb7.
     */
    private List<ImageView> weekDayIcons;
    /**
     * Number of day lists already handled in the current checkSignInfo pass. Each one moves the
     * icon index one day back, and it is reset to 0 when the pass completes.
     */
    private int signedDayCount = 0;

    private double weekTotalDistance = 0;
    private double monthTotalDistance = 0;
    private TextView weekDistanceView;
    private TextView monthDistanceView;

    private TextView planDetailDayView;
    private Button planDetailDayTipButton;
    private List<UserTrainPlanCategoryDetail> planDetailList;
    /**
     * Start and end of the first plan category in epoch millis at midnight, set by
     * refreshPlanData. They stay 0 until a plan is parsed.
     */
    private long firstPlanDateMillis;
    private long lastPlanDateMillis;
    /**
     * Midnight of todayDateString after refreshPlanData runs. If that date fails to parse, it
     * keeps the raw system time.
     */
    private long currentTimeMillis;
    /**
     * Today as yyyy-MM-dd; the key for the day-plan lookup in updateDetailDayTip.
     */
    private String todayDateString;
    private Date firstPlanDate;
    private Date lastPlanDate;

    /**
     * Checks the words in a fixed order and returns the first match, so a text that contains both
     * the cloudy and the rain word gets the cloudy icon. Text with no match also falls back to
     * cloudy.
     */
    private int getWeatherIcon(String weather) {
        int icon = R.drawable.weather_cloudy;
        if (weather.contains(getString(R.string.cloudy))) {
            icon = R.drawable.weather_cloudy;
        } else if (weather.contains(getString(R.string.shine))) {
            icon = R.drawable.weather_shine;
        } else if (weather.contains(getString(R.string.rain))) {
            icon = R.drawable.weather_rain;
        } else if (weather.contains(getString(R.string.snow))) {
            icon = R.drawable.weather_snow;
        } else if (weather.contains(getString(R.string.haze))) {
            icon = R.drawable.weather_haze;
        }
        return icon;
    }

    /**
     * Returns null when the weather response is empty. loadWeather's first() filter and the
     * caching step in fetchNetworkWeather both skip that null.
     */
    private KsWeather toKsWeather(Weather weather, Environment environment) {
        KsWeather weatherInfo = null;
        if (!weather.isEmpty()) {
            weatherInfo = new KsWeather();
            weatherInfo.setCity(weather.getCity());
            weatherInfo.setPm25(String.valueOf(environment.getPm25()));
            weatherInfo.setTemperature(weather.getTemperature());
            weatherInfo.setWeather(weather.getWeather());
        }
        return weatherInfo;
    }

    /**
     * Rain and snow take precedence over air quality. Otherwise pm25 picks one of four bands: for
     * example "75" fails < 51, passes < 101 and gets the below-101 tip. pm25 is parsed with
     * Integer.valueOf, so it must be integer text.
     */
    private String getWeatherTip(String pm25, String weather) {
        String tip;
        if (weather.contains(getString(R.string.rain))) {
            tip = getString(R.string.tip_weather_rain);
        } else if (weather.contains(getString(R.string.snow))) {
            tip = getString(R.string.tip_weather_snow);
        } else if (Integer.valueOf(pm25) < 51) {
            tip = getString(R.string.tip_weather_pm25_below_51);
        } else if (Integer.valueOf(pm25) < 101) {
            tip = getString(R.string.tip_weather_pm25_below_101);
        } else if (Integer.valueOf(pm25) < 151) {
            tip = getString(R.string.tip_weather_pm25_below_151);
        } else {
            tip = getString(R.string.tip_weather_pm25_above_151);
        }
        return tip;
    }

    /**
     * The host activity must be a BaseActivity, because the navigation button is taken from its
     * toolbar. That toolbar button becomes the QR scan button, and it is handled as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void initViews(View view) {
        Logger.e(LOG_TAG, "initView()");
        navButton = (ImageButton) ((BaseActivity) activity).getToolbarNavigationView();
        navButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_qr));

        cityView = view.findViewById(R.id.city);
        pm25View = view.findViewById(R.id.pm25);
        pm25LabelView = view.findViewById(R.id.pm25_str);
        temperatureView = view.findViewById(R.id.temperature);
        weatherView = view.findViewById(R.id.weather);
        weatherIconView = view.findViewById(R.id.iv_weather);
        weatherTipView = view.findViewById(R.id.tip_weather);

        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        TextView tv3 = view.findViewById(R.id.tv3);
        TextView tv4 = view.findViewById(R.id.tv4);
        TextView tv5 = view.findViewById(R.id.tv5);
        TextView tv6 = view.findViewById(R.id.tv6);
        TextView tv7 = view.findViewById(R.id.tv7);

        ImageView cb1 = view.findViewById(R.id.cb1);
        ImageView cb2 = view.findViewById(R.id.cb2);
        ImageView cb3 = view.findViewById(R.id.cb3);
        ImageView cb4 = view.findViewById(R.id.cb4);
        ImageView cb5 = view.findViewById(R.id.cb5);
        ImageView cb6 = view.findViewById(R.id.cb6);
        ImageView cb7 = view.findViewById(R.id.cb7);

        weekDistanceView = view.findViewById(R.id.total_distance_week);
        monthDistanceView = view.findViewById(R.id.total_distance_month);

        planDetailDayView = view.findViewById(R.id.plan_detail_day);
        planDetailDayTipButton = view.findViewById(R.id.plan_detail_day_tip);
        planDetailDayTipButton.setOnClickListener(this);

        // The order of this list sets the index mapping described on the weekDayViews field.
        weekDayViews = new ArrayList<>();
        weekDayViews.add(tv7);
        weekDayViews.add(tv1);
        weekDayViews.add(tv2);
        weekDayViews.add(tv3);
        weekDayViews.add(tv4);
        weekDayViews.add(tv5);
        weekDayViews.add(tv6);

        // cb1 must stay first: showSignState counts back from today's index toward index 0, which
        // is Monday.
        weekDayIcons = new ArrayList<>();
        weekDayIcons.add(cb1);
        weekDayIcons.add(cb2);
        weekDayIcons.add(cb3);
        weekDayIcons.add(cb4);
        weekDayIcons.add(cb5);
        weekDayIcons.add(cb6);
        weekDayIcons.add(cb7);
    }

    /**
     * The pm25 label is made visible only once data arrives, so it never shows without a value.
     */
    private void showWeather(KsWeather weather) {
        cityView.setText(weather.getCity());
        weatherView.setText(weather.getWeather());

        pm25LabelView.setVisibility(View.VISIBLE);
        pm25View.setText(weather.getPm25());

        temperatureView.setText(weather.getTemperature());

        weatherIconView.setImageResource(getWeatherIcon(weather.getWeather()));

        weatherTipView.setText(getWeatherTip(weather.getPm25(), weather.getWeather()));
    }

    /**
     * Marks one icon per call: a non-empty list means at least one DayStats row for that day, so
     * the day is signed. A null or empty list means unsigned. Example: on Wednesday (dayOfWeek 4)
     * the three calls use indexes 2, 1 and 0 as signedDayCount grows.
     */
    private void showSignState(List<DayStats> dayStatses) {
        if (dayStatses != null && dayStatses.size() > 0) {
            // On Sunday, today is the last icon (index 6) and the strip counts back from there.
            if (dayOfWeek != 0 && dayOfWeek != Calendar.SUNDAY) {
                weekDayIcons.get(dayOfWeek - 2 - signedDayCount).setBackgroundResource(R.drawable.ic_sign);
            } else {
                weekDayIcons.get(6 - signedDayCount).setBackgroundResource(R.drawable.ic_sign);
            }
        } else {
            if (dayOfWeek != 0 && dayOfWeek != Calendar.SUNDAY) {
                weekDayIcons.get(dayOfWeek - 2 - signedDayCount).setBackgroundResource(R.drawable.ic_unsign);
            } else {
                weekDayIcons.get(6 - signedDayCount).setBackgroundResource(R.drawable.ic_unsign);
            }
        }
    }

    /**
     * Works out "today" and the current plan window, and on a connected device drops an expired
     * plan. Call it before updateDetailDayTip, which reads the fields set here.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshPlanData(boolean isNetworkAvailable) {

        planDetailList = DbService
                .getInstance(activity).loadAllUserTrainPlanCategoryDetailList();

        currentTimeMillis = System.currentTimeMillis();
        Logger.e(LOG_TAG, "currentTimeMills111: " + currentTimeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        firstPlanDate = null;
        lastPlanDate = null;
        // A stored "today_time_heng" value takes priority over the device date; the formatted
        // system date is only the default.
        todayDateString = AppContext.getNoClearString("today_time_heng", dateFormat.format(currentTimeMillis));
        // Keeps only the leading yyyy-MM-dd part of a longer stored value, for example one that
        // ends with a time, so that parse() below gets the expected pattern.
        if (todayDateString.length() > 10)
            todayDateString = todayDateString.substring(0, 10);
        try {
            Logger.e(LOG_TAG, todayDateString);
            // Reparsing the date string moves currentTimeMillis to midnight, so it compares day by
            // day with the plan dates, which are parsed the same way.
            currentTimeMillis = dateFormat.parse(todayDateString).getTime();
            Logger.e(LOG_TAG, "currentTimeMills222: " + currentTimeMillis);
            if (planDetailList.size() > 0) {
                UserTrainPlanCategoryDetail categoryDetail = planDetailList.get(0);
                // Only the first category row defines the plan window.
                firstPlanDate = dateFormat.parse(categoryDetail.getStart_date_line());
                lastPlanDate = dateFormat.parse(categoryDetail.getEnd_date_line());
                firstPlanDateMillis = firstPlanDate.getTime();
                lastPlanDateMillis = lastPlanDate.getTime();
                if (isNetworkAvailable) {
                    // the plan has expired: drop it and notify listeners
                    if (lastPlanDateMillis < currentTimeMillis) {
                        DbService.getInstance(activity).deleteAllUserTrainPlanCategoryDetail();
                        DbService.getInstance(activity).deleteAllUserTrainPlanDetail();
                        RxEvent.Plan plan = new RxEvent.Plan();
                        plan.code = 2;
                        RxBus.getDefault().post(plan);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Logger.e(LOG_TAG, "currentTime: " + currentTimeMillis + ",firstDateMills: " + firstPlanDateMillis + ",lastDateMills: " + lastPlanDateMillis);
        // Reloaded because the expiry branch may have deleted every row.
        planDetailList = DbService
                .getInstance(activity).loadAllUserTrainPlanCategoryDetailList();
    }

    /**
     * Code 2 means the plan was removed, so the plan views are hidden. Code 3 reloads the plan
     * window and then the day tip, in that order. Other codes are ignored.
     */
    private void subscribePlanEvents() {
        Subscription subscription = RxBus.getDefault().toObserverable(RxEvent.Plan.class)
                .subscribe(new Action1<RxEvent.Plan>() {
                    @Override
                    public void call(RxEvent.Plan plan) {
                        if (plan.code == 2) {
                            planDetailDayView.setVisibility(View.GONE);
                            planDetailDayTipButton.setVisibility(View.GONE);
                        } else if (plan.code == 3) {
                            refreshPlanData(true);
                            updateDetailDayTip();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Reads todayDateString and the millisecond fields from the last refreshPlanData call. It only
     * ever shows the views; when no plan exists, no day entry exists, or today is before the start
     * date, they are left as they were.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateDetailDayTip() {
        UserTrainPlanDetail detailDayPlan = DbService.getInstance(activity).queryDetailDayPlan(todayDateString);
        List<UserTrainPlanCategoryDetail> planDetailList = DbService.getInstance(activity).loadAllUserTrainPlanCategoryDetailList();
        if (planDetailList.size() > 0 && detailDayPlan != null) {
            UserTrainPlanCategoryDetail categoryDetail = planDetailList.get(0);
            if (currentTimeMillis >= firstPlanDateMillis) {
                planDetailDayView.setVisibility(View.VISIBLE);
                planDetailDayTipButton.setVisibility(View.VISIBLE);
                // A day entry with an empty tip text shows the fixed rest-day label instead.
                String str = TextUtils.isEmpty(detailDayPlan.getDetail_day_tip()) ? "今日休息" : detailDayPlan.getDetail_day_tip();
                planDetailDayTipButton.setText(str);
            }
        }
    }


    /**
     * Each RecordOutline event rereads the weekday, because the day may have changed since the
     * fragment was created, and then redraws the sign-in strip and the totals.
     */
    private void subscribeRecordOutline() {
        Subscription subscription = RxBus.getDefault()
                .toObserverable(RecordOutline.class)
                .compose(RxUtils.<RecordOutline>rxSchedulerHelper())
                .subscribe(new Subscriber<RecordOutline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(RecordOutline recordOutline) {
                        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                        checkSignInfo();
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Queries DayStats for each date from getRecentDates, in order from today backwards, and marks
     * one icon per result through showSignState. When all dates are done, it refreshes the
     * distance totals and resets signedDayCount for the next pass.
     */
    private void checkSignInfo() {
        Logger.e(LOG_TAG, "dayOfWeek: " + dayOfWeek);
        Logger.e(LOG_TAG, "checkSignInfo()");
        // Highlights today's label, using the Sunday-first index of weekDayViews.
        weekDayViews.get(dayOfWeek - 1).setPressed(true);
        // Each inner Observable emits synchronously, so flatMap keeps the date order, and
        // signedDayCount in showSignState lines up with how many days back each result is.
        Observable.from(getRecentDates())
                .flatMap(new Func1<String, Observable<List<DayStats>>>() {
                    @Override
                    public Observable<List<DayStats>> call(final String s) {
                        return Observable.create(new Observable.OnSubscribe<List<DayStats>>() {
                            @Override
                            public void call(Subscriber<? super List<DayStats>> subscriber) {
                                subscriber.onNext(DbService.getInstance(activity).queryDayStatsByRealDay(s));
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .compose(RxUtils.<List<DayStats>>rxSchedulerHelper())
                .subscribe(new Subscriber<List<DayStats>>() {
                    @Override
                    public void onCompleted() {
                        updateStatistics();
                        signedDayCount = 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(LOG_TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(List<DayStats> dayStatses) {
                        showSignState(dayStatses);
                        signedDayCount++;
                    }
                });
    }

    /**
     * Builds the yyyy-MM-dd dates from today back to Monday. For example, Thursday (dayOfWeek 5)
     * gives 4 dates and Sunday gives 7. The offset i * 24 * 60 * 60 * 1000 reaches at most
     * 518,400,000 for i = 6, which fits in an int.
     */
    private List<String> getRecentDates() {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<String> recentDates = new ArrayList<>();
        if (dayOfWeek != 0 && dayOfWeek != Calendar.SUNDAY) {
            for (int i = 0; i < dayOfWeek - 1; i++) {
                recentDates.add(dateFormat.format(time - i * 24 * 60 * 60 * 1000));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                recentDates.add(dateFormat.format(time - i * 24 * 60 * 60 * 1000));
            }
        }
        return recentDates;
    }

    private void loadWeather() {
        // concat subscribes to the network source only after the cache source completes. Because
        // the cache emits null when it is stale, the network is used only when the cache is stale.
        Observable.concat(loadCachedWeather(), fetchNetworkWeather())
                .first(new Func1<KsWeather, Boolean>() {
                    @Override
                    public Boolean call(KsWeather weather) {
                        return weather != null;
                    }
                })
                .compose(RxUtils.<KsWeather>rxSchedulerHelper())
                .subscribe(new Subscriber<KsWeather>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(LOG_TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(KsWeather weatherInfo) {
                        showWeather(weatherInfo);
                    }
                });
    }

    /**
     * Sums distance from the week start and from the first day of the month up to today. DateUtils
     * takes yyyyMMdd input, while the query takes yyyy-MM-dd end dates. A null query result counts
     * as "0", and each total is shown with 2 decimals.
     */
    private void updateStatistics() {
        // This local shadows the plan field of the same name, so the plan's "today" is not changed
        // here.
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateFormat.format(currentTimeMillis);
        String monday = DateUtils.getCurrentWeekFirstDayByDate(currentDateFormat.format(currentTimeMillis));
        String firstDayOfCurrentMonth = DateUtils.getCurrentMonthFirstDayByDate(currentDateFormat.format(currentTimeMillis));
        // The query is run a second time to get the value once it is known not to be null.
        weekTotalDistance = Double.valueOf(DbService.getInstance(activity).queryStatistic(monday, currentDate, 0, "0") == null
                ? "0" : DbService.getInstance(activity).queryStatistic(monday, currentDate, 0, "0"));
        monthTotalDistance = Double.valueOf(DbService.getInstance(activity).queryStatistic(firstDayOfCurrentMonth, currentDate, 0, "0") == null
                ? "0" : DbService.getInstance(activity).queryStatistic(firstDayOfCurrentMonth, currentDate, 0, "0"));
        weekDistanceView.setText(FormatUtils.numberFormat(weekTotalDistance, 2));
        monthDistanceView.setText(FormatUtils.numberFormat(monthTotalDistance, 2));
    }

    private Observable<KsWeather> fetchNetworkWeather() {
        // zip waits for both the weather request and the environment request for the stored city,
        // and pairs them into one KsWeather. If either request fails, the whole fetch fails.
        return Observable.zip(ApiClient2.getInstance().weather(AppContext.getNoClearString("city", ""), ""),
                ApiClient2.getInstance().environment(AppContext.getNoClearString("city", ""), ""),

                new Func2<Weather, Environment, KsWeather>() {
                    @Override
                    public KsWeather call(Weather weather, Environment environment) {
                        return toKsWeather(weather, environment);
                    }
                })
                .doOnNext(new Action1<KsWeather>() {
                    @Override
                    public void call(KsWeather weatherInfo) {
                        // Only fresh network results are stored, so the cache time is renewed
                        // only after a network fetch.
                        if (weatherInfo != null) {
                            AppContext.setNoClear("ksWeather", weatherInfo);
                            AppContext.set("weather_update_time", System.currentTimeMillis());
                        }
                    }
                });
    }

    private Observable<KsWeather> loadCachedWeather() {
        // Always emits exactly one item and then completes: the cached KsWeather when it is fresh,
        // otherwise null. A missing cache entry also gives null, which lets loadWeather fall
        // through to the network.
        return Observable.create(new Observable.OnSubscribe<KsWeather>() {
            @Override
            public void call(Subscriber<? super KsWeather> subscriber) {
                // cached weather is valid for one hour and only for the same city
                if ((System.currentTimeMillis() - AppContext.get("weather_update_time", 0L)) < 3600 * 1000 &&
                        AppContext.getNoClearString("city_last", "").equals(AppContext.getNoClearString("city", ""))) {
                    subscriber.onNext(AppContext.getNoClear("ksWeather", KsWeather.class, null));
                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Only the scanner result (request code 4105) is handled. Results from the run screens (4099)
     * reach the default branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4105: {
                    String result = data.getStringExtra("result_string");
                    Logger.e(LOG_TAG, result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // An http link carries its payload Base64-encoded after "&p=". Other
                            // results are passed to LinkDecoder as they are.
                            if (result.startsWith("http://")) {
                                // A link with no "&p=" throws ArrayIndexOutOfBoundsException here,
                                // and invalid Base64 throws IllegalArgumentException. Both end in
                                // the unsupported-content toast below.
                                String key = result.split("&p=")[1];
                                result = new String(Base64.decode(key, Base64.DEFAULT));
                            }
                            LinkDecoder.decode(getActivity(), result);
                        } catch (Exception e) {
                            AppContext.showToast("暂不支持的定义");
                        }
                    } else {
                        AppContext.showToast("解析失败");
                    }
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
            case R.id.outdoor_model:
                // Both run modes share request code 4099, so their results are not told apart in
                // onActivityResult.
                startActivityForResult(OutDoorRunActivity.createIntent(), 4099);
                break;
            case R.id.inside_model:
                startActivityForResult(InDoorRunActivity.createIntent(), 4099);
                break;
            case R.id.plan_detail_day_tip:
                startActivity(PlanPagerActivity.createIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated with the host activity's inflater; the settings item opens
        // SettingActivity itself and returns true to consume the click.
        activity.getMenuInflater().inflate(R.menu.setting, menu);
        menu.findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(activity, SettingActivity.class));
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run, container, false);
        initViews(view);
        view.findViewById(R.id.outdoor_model).setOnClickListener(this);
        view.findViewById(R.id.inside_model).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.e(LOG_TAG, "onDestroy()");
        // The lists are emptied here; any later call that indexes them, such as showSignState or
        // checkSignInfo, would throw.
        weekDayIcons.clear();
        weekDayViews.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            // The toolbar navigation button, which initViews gave the QR icon, opens the scanner;
            // its result comes back as 4105.
            case android.R.id.home: {
                startActivityForResult(new Intent(activity, CaptureActivity.class), 4105);
                result = true;
            }
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a visible hint that arrived before resume, now that isResumed() is true.
        if (isVisiblePendingResume && getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These calls run before the RxBus subscriptions below, so events posted during these
        // first loads are not handled by this fragment.
        checkSignInfo();

        loadWeather();

        refreshPlanData(CommonUtils.getInstance().isNetworkAvailable(activity));

        updateDetailDayTip();

        subscribeRecordOutline();

        subscribePlanEvents();
    }

    /**
     * Three cases: visible while resumed shows the shared nav button and refreshes weather if the
     * last network update is over an hour old; visible before resume is stored for onResume;
     * hidden after having been shown hides the nav button, since the toolbar belongs to the host
     * activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            isResumedVisible = true;
            isVisiblePendingResume = false;
            hasBeenVisible = true;
            navButton.setVisibility(View.VISIBLE);
            long lastTime = AppContext.get("weather_update_time", 0L);
            // Same one-hour window as loadCachedWeather. For example, an update 61 minutes ago
            // triggers a reload, and that reload then goes to the network.
            if (System.currentTimeMillis() - lastTime > 60 * 60 * 1000) {
                loadWeather();
            }
        } else if (isVisibleToUser) {
            isResumedVisible = false;
            isVisiblePendingResume = true;
            hasBeenVisible = true;
        } else if (!isVisibleToUser && hasBeenVisible) {
            navButton.setVisibility(View.GONE);
            isVisiblePendingResume = false;
            isResumedVisible = false;
        }
    }
}
