/*
 * Moves run records between the local database (the DbService singleton) and the server
 * (ApiClient2). It builds upload payloads from stored sport data, fills in derived summary fields,
 * uploads and deletes records, and applies full or incremental sync responses. On a successful
 * upload it saves the server timestamp, raises the "run_times" counter in AppContext, stores the
 * server detail id on the DayStats, and may show a plan-finished popup. A server error with code
 * "17" is treated as the record already existing: its message is split on "_" into a detail id and
 * a timestamp. The popup views exist only after loadTrainPlanPopup runs, and the popup is only
 * shown when an anchor view was passed to the constructor.
 */
package com.fenvavo.run.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.OutRunning;
import com.fenvavo.run.activity.run.SensorRunning;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.dao.MonthStats;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.dao.TimeStamp;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RecordResponse;
import com.fenvavo.run.entity.ResponseInitData;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.service.DbService;

import java.util.ArrayList;
import java.util.List;

import io.chgocn.plug.util.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds a Context used for database access, resources, dialogs and toasts. The popup view fields
 * stay null until loadTrainPlanPopup fills them.
 */
public class RunRecordManager {

    private static final String logTag = RunRecordManager.class.getSimpleName();

    private Context context;

    private View popupView;

    /**
     * Created by loadTrainPlanPopup. showPopupWindow and showTrainPlanComplete call methods on it,
     * so that method must run first whenever an anchor view is set.
     */
    private PopupWindow popupWindow;

    private LinearLayout popupLayout;

    private TextView titleText;

    private TextView planNameText;

    private ImageView completedImage;

    private TextView detailText;

    private TextView tipText;

    /**
     * Set only by the two-argument constructor. While it is null, both show paths skip displaying
     * the popup.
     */
    private View anchorView;


    /**
     * Without an anchor view, the plan popup is never displayed. showTrainPlanComplete still
     * writes to the popup's text views, so loadTrainPlanPopup is still needed before calling it.
     */
    public RunRecordManager(Context context){
        this.context = context;
    }

    public RunRecordManager(Context context,View anchorView){
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * 根据数据库对应的Id获取运动数据对象
     */
    private SportData buildSportDataById(long localId){
        // Loads the stored record by its local id and copies its milestone points, track points
        // and locally stored summary into a new upload entity.
        com.fenvavo.run.dao.SportData sportData =  DbService.getInstance(context).querySportDataById(localId);
        List<MileStonePoint> mileStonePoints = sportData.getMps();
        List<com.fenvavo.run.dao.Point> points = sportData.getPoints();
        com.fenvavo.run.dao.Summary summary = sportData.getSummaryFromLocal();
        // Logs true when the stored record has no local summary; the null summary is still placed
        // into the payload.
        Logger.e(logTag,"summary : " + (summary == null));
        SportData uploadData = new SportData();
        uploadData.setMps(mileStonePoints);
        uploadData.setPoints(points);
        uploadData.setSummary(summary);
        return uploadData;
    }

    /**
     * 组装上传需要的SportData对象
     */
    private SportData buildSportDataBySummary(com.fenvavo.run.dao.Summary summary){
        // Unlike buildSportDataById, this places the caller's summary object into the payload.
        // Changes made to that object afterwards, such as those made by setSummaryOtherDetail, are
        // therefore part of the upload.
        com.fenvavo.run.dao.SportData sportData =  DbService.getInstance(context).querySportDataById(summary.getLocal_id());
        List<MileStonePoint> mileStonePoints = sportData.getMps();
        List<com.fenvavo.run.dao.Point> points = sportData.getPoints();
        SportData uploadData = new SportData();
        uploadData.setMps(mileStonePoints);
        uploadData.setPoints(points);
        uploadData.setSummary(summary);
        return uploadData;
    }

    /**
     * Subscriber used by uploadRunRecord. handleKsError is overridden with an empty body, and
     * onNext calls the parent before showing the upload-success toast.
     */
    private ProgressSubscriber<DayStats> createUploadSubscriber(){
        return new ProgressSubscriber<DayStats>(context){
            @Override
            protected void handleKsError(KsApiException e) {
            }

            @Override
            public void onNext(DayStats dayStats) {
                super.onNext(dayStats);
                AppContext.showToast(context.getString(R.string.upload_success));
            }
        };
    }

    /**
     * 删除本地缓存运动记录
     */
    public Observable<Long> deleteCacheRecord(DayStats dayStats){
        // Nothing is deleted until the observable is subscribed. On subscription it removes the
        // local record, emits that record's local id and completes.
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                DbService.getInstance(context).deleteRunRecord(dayStats.getLocalid(),true);
                subscriber.onNext(dayStats.getLocalid());
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Long>rxSchedulerHelper());
    }

    /**
     * 删除服务端跑步记录
     */
    public Observable<TimeStamp> deleteNetRecord(final DayStats dayStats){
        Logger.e(logTag, "delete net");
        // Asks the server to delete the record by its detail id, sent as a string. Only when the
        // server replies does it remove the local copy by detail id, lower the "run_times" counter
        // by one and store the returned timestamp.
        return ApiClient2.getInstance().deleteRecord(String.valueOf(dayStats.getDetailid()))
                .doOnNext(new Action1<TimeStamp>() {
                    @Override
                    public void call(TimeStamp timeStamp) {
                        DbService.getInstance(context).deleteRunRecord(dayStats.getDetailid());
                        AppContext.set("run_times", AppContext.get("run_times", 0) - 1);
                        DbService.getInstance(context).saveTimeStamp(timeStamp);
                    }
                })
                .compose(RxUtils.<TimeStamp>rxSchedulerHelper());
    }

    public void deleteRunRecord(DayStats dayStats){
        // A positive detail id means the server holds the record. For example, a null or 0 detail
        // id takes the local-only delete instead.
        if(dayStats.getDetailid() != null && dayStats.getDetailid() > 0){
            deleteNetRecord(dayStats).subscribe(new ProgressSubscriber<TimeStamp>(context));
        }
        else{
            deleteCacheRecord(dayStats).subscribe(new ProgressSubscriber<Long>(context));
        }
    }

    /**
     * 进行唯一未提交记录的恢复
     */
    public void doRecordCheckResumeAction(){
        // Only the first uncommitted record is offered for recovery, even if the query returns
        // several.
        List<Summary> summaryList = DbService.getInstance(context).queryUnCommitRecord();
        if(summaryList != null && summaryList.size() > 0){
            // The flag is set as soon as an uncommitted record is found, before the user chooses
            // anything.
            AppContext.set("sp_app_killed",true);
            final Summary summary = summaryList.get(0);
            final String type = summary.getType();
            // The dialog cannot be cancelled, so the user must pick one of its buttons. Its
            // message shows the record's date, its formatted time and its distance to two
            // decimals.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context).theme(Theme.LIGHT)
                    .content(context.getString(R.string.tip_uncommit_record, summary.getDate(),
                            FormatUtils.formatEnglishTime(summary.getTime()),
                            FormatUtils.numberFormat(summary.getDist(), 2)))
                    .positiveText(R.string.save)
                    .negativeText(R.string.abandon)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            //删除数据库未提交数据
                            DbService.getInstance(context).deleteCacheRecord(summary.getLocal_id());
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                            // Resumes the matching run screen with request code 4099. The cast
                            // requires the context to be an Activity. The neutral button only
                            // exists for types "1" and "6", so no other types reach this branch.
                            if (type.equals("1")) {//直跑
                                ((Activity) context).startActivityForResult(OutRunning.createIntent(null), 4099);
                            } else if (type.equals("6")) {//传感跑步
                                ((Activity) context).startActivityForResult(new Intent(context, SensorRunning.class), 4099);
                            }
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The order of steps matters. setSummaryOtherDetail fills pace, speed
                            // and the other derived fields, marks the summary committed and saves
                            // it before the payload is sent. generateDayStats saves the day entry
                            // that the upload later updates with the server detail id.
                            dialog.dismiss();
                            SportData uploadData = buildSportDataBySummary(summary);
                            setSummaryOtherDetail(uploadData);
                            uploadRunRecord(uploadData,generateDayStats(summary));
                        }
                    });
            // Offers "keep on running" only for the two run types that onNeutral can resume.
            if(type.equals("1") || type.equals("6")){
                builder.neutralText(context.getString(R.string.keep_on_run));
            }
            builder.show();
        }
    }

    /**
     * 生成跑步记录
     */
    public DayStats generateDayStats(Summary summary){
        // Builds and saves the day-list entry for a finished run, then announces it on RxBus as a
        // "record_add" RecordOutline.
        DayStats dayStats = new DayStats();
        //building DayStats
        int day = Integer.valueOf(summary.getDate().substring(8, 10));
        if(day < 10){
            dayStats.setDay("0" + day);
        }
        else{
            dayStats.setDay(String.valueOf(day));
        }
        dayStats.setType(summary.getType());
        dayStats.setDistance(FormatUtils.numberFormat(summary.getDist(), 2));
        // Pace is the time divided by the distance, truncated to an integer. For example, a time
        // of 1800 and a distance of 5.0 give 360.
        dayStats.setPace(String.valueOf((int) (summary.getTime() / (summary.getDist()))));
        dayStats.setTime(String.valueOf(summary.getTime()));
        // The id looked up by date is replaced by the summary's own local id set below, so the
        // summary's value is the one that gets saved.
        dayStats.setLocalid(DbService.getInstance(context).getSportDataLocalId(summary.getDate()));
        dayStats.setStarttime(summary.getDate());
        dayStats.setTotalenergy(FormatUtils.numberFormat(summary.getEnergy(), 1));
        dayStats.setLocalid(summary.getLocal_id());
        //save DayStats to database
        DbService.getInstance(context).saveDayStats(dayStats);
        // The outline is built by parsing the strings that were just formatted back into numbers:
        // time as an int, distance as a float and energy as a double.
        RxBus.getDefault().post(new RecordOutline(Integer.valueOf(dayStats.getTime()),
                Float.valueOf(dayStats.getDistance()),
                Double.valueOf(dayStats.getTotalenergy()),
                dayStats.getStarttime(),"record_add"));
        return dayStats;
    }

    /**
     * 同步运动跑步记录
     */
    public Observable<JSONObject> getAllRecords(final String timestamp){
        // The sync response is written to the database inside doOnNext, before subscribers see it.
        // Unlike the other observables here, no scheduler helper is applied, so the caller chooses
        // the threads.
        return ApiClient2.getInstance().getAllRecords(timestamp).doOnNext(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                processAllRecords(timestamp, jsonObject);
            }
        });
    }

    public void loadTrainPlanPopup(){
        // The popup fills the whole screen and takes focus. The confirm button only dismisses it.
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_train_plan, null, true);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupLayout = popupView.findViewById(R.id.popup_train_plan);

        titleText = popupView.findViewById(R.id.completed_title);

        planNameText = popupView.findViewById(R.id.train_plan_name);

        completedImage = popupView.findViewById(R.id.completed_img);

        detailText = popupView.findViewById(R.id.completed_detail);

        tipText = popupView.findViewById(R.id.completed_tip);

        popupView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 计算最大速度和最小速度
     */
    public void maxAndMinSpeed(SportData uploadData) {
        // Only points whose state is not 1 are considered. At least one such point is required,
        // otherwise get(0) throws an IndexOutOfBoundsException.
        List<Point> points = new ArrayList<Point>();
        for (int i = 0; i < uploadData.getPoints().size(); i++) {
            if (uploadData.getPoints().get(i).getState() != 1) {
                points.add(uploadData.getPoints().get(i));
            }
        }
        // Both extremes start from the first kept point. For example, presp values 2.0, 3.5 and
        // 1.2 give a max of 3.5 and a min of 1.2.
        double maxSpeed = points.get(0).getPresp();
        double minSpeed = points.get(0).getPresp();
        for (int j = 0; j < points.size(); j++) {
            if (maxSpeed < points.get(j).getPresp()) {
                maxSpeed = points.get(j).getPresp();
            }
            minSpeed = minSpeed > points.get(j).getPresp() ? points.get(j).getPresp() : minSpeed;
        }
        uploadData.getSummary().setMaxsp(maxSpeed);
        uploadData.getSummary().setMinsp(minSpeed);
    }

    public void processAllRecords(String timestamp,JSONObject jsonObject){
        // An empty or null timestamp means a full sync; anything else is treated as an incremental
        // sync.
        if (TextUtils.isEmpty(timestamp)) {//第一次使用app,全量更新
            //保存所有的月份跑步数据 和 每日跑步数据
            List<MonthStats> monthStatsList = JSONObject.parseArray(
                    jsonObject.getString("months"),MonthStats.class);
            List<DayStats> dayStatsList = JSONObject.parseArray(
                    jsonObject.getString("days"),DayStats.class);
            // Deletes only the local records that already carry a server detail id. Records not
            // yet uploaded survive the full replacement.
            List<DayStats> dayStatsList1 = DbService.getInstance(context).queryDayStats("where detailid is not null");
            for (int i = 0; i < dayStatsList1.size(); i++) {
                DbService.getInstance(context).deleteRunRecord(dayStatsList1.get(i));
            }
            DbService.getInstance(context).deleteAllMonthStats();
            DbService.getInstance(context).saveMonthStatsList(monthStatsList);
            DbService.getInstance(context).saveDayStatsList(dayStatsList);
        }
        else {//增量更新
            List<DayStats> insert = JSONObject.parseArray(
                    jsonObject.getString("insert"),DayStats.class);
            List<String> delete = JSONObject.parseArray(
                    jsonObject.getString("delete"),String.class);
            List<MonthStats> update = JSONObject.parseArray(
                    jsonObject.getString("update"),MonthStats.class);
            // Local-only records (those with a null detail id) that match an inserted server
            // record on both start time and duration are removed, so the same run is not listed
            // twice.
            List<DayStats> dayStatsList1 = DbService.getInstance(context).queryDayStats("where detailid is null");
            if (dayStatsList1!= null && dayStatsList1.size() > 0 &&  insert != null && insert.size() > 0) {
                for (int i = 0; i < dayStatsList1.size(); i++) {
                    DayStats dayStats = dayStatsList1.get(i);
                    for (int j = 0; j < insert.size(); j++) {
                        if ((dayStats.getStarttime().equals(insert.get(j).getStarttime()))
                                &&
                                (dayStats.getTime().equals(insert.get(j).getTime()))) {
                            DbService.getInstance(context).deleteDayStats(dayStats);
                        }
                    }
                }
            }
            if (insert != null && insert.size() > 0) {
                DbService.getInstance(context).saveDayStatsList(insert);
            }
            // The delete list holds server detail ids as strings.
            if (delete != null && delete.size() > 0) {
                for (int i = 0; i < delete.size(); i++) {
                    DbService.getInstance(context).deleteDayStatsByDetailId(delete.get(i));
                }
            }
            if (update!= null && update.size() > 0) {
                // Each updated month replaces any stored month with the same year and month: the
                // old row is deleted first, then the new one is saved.
                for (MonthStats monthStats : update) {
                    MonthStats monthStatsUpdate = DbService.getInstance(context).queryMonthStatsByYearAndMonth(
                            monthStats.getYear(),monthStats.getMonth());
                    if (monthStatsUpdate != null) {
                        DbService.getInstance(context).deleteMonthStats(monthStatsUpdate);
                    }
                    DbService.getInstance(context).saveMonthStats(monthStats);
                }
            }
        }
        // Runs after either branch, so the next sync call can send this timestamp for an
        // incremental update.
        DbService.getInstance(context).saveTimeStamp(jsonObject.getString("timestamp"));
    }

    public void setSummaryOtherDetail(Summary summary){
        // Steps per minute. For example, 3000 steps over a time of 1200 (20 minutes) give a stepf
        // of 150.
        int stepf = (int) ((double) summary.getSteps() / ((double) summary.getTime() / 60));
        // Average heart rate here is the stored bpm total divided by the summary's point count.
        int avgBpm = (int)((double)summary.getTotalBpm()/(double) summary.getPoints());
        float p = (float) summary.getTime() / (float) summary.getDist();
        // p is time per distance unit, and v is distance per hour. For example, a distance of 5
        // over 1800 seconds gives v = 10.0.
        float v = (float) summary.getDist() / (float) summary.getTime() * 3600;
        summary.setStepf(stepf);
        summary.setPace((int) p);
        // This overload does not catch the NumberFormatException that the SportData overload
        // catches, so a parse failure propagates to the caller.
        summary.setSp(Double.valueOf(FormatUtils.numberFormat(v, 2)));
        summary.setStepf(stepf);
        summary.setPace((int) p);
        summary.setSp(Double.valueOf(FormatUtils.numberFormat(v, 2)));
        // Coordinates come from the non-clearing preferences and default to "0.0", which gives 0.0
        // when nothing is stored.
        summary.setLat(Double.valueOf(AppContext.getNoClearString("lat", "0.0")));
        summary.setLng(Double.valueOf(AppContext.getNoClearString("lng", "0.0")));
        summary.setAvgbpm(avgBpm);
        // Marking the summary committed before saving it keeps the record out of the
        // uncommitted-record recovery query.
        summary.set_commit(true);
        DbService.getInstance(context).saveSummary(summary);
    }

    /**
     * 用于处理上传到服务器的Summary其他剩余属性
     */
    public void setSummaryOtherDetail(SportData uploadData){
        com.fenvavo.run.dao.Summary summary = uploadData.getSummary();
        int stepf = (int) ((double) summary.getSteps() / ((double) summary.getTime() / 60));
        int sumBpm = 0;
        int stepCount = 0;
        // The loop runs over every point except the last one, and skips points whose bpm is 0. For
        // example, bpm values 0, 140, 150 and 160 average 140 and 150 to give 145. An empty point
        // list leaves avgBpm at 0.
        for (int i = 0; i < uploadData.getPoints().size() - 1; i++) {
            if (uploadData.getPoints().get(i).getBpm() != 0) {
                sumBpm += uploadData.getPoints().get(i).getBpm();
                stepCount++;
            }
        }
        int avgBpm = stepCount == 0 ? 0 : (int) ((double) sumBpm / (double) stepCount);
        float p = (float) summary.getTime() / (float) summary.getDist();
        float v = (float) summary.getDist() / (float) summary.getTime() * 3600;
        summary.setStepf(stepf);
        summary.setPace((int) p);
        // If the formatted speed cannot be parsed, the exception is logged and sp keeps whatever
        // value it had before.
        try {
            summary.setSp(Double.valueOf(FormatUtils.numberFormat(v, 2)));
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }
        summary.setStepf(stepf);
        summary.setPace((int) p);
        summary.setLat(Double.valueOf(AppContext.getNoClearString("lat", "0.0")));
        summary.setLng(Double.valueOf(AppContext.getNoClearString("lng", "0.0")));
        summary.setAvgbpm(avgBpm);
        summary.set_commit(true);
        DbService.getInstance(context).saveSummary(summary);
    }

    public void showTrainPlanComplete(ResponseInitData.PlanInfo planInfo){
        // The report is a completion percentage. Below 60 it shows the failure image and title,
        // and 60 or above shows the success ones.
        int report = planInfo.getReport();
        // The formatted report text has "%" appended directly after it.
        detailText.setText(context.getResources().getString(R.string.train_plan_report, report) +"%");
        completedImage.setImageDrawable(report < 60 ?
                context.getResources().getDrawable(R.drawable.img_completed_failed) :
                context.getResources().getDrawable(R.drawable.img_completed_sucess));
        titleText.setText(report < 60 ? "很遗憾" : "恭喜您");
        planNameText.setText("“" + planInfo.getTitle() + "”");
        detailText.setVisibility(View.VISIBLE);
        // Picks the tip by tier: exactly 100, then 80 to 99, then 60 to 79, then everything else.
        // For example, a report of 85 gets the second tip.
        if(report == 100){
            tipText.setText("此刻只能用完美二字来形容你");
        }
        else if(report >= 80 && report < 100){
            tipText.setText("真厉害，你已经战胜了自己。");
        }
        else if(report >= 60 && report < 80){
            tipText.setText("还不错，话说有几天是不是偷懒了。");
        }
        else{
            tipText.setText("不要紧，调整好状态，再来一次。");
        }

        if(anchorView != null) {
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public void updateDetailSummary(TargetMode targetMode,String type,SportData uploadData,Summary summary){
        // The mode is the run type followed by a two-digit suffix: 02 for a time target, 04 for
        // distance, 03 for energy and 01 for no target, checked in that order. For example, type
        // "1" with only a distance target gives 104. A non-numeric type makes Integer.valueOf
        // throw.
        if (targetMode != null && targetMode.getTargetTime() != 0) {
            summary.setMode(Integer.valueOf(type + "02"));
            uploadData.getSummary().setMode(Integer.valueOf(type + "02"));
        } else if (targetMode != null && targetMode.getTargetDistance() != 0) {
            summary.setMode(Integer.valueOf(type + "04"));
            uploadData.getSummary().setMode(Integer.valueOf(type + "04"));
        } else if (targetMode != null && targetMode.getTargetEnergy() != 0) {
            summary.setMode(Integer.valueOf(type + "03"));
            uploadData.getSummary().setMode(Integer.valueOf(type + "03"));
        } else {
            summary.setMode(Integer.valueOf(type + "01"));
            uploadData.getSummary().setMode(Integer.valueOf(type + "01"));
        }
    }

    public Observable<DayStats> uploadRecord(SportData uploadData,
                                             final DayStats dayStats){
        // Returns the chain without subscribing and without schedulers; uploadRecords adds those.
        // doOnError only reacts to the error, so the error, including code "17", still reaches the
        // subscriber.
        return ApiClient2.getInstance().uploadRecord(uploadData)
                .doOnNext(new Action1<RecordResponse>() {
                    @Override
                    public void call(RecordResponse recordResponse) {
                        DbService.getInstance(context).saveTimeStamp(recordResponse.getTimestamp());
                        AppContext.set("run_times",
                                AppContext.get("run_times",0) + 1);
                        // A plan reported as finished ("1") triggers the popup, which relies on
                        // loadTrainPlanPopup having run when an anchor view is set.
                        if(recordResponse.getPlan_info() != null && recordResponse.getPlan_info().getFinish().equals("1")){
                            showPopupWindow();
                        }
                    }
                })
                .map(new Func1<RecordResponse, DayStats>() {
                    @Override
                    public DayStats call(RecordResponse recordResponse) {
                        // The server returns the detail id as a string; it is parsed here and then
                        // saved on the same DayStats object the caller passed in.
                        dayStats.setDetailid(Integer.valueOf(recordResponse.getDetailid()));
                        return dayStats;
                    }
                })
                .doOnNext(new Action1<DayStats>() {
                    @Override
                    public void call(DayStats dayStats1) {
                        DbService.getInstance(context).saveDayStats(dayStats1);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(throwable instanceof KsApiException && ((KsApiException) throwable).getCode().equals("17")){
                            // The code "17" message is expected to be "<detail id>_<timestamp>".
                            // The first stored DayStats with the same start time, distance and
                            // time receives the id, then a success toast and a RecordId event with
                            // code 6 are posted.
                            String[] info = ((KsApiException) throwable).getMsg().split("_");
                            dayStats.setDetailid(Integer.valueOf(info[0]));
                            DbService.getInstance(context).saveTimeStamp(info[1]);
                            List<DayStats> dayStatsList2 = DbService.getInstance(context).queryDayStats("where starttime = ? and distance= ? and time = ?",
                                    dayStats.getStarttime(), dayStats.getDistance(), dayStats.getTime());
                            if (dayStatsList2 != null && dayStatsList2.size() > 0) {
                                dayStatsList2.get(0).setDetailid(Integer.valueOf(info[0]));
                                DbService.getInstance(context).saveDayStats(dayStatsList2.get(0));
                            }
                            AppContext.showToast(context.getString(R.string.upload_success));
                            RxEvent.RecordId recordId = new RxEvent.RecordId();
                            recordId.code = 6;
                            recordId.id = dayStats.getDetailid();
                            RxBus.getDefault().post(recordId);
                        }
                        else{
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    public Observable<Object> uploadRecords(List<DayStats> dayStatsList){
        // Each entry's payload is rebuilt from its local id. flatMap merges the uploads, so they
        // can complete in any order, and an error from any single upload ends the combined stream.
        return Observable.from(dayStatsList)
                .flatMap(new Func1<DayStats, Observable<?>>() {
                    @Override
                    public Observable<?> call(DayStats dayStats) {
                        SportData sportData = buildSportDataById(dayStats.getLocalid());
                        return uploadRecord(sportData,dayStats);
                    }
                })
                .compose(RxUtils.rxSchedulerHelper());
    }

    /**
     * 运动记录上传到服务器
     */
    public void uploadRunRecord(SportData uploadData,final DayStats dayStats){
        // This is the same chain as uploadRecord, but it subscribes immediately with the toast
        // subscriber. On code "17" it saves the passed DayStats directly instead of searching for
        // a matching stored row. Other errors are not logged here.
        ApiClient2.getInstance().uploadRecord(uploadData)
                .doOnNext(new Action1<RecordResponse>() {
                    @Override
                    public void call(RecordResponse recordResponse) {
                        DbService.getInstance(context).saveTimeStamp(recordResponse.getTimestamp());
                        AppContext.set("run_times",
                                AppContext.get("run_times",0) + 1);
                        if(recordResponse.getPlan_info() != null && recordResponse.getPlan_info().getFinish().equals("1")){
                            showPopupWindow();
                        }
                    }
                })
                .map(new Func1<RecordResponse, DayStats>() {
                    @Override
                    public DayStats call(RecordResponse recordResponse) {
                        dayStats.setDetailid(Integer.valueOf(recordResponse.getDetailid()));
                        return dayStats;
                    }
                })
                .doOnNext(new Action1<DayStats>() {
                    @Override
                    public void call(DayStats dayStats1) {
                        DbService.getInstance(context).saveDayStats(dayStats1);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(throwable instanceof KsApiException && ((KsApiException) throwable).getCode().equals("17")){
                            String[] info = ((KsApiException) throwable).getMsg().split("_");
                            dayStats.setDetailid(Integer.valueOf(info[0]));
                            DbService.getInstance(context).saveTimeStamp(info[1]);
                            DbService.getInstance(context).saveDayStats(dayStats);
                            AppContext.showToast(context.getString(R.string.upload_success));
                            RxEvent.RecordId recordId = new RxEvent.RecordId();
                            recordId.code = 6;
                            recordId.id = dayStats.getDetailid();
                            RxBus.getDefault().post(recordId);
                        }
                    }
                })
                .subscribe(createUploadSubscriber());
    }

    /**
     * Shared by the upload paths when the server reports a finished plan. It does nothing when no
     * anchor view was given.
     */
    private void showPopupWindow(){
        if(anchorView != null) {
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

}
