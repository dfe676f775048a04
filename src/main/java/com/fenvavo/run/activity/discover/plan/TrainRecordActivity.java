/*
 * Lists the user's finished training plans, each row with its completion time, name, sessions done
 * against total, an animated doughnut of the completion percentage and a rating word. The adapter
 * starts on an empty list. The server reply replaces its data and hides the empty view, while
 * error code "15" shows the empty view. Each row bind starts a one-second animation, and the one
 * started last is kept so onDestroy can cancel it.
 */
package com.fenvavo.run.activity.discover.plan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.entity.TrainRecord;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.view.DoughnutProgress;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TrainRecordActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ObjectAnimator progressAnimator;
    private RecyclerAdapter<TrainRecord> adapter;
    private TextView emptyView;
    private List<TrainRecord> records = new ArrayList<>();

    /**
     * Rates a completion percentage: exactly 100 is perfect, 80 to 99 excellent, and anything
     * else, above 100 or below 80, fine. For example, 7 of 8 sessions gives 87, excellent.
     */
    private String getValuation(int accomplishRatio) {
        if (accomplishRatio == 100) {
            return getString(R.string.perfect);
        } else if (accomplishRatio >= 80 && accomplishRatio < 100) {
            return getString(R.string.excellence);
        } else {
            return getString(R.string.fine);
        }
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.TRAIN_RECORD").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("历史记录");
        // Loaded once and shared by every row's percentage text.
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "transformers_movie.ttf");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty);
        adapter = new RecyclerAdapter<TrainRecord>(this, records, R.layout.item_train_record) {
            @Override
            public void setConvertView(final CommonViewHolder holder, int position) {
                Logger.e("TrainRecordActivity", "size: " + mDatas.size());
                final TrainRecord record = mDatas.get(position);
                holder.setText(R.id.completed_time, getString(R.string.completed_time, record.getEnd_time()));
                holder.setText(R.id.train_plan_name, record.getTitle());
                holder.setText(R.id.completed_detail, getString(R.string.train_completed_detail, record.getTimes(), record.getFinished()));
                final DoughnutProgress doughnut = holder.getView(R.id.progressView);
                // Both counts go through Double so the division is not integer division, and the
                // result is truncated: 2 of 3 gives 66. With a total of zero, 0 of 0 gives 0 (NaN
                // casts to 0), and any finished count gives Integer.MAX_VALUE (infinity casts to
                // it).
                final int percent = (int) ((Double.valueOf(record.getFinished()) / Double.valueOf(record.getTimes())) * 100);
                doughnut.setRealProgress(percent);
                final TextView percentText = holder.getView(R.id.progress);
                percentText.setTypeface(typeFace);
                // Each bind replaces this field, so it holds only the most recently started
                // animator.
                progressAnimator = ObjectAnimator.ofFloat(doughnut, "cg", new float[]{0f, 1f}).setDuration(1000);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The fraction runs from 0 to 1 on an accelerating curve, so the doughnut
                        // and the label count up to percent over 1000 ms. The label colour follows
                        // the doughnut's current arc colour resource.
                        float cvalue = (Float) animation.getAnimatedValue();
                        doughnut.setProgress((int) (percent * cvalue));
                        percentText.setText((int) (cvalue * percent) + "%");
                        percentText.setTextColor(getResources().getColor(doughnut.getArcColor()));
                        holder.getView(R.id.progress).postInvalidate();
                        doughnut.postInvalidate();
                    }
                });
                progressAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
                progressAnimator.start();
                holder.setText(R.id.valuation, getValuation(percent));
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_train_record;
            }
        };
        recyclerView.setAdapter(adapter);
        ApiClient2.getInstance()
                .getUserFinishedPlan()
                .subscribe(new ProgressSubscriber<List<TrainRecord>>(this) {
                    @Override
                    public void onNext(List<TrainRecord> trainRecords) {
                        super.onNext(trainRecords);
                        records = trainRecords;
                        emptyView.setVisibility(View.GONE);
                        // The adapter gets the new list directly; records is replaced too, so the
                        // field matches what is shown.
                        adapter.refresh(trainRecords);
                    }

                    @Override
                    protected void handleKsError(KsApiException e) {
                        // The base handling runs first; only code "15" then reveals the empty
                        // view.
                        super.handleKsError(e);
                        if (e.getCode().equals("15")) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last started animator so its listener stops touching the row views once the
        // activity is gone.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }
}
