/*
 * Builds the result detail screen for one finished run: a tab strip and pager of charts above a
 * list of split rows. onViewCreated reads the run from the hosting RunResultActivity and creates
 * the lists before setupRecycler fills them. loadSegments turns milestone points into rows,
 * splices in half and full marathon rows, and flags the fastest and slowest splits.
 * addTotalSegment then appends a summary row. Picking a distance from the menu regroups the
 * milestones into wider splits through handleFilterData and rebuilds the same list the adapter
 * shows.
 */
package com.fenvavo.run.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.adapter.ResultDetailPagerAdapter;
import com.fenvavo.run.adapter.SegmentAdapter;
import com.fenvavo.run.dao.MileStonePoint;
import com.fenvavo.run.entity.MarathonPoint;
import com.fenvavo.run.entity.ResultSegmentEntity;
import com.fenvavo.run.entity.SegmentInfo;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.MarathonPointHelper;

import io.chgocn.plug.util.DividerItemDecoration;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.fragment.BaseFragment;
import io.chgocn.plug.view.PagerSlidingTabStrip;
import io.chgocn.plug.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看详细的Fragment
 */
public class ResultCheckDetailFragment extends BaseFragment {
    public static String TAG = ResultCheckDetailFragment.class.getSimpleName();
    private SportData sportData;
    private List<MileStonePoint> milestonePoints;
    private RecyclerView recyclerView;
    /**
     * Rows shown by segmentAdapter, which holds this same list object, so every change is made in
     * place and followed by notifying the adapter rather than replacing the list.
     */
    private List<ResultSegmentEntity> resultSegments;
    /**
     * Regrouped milestones produced by handleFilterData; cleared and refilled on each filter
     * choice.
     */
    private List<MileStonePoint> filteredPoints;
    private SegmentAdapter segmentAdapter;
    private String[] tabTitles; //可以切换的tab的标题
    private ViewPager viewPager;
    private ResultDetailPagerAdapter pagerAdapter; //tab对应的pager适配器
    private PagerSlidingTabStrip tabStrip; //指示器
    /**
     * Index into R.array.segment_distance of the last picked entry, used to preselect it the next
     * time the dialog opens; starts at the first entry.
     */
    private int selectedDistanceIndex = 0;


    /**
     * Fills the list with unfiltered 1 km splits plus the total row and attaches the adapter;
     * resultSegments must already exist, which onViewCreated ensures by creating it first.
     */
    private void setupRecycler() {
        List<SegmentInfo> infos = new ArrayList<SegmentInfo>();
        for (int i = 0; i < 20; i++) {
            infos.add(new SegmentInfo("" + (i + 1), "100", "10.03", "5.25"));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        // Passing the raw milestones with filterKM 1 makes the marathon rows use the 1 km
        // insertion indices.
        loadSegments(milestonePoints, 1);
        //添加最后总计
        addTotalSegment();
        segmentAdapter = new SegmentAdapter(getActivity(), resultSegments);
        recyclerView.setAdapter(segmentAdapter);
    }

    /**
     * 半程马拉松和全程马拉松
     * filterKM==1 全部
     */
    private void addSummaryMarathonSegments(int filterKM) {
        // Needs at least 21 milestones so index 21 exists in the 1 km list. Hm is used as seconds:
        // hm = 7200 gives 2.0 h, speed 21.0975 / 2 = 10.55 km/h and pace 7200 / 21.0975 ≈ 341 s
        // per km.
        if (sportData.getSummary().getHm() != null && sportData.getSummary().getHm() != 0
                && milestonePoints.size() >= 21) {
            ResultSegmentEntity halfMarathonSegment = new ResultSegmentEntity();
            halfMarathonSegment.setKm(getString(R.string.marathon_half));
            halfMarathonSegment.setTotaltime(FormatUtils.formatEnglishTime((int) (double) sportData.getSummary().getHm()));
            double totalTime = sportData.getSummary().getHm() / 60.0 / 60.0;
            halfMarathonSegment.setSegmentspeed(FormatUtils.numberFormat(21.09749984741211 / totalTime, 2));
            halfMarathonSegment.setSegmentpace(FormatUtils.paceFormatByTime(sportData.getSummary().getHm() / 21.0975f));
            // The index puts the row after the last split ending at or before 21.0975 km: 21
            // one-km rows, 4 five-km rows, and otherwise 2 rows (20 km with a 10 km filter, for
            // example).
            if (filterKM == 1) {
                resultSegments.add(21, halfMarathonSegment);
            } else if (filterKM == 5) {
                resultSegments.add(4, halfMarathonSegment);
            } else {
                resultSegments.add(2, halfMarathonSegment);
            }

        }
        // A missing or zero full-marathon time ends the method here, keeping any half row already
        // added.
        if (sportData.getSummary().getFm() == null || sportData.getSummary().getFm() == 0)
            return;
        if (milestonePoints.size() >= 42) {
            ResultSegmentEntity marathonSegment = new ResultSegmentEntity();
            marathonSegment.setKm(getString(R.string.marathon_full));
            marathonSegment.setTotaltime(FormatUtils.formatEnglishTime((int) (double) sportData.getSummary().getFm()));
            double totalTime = sportData.getSummary().getFm() / 60.0 / 60.0;
            marathonSegment.setSegmentspeed(FormatUtils.numberFormat(42.19499969482422 / totalTime, 2));
            marathonSegment.setSegmentpace(FormatUtils.paceFormatByTime(sportData.getSummary().getFm() / 42.195f));

            // These indices count the half-marathon row inserted before: 42 one-km rows + 1 = 43,
            // 8 five-km rows + 1 = 9, and for a 10 km filter 4 rows + 1 = 5.
            if (filterKM == 1) {
                resultSegments.add(43, marathonSegment);
            } else if (filterKM == 5) {
                resultSegments.add(9, marathonSegment);
            } else {
                resultSegments.add(5, marathonSegment);
            }
        }

    }

    public static ResultCheckDetailFragment newInstance() {
        return new ResultCheckDetailFragment();
    }

    /**
     * 把里程点转换为分段列表，并标记最快和最慢的分段
     */
    private void loadSegments(List<MileStonePoint> filteredPoints, int filterKM) {
        // Null or empty input leaves the list untouched, so no marathon rows are added either.
        if (filteredPoints == null)
            return;
        if (filteredPoints.size() == 0)
            return;
        // Both extremes start from the first point so the loop only needs comparisons.
        double maxSpeed = filteredPoints.get(0).getSp();
        double minSpeed = filteredPoints.get(0).getSp();
        //km,点持续时间，均速，平均配速
        for (int i = 0; i < filteredPoints.size(); i++) {
            ResultSegmentEntity segment = new ResultSegmentEntity();
            segment.setKm(String.valueOf(filteredPoints.get(i).getKm()));
            // Totaltime is the elapsed time at this milestone, while the pace comes from dur, the
            // time spent on this split alone.
            segment.setTotaltime(FormatUtils.formatEnglishTime((int) (double) filteredPoints.get(i).getTime()));
            segment.setSegmentspeed(FormatUtils.numberFormat(filteredPoints.get(i).getSp(), 2));
            segment.setSegmentpace(FormatUtils.paceFormatByTime(filteredPoints.get(i).getDur()));
            if (maxSpeed < filteredPoints.get(i).getSp()) {
                maxSpeed = filteredPoints.get(i).getSp();
            }
            if (minSpeed > filteredPoints.get(i).getSp()) {
                minSpeed = filteredPoints.get(i).getSp();
            }
            resultSegments.add(segment);
        }
        // The marks below go to these rows, which the marathon rows inserted next would shift.
        List<ResultSegmentEntity> pointSegments = new ArrayList<>(resultSegments);
        //添加半马全马段落分割
        double version = Double.parseDouble(sportData.getSummary().getVer());

        if (version == 1) {
            addMarathonPointSegments(filterKM);
        } else if (version >= 2 && version < 3) {
            addSummaryMarathonSegments(filterKM);
        }
        for (int i = 0; i < filteredPoints.size(); i++) {
            // A single split would be both fastest and slowest, so nothing is flagged.
            if (filteredPoints.size() == 1)
                break;
            // Only the first split equal to each extreme is flagged: resetting the extreme to -1
            // stops later equal speeds from matching. pointSegments holds the same row objects as
            // resultSegments, so the flags appear in the adapter's list.
            if (maxSpeed == filteredPoints.get(i).getSp()) {//最大最小速度的点，做一个标记显示样式
                pointSegments.get(i).setMaxSpeed(true);
                maxSpeed = -1;
            }
            if (minSpeed == filteredPoints.get(i).getSp()) {
                pointSegments.get(i).setMinSpeed(true);
                minSpeed = -1;
            }
        }

    }

    /**
     * 添加半马和全马
     */
    private void addMarathonPointSegments(final int filterKM) {
        MarathonPointHelper.generateMaraPoint(sportData.getPoints());
        if (MarathonPointHelper.getHalfMarathonPoint() != null && milestonePoints.size() >= 21) {
            MarathonPoint marathonPoint = MarathonPointHelper.getHalfMarathonPoint();
            ResultSegmentEntity marathonSegment = new ResultSegmentEntity();
            marathonSegment.setKm(getString(R.string.marathon_half));
            marathonSegment.setTotaltime(FormatUtils.formatEnglishTime((int) marathonPoint.getTime()));
            marathonSegment.setSegmentspeed(FormatUtils.numberFormat(marathonPoint.getSp(), 2));

            // Pace spreads the whole time to the marker over its distance: 6300 s / 21.0975 ≈ 299
            // s per km.
            marathonSegment.setSegmentpace(FormatUtils.paceFormatByTime(marathonPoint.getTime() / 21.0975f));
            if (filterKM == 1) {
                resultSegments.add(21, marathonSegment);
            } else if (filterKM == 5) {
                resultSegments.add(4, marathonSegment);
            } else {
                resultSegments.add(2, marathonSegment);
            }


        }
        if (MarathonPointHelper.getMarathonPoint() != null && milestonePoints.size() >= 42) {
            MarathonPoint marathonPoint = MarathonPointHelper.getMarathonPoint();
            ResultSegmentEntity marathonSegment = new ResultSegmentEntity();
            marathonSegment.setKm(getString(R.string.marathon_full));
            marathonSegment.setTotaltime(FormatUtils.formatEnglishTime((int) marathonPoint.getTime()));
            marathonSegment.setSegmentspeed(FormatUtils.numberFormat(marathonPoint.getSp(), 2));
            marathonSegment.setSegmentpace(FormatUtils.paceFormatByTime(marathonPoint.getTime() / 42.195f));

            if (filterKM == 1) {
                resultSegments.add(43, marathonSegment);
            } else if (filterKM == 5) {
                resultSegments.add(9, marathonSegment);
            } else {
                resultSegments.add(5, marathonSegment);
            }
        }

    }

    /**
     * 添加最后一项总计
     */
    private void addTotalSegment() {
        // Without run data no total row is added; when present it always goes last, after any
        // marathon rows.
        if (sportData != null) {
            ResultSegmentEntity totalSegment = new ResultSegmentEntity();
            totalSegment.setKm(FormatUtils.numberFormat(sportData.getSummary().getDist().floatValue(), 2));
            totalSegment.setTotaltime(FormatUtils.formatEnglishTime(sportData.getSummary().getTime().intValue()));
            // This is km per second. For example, 10 km in 3000 s gives 0.00333,
            // times 3600 = 12.00 km/h, and the pace is 3000 / 10 = 300 s per km.
            float kmPerSecond = sportData.getSummary().getDist().floatValue() / sportData.getSummary().getTime().intValue();
            float sp = kmPerSecond * 3600;
            totalSegment.setSegmentspeed(FormatUtils.numberFormat(sp, 2));
            totalSegment.setSegmentpace(FormatUtils.paceFormatByTime(sportData.getSummary().getTime().intValue() / sportData.getSummary().getDist().floatValue()));
            resultSegments.add(totalSegment);
        }
    }

    /**
     * 选择过滤公里数
     */
    public void handleFilterData(int filterKm) {
        resultSegments.clear();
        filteredPoints.clear();
        // Only whole groups are kept: 23 milestones with filterKm 5 give count 4, using milestones
        // 4, 9, 14 and 19, so the last 3 km get no split row.
        int count = (int) (milestonePoints.size() / (float) filterKm);
        for (int i = 0; i < count; i++) {
            MileStonePoint point = new MileStonePoint();
            point.setKm(milestonePoints.get((i + 1) * filterKm - 1).getKm());
            point.setTime(milestonePoints.get((i + 1) * filterKm - 1).getTime());
            // A 1 km filter copies the stored speed and split duration unchanged.
            if (filterKm == 1) {
                //过滤完之后的速度
                point.setSp(milestonePoints.get((i + 1) * filterKm - 1).getSp());
                point.setDur(milestonePoints.get((i + 1) * filterKm - 1).getDur());

            } else {
                //过滤完之后的point 点，距离上一个点的持续时间dur
                if (filteredPoints.size() == 0) {
                    // Dur becomes average seconds per km within the group: cumulative time at this
                    // group's end minus that at the previous group's end, over filterKm. Times
                    // 1500 s and 3000 s with filterKm 5 give 300 s per km for the second group;
                    // the first group divides its own time.
                    point.setDur(milestonePoints.get((i + 1) * filterKm - 1).getTime() / filterKm);//平均每公里的时间
                } else {
                    point.setDur((milestonePoints.get((i + 1) * filterKm - 1).getTime() - filteredPoints.get(filteredPoints.size() - 1).getTime()) / filterKm);//平均每公里的时间
                }
                Logger.e(TAG, "dur : " + point.getDur());
                // Speed in km/h from seconds per km, after cutting dur to whole seconds: 300 s
                // gives 1 / (300 / 3600) = 12.00.
                point.setSp(Double.valueOf(FormatUtils.numberFormat(1 / (point.getDur().longValue() / 60.0 / 60.0), 2)));

            }
            filteredPoints.add(point);
        }
        loadSegments(filteredPoints, filterKm);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.single, menu);
        MenuItem filterItem = menu.findItem(R.id.menu_single);
        filterItem.setVisible(!((RunResultActivity) getActivity()).isOtherPeopleRecord());
        filterItem.setTitle(getString(R.string.filter));
        filterItem.setIcon(R.drawable.menu_filter);
        filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //弹出过滤距离
                new MaterialDialog.Builder(getActivity())
                        .items(R.array.segment_distance)
                        .itemsCallbackSingleChoice(selectedDistanceIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                //过滤完成后赋值已选择的哪个公里数 selectedDistanceIndex
                                selectedDistanceIndex = which;
                                // The distance is the text before the first space, so each entry
                                // of R.array.segment_distance has to start with an integer, as in
                                // "5 km" giving 5.
                                int filterKM = Integer.valueOf(text.toString().split(" ")[0]);
                                // The filter applies only if the last milestone reaches the chosen
                                // distance; otherwise the list stays as it was, though the
                                // remembered selection still changes.
                                if (milestonePoints.size() > 0 && milestonePoints.get(milestonePoints.size() - 1).getKm() >= filterKM) {
                                    handleFilterData(filterKM);
                                    //添加最后总计的
                                    addTotalSegment();
                                    segmentAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                        }).show();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 定义Fragment布局
        return inflater.inflate(R.layout.fragment_result_check_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sportData != null) {
            sportData = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment expects to be hosted by RunResultActivity; with no run data the milestone
        // list is empty and the split list ends up with no rows.
        sportData = ((RunResultActivity) getActivity()).getSportData();
        if (sportData != null) {
            milestonePoints = sportData.getMps();
        } else {
            milestonePoints = new ArrayList<>();
        }
        // Created here, before setupRecycler fills resultSegments and the filter dialog reuses
        // both lists.
        resultSegments = new ArrayList<>();
        filteredPoints = new ArrayList<>();

        //tab相关
        tabTitles = getActivity().getResources().getStringArray(R.array.detail_tabs);
        // The second tab title depends on the running type: "1" shows altitude, any other value
        // slope.
        tabTitles[1] = ((RunResultActivity) getActivity()).getRunningType().equals("1") ?
                getString(R.string.altitude) : getString(R.string.slope);
        viewPager = view.findViewById(R.id.vp_detail);
        tabStrip = view.findViewById(R.id.tabs);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.primary_text));
        tabStrip.setTextSize(12);
        pagerAdapter = new ResultDetailPagerAdapter(getChildFragmentManager(), tabTitles);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDrawCircle(true);
        recyclerView = view.findViewById(R.id.recyclerView);
        setupRecycler();
    }
}
