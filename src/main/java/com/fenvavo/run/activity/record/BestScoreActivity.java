/*
 * Shows each distance's year-best and personal-best running times in a RecyclerView. The list is
 * loaded from a cached JSON string when offline under filter "0", and from the network otherwise;
 * network results for filter "0" are written back to that cache. A filter dialog opened from the
 * options menu sets filterIndex and filterCode, shows exactly one of three menu items and reloads
 * the list. Tapping a row's year or personal cell stores a detail id, queries the matching
 * DayStats from the local database and opens the run result screen. RxBus subscriptions reload the
 * list on a "record_delete" event and copy posted Long ids onto the last queried DayStats.
 */
package com.fenvavo.run.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RunnerBest;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.RxUtils;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class BestScoreActivity extends BaseActivity {
    private static final String TAG = BestScoreActivity.class.getSimpleName();

    private RecyclerAdapter<RunnerBest> adapter;
    private List<RunnerBest> bestList;
    private DayStats dayStats;
    private String detailId;
    /**
     * Maps the dialog index to the request code. Index 0 gives "0", the only code whose results
     * are cached and read back from the cache.
     */
    private String[] filterValues = {"0", "1", "2"};
    /**
     * filterIndex preselects the dialog choice, and filterCode is the value that loadFromNet and
     * loadFromCache read. The two are changed together in showFilterDialog.
     */
    private int filterIndex = 0;
    private String filterCode = "0";
    /**
     * The three menu items are passed in so the selection callback can switch which one is
     * visible. The dialog opens with the current filterIndex already checked.
     */
    private void showFilterDialog(final MenuItem mfilter, final MenuItem moutdoor ,final MenuItem mindoor){
        final MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.items(R.array.filter).theme(Theme.LIGHT).itemsCallbackSingleChoice(this.filterIndex,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        filterIndex = which;
                        // For example, choosing index 1 hides mfilter and mindoor and shows
                        // moutdoor.
                        setFilterMenu(mfilter,moutdoor,mindoor,which);
                        // filterCode is updated before loadBestList because loadFromNet reads it
                        // when the request is built.
                        filterCode = filterValues[filterIndex];
                        loadBestList();
                        return true;
                    }
                }).show();
    }
    /**
     * Builds the intent through the router key "record.BESTSCORE" rather than naming this class
     * directly.
     */
    public static Intent createIntent() {
        return new RouteBuilder("record.BESTSCORE").toIntent();
    }

    private void subscribeRecordEvents() {
        // The subscription is kept in the inherited subscriptions collection and passes through
        // RxUtils.rxSchedulerHelper before delivery. Its errors and completion are ignored.
        subscriptions.add(RxBus.getDefault().toObserverable(RecordOutline.class)
                .compose(RxUtils.<RecordOutline>rxSchedulerHelper())
                .subscribe(new Subscriber<RecordOutline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RecordOutline outline) {
                        // Only the "record_delete" action triggers a reload, and other actions are
                        // ignored. The reload goes straight to loadFromNet with the current
                        // filterCode and skips the cache, so a failed request is reported by
                        // BaseNetSubscriber instead of falling back to cached data.
                        if (outline.getAction().equals("record_delete")) {
                            loadFromNet().subscribe(new BaseNetSubscriber<List<RunnerBest>>(BestScoreActivity.this) {

                                @Override
                                public void onNext(List<RunnerBest> list) {
                                    bestList = list;
                                    adapter.refresh(bestList);


                                }
                            });
                        }
                    }
                }));
    }

    // Takes the first non-null result: the offline cache if it applies, otherwise the network.
    private void loadBestList() {
        // concat subscribes to the network source only after the cache source completes. The cache
        // emits null whenever it does not apply, so the predicate skips it and the network list
        // becomes the result. If no non-null item arrives, first() signals an error to the
        // ProgressSubscriber.
        Observable.concat(loadFromCache(), loadFromNet())
                .first(new Func1<List<RunnerBest>, Boolean>() {
                    @Override
                    public Boolean call(List<RunnerBest> list) {
                        return list != null;
                    }
                })
                .subscribe(new ProgressSubscriber<List<RunnerBest>>(this) {
                    @Override
                    public void onNext(List<RunnerBest> data) {
                        bestList = data;
                        adapter.refresh(bestList);

                    }
                });
    }

    private Observable<List<RunnerBest>> loadFromNet() {
        Logger.e(TAG, "loadFromNet()");
        // The code is captured when the observable is built, so the cache check below uses the
        // code actually requested even if filterCode changes before the response arrives.
        final String requestCode = filterCode;
        return ApiClient2.getInstance().bestListRecord(requestCode)
                .doOnNext(new Action1<List<RunnerBest>>() {
                    @Override
                    public void call(List<RunnerBest> list) {
                        // Only the unfiltered "0" results are cached, which matches the only case
                        // in which loadFromCache reads the cache.
                        if (!"0".equals(requestCode)) {
                            return;
                        }
                        UserConfig userConfig = AppContext.getInstance().getUserConfig();
                        // The whole list is serialised to JSON in the user config's record_score
                        // field and then saved, replacing any earlier cache.
                        userConfig.setRecord_score(JSONArray.toJSONString(list));
                        AppContext.getInstance().saveUserConfig(userConfig);
                    }
                })
                ;
    }

    // Emits cached data only when offline with the "all" filter; otherwise emits null.
    private Observable<List<RunnerBest>> loadFromCache() {
        Logger.e(TAG, "loadFromCache()");
        return Observable.create(new Observable.OnSubscribe<List<RunnerBest>>() {
            @Override
            public void call(Subscriber<? super List<RunnerBest>> subscriber) {
                // Cached data is served only when the network is unavailable and the filter is
                // "0". Online, or offline under filters "1" and "2", this emits null so
                // loadBestList moves on to the network.
                if (!CommonUtils.getInstance().isNetworkAvailable(BestScoreActivity.this) && filterCode.equals("0")) {
                    String oldJsonList = AppContext.getInstance().getUserConfig().getRecord_score();
                    // A null or empty cached string falls back to the four default distances, so
                    // the offline list is never empty.
                    if (oldJsonList != null && !TextUtils.isEmpty(oldJsonList)) {
                        // bestList is assigned here and again in loadBestList's onNext, and both
                        // assignments hold the same list.
                        bestList = JSONObject.parseArray(oldJsonList, RunnerBest.class);
                        subscriber.onNext(bestList);
                    } else {
                        subscriber.onNext(buildDefaultList());
                    }
                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The four names match the cases of the icon switch in the adapter, so each default row still
     * gets its distance icon.
     */
    private List<RunnerBest> buildDefaultList() {
        List<RunnerBest> list = new ArrayList<>();
        RunnerBest best1 = new RunnerBest("5KM");
        RunnerBest best2 = new RunnerBest("10KM");
        RunnerBest best3 = new RunnerBest("半马");
        RunnerBest best4 = new RunnerBest("全马");

        list.add(best1);
        list.add(best2);
        list.add(best3);
        list.add(best4);

        return list;
    }

    /**
     * Each Long posted on the RxBus is written onto the DayStats instance that openRunResult last
     * loaded.
     */
    private void subscribeLocalId() {
        subscriptions.add(RxBus.getDefault().toObserverable(Long.class)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long localId) {
                        dayStats.setLocalid(localId);
                    }
                }));
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list. Each later load replaces the field and passes the
        // new list to adapter.refresh.
        bestList = new ArrayList<>();
        adapter = new RecyclerAdapter<RunnerBest>(this, bestList, R.layout.item_runner_best) {
            @Override
            public void setConvertView(CommonViewHolder viewHolder, int position) {
                final RunnerBest best = mDatas.get(position);
                // "-1" means no time recorded. It is shown as "--:--:--" in gray, and a real time
                // is shown in the primary text color. The personal-best column below follows the
                // same rule.
                if (best.getSb().equals("-1")){
                    viewHolder.setText(R.id.best_tv_year, "--:--:--");
                    ((TextView) viewHolder.getView(R.id.best_tv_year)).setTextColor(getResources().getColor(R.color.textGray));
                }else{
                    viewHolder.setText(R.id.best_tv_year, best.getSb());
                    ((TextView) viewHolder.getView(R.id.best_tv_year)).setTextColor(getResources().getColor(R.color.textPrimaryColor));
                }
                if(best.getPb().equals("-1")){
                    viewHolder.setText(R.id.best_tv_history, ("--:--:--"));
                    ((TextView) viewHolder.getView(R.id.best_tv_history)).setTextColor(getResources().getColor(R.color.textGray));
                }else{
                    viewHolder.setText(R.id.best_tv_history, best.getPb());
                    ((TextView) viewHolder.getView(R.id.best_tv_history)).setTextColor(getResources().getColor(R.color.textPrimaryColor));
                }
                ImageView imageView = viewHolder.getView(R.id.best_avatar);
                // Names other than the four listed leave the image background as it was.
                switch (best.getName()) {
                    case "5KM":
                        imageView.setBackgroundResource(R.drawable.ic_matchtype_5km);
                        break;
                    case "10KM":
                        imageView.setBackgroundResource(R.drawable.ic_matchtype_10km);
                        break;
                    case "半马":
                        imageView.setBackgroundResource(R.drawable.ic_matchtype_halfmarathon);
                        break;
                    case "全马":
                        imageView.setBackgroundResource(R.drawable.ic_matchtype_fullmarathon);
                        break;
                }

                // Listeners are set again on every bind, so each one captures the RunnerBest of
                // the row currently bound.
                viewHolder.getView(R.id.year_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is kept in a field because openRunResult reads detailId rather
                        // than taking a parameter. A null or empty id shows the "no record" toast
                        // and opens nothing.
                        detailId = best.getSB_detailid();
                        if (detailId == null || TextUtils.isEmpty(detailId)) {
                            AppContext.showToast(getString(R.string.no_record));
                            return;
                        }
                        openRunResult();
                    }
                });

                viewHolder.getView(R.id.personal_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailId = best.getPB_detailid();
                        if (detailId == null || TextUtils.isEmpty(detailId)) {
                            AppContext.showToast(getString(R.string.no_record));
                            return;
                        }
                        Logger.e(TAG,"detailId: " + detailId);
                        openRunResult();
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runner_best;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void openRunResult() {
        // The query parses detailId as a long. A non-numeric id, or any other exception from the
        // query, goes to onError, which does nothing, so no screen opens.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<DayStats>() {
            @Override
            public void call(Subscriber<? super DayStats> subscriber) {
                try {
                    // The result is also kept in dayStats so that later ids posted through
                    // subscribeLocalId update this same object.
                    dayStats = DbService.getInstance(BestScoreActivity.this).queryDayStatsByDetailId(
                            Long.parseLong(detailId));
                    subscriber.onNext(dayStats);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxUtils.<DayStats>rxSchedulerHelper()).subscribe(new Subscriber<DayStats>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DayStats stats) {
                // Opens RunResultActivity with the queried stats and request code 4100.
                startActivityForResult(RunResultActivity.createIntent(stats), 4100);
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_best_score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The recycler view is created before loadBestList because the load's onNext calls
        // adapter.refresh. The RxBus subscriptions are registered after the first load starts.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.best_score));
        initRecyclerView();
        loadBestList();
        subscribeLocalId();
        subscribeRecordEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        MenuItem mfilter = menu.findItem(R.id.menu_filter);
        MenuItem moutdoor = menu.findItem(R.id.menu_outdoor);
        MenuItem mindoor = menu.findItem(R.id.menu_indoor);
        // One listener is shared by all three items. Only one item is visible at a time, and
        // tapping it opens the same filter dialog.
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                showFilterDialog(mfilter,moutdoor,mindoor);
                return true;
            }
        };
        mfilter.setOnMenuItemClickListener(listener);
        moutdoor.setOnMenuItemClickListener(listener);
        mindoor.setOnMenuItemClickListener(listener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows only the item for the chosen index: 0 shows mfilter, 1 shows moutdoor and 2 shows
     * mindoor. Any other value leaves visibility unchanged.
     */
    public void setFilterMenu( MenuItem mfilter, MenuItem moutdoor , MenuItem mindoor, int whichcurrent ){

        if(whichcurrent== 0){
            mfilter.setVisible(true);
            moutdoor.setVisible((false));
            mindoor.setVisible(false);
        }else if(whichcurrent== 1){
            mfilter.setVisible(false);
            moutdoor.setVisible(true);
            mindoor.setVisible(false);
        }else if(whichcurrent== 2){
            mfilter.setVisible(false);
            moutdoor.setVisible(false);
            mindoor.setVisible(true);
        }
    }



}
