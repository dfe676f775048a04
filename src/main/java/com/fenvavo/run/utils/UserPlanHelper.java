/*
 * Keeps the locally stored training plan in step with the server. createUserPlan and getUserPlan
 * wrap ApiClient2 observables with doOnNext, so replaceUserPlan writes each emitted UserPlan to
 * the database before subscribers receive it. Nothing is fetched or stored until the returned
 * Observable is subscribed. replaceUserPlan wipes all existing plan-detail and category rows, then
 * saves the new details tagged with the plan id and one category row describing the plan. add
 * computes week-padding day counts from the first and last train dates of a detail list.
 */
package com.fenvavo.run.utils;

import android.content.Context;

import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.UserPlan;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.service.DbService;

import io.chgocn.plug.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class UserPlanHelper
{
    private final static String TAG = UserPlanHelper.class.getSimpleName();
    private Context context;

    public UserPlanHelper(Context context)
    {
        this.context = context;
    }

    /**
     * The two lists loaded after the deletes serve only to log any rows still left in the tables.
     */
    private void replaceUserPlan(UserPlan plan)
    {
        /**先删除原有plan - detail*/
        DbService.getInstance(context).deleteAllUserTrainPlanDetail();
        DbService.getInstance(context).deleteAllUserTrainPlanCategoryDetail();
        Logger.e(TAG,"删除已有训练计划");
        List<UserTrainPlanCategoryDetail> detail = DbService.getInstance(context).loadAllUserTrainPlanCategoryDetailList();
        List<UserTrainPlanDetail> planDetails = DbService.getInstance(context).loadAllUserTrainPlanDetailList();
        if (detail.size() > 0)
        {
            Logger.e(TAG,"detail.size(): " + detail.size());
        }
        if (planDetails.size() > 0)
        {
            Logger.e(TAG,"planDetails.size(): " + planDetails.size());
        }
        /**读取存储plan detail*/
        List<UserTrainPlanDetail> userDetails = plan.getData();
        // Each detail gets the plan id before saving, so the detail rows link to the category row
        // built below, which carries the same plan id.
        for (UserTrainPlanDetail userTrainPlanDetail : userDetails)
        {
            userTrainPlanDetail.setPlan_id(Long.valueOf(plan.getPlan_id()));
        }
        DbService.getInstance(context).saveUserTrainPlanDetailList(userDetails);
        UserTrainPlanCategoryDetail userTrainPlanCategoryDetail = new UserTrainPlanCategoryDetail();
        userTrainPlanCategoryDetail.setUser_plan_id(Long.valueOf(plan.getPlan_user_id()));
        userTrainPlanCategoryDetail.setStart_date_line(plan.getStart_time());
        userTrainPlanCategoryDetail.setEnd_date_line(plan.getEnd_time());
        userTrainPlanCategoryDetail.setPlan_name(plan.getTitle());
        userTrainPlanCategoryDetail.setPlan_id(Long.valueOf(plan.getPlan_id()));
        DbService.getInstance(context).saveUserTrainPlanCategoryDetail(userTrainPlanCategoryDetail);

    }

    /**
     * 计算首尾日期补齐整周所需的天数
     */
    public void add(List<UserTrainPlanDetail> userDetails)
    {
        // Expects a non-empty list whose first and last entries hold train dates in yyyy-MM-dd
        // form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try
		{
			date = simpleDateFormat.parse(userDetails.get(0).getTrain_date());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this counts the days back to the
        // preceding Monday: Monday gives 0, Wednesday (4) gives 2 and Sunday (1) gives 6.
        int weekDayDelta = i - 2 < 0 ? i + 5 : i - 2;
        try
		{
			date = simpleDateFormat.parse(userDetails.get(userDetails.size()-1).getTrain_date());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
        calendar.setTime(date);
        i = calendar.get(Calendar.DAY_OF_WEEK);

        // Counts the days forward to the next Sunday: Friday (6) gives 2 and Monday (2) gives 6.
        // Sunday (1) would give 7, which becomes 0.
        int weekDayAheadDelta = 8 - i == 7 ? 0: 8 - i;
        // Example: a Wednesday start and a Friday end give 2 + 2 = 4 days, Monday and Tuesday
        // before plus Saturday and Sunday after.
        int weekDayDelta1 = weekDayDelta + weekDayAheadDelta;
    }
    
    /**
     * 更新或创建用户计划
     */
    public Observable<UserPlan> createUserPlan(String planCateId, String startTime, String endTime)
    {
        return ApiClient2.getInstance().createPlan(planCateId, startTime, endTime).doOnNext(new Action1<UserPlan>() {
			@Override
			public void call(UserPlan userPlan)
			{
				replaceUserPlan(userPlan);
			}
		});

    }

    /**
     * 获取用户计划
     */
    public Observable<UserPlan> getUserPlan(String planUserId)
    {
        return ApiClient2.getInstance().getUserPlan(planUserId).doOnNext(new Action1<UserPlan>() {
			@Override
			public void call(UserPlan userPlan)
			{
				replaceUserPlan(userPlan);
			}
		});
    }
}
