/*
 * Lets the user choose whether a training plan starts this week or next week, and shows the first
 * training day each choice would give. onCreate reads the plan id and the weekday flags, wires the
 * two option rows, then fills in both dates. Here a week runs Monday to Sunday, so on a Sunday
 * only today is left of this week. Confirming sends the plan id, "1" or "2" and the flags to the
 * plan service. On success, or after reloading the user plan on error code "17", it opens the plan
 * pager and closes the plan-selection screens.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.click.DebouncedClickListener;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.entity.UserPlan;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.utils.UserPlanHelper;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TrainPlanChooseStartDateActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Calendar weekday of today, 1 for Sunday to 7 for Saturday, read once when the activity
     * object is built.
     */
    private int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private RelativeLayout thisWeekLayout, nextWeekLayout;
    private CheckBox thisWeekCheckBox, nextWeekCheckBox;
    private TextView thisWeekFirstDay, nextWeekFirstDay;
    private TextView thisWeekText, nextWeekText;
    private String planId;
    /**
     * Weekday flags from the extras, one character per day: index 0 is Sunday and index i is the
     * i-th day after it, with '1' marking a training day. It must be set before showFirstTrainDays
     * runs.
     */
    private String chooseDay;
    private UserPlanHelper userPlanService;

    public static Intent createIntent() {
        return new RouteBuilder("discover.TRAIN_PLAN_START_DATE").toIntent();
    }

    /**
     * Fills each date label with the earliest training day in the rest of this week or in next
     * week. Labels start empty and are written only while still empty, so the first match found
     * wins. If nothing is left this week, that row is hidden and next week is checked instead.
     */
    private void showFirstTrainDays() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (dayOfWeek == Calendar.SUNDAY) {//当前为周日
            // On Sunday, today is all that remains of this week, so this week has a date only if
            // Sunday itself is flagged.
            if (chooseDay.charAt(0) == '1') {
                thisWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(now)));
            } else {
                thisWeekLayout.setVisibility(View.GONE);
                nextWeekCheckBox.setChecked(true);
            }

            // Today is Sunday, so next week starts tomorrow. The offset is the position of the
            // first '1' after index 0, plus one day. With "0010000" the remainder's first '1' is
            // at 1, which gives two days (Tuesday). If no later flag is set, next Sunday, seven
            // days ahead, is shown.
            String _chooseDay = chooseDay.substring(1, chooseDay.length());
            int firstIndex = _chooseDay.indexOf("1");
            long firstDay = now + (firstIndex == -1 ? 7 : firstIndex + 1) * 24 * 60 * 60 * 1000;//下周开始的第一个训练日
            nextWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(firstDay)));
        } else {//非周日
            // On other days index i lies i - dayOfWeek + 1 days from now. On Wednesday (dayOfWeek
            // 4), index 3 is today and index 5 is Friday, two days on.
            char[] chars = chooseDay.toCharArray();
            for (int i = 1; i < chars.length; i++) {
                if (chars[i] == '1') {
                    if (TextUtils.isEmpty(nextWeekFirstDay.getText().toString())) {
                        // Next week's Monday is 8 - dayOfWeek days away, and adding i moves to its
                        // i-th day. On Wednesday, index 1 gives 7 - 4 + 1 + 1 = 5 days, the
                        // following Monday.
                        nextWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(now + (7 - dayOfWeek + 1 + i) * 24 * 60 * 60 * 1000)));
                    }
                }

                // Only indices from today's, dayOfWeek - 1, onward belong to the rest of this
                // week.
                if (i >= (dayOfWeek - 1) && ((i < chars.length)) && chars[i] == '1') {
                    if (TextUtils.isEmpty(thisWeekFirstDay.getText().toString())) {
                        thisWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(now + (i - dayOfWeek + 1) * 24 * 60 * 60 * 1000)));
                    }
                }
            }
            // Next week's Sunday lies 15 - dayOfWeek days ahead and counts only if no weekday does.
            if (TextUtils.isEmpty(nextWeekFirstDay.getText().toString()) && chars[0] == '1') {
                // The longest offset, 13 days on a Monday, is 1,123,200,000 ms, below the int
                // limit of 2,147,483,647, so the int product does not overflow before it is added
                // to now.
                nextWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(now + (7 - dayOfWeek + 1 + 7) * 24 * 60 * 60 * 1000)));
            }
            // Sunday closes this week, so when no day from today to Saturday is flagged but Sunday
            // is, the date is the coming Sunday, 8 - dayOfWeek days away (four days on Wednesday).
            if (TextUtils.isEmpty(thisWeekFirstDay.getText().toString())) {
                if (chooseDay.charAt(0) == '1') {
                    thisWeekFirstDay.setText(getResources().getString(R.string.the_first_train_day, format.format(now + (7 - dayOfWeek + 1) * 24 * 60 * 60 * 1000)));
                }
            }
            // Nothing is left this week: hide that row and preselect next week, which submitPlan
            // reads.
            if (TextUtils.isEmpty(thisWeekFirstDay.getText().toString())) {
                thisWeekLayout.setVisibility(View.GONE);
                nextWeekCheckBox.setChecked(true);
            }
        }
    }

    /**
     * The check listeners are attached before this week is checked, so that the first check also
     * applies the selected styling. showFirstTrainDays may then switch the choice to next week.
     */
    private void initViews() {
        thisWeekLayout = findViewById(R.id.rl_this_week);
        thisWeekLayout.setOnClickListener(this);
        nextWeekLayout = findViewById(R.id.rl_next_week);
        nextWeekLayout.setOnClickListener(this);
        thisWeekText = findViewById(R.id.tv_this_week);
        nextWeekText = findViewById(R.id.tv_next_week);
        thisWeekFirstDay = findViewById(R.id.this_week_first_train_day);
        nextWeekFirstDay = findViewById(R.id.next_week_first_train_day);
        thisWeekCheckBox = findViewById(R.id.cb_this_week);
        nextWeekCheckBox = findViewById(R.id.cb_next_week);
        findViewById(R.id.btn_train_confirm).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitPlan();
            }
        });
        thisWeekCheckBox.setOnCheckedChangeListener(this);
        nextWeekCheckBox.setOnCheckedChangeListener(this);
        thisWeekCheckBox.setChecked(true);
    }

    private void submitPlan() {
        // The start week is "2" when next week is checked and "1" otherwise. Only nextWeekCheckBox
        // is read, so the this-week box does not affect what is sent.
        userPlanService.createUserPlan(planId, nextWeekCheckBox.isChecked() ? "2" : "1", chooseDay)
                .subscribe(new ProgressSubscriber<UserPlan>(this) {
                    @Override
                    public void onNext(UserPlan userPlan) {
                        goToPlanPager();
                    }

                    @Override
                    protected void handleKsError(KsApiException e) {
                        // On code "17" the user plan is reloaded, and the pager opens only once
                        // that request completes. Its result is not used, and if it fails the user
                        // stays on this screen.
                        if (e.getCode().equals("17")) {
                            userPlanService.getUserPlan("").subscribe(new BaseNetSubscriber<UserPlan>(TrainPlanChooseStartDateActivity.this) {
                                @Override
                                public void onNext(UserPlan userPlan) {
                                }

                                @Override
                                public void onCompleted() {
                                    goToPlanPager();
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Posts a plan event with code 3 on the RxBus, opens the plan pager, then finishes each screen
     * of the selection flow, this one last.
     */
    private void goToPlanPager() {
        RxEvent.Plan plan = new RxEvent.Plan();
        plan.code = 3;
        RxBus.getDefault().post(plan);
        startActivity(PlanPagerActivity.createIntent());
        AppManager.getAppManager().finishActivity(TrainPlanListActivity.class);
        AppManager.getAppManager().finishActivity(TrainPlanDetailActivity.class);
        AppManager.getAppManager().finishActivity(TrainPlanChooseDateActivity.class);
        AppManager.getAppManager().finishActivity(TrainPlanChooseStartDateActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_plan_choose_start_date;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_next_week:
                nextWeekLayout.setBackground(isChecked ? getResources().getDrawable(R.drawable.train_lan_choose_start_date_bg) : getResources().getDrawable(R.drawable.bg_item_white_corner5));
                nextWeekText.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.primary_thin));
                nextWeekFirstDay.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_text));
                break;
            case R.id.cb_this_week:
                thisWeekLayout.setBackground(isChecked ? getResources().getDrawable(R.drawable.train_lan_choose_start_date_bg) : getResources().getDrawable(R.drawable.bg_item_white_corner5));
                thisWeekText.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.primary_thin));
                thisWeekFirstDay.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_text));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_next_week:
                thisWeekCheckBox.setChecked(false);
                nextWeekCheckBox.setChecked(true);
                break;
            case R.id.rl_this_week:
                thisWeekCheckBox.setChecked(true);
                nextWeekCheckBox.setChecked(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择开始时间");
        userPlanService = new UserPlanHelper(this);
        planId = getExtraString("planId");
        chooseDay = getExtraString("chooseDay");
        initViews();
        showFirstTrainDays();
    }
}
