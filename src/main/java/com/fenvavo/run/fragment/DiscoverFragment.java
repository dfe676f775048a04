/*
 * Shows the discover screen: entry rows that open friend, group, nearby, insurance and
 * training-plan screens once the account is logged in, three red-dot badges switched by EventBus
 * events, and a week-of-plan progress label. onViewCreated runs loadPlanDates, then
 * refreshPlanProgress, then subscribes to RxBus plan events. Plan code 3 repeats the first two
 * steps and code 2 blanks the label. loadPlanDates fills the shared fields that
 * refreshPlanProgress, weekOfTrain and the training-plan click all read: today's day-precise
 * millis and string, and the first stored plan category's start and end. weekOfTrain calls add
 * first, which sets the week offsets it then uses.
 */
package com.fenvavo.run.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.logger.Logger;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.MyFriendActivity;
import com.fenvavo.run.activity.discover.MyGroupActivity;
import com.fenvavo.run.activity.discover.NearFriendActivity;
import com.fenvavo.run.activity.discover.NearGroupActivity;
import com.fenvavo.run.activity.discover.message.MessageActivity;
import com.fenvavo.run.activity.discover.plan.PlanPagerActivity;
import com.fenvavo.run.activity.discover.plan.TrainPlanListActivity;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.activity.run.InsureAdActivity;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.DateUtils;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.view.RedPointTextView;

import io.chgocn.plug.fragment.BaseFragment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Midnight of the day in todayString once loadPlanDates has run, so comparisons with the
     * plan's start and end work per day, not per millisecond.
     */
    private long currentTimeMillis;
    /**
     * Start and end of the first stored plan category, parsed as yyyy-MM-dd. They keep their
     * previous values when the category list is empty.
     */
    private long firstDateMillis;
    private long endDateMillis;
    private Date startDate;
    private Date endDate;
    private RedPointTextView groupRedPoint;
    private RedPointTextView friendRedPoint;
    private RedPointTextView trainPlanRedPoint;
    /**
     * Stored plan categories. Only element 0 is ever read.
     */
    private List<UserTrainPlanCategoryDetail> planCategoryList;
    /**
     * A yyyy-MM-dd string that weekOfTrain compares verbatim with each plan detail's train date.
     */
    private String todayString;
    private TextView trainingProgressView;
    /**
     * Days from Monday back to the plan's first train date (Monday 0, Sunday 6), and days from its
     * last train date on to Sunday (Sunday 0, Saturday 1). Both are written by add and read by
     * weekOfTrain.
     */
    private int startWeekOffset;
    private int endWeekOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Every entry row shares this fragment's onClick, which checks login before switching on
        // the view id.
        view.findViewById(R.id.discover_friend).setOnClickListener(this);
        view.findViewById(R.id.discover_friend_near).setOnClickListener(this);
        view.findViewById(R.id.discover_group).setOnClickListener(this);
        view.findViewById(R.id.discover_group_near).setOnClickListener(this);
        view.findViewById(R.id.discover_training_plan).setOnClickListener(this);

        // Badge views switched by the three red-point event handlers below.
        friendRedPoint = view.findViewById(R.id.red_point_discover_myfriend);
        groupRedPoint = view.findViewById(R.id.red_point_discover_mygroup);
        trainPlanRedPoint = view.findViewById(R.id.discover_train_plan);

        view.findViewById(R.id.discover_my_ensure).setOnClickListener(this);

        trainingProgressView = view.findViewById(R.id.training_progress);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the handlers below get events for the
        // fragment's whole lifetime, not only while its view is shown.
        EventBus.getDefault().register(this);
    }

    /**
     * event.type true shows the followed-friends badge and false hides it. Delivery is on the main
     * thread, so the view is touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusRedPointMsgEvent(Event.FocusRedPointMsgEvent event) {
        if (event.type) {
            friendRedPoint.setRedPointVisibility(View.VISIBLE);
        } else {
            friendRedPoint.setRedPointVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same switch for the group badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupRedPointMsgEvent(Event.GroupRedPointMsgEvent event) {
        if (event.type) {
            groupRedPoint.setRedPointVisibility(View.VISIBLE);
        } else {
            groupRedPoint.setRedPointVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same switch for the training-plan badge, which a plan event with code 2 also hides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrainPlanRedPointMsgEvent(Event.TrainPlanRedPointMsgEvent event) {
        if (event.type) {
            trainPlanRedPoint.setRedPointVisibility(View.VISIBLE);
        } else {
            trainPlanRedPoint.setRedPointVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadPlanDates sets the list and dates that refreshPlanProgress reads.
        loadPlanDates();
        refreshPlanProgress();
        subscribePlanEvents();
    }

    @SuppressLint("SimpleDateFormat")
    private void loadPlanDates() {
        planCategoryList = DbService.getInstance(getActivity()).loadAllUserTrainPlanCategoryDetailList();
        //精确到天
        currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        startDate = null;
        endDate = null;

        // A value stored under today_time_heng takes the place of the device clock, which is only
        // the default when nothing is stored. A longer stored value keeps only its first ten
        // characters, the yyyy-MM-dd part, for example a date followed by a time.
        todayString = AppContext.getNoClearString("today_time_heng", simpleDateFormat.format(currentTimeMillis));
        if (todayString.length() > 10) {
            todayString = todayString.substring(0, 10);
        }
        try {
            // Parsing the day string back drops the time of day, leaving midnight of that day.
            currentTimeMillis = simpleDateFormat.parse(todayString).getTime();
            // Only the first category's date lines are used. With an empty list, startDate and
            // endDate stay null.
            if (planCategoryList.size() > 0) {
                UserTrainPlanCategoryDetail planCategoryDetail = planCategoryList.get(0);
                String startDateLine = planCategoryDetail.getStart_date_line();
                String endDateLine = planCategoryDetail.getEnd_date_line();

                startDate = simpleDateFormat.parse(startDateLine);
                endDate = simpleDateFormat.parse(endDateLine);
                firstDateMillis = startDate.getTime();
                endDateMillis = endDate.getTime();

            }
        } catch (ParseException e) {
            // A malformed date only prints the trace. Fields assigned before the failing parse
            // keep their new values, and the later ones keep their old values.
            e.printStackTrace();
        }
        Logger.e("currentTime: " + currentTimeMillis + ",firstDateMills: " + firstDateMillis + ",lastDateMills: " + endDateMillis);
    }

    /**
     * Does nothing without a stored category. When the plan's end day is before today, both plan
     * tables are deleted, but the in-memory list is not reloaded, so the label is still computed
     * from it this time.
     */
    private void refreshPlanProgress() {
        if (planCategoryList.size() > 0) {
            //检测计划是否已经结束
            if (endDateMillis < currentTimeMillis) {
                // Without a network connection the ended plan stays in the database.
                if (CommonUtils.getInstance().isNetworkAvailable(getActivity())) {
                    //删除数据库数据
                    DbService.getInstance(getActivity()).deleteAllUserTrainPlanCategoryDetail();
                    DbService.getInstance(getActivity()).deleteAllUserTrainPlanDetail();
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            int startWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Moving Sunday to 8 orders the days
            // Monday 2 through Sunday 8.
            if (startWeek == 1) startWeek = 8;
            Logger.e("firstDay: " + startWeek);

            calendar.setTime(endDate);
            int endWeek = calendar.get(Calendar.DAY_OF_WEEK);
            Logger.e("startWeek: ", DateUtils.getCurrentWeekEndDayMills(planCategoryList.get(0).getStart_date_line()));

            // Before the plan's first day the label is blank. From the first day on, including
            // after the end day, it shows weekOfTrain's text, which is empty when today matches
            // none of the checked train dates.
            if (currentTimeMillis < firstDateMillis) {
                trainingProgressView.setText("");
            } else {
                trainingProgressView.setText(weekOfTrain(planCategoryList.get(0).getPlan_id()));
            }
        }
    }

    /**
     * Each call adds a new subscription to the RxBus Plan stream. Code 2 blanks the label and
     * hides the training-plan badge, code 3 reloads the dates and recomputes the label, and other
     * codes are ignored.
     */
    private void subscribePlanEvents() {
        RxBus.getDefault().toObserverable(RxEvent.Plan.class).subscribe(new Action1<RxEvent.Plan>() {
            @Override
            public void call(RxEvent.Plan plan) {
                if (plan.code == 2) {
                    trainingProgressView.setText("");
                    trainPlanRedPoint.setRedPointVisibility(View.INVISIBLE);
                } else if (plan.code == 3) {
                    loadPlanDates();
                    refreshPlanProgress();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on any row while logged out only opens the login prompt.
        if (!AppContext.getInstance().isAccountLogin()) {
            showLoginDialog();
        } else {
            switch (v.getId()) {
                case R.id.discover_training_plan://训练计划
                    //根据数据库的表记录状态来决定显示列表页还是结果页
                    planCategoryList = DbService.getInstance(getActivity()).loadAllUserTrainPlanCategoryDetailList();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    DbService.getInstance(getActivity()).queryDetailDayPlan(simpleDateFormat.format(currentTimeMillis));

                    // A stored plan with a non-null user plan id opens the progress pager unless
                    // its end day is before today. An ended plan, an empty list or a null id opens
                    // the plan list.
                    if (planCategoryList.size() > 0 && planCategoryList.get(0).getUser_plan_id() != null) {
                        //若结束，则进入计划列表页面
                        if (endDateMillis < currentTimeMillis) {
                            startActivity(TrainPlanListActivity.createIntent());
                        } else {
                            //直接进入每日计划--计划进度页面
                            startActivity(PlanPagerActivity.createIntent());
                        }
                    } else {
                        //进入计划列表页面
                        startActivity(TrainPlanListActivity.createIntent());
                    }
                    break;
                case R.id.discover_friend: //我的关注
                    startActivity(MyFriendActivity.createIntent());
                    break;
                case R.id.discover_friend_near: //附近的人
                    startActivity(NearFriendActivity.createIntent());
                    break;
                case R.id.discover_group: //我的跑友团
                    startActivity(MyGroupActivity.createIntent());
                    break;
                case R.id.discover_group_near: //附近的人群
                    startActivity(NearGroupActivity.createIntent());
                    break;
                case R.id.discover_my_ensure:
                    startActivity(InsureAdActivity.createIntent());
                    break;
            }
        }
    }

    /** 消息：与发现页的入口一样需要登录 */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.message, menu);
        // Returning true consumes the menu click in both branches.
        menu.findItem(R.id.menu_message).setOnMenuItemClickListener(item -> {
            if (AppContext.getInstance().isAccountLogin()) {
                startActivity(MessageActivity.createIntent());
            } else {
                showLoginDialog();
            }
            return true;
        });
    }

    /**
     * Confirming logs the account out before opening LoginActivity. CLEAR_TASK with NEW_TASK
     * empties the current task, so back does not return here. Cancel only closes the dialog.
     */
    private void showLoginDialog() {
        new MaterialDialog.Builder(getActivity())
                .backgroundColorRes(R.color.white)
                .title(R.string.login_msg)
                .content(R.string.login_msg_tip)
                .contentColorRes(R.color.textPrimaryColor)
                .positiveText(R.string.confirm)
                .positiveColorRes(R.color.light_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AppContext.getInstance().accountLogout();
                        dialog.dismiss();
                        DiscoverFragment.this.startActivity(LoginActivity.createIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.light_blue)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Appends the label only when a detail row's train date equals todayString, checking rows 0
     * through size minus 2. change pads the row count to whole weeks via add. Example: a plan
     * starts on a Wednesday (offset 2) and has 10 daily rows ending on a Friday (offset 2), so
     * change is 14 and the total is ceil(14/7) = 2. Row 4 gives ceil((2+4+1)/7) = 1, producing
     * 第1/2周, and row 5 gives ceil(8/7) = 2.
     */
    public String weekOfTrain(long plan_id) {
        StringBuilder builder = new StringBuilder("");
        List<UserTrainPlanDetail> userTrainPlanDetailList = DbService.getInstance(getContext()).queryAllUserTrainPlanDetailByPlanId(plan_id);
        if (userTrainPlanDetailList != null && userTrainPlanDetailList.size() > 0) {
            int spaceDays = userTrainPlanDetailList.size();
            // add has to run before the loop because it sets startWeekOffset, which the loop
            // reads.
            int change = spaceDays + add(userTrainPlanDetailList);
            for (int i = 0; i < userTrainPlanDetailList.size() - 1; i++) {
                if (todayString.equals(userTrainPlanDetailList.get(i).getTrain_date())) {
                    // ROUND_UP at scale 0 raises any positive fraction to the next whole number,
                    // so a partial week counts as a week. Each matching row appends again, so two
                    // rows dated today produce the label twice.
                    builder.append("第").append(new BigDecimal((double) (startWeekOffset + i + 1) / 7).setScale(0, BigDecimal.ROUND_UP)).append("/").append(new BigDecimal((double) change / 7).setScale(0, BigDecimal.ROUND_UP)).append("周");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns the padding days that stretch the plan to whole Monday-to-Sunday weeks and stores
     * each side in its field. It treats the first row as the plan's start and the last row as its
     * end.
     */
    public int add(List<UserTrainPlanDetail> userTrainPlanDetailList) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //第一天的偏移量(天数）
        try {
            date = sdf.parse(userTrainPlanDetailList.get(0).getTrain_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int trainStartDate = calendar.get(Calendar.DAY_OF_WEEK);
        // With Sunday 1 through Saturday 7, Monday 2 gives 0 and Wednesday 4 gives 2. Only Sunday
        // 1 takes this branch, giving 5+1 = 6.
        if (trainStartDate - 2 < 0) {
            startWeekOffset = 5 + trainStartDate;
        } else {
            startWeekOffset = trainStartDate - 2;
        }
        //结束日期偏移量（天数）
        try {
            date = sdf.parse(userTrainPlanDetailList.get(userTrainPlanDetailList.size() - 1).getTrain_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        int trainEndDate = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday 1 gives 8-1 = 7, mapped to 0 because the week already ends there. Saturday 7
        // gives 1 and Monday 2 gives 6.
        if ((8 - trainEndDate) == 7) {
            endWeekOffset = 0;
        } else {
            endWeekOffset = 8 - trainEndDate;
        }
        return startWeekOffset + endWeekOffset;
    }


}
