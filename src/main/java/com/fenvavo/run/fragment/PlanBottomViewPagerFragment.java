/*
 * Renders one day of a training plan from the UserTrainPlanDetail given to the constructor.
 * bindViews chooses between the plan layout, which lists the parsed JSON description in a
 * RecyclerView and sets a status button, and the no-plan layout, whose image and texts depend on
 * the day's status. For a pending day that is today, the button builds a full-screen popup on
 * first tap that offers indoor or outdoor run activities. onDestroy dismisses the popup if it is
 * still showing.
 */
package com.fenvavo.run.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.InDoorRunActivity;
import com.fenvavo.run.activity.run.OutDoorRunActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.PlanDetailDescribe;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.fragment.BaseFragment;

/**
 * The lint suppression is needed because the plan arrives through a non-default constructor rather
 * than arguments. A fragment recreated through the no-arg constructor has a null trainPlan and
 * shows the rest-day layout.
 */
@SuppressLint("ValidFragment")
public class PlanBottomViewPagerFragment extends BaseFragment {
    /**
     * A null plan or an empty detail_desc selects the no-plan layout.
     */
    private UserTrainPlanDetail trainPlan;
    /**
     * Parsed from trainPlan's detail_desc JSON in bindViews; supplies the title and the lines
     * listed in the RecyclerView.
     */
    private PlanDetailDescribe planDetail;

    private TextView titleView, planTitleView;
    private View noPlanLayout, planLayout;
    private RecyclerView recyclerView;
    private RecyclerAdapter<String> adapter;

    /**
     * Created on the first tap of the start button and reused after that.
     */
    private PopupWindow startRunPopup;
    private Button stateButton;

    public PlanBottomViewPagerFragment() {
    }

    public PlanBottomViewPagerFragment(UserTrainPlanDetail planDetail) {
        trainPlan = planDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_bottom_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onDestroy() {
        // Only a popup that is showing is dismissed and cleared; a hidden one keeps its reference.
        if (startRunPopup != null && startRunPopup.isShowing()){
            startRunPopup.dismiss();
            startRunPopup = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates the start-run layout into a popup covering the whole window. Each run-mode button
     * launches its activity and then closes the popup, while cancel closes it only if it is still
     * showing.
     */
    private void createStartRunPopup() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_plan_statr_run, null, true);
        startRunPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popView.findViewById(R.id.run_mode_indoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InDoorRunActivity.createIntent());
                startRunPopup.dismiss();
            }
        });
        popView.findViewById(R.id.run_mode_outdoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OutDoorRunActivity.createIntent());
                startRunPopup.dismiss();
            }
        });
        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startRunPopup != null && startRunPopup.isShowing()) {
                    startRunPopup.dismiss();
                }
            }
        });
    }

    private void bindViews(View view){
        titleView = view.findViewById(R.id.title);
        noPlanLayout = view.findViewById(R.id.ll_no_plan);
        planLayout = view.findViewById(R.id.ll_plan);
        planTitleView = view.findViewById(R.id.plan_title);
        stateButton = view.findViewById(R.id.states_tip);
        recyclerView = view.findViewById(R.id.recycler_view);

        // A plan counts as present only when detail_desc is non-null and non-empty, and planDetail
        // below depends on that JSON parsing successfully.
        if (trainPlan != null && trainPlan.getDetail_desc() != null && !trainPlan.getDetail_desc().isEmpty()) {
            // 有训练计划
            planDetail = JSONObject.parseObject(trainPlan.getDetail_desc(), PlanDetailDescribe.class);
            titleView.setText(getString(R.string.plan_train_day, trainPlan.getPlan_day()));
            planTitleView.setText(planDetail.getTitle());
            noPlanLayout.setVisibility(View.GONE);
            planLayout.setVisibility(View.VISIBLE);
            // The item layout id doubles as the view type, so every row uses the same layout and
            // shows one string from the plan's list.
            adapter = new RecyclerAdapter<String>(getActivity(), planDetail.getList(),
                    R.layout.item_bottom_view_pager) {
                @Override
                public void setConvertView(CommonViewHolder holder, int position) {
                    holder.setText(R.id.content, getDatas().get(position));
                }

                @Override
                public int setViewType(int position) {
                    return R.layout.item_bottom_view_pager;
                }
            };
            recyclerView.setAdapter(adapter);

            // Status 1 and -1 give a gray button with finished or not-finished text, and -2
            // depends on the date. Any other status leaves the button as the layout defines it.
            if (trainPlan.getDetail_status() == 1){
                stateButton.setBackgroundResource(R.color.gray_btn);
                stateButton.setText(getString(R.string.plan_have_finish));
            } else if (trainPlan.getDetail_status() == -1){
                stateButton.setBackgroundResource(R.color.gray_btn);
                stateButton.setText(getString(R.string.plan_not_finish));
            } else if (trainPlan.getDetail_status() == -2) {
                // The day is today when the formatted ApiCallback.hengDate equals the plan's
                // train_date string. Only then does the button become active and open the popup.
                if (CommonUtils.getInstance().getDayFormat(ApiCallback.hengDate).equals(trainPlan.getTrain_date())) {
                    // 当天
                    stateButton.setBackgroundResource(R.color.colorButtonNormal);
                    stateButton.setText(getString(R.string.plan_start_day));
                    stateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (startRunPopup == null) {
                                createStartRunPopup();
                            }
                            // The popup is built focusable but is made non-focusable before each
                            // show, then centred over the activity view with id root.
                            startRunPopup.setFocusable(false);
                            startRunPopup.showAtLocation((View) getActivity().findViewById(R.id.root), Gravity.CENTER, 0, 0);
                        }
                    });
                } else {
                    stateButton.setBackgroundResource(R.color.gray_btn);
                    stateButton.setText(getString(R.string.plan_coming_soon));
                }
            }
        } else {
            // Without a plan the button is always gray. Status 2 and 3 select the not-started and
            // ended images and texts, and every other case, including a null plan, the rest-day
            // ones.
            noPlanLayout.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.GONE);
            stateButton.setBackgroundResource(R.color.gray_btn);

            if (trainPlan != null && trainPlan.getDetail_status() == 2) {
                // 计划未开始
                titleView.setText(getString(R.string.plan_not_plan_day));
                stateButton.setText(getString(R.string.plan_not_plan_day));
                ((ImageView) view.findViewById(R.id.no_plan_img)).setImageResource(R.drawable.bg_plan_ready);
                ((TextView) view.findViewById(R.id.no_plan_tip_top)).setText(getString(R.string.plan_will_coming));
                ((TextView) view.findViewById(R.id.no_plan_tip_bottom)).setText(getString(R.string.plan_will_coming_tip));
            } else if (trainPlan != null && trainPlan.getDetail_status() == 3) {
                // 计划已结束
                titleView.setText(getString(R.string.plan_not_plan_day));
                stateButton.setText(getString(R.string.plan_not_plan_day));
                ((ImageView) view.findViewById(R.id.no_plan_img)).setImageResource(R.drawable.bg_plan_finish);
                ((TextView) view.findViewById(R.id.no_plan_tip_top)).setText(getString(R.string.plan_finish_end));
                ((TextView) view.findViewById(R.id.no_plan_tip_bottom)).setText(getString(R.string.plan_finish_end_tip));
            } else {
                // 计划中 休息日
                titleView.setText(getString(R.string.plan_rest_day));
                stateButton.setText(getString(R.string.plan_rest_day));
                ((ImageView) view.findViewById(R.id.no_plan_img)).setImageResource(R.drawable.bg_plan_rest);
                ((TextView) view.findViewById(R.id.no_plan_tip_top)).setText(getString(R.string.plan_no_today));
                ((TextView) view.findViewById(R.id.no_plan_tip_bottom)).setText(getString(R.string.plan_do_other));
            }
        }
    }
}
