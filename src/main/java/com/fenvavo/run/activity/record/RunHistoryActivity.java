/*
 * Shows one year of run records as month groups in an expandable list, under a header with the
 * year's total distance, year navigation, a metric pager and a tip for records not yet uploaded.
 * onCreate builds the header and fields, then loadDataAsync fills month rows and per-month day
 * lists on a worker thread before creating the adapters on the UI thread and syncing with the
 * server. monthStats and dayStatsGroups are parallel lists indexed by group, and
 * groupPosition/childPosition remember the last touched row so that later dialog callbacks and bus
 * events act on it. Filter and switch changes update shared fields and then ask the adapters to
 * redraw.
 */
package com.fenvavo.run.activity.record;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.adapter.HistoryDetailAdapter;
import com.fenvavo.run.adapter.HistoryPagerAdapter;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.MonthStats;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.RunRecordManager;
import com.fenvavo.run.utils.RxUtils;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenu;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuCreator;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuExpandableListView;
import io.chgocn.plug.view.listviewswipedelete.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class RunHistoryActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private final static String TAG = RunHistoryActivity.class.getSimpleName();
    /**
     * Sum of the distances of records whose detailid is null; refreshUnuploadTip resets and
     * recomputes it.
     */
    public double unuploadedDistance = 0;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private HistoryPagerAdapter pagerAdapter;
    private HistoryDetailAdapter listAdapter;
    private SwipeMenuExpandableListView listView;
    private RunRecordManager presenter;
    private SwitchButton switchButton;
    private TextView yearView;
    private TextView totalDistanceView;
    private LinearLayout unuploadTipLayout;
    private Button uploadButton;
    private ImageButton previousButton, nextButton;
    private String[] pageTitles;
    private List<MonthStats> monthStats;
    private List<DayStats> dayStats;
    private List<List<DayStats>> dayStatsGroups;
    /**
     * "1" while the header switch is checked, "2" otherwise; passed to the pager adapter when it
     * is created.
     */
    private String switchMode = "1";
    /**
     * Always one of filterValues; its index is the single-choice index of the filter dialog and
     * picks which menu item setFilterMenu shows.
     */
    private String filter = "0";

    /**
     * Position of the row last clicked or swiped, and of the group last expanded; the record-id
     * and record-delete event handlers and the filter dialog read these instead of receiving a
     * position.
     */
    private int childPosition, groupPosition;
    /**
     * Read once in initFields and sent to getAllRecords when syncing.
     */
    private String recentTimeStamp;
    /**
     * The year on screen; updateNavButtons keeps it between regYear and thisYear.
     */
    private int currentYear;
    /**
     * Year total as returned by queryStatistic, or "0" when that returns null; removeRecord shows
     * this value minus the deleted record without storing the result.
     */
    private String totalDistance;
    private DayStats deleteStats;
    private String detailId;
    private String localId;
    private int regYear;
    private int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    private boolean switchToggled = false;
    private boolean filterChanged = false;
    private MenuItem filterMenuItem;
    private MenuItem outdoorMenuItem;
    private MenuItem indoorMenuItem;
    private String[] filterValues;
    private int filterIndex = 0;
    /**
     * Set by onChildClick and changed later by onUpdateDistanceEvent, so that event needs a row to
     * have been opened first.
     */
    private DayStats selectedRecord;
    /**
     * Built on first use and reused, so its choice callback keeps the menu items passed on that
     * first call.
     */
    private MaterialDialog filterDialog;
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the new state under "switch_button", maps checked to mode "1" and unchecked
            // to "2", then redraws the pager.
            switchToggled = !switchToggled;
            AppContext.set("switch_button", isChecked);
            switchMode = isChecked ? "1" : "2";
            pagerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * For year Y it queries the range Y-01-01 to Y-12-31 with the current filter and shows the
     * result with two decimals.
     */
    private void updateYearHeader(int currentYear) {
        yearView.setText(getString(R.string.d_year, currentYear));
        String firstDay = currentYear + "-01-01";
        String lastDay = currentYear + "-12-31";
        // queryStatistic runs once for the null test and again for the value whenever the first
        // result is not null.
        totalDistance = DbService.getInstance(this).queryStatistic(firstDay, lastDay, 0, filter) == null ? "0" : DbService.getInstance(RunHistoryActivity.this).queryStatistic(firstDay, lastDay, 0, filter);
        totalDistanceView.setText(getString(R.string.s_kilometre, FormatUtils.numberFormat(Double.valueOf(totalDistance), 2)));

    }

    /**
     * The choice callback updates the filter everywhere it is held, then reloads only the group at
     * groupPosition before rebuilding all groups and the year total.
     */
    private void showFilterDialog(final MenuItem filterMenuItem, final MenuItem outdoorMenuItem, final MenuItem indoorMenuItem) {
        if (filterDialog == null) {
            filterDialog = new MaterialDialog.Builder(this)
                    .items(R.array.filter)
                    .theme(Theme.LIGHT)
                    .itemsCallbackSingleChoice(filterIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                            // filterChanged is computed before filterIndex is overwritten,
                            // otherwise it would always be false.
                            filterChanged = filterIndex != which;
                            filterIndex = which;
                            setFilterMenu(filterMenuItem, outdoorMenuItem, indoorMenuItem, which);
                            filter = filterValues[filterIndex];
                            listAdapter.setFilter(filter);
                            AppContext.set("filter", filter);
                            pagerAdapter.notifyDataSetChanged();
                            Logger.e("filter", filter);
                            // Uses the month of the group at groupPosition and currentYear, so it
                            // reloads the group the user last expanded.
                            List<DayStats> newDayStatses = new ArrayList<>(DbService.getInstance(RunHistoryActivity.this).queryDayStatsByYearAndMonth(String.valueOf(currentYear), monthStats.get(groupPosition).getMonth(), filter, true));

                            // false means the group is not empty, so refreshChild replaces its
                            // children before every group is rebuilt.
                            refreshGroup(newDayStatses, false);
                            updateYearHeader(currentYear);
                            return true;
                        }
                    }).build();
            filterDialog.show();
        } else {
            filterDialog.show();
        }

    }

    /**
     * The dialog only starts the delete; the row leaves the list in the record_delete branch of
     * subscribeRecordOutlineEvent, which uses the stored positions.
     */
    private void confirmDelete(final DayStats stats) {
        deleteStats = stats;
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.tip_delete_record)
                .positiveText(R.string.agree).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Marks the result as changed for whichever screen started this one.
                setResult(RESULT_OK);
                // Records that only exist locally are removed from the cache, all others on the server.
                if (!stats.isUpload() && stats.isLocal()) {
                    presenter.deleteCacheRecord(stats).subscribe();
                } else {
                    presenter.deleteNetRecord(stats).subscribe();
                }
            }
        })
                .negativeText(R.string.disagree)
                .show();
    }

    public static Intent createIntent() {
        // Route key this screen is registered under.
        return new RouteBuilder("record.HISTORY").toIntent();
    }

    /**
     * Fills the existing monthStats list in place and rebuilds one day list per month using that
     * month's own year; an empty month gets one blank DayStats so every group has at least one
     * child.
     */
    private void loadMonthGroups(List<MonthStats> list) {
        monthStats.clear();
        monthStats.addAll(list);
        dayStatsGroups.clear();
        for (int i = 0; i < monthStats.size(); i++) {

            List<DayStats> newDayStatses = new ArrayList<>(DbService.getInstance(this).queryDayStatsByYearAndMonth(list.get(i).getYear(), list.get(i).getMonth(), filter, true));
            if (newDayStatses.size() == 0) {
                newDayStatses.add(new DayStats());
            }
            dayStatsGroups.add(newDayStatses);
        }
        listAdapter.notifyDataSetChanged();

    }

    /**
     * With isGroupEmpty true the refreshChild step is skipped; either way every group is rebuilt,
     * the other groups are collapsed, groupPosition is expanded and the progress view is hidden.
     */
    private void refreshGroup(List<DayStats> newDayStatses, boolean isGroupEmpty) {
        if (!isGroupEmpty) {
            listAdapter.refreshChild(newDayStatses, groupPosition);
        }
        reloadDayStatsGroups();
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            if (groupPosition != i)
                listView.collapseGroup(i);
        }
        Logger.e(TAG, "groupPos: " + groupPosition + "Expanded: " + listView.isGroupExpanded(groupPosition));
        if (!listView.isGroupExpanded(groupPosition)) {
            listView.expandGroup(groupPosition);
        }
        hiddenProgress();
    }

    /**
     * Both distances are parsed with Float.valueOf, so they must be numeric strings; for a month
     * of "10.0" and a record of "4.0" the month becomes "6.0".
     */
    private void removeRecord(int childPosition) {
        float monthDistance = Float.valueOf(monthStats.get(groupPosition).getDistance());
        // The record's distance must be read before the remove call below, which drops it from the
        // group.
        float recordDistance = Float.valueOf(dayStatsGroups.get(groupPosition).get(childPosition).getDistance());
        monthStats.get(groupPosition).setDistance(String.valueOf(monthDistance - recordDistance));
        // 改变顶部总距离
        totalDistanceView.setText(getString(R.string.s_kilometre, FormatUtils.numberFormat(Double.valueOf(totalDistance) - Double.valueOf(dayStatsGroups.get(groupPosition).get(childPosition).getDistance()), 2)));
        pagerAdapter.notifyDataSetChanged();
        // Removing the last real record leaves the group with no children, unlike the placeholder
        // that the load methods add.
        dayStatsGroups.get(groupPosition).remove(childPosition);
        listAdapter.notifyDataSetChanged();
        AppContext.showToast(getString(R.string.delete_record_success));
    }

    /**
     * Online, it fetches records newer than recentTimeStamp and, on success, reloads groups, the
     * year total and the list; offline, it only expands the first month and hides the progress
     * view.
     */
    private void syncRecords() {
        if (CommonUtils.getInstance().isNetworkAvailable(this)) {
            presenter.getAllRecords(recentTimeStamp).subscribe(new BaseNetSubscriber<JSONObject>(this) {
                @Override
                protected void handleKsError(KsApiException e) {
                    // A server error with code "15" still opens the first month instead of leaving
                    // the list collapsed.
                    if (e.getCode().equals("15"))
                        expandFirstGroup();
                }

                @Override
                public void onNext(JSONObject response) {
                    super.onNext(response);
                    // the rows and the year's total are read again with what the sync stored
                    reloadDayStatsGroups();
                    updateYearHeader(currentYear);
                    listAdapter.notifyDataSetChanged();
                    expandFirstGroup();
                }
            });
        } else {
            Logger.e(TAG, "GroupExpanded 0: " + listView.isGroupExpanded(0));
            expandFirstGroup();
            hiddenProgress();

        }
    }

    /**
     * initMonthStats and reloadDayStatsGroups hit the database off the UI thread; the adapters are
     * created only afterwards because initMonthStats replaces the monthStats list they are given.
     */
    private void loadDataAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initMonthStats();
                reloadDayStatsGroups();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapters();
                        // Runs after initMonthStats has set regYear, which the call in onCreate
                        // may not yet see.
                        updateNavButtons();
                        // Needs listAdapter from setupAdapters, since both sync outcomes redraw
                        // the list.
                        syncRecords();
                    }
                });

            }
        }).start();
    }

    /**
     * On each RxEvent.Delete only the year total is recalculated from the database.
     */
    private void subscribeDeleteEvent() {
        Logger.e(TAG, "onUpdateDeleteIdEvent()");
        subscriptions.add(
                RxBus.getDefault().toObserverable(RxEvent.Delete.class)
                        .subscribe(new Subscriber<RxEvent.Delete>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {


                            }

                            @Override
                            public void onNext(RxEvent.Delete delete) {
                                updateYearHeader(currentYear);
                            }
                        })
        );
    }

    /**
     * The received id goes to the row at the stored positions: code 5 sets its local id, any other
     * code sets its detail id (the long cut to int) and recounts the upload tip.
     */
    private void subscribeRecordIdEvent() {

        Logger.e(TAG, "onUpdateRecordIdEvent()");

        subscriptions.add(
                RxBus.getDefault().toObserverable(RxEvent.RecordId.class)
                        .subscribe(new Subscriber<RxEvent.RecordId>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {


                            }

                            @Override
                            public void onNext(RxEvent.RecordId recordId) {
                                if (recordId.code == 5) {
                                    dayStatsGroups.get(groupPosition).get(childPosition).setLocalid(recordId.id);
                                } else {
                                    dayStatsGroups.get(groupPosition).get(childPosition).setDetailid((int) recordId.id);

                                    // Only the detail-id branch recounts, as the tip counts
                                    // records without a detail id.
                                    refreshUnuploadTip();

                                }
                                listAdapter.notifyDataSetChanged();

                            }
                        })
        );
    }

    /**
     * Events pass through rxSchedulerHelper before onNext; "record_add" does nothing and
     * "record_delete" removes the row at the stored positions.
     */
    private void subscribeRecordOutlineEvent() {
        subscriptions.add(RxBus.getDefault().toObserverable(RecordOutline.class)
                .compose(RxUtils.rxSchedulerHelper())
                .subscribe(new Subscriber<RecordOutline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RecordOutline recordOutline) {
                        String action = recordOutline.getAction();
                        if (action.equals("record_add")) {

                        } else if (action.equals("record_delete")) {
                            Logger.e(TAG, "record_action_delete");
                            // The record removed is the one whose swipe delete stored
                            // groupPosition and childPosition.
                            removeRecord(childPosition);
                            refreshUnuploadTip();
                        }
                    }
                })
        );
    }

    /* Makes sure a month entry exists for every month from the registration year up to the current month. */
    private void initMonthStats() {
        // Takes the first eleven characters of the registration date, splits on "-" and keeps the
        // first part, so a value shaped "YYYY-MM-DD ..." yields YYYY; a value shorter than eleven
        // characters makes substring throw.
        regYear = Integer.valueOf(AppContext.getInstance().getAuthAccount().getRegdate().substring(0, 11).split("-")[0]);
        // Calendar.MONTH counts from 0, so in March it is 2 and the loop below covers months 3, 2
        // and 1.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        Logger.e(TAG, "\u6708\u4efd\uff1a" + thisMonth);
        // Every past year from regYear gets all twelve months, padded to two digits ("01" to
        // "12"), when no row exists yet.
        for (int i = regYear; i < thisYear; i++) {
            for (int j = 1; j <= 12; j++) {
                String month = j < 10 ? "0" + j : String.valueOf(j);
                if (DbService.getInstance(this).queryMonthStatsByYearAndMonth(String.valueOf(i), month) == null) {
                    MonthStats monthStats = new MonthStats();
                    monthStats.setYear(String.valueOf(i));
                    monthStats.setMonth(month);
                    DbService.getInstance(this).saveMonthStats(monthStats);
                }
            }
        }
        // The current year only gets months up to the current one, so later months never appear.
        for (int i = thisMonth + 1; i > 0; i--) {
            String month = i < 10 ? "0" + i : String.valueOf(i);
            if (DbService.getInstance(this).queryMonthStatsByYearAndMonth(String.valueOf(thisYear), month) == null) {
                MonthStats monthStats = new MonthStats();
                monthStats.setYear(String.valueOf(thisYear));
                monthStats.setMonth(month);
                DbService.getInstance(this).saveMonthStats(monthStats);

            }
        }
        // Replaces the list object with the rows for currentYear, which at first load equals
        // thisYear.
        monthStats = DbService.getInstance(this).queryMonthStatsByYear(String.valueOf(currentYear));
    }

    /**
     * The pager adapter receives the current titles, switchMode and filter as values at creation.
     */
    private void setupAdapters() {
        pagerAdapter = new HistoryPagerAdapter(this, pageTitles, switchMode, filter);
        listAdapter = new HistoryDetailAdapter(this, monthStats, dayStatsGroups);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.primary_text));
        tabStrip.setTextSize(12);
        listView.setAdapter(listAdapter);

    }

    /**
     * The guard avoids expanding an already open group again on a repeated sync.
     */
    private void expandFirstGroup() {
        if (!listView.isGroupExpanded(0)) {
            Logger.e(TAG, "expandFirstGroup()");
            listView.expandGroup(0);
        }
    }

    /**
     * The filter starts at "0" on every creation; regYear logged here is still 0 because
     * initMonthStats has not run.
     */
    private void initFields() {
        currentYear = thisYear;
        filterValues = new String[]{"0", "1", "2"};
        filter = filterValues[0];
        recentTimeStamp = DbService.getInstance(RunHistoryActivity.this).getRecentTimeStamp();
        Logger.e(TAG, "regYear: " + regYear);
        // Six metric titles, one pager page each.
        pageTitles = new String[]{getString(R.string.distance), getString(R.string.speed_hour), getString(R.string.pace),
                getString(R.string.times), getString(R.string.time), getString(R.string.consume)};
        monthStats = new ArrayList<>();
        dayStats = new ArrayList<>();
        dayStatsGroups = new ArrayList<>();
    }

    /* Rebuilds the day records of every month group of the selected year; empty months get a placeholder. */
    private void reloadDayStatsGroups() {
        dayStatsGroups.clear();
        for (int i = 0; i < monthStats.size(); i++) {
            Logger.e(TAG, monthStats.get(i).toString());
            List<DayStats> newDayStatses = new ArrayList<>(DbService.getInstance(this).queryDayStatsByYearAndMonth(currentYear + "", monthStats.get(i).getMonth(), filter, true));
            if (newDayStatses.size() == 0) {
                newDayStatses.add(new DayStats());
            }
            dayStatsGroups.add(newDayStatses);

        }
    }

    /**
     * The header is inflated separately and added as a list header so it scrolls with the months;
     * the list itself comes from the activity layout.
     */
    private void initHeaderView() {
        View headerView = View.inflate(RunHistoryActivity.this, R.layout.history_sport_header, null);
        switchButton = headerView.findViewById(R.id.switch_button);
        yearView = headerView.findViewById(R.id.year);
        totalDistanceView = headerView.findViewById(R.id.total_distance);
        unuploadTipLayout = headerView.findViewById(R.id.layout_tip_unupload);
        previousButton = headerView.findViewById(R.id.previous);
        nextButton = headerView.findViewById(R.id.next);
        uploadButton = headerView.findViewById(R.id.upload);
        tabStrip = headerView.findViewById(R.id.tabs);
        viewPager = headerView.findViewById(R.id.vp_history);
        listView = findViewById(R.id.expandableListView);
        listView.addHeaderView(headerView);
        initSwipeMenu();

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        // Stores the switch state before the listener is attached, so the first stored value does
        // not come from a change.
        AppContext.set("switch_button", switchButton.isChecked());
        switchButton.setOnCheckedChangeListener(switchListener);
        // Hidden later by refreshGroup or by the offline branch of syncRecords.
        showProgress("加载中");

    }

    /**
     * Two records with distances "2.5" and "1.0" give 3.5; resetting to 0 first keeps repeated
     * calls from adding up.
     */
    private void refreshUnuploadTip() {
        unuploadedDistance = 0;
        String selection = "where detailid is null";
        List<DayStats> unuploadRecords = DbService.getInstance(this).queryDayStats(selection);
        if (unuploadRecords != null && unuploadRecords.size() > 0) {
            unuploadTipLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < unuploadRecords.size(); i++) {
                // Each distance must parse as a double.
                unuploadedDistance += Double.valueOf(unuploadRecords.get(i).getDistance());
            }
        } else {
            unuploadTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Child rows get a single delete item and month rows get none, so index 0 in the click handler
     * is always delete.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void createChild(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(200);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

            @Override
            public void createGroup(SwipeMenu menu) {
            }

        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
                // Read before the switch so the network check below can test where the record
                // lives.
                final DayStats stats = dayStatsGroups.get(groupPosition).get(childPosition);
                switch (index) {
                    case 0:
                        // Stored so the record_delete and record-id events later act on this same
                        // row.
                        RunHistoryActivity.this.groupPosition = groupPosition;
                        RunHistoryActivity.this.childPosition = childPosition;
                        // Without a network only records that exist purely locally can be deleted.
                        if (CommonUtils.getInstance().isNetworkAvailable(RunHistoryActivity.this) || (!stats.isUpload() && stats.isLocal())) {
                            confirmDelete(stats);
                        } else {
                            AppContext.showToast("请在有网络的情况下再操作");
                        }
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Previous needs room below currentYear, next needs currentYear below thisYear; with regYear
     * two years back, two previous taps make currentYear equal regYear and disable previous.
     */
    private void updateNavButtons() {
        previousButton.setEnabled(regYear < thisYear && regYear < currentYear);
        nextButton.setEnabled(currentYear < thisYear);
    }

    /**
     * Sends every record with a null detailid; on error the tip is recounted, and on success the
     * list and tip are refreshed.
     */
    private void uploadLocalRecords() {
        String selection = "where detailid is null";
        List<DayStats> dayStats = DbService.getInstance(RunHistoryActivity.this).queryDayStats(selection);
        presenter.uploadRecords(dayStats).subscribe(new BaseNetSubscriber<Object>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshUnuploadTip();
            }

            @Override
            protected void handleKsError(KsApiException e) {
                // Code "17" (already uploaded) is handled as a success by uploadRecord.
                if (!e.getCode().equals("17")) super.handleKsError(e);
            }

            @Override
            public void onNext(Object response) {
                notifyUploadRecordChanged();
            }
        });
    }

    /**
     * Order matters because updateNavButtons reads currentYear, which the caller has already
     * changed.
     */
    private void reloadYear() {
        updateYearHeader(currentYear);
        loadMonthGroups(DbService.getInstance(this).queryMonthStatsByYear(String.valueOf(currentYear)));
        updateNavButtons();
        Logger.e(TAG, "tempYear:" + currentYear);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_run;
    }

    /**
     * Public so code holding this activity can refresh the list and tip after an upload.
     */
    public void notifyUploadRecordChanged() {
        listAdapter.notifyDataSetChanged();
        refreshUnuploadTip();
    }


    /**
     * Skips the blank placeholder, which is child 0 of a group whose first DayStats is empty; any
     * other row opens its result screen with request code 4100.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        Logger.e(TAG, "time: " + System.currentTimeMillis());
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        // A real record at position 0 passes because isEmpty is false for it.
        if (childPosition != 0 || !dayStatsGroups.get(groupPosition).get(0).isEmpty()) {
            selectedRecord = dayStatsGroups.get(groupPosition).get(childPosition);
            detailId = String.valueOf(dayStatsGroups.get(groupPosition).get(childPosition).getDetailid());
            localId = String.valueOf(dayStatsGroups.get(groupPosition).get(childPosition).getLocalid());
            startActivityForResult(RunResultActivity.createIntent(selectedRecord), 4100);
            Logger.e(TAG, "click groupPosition = " + groupPosition + "childPosition = " + childPosition);
        }
        return false;
    }

    /**
     * Year buttons move currentYear by one and reload; their enabled state from updateNavButtons
     * keeps it in range.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.upload:
                uploadLocalRecords();
                break;
            case R.id.previous:
                currentYear--;
                reloadYear();
                break;

            case R.id.next:
                currentYear++;
                reloadYear();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before any event can reach onUpdateDistanceEvent.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.history_sport));
        presenter = new RunRecordManager(this, findViewById(R.id.root));
        presenter.loadTrainPlanPopup();
        // Runs before initFields because the header views and list must exist before loading
        // starts.
        initHeaderView();
        initFields();
        // Starts the background load; the calls below run on the UI thread at the same time.
        loadDataAsync();
        refreshUnuploadTip();

        // currentYear already equals thisYear here, so this shows the same year the load fills.
        updateYearHeader(thisYear);

        updateNavButtons();

        subscribeRecordOutlineEvent();
        subscribeRecordIdEvent();
        subscribeDeleteEvent();

    }

    /**
     * All three items share one listener; setFilterMenu keeps just one visible, so whichever is
     * shown opens the filter dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        filterMenuItem = menu.findItem(R.id.menu_filter);
        outdoorMenuItem = menu.findItem(R.id.menu_outdoor);
        indoorMenuItem = menu.findItem(R.id.menu_indoor);
        MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem
                .OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showFilterDialog(filterMenuItem, outdoorMenuItem, indoorMenuItem);
                return true;
            }
        };
        filterMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        outdoorMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        indoorMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        // Drops the stored filter value written by the filter dialog.
        AppContext.remove(RunHistoryActivity.this, "filter");
    }

    /**
     * Keeps at most one month open: when the tapped group is collapsed it records its position,
     * collapses the others, expands it and returns true to consume the tap; on an open group it
     * returns false so the list handles the tap itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean expanded = parent.isGroupExpanded(groupPosition);
        Logger.e(TAG, "expanded: " + expanded);
        if (!expanded) {
            this.groupPosition = groupPosition;
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                if (groupPosition != i)
                    listView.collapseGroup(i);
            }
            Logger.e(TAG, "groupPos: " + groupPosition + "Expanded: " + listView.isGroupExpanded(groupPosition));
            if (!listView.isGroupExpanded(groupPosition)) {
                listView.expandGroup(groupPosition);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * EventBus delivers this on a background thread; the string is parsed as a long, set as the
     * local id of selectedRecord and saved, and parseLong throws on a non-numeric value.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUpdateDistanceEvent(String distance) {
        selectedRecord.setLocalid(Long.parseLong(distance));
        DbService.getInstance(RunHistoryActivity.this).saveDayStats(selectedRecord);
    }

    /**
     * Exactly one item is visible for indexes 0 to 2; any other value leaves visibility unchanged.
     */
    public void setFilterMenu(MenuItem filterMenuItem, MenuItem outdoorMenuItem, MenuItem indoorMenuItem, int which) {
        if (which == 0) {
            filterMenuItem.setVisible(true);
            outdoorMenuItem.setVisible(false);
            indoorMenuItem.setVisible(false);
        } else if (which == 1) {
            filterMenuItem.setVisible(false);
            outdoorMenuItem.setVisible(true);
            indoorMenuItem.setVisible(false);
        } else if (which == 2) {
            filterMenuItem.setVisible(false);
            outdoorMenuItem.setVisible(false);
            indoorMenuItem.setVisible(true);

        }
    }
}
