/*
 * Shows four plan cards; tapping one loads that plan category from the server and opens its detail
 * screen. The card's position picks both the category requested and the badge shown on the detail
 * screen. A menu item opens the history of finished plans.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvavo.run.R;
import com.fenvavo.run.entity.TrainPlanDetail;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.ProgressSubscriber;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.util.List;

public class TrainPlanListActivity extends BaseActivity implements View.OnClickListener {
    private List<TrainPlanDetail> planDetails;
    /**
     * Badge drawables in card order; loadPlan indexes this with the same 0 to 3 position it uses
     * for the request.
     */
    private int[] planBadgeResIds = new int[]{R.drawable.train_plan_5k, R.drawable.train_plan_10k, R.drawable.train_plan_21k, R.drawable.train_plan_42k};

    /**
     * The server takes the category as a one-based string, so card 0 requests "1" and card 3
     * requests "4". Only the first plan of the reply is used: it gets the card's badge and goes to
     * the detail screen as the serializable "trainPlanDetail" extra.
     */
    private void loadPlan(final int index) {
        ApiClient2.getInstance()
                .getPlanList(String.valueOf(index + 1))
                .subscribe(new ProgressSubscriber<List<TrainPlanDetail>>(this) {
                    @Override
                    public void onNext(List<TrainPlanDetail> trainPlanDetails) {
                        Logger.e("TrainPlanListActivity", "planDetailDescribes: 成功");
                        planDetails = trainPlanDetails;
                        trainPlanDetails.get(0).setPlanBadgeResId(planBadgeResIds[index]);
                        startActivity(TrainPlanDetailActivity.createIntent().putExtra("trainPlanDetail", trainPlanDetails.get(0)));
                    }
                });
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.TRAINING_PLAN_LIST").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_plan_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_5k_training_plan:
                loadPlan(0);
                break;
            case R.id.cv_10k_training_plan:
                loadPlan(1);
                break;
            case R.id.cv_21k_training_plan:
                loadPlan(2);
                break;
            case R.id.cv_42k_training_plan:
                loadPlan(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.training_plan);
        findViewById(R.id.cv_5k_training_plan).setOnClickListener(this);
        findViewById(R.id.cv_10k_training_plan).setOnClickListener(this);
        findViewById(R.id.cv_21k_training_plan).setOnClickListener(this);
        findViewById(R.id.cv_42k_training_plan).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.train_record, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_train_record);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves the click unconsumed, so the normal menu handling still
                // runs after the history screen is started.
                startActivity(TrainRecordActivity.createIntent());
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
