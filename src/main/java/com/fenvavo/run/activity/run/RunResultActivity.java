/*
 * Shows the result of one run in a segmented pager whose fragments get the record ids and day
 * stats read from the intent. onCreate reads the extras, sets up the pager on its first segment,
 * then loads the record. The local database is tried first and the server only when no local copy
 * applies; the first non-null SportData wins and the adapter is refreshed. A server record opened
 * from DayStats is also written to the database, and its new local id is stored in the DayStats
 * and announced on RxBus. Network failures raise a retry dialog that can restart the load or close
 * the screen.
 */
package com.fenvavo.run.activity.run;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.SegmentedPagerActivity;
import com.fenvavo.run.adapter.DataAlsFragmentAdapter;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.fragment.ResultCheckDetailFragment;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class RunResultActivity extends com.fenvavo.run.activity.SegmentedPagerActivity {

    public static String TAG = RunResultActivity.class.getSimpleName();

    /**
     * Server-side record id, passed to the adapter and to the network request.
     */
    private String detailId;

    /**
     * Local database id; zero or less means there is no local copy, and isOtherPeopleRecord then
     * reports true.
     */
    private long localId;

    private boolean newRecord;

    /**
     * When true, the cache is skipped and the flag is sent with the network request.
     */
    private boolean accessor;

    private String userId;


    private String runningType;


    /**
     * Set only when the screen is opened through the DayStats extra; its presence makes network
     * results get saved locally.
     */
    private DayStats dayStats;

    /**
     * Built on the first network failure and reused, so later failures only change its text.
     */
    private MaterialDialog.Builder retryDialog;

    private SportData sportData;

    /**
     * Starts true and is overwritten from the server's visible field on each network response.
     */
    private boolean mapTrackVisible = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_result;
    }

    @Override
    protected PagerAdapter createAdapter() {
        return createDataAdapter();
    }

    public String getRunningType() {
        return runningType;
    }

    public SportData getSportData() {
        return sportData;
    }

    /**
     * Receives detailId, localId, accessor and dayStats as they stand when it is called; onCreate
     * runs readIntentExtras before the pager is set up.
     */
    protected DataAlsFragmentAdapter createDataAdapter() {
        return new DataAlsFragmentAdapter(
                this,
                detailId,
                localId,
                accessor,
                dayStats
        );
    }


    public static Intent createIntent(String detailId, long localId) {
        return new RouteBuilder("run.RESULT")
                .result(detailId, localId)
                .toIntent();
    }

    public static Intent createIntent(long localId) {
        return new RouteBuilder("run.RESULT")
                .result(localId)
                .toIntent();
    }

    public static Intent createIntent(DayStats payload) {
        return new RouteBuilder("run.RESULT")
                .result(payload)
                .toIntent();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 初始化基本属性...
        readIntentExtras();
        // The pager is set up before loading because onNext casts and notifies the adapter.
        initPagerAtFirstSegment();
        loadRecord();
    }

    private void readIntentExtras() {
        detailId = getExtraString("com.fenvavo.run.extra.RESULT_DETAILID");
        localId = getLongExtra("com.fenvavo.run.extra.RESULT_LOCALID");
        accessor = getBooleanExtra("accessor");
        userId = getExtraString("userid");
        newRecord = getBooleanExtra("new_record");
        dayStats = (DayStats) getExtra("com.fenvavo.run.extra.RESULT_DAYSTATS");
        if (dayStats != null) {
            // DayStats overrides the separate id extras; a missing local id becomes -1, which
            // sends loading to the network.
            localId = dayStats.getLocalid() == null ? -1 : dayStats.getLocalid();
            detailId = String.valueOf(dayStats.getDetailid());
            runningType = dayStats.getType();

        } else {
            // Without DayStats the type comes from its own extra and may be replaced once the
            // record loads.
            runningType = getExtraString("getRunningType");
        }
        Logger.e(TAG, "detailId: " + (detailId != null ? detailId : "null") + "localId: " + localId);
    }

    private void initPagerAtFirstSegment() {
        initPager();
        updateCheckedState(0);
    }

    // 先读本地缓存, 为空时再请求网络
    private void loadRecord() {
        // concat subscribes to the network source only after the cache completes, and first()
        // stops at the first non-null record, so a local hit never starts a request. If neither
        // source yields one, first() fails with NoSuchElementException, which reaches onError but
        // opens no dialog.
        subscriptions.add(
                Observable.concat(
                        loadFromCache(),
                        loadFromNetwork()
                )
                        .first(new Func1<SportData, Boolean>() {
                            @Override
                            public Boolean call(SportData oneRecordSportData) {
                                return oneRecordSportData != null;
                            }
                        })
                        .compose(RxUtils.<SportData>rxSchedulerHelper())
                        .subscribe(new ProgressSubscriber<SportData>(RunResultActivity.this) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Only timeouts, refused connections and unknown hosts offer a
                                // retry; other errors, such as KsApiException, get only the base
                                // class handling.
                                if (e instanceof SocketTimeoutException
                                        || e instanceof ConnectException
                                        || e instanceof UnknownHostException) {
                                    if (retryDialog == null) {
                                        // Not cancelable, so the user must either retry, which
                                        // starts a fresh load with another subscription, or leave
                                        // the screen.
                                        retryDialog = new MaterialDialog.Builder(RunResultActivity.this)
                                                .theme(Theme.LIGHT)
                                                .cancelable(false)
                                                .positiveText(R.string.retry)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        loadRecord();
                                                    }
                                                })
                                                .negativeText(R.string.back)
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        AppManager.getAppManager().finishActivity();
                                                    }
                                                });
                                    }
                                    retryDialog.content(e instanceof SocketTimeoutException ? getString(R.string.load_record_socket_timeout)
                                            : getString(R.string.load_record_network_exception));
                                    retryDialog.show();
                                }
                            }

                            @Override
                            public void onNext(SportData oneRecordSportData) {
                                super.onNext(oneRecordSportData);
                                sportData = oneRecordSportData;
                                // The loaded summary's type replaces any type taken from the
                                // intent.
                                runningType = oneRecordSportData.getSummary().getType();
                                ((DataAlsFragmentAdapter) adapter).notifyDataSetChanged();
                            }

                        })
        );
    }


    private Observable<SportData> loadFromCache() {
        Logger.i(TAG, "loadFromCache()");
        return Observable.create(new Observable.OnSubscribe<SportData>() {
            @Override
            public void call(Subscriber<? super SportData> subscriber) {
                try {
                    SportData mSportData = new SportData();
                    // A local copy is used only for a positive local id outside accessor mode;
                    // otherwise null is emitted so concat moves on to the network.
                    if (localId > 0 && !accessor) {
                        com.fenvavo.run.dao.SportData localData = DbService.getInstance(RunResultActivity.this)
                                .querySportDataById(localId);
                        mSportData.setMps(localData.getMps());
                        mSportData.setPoints(localData.getPoints());
                        mSportData.setSummary(localData.getSummaryFromLocal());
                        subscriber.onNext(mSportData);
                    } else {
                        subscriber.onNext(null);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // An exception here, including one from the query, ends the chain through
                    // onError instead of falling back to the network.
                    subscriber.onError(e);
                }
            }
        });
    }

    public Observable<SportData> loadFromNetwork() {
        Logger.i(TAG, "loadFromNetwork()");
        return ApiClient2.getInstance().getRecordDetail(detailId, userId, accessor)
                .map(new Func1<JSONObject, SportData>() {
                    @Override
                    public SportData call(JSONObject jsonObject) {
                        String code = jsonObject.getString("code");
                        // 是否显示地图
                        RunResultActivity.this.mapTrackVisible = jsonObject.getString("visible").equals("1");
                        String msg = jsonObject.getString("msg");
                        SportData sportData = JSONObject.parseObject(jsonObject.getString("info"), SportData.class);
                        // The info is parsed before the code is checked; a code other than "0"
                        // becomes a KsApiException delivered to onError.
                        if (!code.equals("0")) {
                            throw new KsApiException(code, msg);
                        }
                        return sportData;
                    }
                })
                .doOnNext(new Action1<SportData>() {
                    @Override
                    public void call(SportData sportData) {
                        // Only records opened from DayStats are persisted.
                        if (dayStats != null) {
                            saveSportData(sportData);
                        }
                    }
                });
    }

    private void saveSportData(SportData record) {
        Logger.e(TAG, "process sport data");
        com.fenvavo.run.dao.SportData sportData = new com.fenvavo.run.dao.SportData();
        sportData.setDate(record.getSummary().getDate());
        // The entity is saved with just its date first, and getLocal_id is read afterwards, so the
        // local id comes from this save; the setters below run with the DAO session attached.
        DbService.getInstance(this).saveSportData(sportData);
        sportData.__setDaoSession(AppContext.getInstance().getSession(this));
        sportData.setSummaryFormServer(record.getSummary());
        sportData.setPoints(record.getPoints());
        sportData.setLmps(record.getLmps());
        sportData.setMps(record.getMps());

        localId = sportData.getLocal_id();
        // The new id goes into both the field and the DayStats, so isOtherPeopleRecord turns false
        // and the DayStats saved below carries the link.
        dayStats.setLocalid(localId);

        RxEvent.RecordId recordId = new RxEvent.RecordId();
        recordId.code = 5;
        recordId.id = localId;
        // Announces the new local id on RxBus, with 5 as the code that subscribers receive.
        RxBus.getDefault().post(recordId);

        DbService.getInstance(this).saveDayStats(dayStats);

    }


    public boolean isMapTrackVisible() {
        return mapTrackVisible;
    }

    public boolean isOtherPeopleRecord() {
        // True when there is no local copy, including the -1 set for a DayStats without a local
        // id.
        return localId <= 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        /**
         * 移除前两个fragment
         */
        if (((DataAlsFragmentAdapter) adapter).getSelected() instanceof ResultCheckDetailFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(((DataAlsFragmentAdapter)getFragmentAdapter()).getRegisteredFragment(0));
            fragmentTransaction.remove(((DataAlsFragmentAdapter)getFragmentAdapter()).getRegisteredFragment(1));
            fragmentTransaction.commit();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
