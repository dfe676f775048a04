/*
 * Shows one week of training-plan days as a seven-column grid, labelling each cell with a weekday
 * or "today", the day number, a checked state and a status icon. The day list comes in through the
 * constructor and is bound by an anonymous RecyclerAdapter. Tapping a day moves the host
 * activity's bottom pager to the matching page. Selection changes then come back as
 * PlanCheckChangeEvent, which marks exactly the matching date as checked and rebinds. EventBus
 * registration follows the view's lifetime, from onViewCreated to onDestroyView.
 */
package com.fenvavo.run.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.plan.PlanPagerActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.UserTrainPlanDetail;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The day list is passed through a non-default constructor instead of arguments, so the lint check
 * for fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class PlanTopViewPagerFragment extends BaseFragment {

    private List<UserTrainPlanDetail>             details;
    private RecyclerAdapter<UserTrainPlanDetail> adapter;
    private RecyclerView                          recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_top_view_pager, container, false);
    }

    public PlanTopViewPagerFragment(List<UserTrainPlanDetail> mDetails) {
        details = mDetails;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregister in onDestroyView, because EventBus throws if
        // the same subscriber registers twice when the view is recreated.
        EventBus.getDefault().register(this);
        initRecyclerView(view);
    }

    /**
     * recyclerview
     *
     * @param view            root view
     */
    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        // Seven spans put one calendar week on each row of the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerAdapter<UserTrainPlanDetail>(getActivity(), details, R.layout.item_top_view_pager) {

            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {

                // The label assumes the list starts on a Monday: position 0 gives (0+1)%7 = 1
                // (Monday), and position 6 gives 7%7 = 0 (Sunday).
                switch ((position + 1) % 7) {
                    case 0:
                        holder.setText(R.id.week, "星期日");
                        break;
                    case 1:
                        holder.setText(R.id.week, "星期一");
                        break;
                    case 2:
                        holder.setText(R.id.week, "星期二");
                        break;
                    case 3:
                        holder.setText(R.id.week, "星期三");
                        break;
                    case 4:
                        holder.setText(R.id.week, "星期四");
                        break;
                    case 5:
                        holder.setText(R.id.week, "星期五");
                        break;
                    case 6:
                        holder.setText(R.id.week, "星期六");
                        break;

                }


                // The reference date is shared static state; it is filled lazily from CommonUtils
                // when it is missing or empty, then formatted the same way as train_date so the
                // two can be compared as strings.
                if (ApiCallback.hengDate == null || ApiCallback.hengDate.isEmpty()) {
                    ApiCallback.hengDate = CommonUtils.getInstance().getData();
                }
                String mDate = CommonUtils.getInstance().getDayFormat(ApiCallback.hengDate);
                if (getDatas().get(position).getTrain_date().equals(mDate)) {
                    // The else branch resets the color because row views are recycled and could
                    // keep the highlight of an earlier "today" cell.
                    holder.setText(R.id.week, "今天");
                    ((TextView)holder.getView(R.id.week)).setTextColor(getResources().getColor(R.color.textColorPrimary));
                } else {
                    ((TextView)holder.getView(R.id.week)).setTextColor(getResources().getColor(R.color.normal_text_color));
                }

                final CheckBox cb = holder.getView(R.id.day);
                cb.setChecked(getDatas().get(position).isChecked());
                // For a dash-separated year-month-day date, element 2 is the day field.
                cb.setText(getDatas().get(position).getTrain_date().split("-")[2]);

                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box is forced back to checked so that a tap never unticks it. The
                        // real checked flags change only through onPlanCheckChangeEvent.
                        cb.setChecked(true);

                        // When the day is already selected, the bottom pager is already on it, so
                        // nothing more happens.
                        if (getDatas().get(position).isChecked()) {
                            return;
                        }

                        ((PlanPagerActivity) getActivity()).getBottomViewPager()
                                .setCurrentItem(((PlanPagerActivity) getActivity()).getTopViewPager().getCurrentItem() * 7 + position);
                    }
                });

                // Only the listed status codes set an image; codes 0, 2 and 3 clear it with a
                // transparent color.
                ImageView stateView = holder.getView(R.id.states);
                int s = getDatas().get(position).getDetail_status();
                switch (s) {
                    case -2://正常
                        stateView.setImageResource(R.drawable.btn_bg_plan_states_normal);
                        break;
                    case -1://跑步失败
                        stateView.setImageResource(R.drawable.btn_bg_plan_states_no);
                        break;
                    case 0:
                        stateView.setImageResource(R.color.alpha);
                        break;
                    case 1:// 跑步完成
                        stateView.setImageResource(R.drawable.btn_bg_plan_states_yes);
                        break;
                    case 2:
                        stateView.setImageResource(R.color.alpha);
                        break;
                    case 3:
                        stateView.setImageResource(R.color.alpha);
                        break;
                }

            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_top_view_pager;
            }


        };

        recyclerView.setAdapter(adapter);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlanCheckChangeEvent(Event.PlanCheckChangeEvent event) {
        // Matching is by exact train_date string, so every detail with the date in event.data is
        // checked and all others are cleared.
        for (UserTrainPlanDetail detail : adapter.getDatas()) {
            if (detail.getTrain_date().equals(event.data)) {
                detail.setChecked(true);
            } else {
                detail.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onViewCreated runs. Rebinding on resume picks up a changed
        // hengDate or selection.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
