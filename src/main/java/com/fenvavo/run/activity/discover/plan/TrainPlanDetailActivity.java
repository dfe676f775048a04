/*
 * Shows one training plan passed in as a serialized extra: its badge, its title and one bulleted
 * line per entry of its JSON description. A button continues to choosing training days. onCreate
 * reads and parses the extra before initViews builds the views from it.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.PlanDetailDescribe;
import com.fenvavo.run.entity.TrainPlanDetail;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.view.PointDrawable;

import io.chgocn.plug.activity.BaseActivity;

public class TrainPlanDetailActivity extends BaseActivity {
    private TrainPlanDetail trainPlanDetail;
    private PlanDetailDescribe planDescribe;
    private PointDrawable pointDrawable;

    public static Intent createIntent() {
        return new RouteBuilder("discover.TRAINING_PLAN_DETAIL").toIntent();
    }

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so both the inner drawable and its
     * wrapper get the intrinsic size; without bounds the bullet would not show. One wrapper
     * instance is shared by every line.
     */
    private void initViews() {
        ImageView iv = findViewById(R.id.iv_train_plan);
        TextView tv = findViewById(R.id.tv_train_plan);
        LinearLayout root = findViewById(R.id.tran_plan_detail_container);
        findViewById(R.id.btn_train_plan_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the plan id on to the day-choosing screen.
                startActivity(TrainPlanChooseDateActivity.createIntent().putExtra("planId", trainPlanDetail.getPlan_id()));
            }
        });
        TextView titleTV = findViewById(R.id.tran_plan_title);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_plan_list_point);
        pointDrawable = new PointDrawable(drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        pointDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        iv.setBackgroundResource(trainPlanDetail.getPlanBadgeResId());
        tv.setText(trainPlanDetail.getTitle());
        for (int i = 0; i < planDescribe.getList().size(); i++) {
            TextView child = new TextView(this);
            child.setText(planDescribe.getList().get(i));
            // The padding, the extra line spacing of 16 and the top margin are raw pixels, while
            // setTextSize(16) is in scaled pixels.
            child.setCompoundDrawablePadding(8);
            child.setLineSpacing(16, 1);
            child.setTextSize(16);
            child.setTextColor(getResources().getColor(R.color.normal_text_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.topMargin = 16;
            child.setLayoutParams(params);
            child.setCompoundDrawables(pointDrawable, null, null, null);
            root.addView(child);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_plan_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.training_plan_detail);
        trainPlanDetail = (TrainPlanDetail) getIntent().getSerializableExtra("trainPlanDetail");
        // The plan's describe field holds JSON whose list becomes the bulleted lines.
        planDescribe = JSONObject.parseObject(trainPlanDetail.getDescribe(), PlanDetailDescribe.class);
        initViews();
    }
}
