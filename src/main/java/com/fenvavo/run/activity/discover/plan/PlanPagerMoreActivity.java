/*
 * Lets the user give up the current training plan. initViews shows the first stored category's
 * user plan id and wires the give-up button to a confirmation dialog. Confirming shows a progress
 * indicator and sends plan.cancelPlan with that id. On success the stored plan details and
 * categories are deleted, an RxEvent.Plan with code 2 is posted on RxBus, and both plan activities
 * are finished.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.dao.UserTrainPlanCategoryDetail;
import com.fenvavo.run.entity.RxEvent;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.service.DbService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class PlanPagerMoreActivity extends BaseActivity {
    private MaterialDialog giveUpDialog;
    private UserTrainPlanCategoryDetail planCategory;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_pager_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public static Intent createIntent() {
        return new RouteBuilder("plan.PLAN_PAGER_MORE").toIntent();
    }

    private void initViews() {
        List<UserTrainPlanCategoryDetail> planCategoryDetails = DbService.getInstance(this).loadAllUserTrainPlanCategoryDetailList();
        // Uses the first stored category, as PlanPagerActivity does; get(0) throws if none is
        // stored.
        planCategory = planCategoryDetails.get(0);

        TextView planIdText = findViewById(R.id.plan_id);
        planIdText.setText(getString(R.string.plan_id, planCategory.getUser_plan_id()));

        findViewById(R.id.plan_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });

    }

    private void showGiveUpDialog() {
        // Each call builds and shows a new dialog and keeps it in giveUpDialog; only the positive
        // button sends a request, while the negative one just dismisses.
        giveUpDialog = new MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.white)
                .content(R.string.plan_give_up_dialog_content)
                .contentColorRes(R.color.textPrimaryColor)
                .positiveText(R.string.confirm)
                .positiveColorRes(R.color.light_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which1) {
                        // The indicator stays up until one of cancelCallback's handlers hides it.
                        showProgress(R.string.loading);
                        HashMap<String, String> requestParams = ApiClient.getRequestMap("plan.cancelPlan");
                        requestParams.put("plan_user_id", String.valueOf(planCategory.getUser_plan_id()));
                        ApiClient.commonRequest(requestParams).enqueue(cancelCallback);
                    }
                })
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.light_blue)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which1) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Each handler shown here hides the progress indicator first. Network errors and code 15 then
     * fall through to the base handling, while code 14 stops after hiding.
     */
    private ApiCallback cancelCallback = new ApiCallback(this) {
        @Override
        protected void showNetworkError(Request request, IOException e) {
            hiddenProgress();
            super.showNetworkError(request, e);
        }

        @Override
        protected void onBeforeResponse(Response response) {
            hiddenProgress();
            super.onBeforeResponse(response);
        }

        @Override
        protected void onCode14(Response response, JSONObject obj) {
            hiddenProgress();
            if (response.request().tag().toString().equals("plan.cancelPlan")) {
            }
        }

        @Override
        protected void onCode15(Response response, JSONObject obj) {
            hiddenProgress();
            super.onCode15(response, obj);
        }

        @Override
        protected void onSuccess(Response response, JSONObject obj) {
            switch ((String) response.request().tag()) {
                case "plan.cancelPlan":
                    AppContext.showToast(R.string.plan_give_up_success);
                    // Clears the local plan so DbService holds none, then notifies RxBus
                    // subscribers with code 2 and closes both plan screens.
                    DbService.getInstance(PlanPagerMoreActivity.this).deleteAllUserTrainPlanDetail();
                    DbService.getInstance(PlanPagerMoreActivity.this).deleteAllUserTrainPlanCategoryDetail();

                    RxEvent.Plan plan = new RxEvent.Plan();
                    plan.code = 2;
                    RxBus.getDefault().post(plan);
                    AppManager.getAppManager().finishActivity(PlanPagerActivity.class);
                    AppManager.getAppManager().finishActivity(PlanPagerMoreActivity.class);
                    break;
            }
        }
    };
}
