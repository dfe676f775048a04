/*
 * Shows the current training plan in two linked pagers backed by one planDetails list: the top one
 * pages by week, the bottom one by day. onCreate loads the first plan category and its day details
 * from the local database, drops repeated dates and asks the server for day statuses. initPager
 * builds the pagers after that call succeeds, hits a network error or returns code 14. It pads the
 * list to whole Monday-to-Sunday weeks and checks today's entry. After that, choosing a day moves
 * the week page and turning a week page picks a day in it, with each detail's checked flag holding
 * the selection.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.PlanBottomViewPagerAdapter;
import com.fenvavo.run.adapter.PlanTopViewPagerAdapter;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlanPagerActivity extends BaseActivity {
    private Button btnBackToday;
    private TextView weekNumText;//周 index/总周数

    /**
     * Bottom-pager position last handled by selectDay; it starts at 0, so selecting position 0
     * while it is still 0 only updates the button.
     */
    private int checkedIndex;
    /**
     * Day entries in date order, one per bottom-pager page; after initPager they fill whole weeks,
     * seven per top-pager page, when the dates run without gaps.
     */
    private List<UserTrainPlanDetail> planDetails;

    private int todayIndex = -1;//今天的日期在当前训练计划中的index 如果计划中没有今天 则为-1
    private int weekIndex;//周 index
    private PlanTopViewPagerAdapter topAdapter;
    private ViewPager topViewPager;
    private ViewPager bottomViewPager;

    private UserTrainPlanCategoryDetail planCategory;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPlan();
    }

    @Override
    protected void onResume() {
        // Redraws the week pages from the current planDetails; the null checks skip this until
        // initPager has found the pager and set its adapter.
        super.onResume();
        if(topViewPager!=null && topViewPager.getAdapter()!=null){
            topViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存页面状态
    }

    public static Intent createIntent() {
        return new RouteBuilder("plan.PLAN_PAGER").toIntent();
    }

    /**
     * 加载训练计划
     */
    private void loadPlan() {
        // Only the first stored category is used; get(0) throws if none is stored.
        List<UserTrainPlanCategoryDetail> planCategoryDetails = DbService.getInstance(this).loadAllUserTrainPlanCategoryDetailList();
        planCategory = planCategoryDetails.get(0);

        // A plan name stored as the literal text "null" counts as missing, so the default title is
        // used.
        if (planCategory.getPlan_name() == null || planCategory.getPlan_name().isEmpty() || planCategory.getPlan_name().equals("null")) {
            setTitle(getString(R.string.training_plan));
        } else {
            setTitle(planCategory.getPlan_name());
        }

        long planId = planCategory.getPlan_id();
        planDetails = DbService.getInstance(this).queryAllUserTrainPlanDetailByPlanId(planId);


        // With no details no request is sent and initPager never runs, so the pagers are never set
        // up.
        if (planDetails == null || planDetails.size() == 0) {
            AppContext.showToast("很抱歉，您的训练计划数据发生了改变，请删除当前训练计划！");
        } else {
            // Keeps the first entry for each train date and removes later ones, so each day gets
            // one page; e.g. dates A, B, A become A, B.
            List<String> trainDateList = new ArrayList<>();
            Iterator<UserTrainPlanDetail> iterator = planDetails.iterator();
            while (iterator.hasNext()) {
                UserTrainPlanDetail detail = iterator.next();
                if (trainDateList.contains(detail.getTrain_date())) {
                    iterator.remove();
                } else {
                    trainDateList.add(detail.getTrain_date());
                }
            }
            trainDateList.clear();
            // requestCallback only acts on responses tagged "plan.getUserPlanDetail", so the
            // method name here and there must match.
            HashMap<String, String> requestParams = ApiClient.getRequestMap("plan.getUserPlanDetail");
            requestParams.put("plan_user_id", String.valueOf(planCategory.getUser_plan_id()));
            ApiClient.commonRequest(requestParams).enqueue(requestCallback);
        }
    }

    /**
     * Treats the first and last entries as the plan's first and last days, so planDetails must be
     * non-empty and in date order. It then sets the week text, today's selection, the
     * back-to-today button and both pagers, and finally selects today or the first day.
     */
    private void initPager() {
        //在训练计划前后补齐整周 前补的日期状态为2 后补的日期状态为3
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //1、获取用户训练计划第一天是星期几(w1)
        Date firstTrainDate = null;
        try {
            firstTrainDate = dateFormat.parse(planDetails.get(0).getTrain_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstTrainDate);
        // Calendar numbers Sunday 1 to Saturday 7, so Monday to Saturday need day number minus 2
        // leading days and Sunday needs 6; e.g. a Wednesday (4) gets Tuesday and Monday in front.
        int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
        int firstPostponeDayNum = 0;
        if (firstDayInWeek - 2 < 0) {
            firstPostponeDayNum = firstDayInWeek + 5;
        } else {
            firstPostponeDayNum = firstDayInWeek - 2;
        }
        //2、从训练计划第一天的上一天起 向前补齐到周一
        for (int i = 0; i < firstPostponeDayNum; i++) {
            // Each step goes one day further back and inserts at index 0, so the padded days stay
            // in ascending order; status 2 marks leading padding.
            cal.add(Calendar.DATE, -1);
            Date resultDate = cal.getTime();

            UserTrainPlanDetail planDetail = new UserTrainPlanDetail();
            planDetail.setChecked(false);
            planDetail.setTrain_date(dateFormat.format(resultDate));
            planDetail.setDetail_status(2);
            planDetails.add(0, planDetail);
        }

        //3、获取用户训练计划最后一天是星期几(w2)
        Date lastTrainDate = null;
        try {
            // Still the plan's last day, because padding so far was only added at the front.
            lastTrainDate = dateFormat.parse(planDetails.get(planDetails.size() - 1).getTrain_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(lastTrainDate);
        int lastDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Days needed to reach Sunday are 8 minus the day number, e.g. Friday (6) gives 2; Sunday
        // (1) gives 7, reset to 0 because the week is already whole. Each added day gets status 3.
        int lastPostponeDayNum = 8 - lastDayInWeek;
        if (lastPostponeDayNum == 7) {
            lastPostponeDayNum = 0;
        }
        //4、将训练计划的最后一天的下一天 向后累加到8-w2天后
        for (int i = 0; i < lastPostponeDayNum; i++) {
            cal.add(Calendar.DATE, 1);
            Date resultDate = cal.getTime();

            UserTrainPlanDetail planDetail = new UserTrainPlanDetail();
            planDetail.setChecked(false);
            planDetail.setTrain_date(dateFormat.format(resultDate));
            planDetail.setDetail_status(3);
            planDetails.add(planDetail);
        }
        weekNumText = findViewById(R.id.num_week);
        // The counter shows only for plans longer than one week and starts at page 1; the total is
        // size / 7, e.g. 21 entries give "1/3".
        if (planDetails.size() > 7) {
            weekNumText.setText(getString(R.string.plan_week_num, "1" + "/" + planDetails.size() / 7));
        }
        //将今天所在的日期置为 选中
        if (ApiCallback.hengDate == null || ApiCallback.hengDate.isEmpty()) {
            ApiCallback.hengDate = CommonUtils.getInstance().getData();
        }
        for (UserTrainPlanDetail detail : planDetails) {
            detail.setChecked(false);
        }

        String todayStr = CommonUtils.getInstance().getDayFormat(ApiCallback.hengDate);
        // The first entry matching today sets todayIndex and its week page; e.g. index 10 lies on
        // week page 1.
        for (int i = 0; i < planDetails.size(); i++) {
            if (planDetails.get(i).getTrain_date().equals(todayStr)) {
                weekIndex = i / 7;
                todayIndex = i;
                break;
            }
        }

        btnBackToday = findViewById(R.id.btn_back_today);
        if (todayIndex == -1) {
            btnBackToday.setVisibility(View.GONE);
        } else {
            // Jumps to today's week and, if today is not already checked, moves the single check
            // to it, redraws the week page and moves the bottom pager there, which in turn runs
            // selectDay.
            btnBackToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topViewPager.setCurrentItem(weekIndex);
                    if (!planDetails.get(todayIndex).isChecked()) {
                        for (UserTrainPlanDetail detail : planDetails) {
                            detail.setChecked(false);
                        }
                        planDetails.get(todayIndex).setChecked(true);
                        topAdapter.notifyDataSetChanged();
                        bottomViewPager.setCurrentItem(todayIndex);
                    }
                }
            });
            // The bottom pager is already on item 0, and setting item 0 again fires no
            // onPageSelected, so selectDay would never hide the button; it is hidden here instead.
            if (todayIndex == 0) {
                btnBackToday.setVisibility(View.GONE);
            }
            planDetails.get(todayIndex).setChecked(true);
        }

        topViewPager = findViewById(R.id.top_viewpager);
        topAdapter = new PlanTopViewPagerAdapter(this, planDetails);
        topViewPager.setAdapter(topAdapter);
        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Direction of the last drag; it decides which day of a newly shown week gets
            // selected.
            boolean forward = true;
            int lastOffset = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Compared only while a page is partly shown; a pixel offset that did not grow
                // counts as moving backward.
                if (positionOffset != 0) {
                    if (lastOffset >= positionOffsetPixels) {
                        forward = false;
                    } else if (lastOffset < positionOffsetPixels) {
                        forward = true;
                    }
                }
                lastOffset = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                if (planDetails.size() > 7) {
                    weekNumText.setText(getString(R.string.plan_week_num, (position + 1) + "/" + planDetails.size() / 7));
                }
                // Moves the bottom pager only when its day lies in another week, which also stops
                // the loop with selectDay. Moving forward picks the week's first day (position *
                // 7, capped at the last index), moving backward its last day; e.g. arriving at
                // page 2 gives index 14 forward or 20 backward.
                if (bottomViewPager.getCurrentItem() / 7 != position) {
                    if (forward) {
                        bottomViewPager.setCurrentItem(position * 7 >= planDetails.size() ? planDetails.size() - 1 : position * 7);
                    } else {
                        bottomViewPager.setCurrentItem((position + 1) * 7 - 1 >= 0 ? (position + 1) * 7 - 1 : 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomViewPager = findViewById(R.id.bottom_viewpager);
        bottomViewPager.setAdapter(new PlanBottomViewPagerAdapter(this, planDetails));
        bottomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectDay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A nonzero todayIndex fires onPageSelected and so selectDay, which hides the button and
        // posts today's date.
        if (todayIndex == -1) {
            bottomViewPager.setCurrentItem(0);
        } else {
            bottomViewPager.setCurrentItem(todayIndex);
        }
    }

    /**
     * Shows the back-to-today button only when today exists and another day is displayed. On a new
     * position it moves the single check there, posts a PlanCheckChangeEvent with that day's date
     * and records checkedIndex. It turns the top pager only on a week change; e.g. position 15
     * selects week page 2.
     */
    private void selectDay(int position) {
        if (todayIndex == -1) {
            btnBackToday.setVisibility(View.GONE);
        } else {
            if (todayIndex == position) {
                btnBackToday.setVisibility(View.GONE);
            } else {
                btnBackToday.setVisibility(View.VISIBLE);
            }
        }
        if (checkedIndex != position) {
            for (UserTrainPlanDetail detail : planDetails) {
                detail.setChecked(false);
            }
            planDetails.get(position).setChecked(true);
            Event.PlanCheckChangeEvent eventDate = new Event.PlanCheckChangeEvent();
            eventDate.data = planDetails.get(position).getTrain_date();
            EventBus.getDefault().post(eventDate);

            checkedIndex = position;
            //切换到另一周时顶部滑动到对应的一页
            if (position / 7 != topViewPager.getCurrentItem()) {
                topViewPager.setCurrentItem(position / 7);
            }
        }
    }

    public ViewPager getBottomViewPager() {
        return bottomViewPager;
    }

    public ViewPager getTopViewPager() {
        return topViewPager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more, menu);
        menu.findItem(R.id.menu_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the more page only while DbService reports a plan id other than -1; the
                // click is consumed either way.
                if (DbService.getInstance(PlanPagerActivity.this).getUserTrainPlanId() != -1) {
                    startActivity(PlanPagerMoreActivity.createIntent());
                }
                return true;
            }
        });
        return true;
    }

    /**
     * A network error or code 14 still builds the pagers from the local details, while code 15
     * does nothing, so no pagers appear.
     */
    private ApiCallback requestCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            if (request.tag().toString().equals("plan.getUserPlanDetail")) {
                initPager();
            }
            super.showNetworkError(request, e);
        }

        @Override
        protected void onBeforeResponse(Response response) {
            super.onBeforeResponse(response);
        }

        @Override
        protected void onCode14(Response response, JSONObject obj) {
            if (response.request().tag().toString().equals("plan.getUserPlanDetail")) {
                initPager();
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject obj) {

        }

        @Override
        protected void onSuccess(Response response, JSONObject obj) {
            switch ((String) response.request().tag()) {
                case "plan.getUserPlanDetail":
                    // Maps each server date to its status; when a date appears twice, the later
                    // entry wins.
                    List<DayStatus> dayStatuses = JSON.parseArray(obj.getString("info"), DayStatus.class);
                    Map<String, String> statusHashMap = new HashMap<>();
                    for (DayStatus status : dayStatuses) {
                        statusHashMap.put(status.getDate(), status.getStatus());
                    }
                    // Every local entry needs a non-empty server status. The first entry without
                    // one ends the update with a toast, leaving the database unchanged and the
                    // pagers unbuilt. Integer.valueOf throws NumberFormatException on a
                    // non-numeric status.
                    for (UserTrainPlanDetail detail : planDetails) {
                        String status = statusHashMap.get(detail.getTrain_date());
                        if (status != null && !status.isEmpty()) {
                            detail.setDetail_status(Integer.valueOf(status));
                        } else {
                            AppContext.showToast("很抱歉，您的训练计划数据发生了改变，请删除当前训练计划！");
                            return;
                        }
                    }
                    List<String> trainDateList = new ArrayList<>();
                    Iterator<UserTrainPlanDetail> iterator = planDetails.iterator();
                    while (iterator.hasNext()) {
                        UserTrainPlanDetail detail = iterator.next();
                        if (trainDateList.contains(detail.getTrain_date())) {
                            iterator.remove();
                        } else {
                            trainDateList.add(detail.getTrain_date());
                        }
                    }
                    trainDateList.clear();
                    // Replaces all stored details with the updated list before initPager pads it,
                    // so padding rows are never saved.
                    DbService.getInstance(PlanPagerActivity.this).deleteAllUserTrainPlanDetail();
                    DbService.getInstance(PlanPagerActivity.this).saveUserTrainPlanDetailList(planDetails);
                    initPager();
                    break;
            }
        }
    };

    /**
     * One element of the server's info array; fastjson fills it from the date and status keys
     * through these setters.
     */
    private static class DayStatus {
        private String status;
        private String date;

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
