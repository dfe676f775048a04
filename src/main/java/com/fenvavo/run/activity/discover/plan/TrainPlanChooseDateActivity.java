/*
 * Lets the user pick training days for a plan from seven check boxes, at most four, where the week
 * wraps around. Each check change runs checkSelectionRules, which undoes a check that breaks the
 * limit or would make three days in a row. It enables the next button only when exactly four days
 * are chosen. The next button encodes the choice as a seven-character string of 1s and 0s and
 * passes it, with the received planId, to TrainPlanChooseStartDateActivity.
 */
package com.fenvavo.run.activity.discover.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TrainPlanChooseDateActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button nextButton;
    private CheckBox dayCheckBox1, dayCheckBox2, dayCheckBox3, dayCheckBox4, dayCheckBox5, dayCheckBox6, dayCheckBox7;
    /**
     * Holds the boxes in string order, cb7 first and then cb1 to cb6; index arithmetic wraps, so
     * index 6 and index 0 count as neighbours.
     */
    private List<CheckBox> dayBoxes = new ArrayList<>();
    private String chooseDay;
    private String planId;

    private int prevIndex;
    private int afterNextIndex;

    public static Intent createIntent() {
        return new RouteBuilder("discover.TRAIN_PLAN_CHOOSE_DATE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_train_plan_choose_date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择训练日");

        // Taken from the launching intent and only passed on to the next screen.
        planId = getExtraString("planId");

        initViews();
    }

    private void initViews() {
        dayCheckBox1 = findViewById(R.id.cb1);
        dayCheckBox2 = findViewById(R.id.cb2);
        dayCheckBox3 = findViewById(R.id.cb3);
        dayCheckBox4 = findViewById(R.id.cb4);
        dayCheckBox5 = findViewById(R.id.cb5);
        dayCheckBox6 = findViewById(R.id.cb6);
        dayCheckBox7 = findViewById(R.id.cb7);
        dayCheckBox1.setOnCheckedChangeListener(this);
        dayCheckBox2.setOnCheckedChangeListener(this);
        dayCheckBox3.setOnCheckedChangeListener(this);
        dayCheckBox4.setOnCheckedChangeListener(this);
        dayCheckBox5.setOnCheckedChangeListener(this);
        dayCheckBox6.setOnCheckedChangeListener(this);
        dayCheckBox7.setOnCheckedChangeListener(this);
        dayBoxes.add(dayCheckBox7);
        dayBoxes.add(dayCheckBox1);
        dayBoxes.add(dayCheckBox2);
        dayBoxes.add(dayCheckBox3);
        dayBoxes.add(dayCheckBox4);
        dayBoxes.add(dayCheckBox5);
        dayBoxes.add(dayCheckBox6);
        nextButton = findViewById(R.id.btn_train_plan_choose_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes one character per box in dayBoxes order; e.g. cb7 and cb2 checked give
                // "1010000".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < dayBoxes.size(); i++) {
                    if (dayBoxes.get(i).isChecked()) {
                        builder.append("1");
                    } else {
                        builder.append("0");
                    }
                }
                chooseDay = builder.toString();
                startActivity(TrainPlanChooseStartDateActivity.createIntent()
                        .putExtra("planId", planId)
                        .putExtra("chooseDay", chooseDay));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkSelectionRules(buttonView);
    }

    /**
     * 日期选择会受相连接的几天的影响，以下用于控制规则
     */
    private void checkSelectionRules(CompoundButton buttonView) {
        // More than four checked undoes the change; setChecked(false) fires this listener again,
        // so the rules rerun with four boxes checked.
        int overSum = 0;
        for (CheckBox checkBox : dayBoxes) {
            if (checkBox.isChecked()) {
                overSum++;
            }
        }
        if (overSum > 4) {
            AppContext.showToast("不能超过四天");
            buttonView.setChecked(false);
        } else {
            for (int i = 0; i < dayBoxes.size(); i++) {
                // Neighbours wrap around the seven indexes: for i = 0 the previous index is 6, and
                // for i = 6 the next is 0 and the one after is 1.
                prevIndex = (i - 1) < 0 ? i + 6 : i - 1;
                int nextIndex = (i + 1) > 6 ? i - 6 : i + 1;
                afterNextIndex = (i + 2) > 6 ? i + 1 - 6 : i + 2;

                // Recounted each pass, because an earlier pass may have unchecked the changed box.
                int sum = 0;
                for (CheckBox checkBox : dayBoxes) {
                    if (checkBox.isChecked()) {
                        sum++;
                    }
                }
                // sum is at most 4 here, so this branch means four boxes are checked and i pairs
                // with neither its next nor its after-next box. Every pass sets the button, so the
                // pass for i = 6 decides its final state.
                if (sum >= 4 && !(sum == 4 && dayBoxes.get(i).isChecked() && dayBoxes.get(nextIndex).isChecked()) && !(sum == 4 && dayBoxes.get(i).isChecked() && dayBoxes.get(afterNextIndex).isChecked())) {
                    if (sum == 4) {
                        nextButton.setEnabled(true);
                    }
                } else {
                    nextButton.setEnabled(false);
                    // Example: with indexes 1 and 2 checked, checking 3 makes pass i = 1 see it as
                    // the after-next box, so it is unchecked with a toast; checking 0 is caught as
                    // the previous box.
                    if ((dayBoxes.get(i).isChecked() && dayBoxes.get(nextIndex).isChecked())) {
                        //i 和 i+1 都选中
                        if (buttonView.getId() == dayBoxes.get(prevIndex).getId() || buttonView.getId() == dayBoxes.get(afterNextIndex).getId()) {
                            //当被选中的checkBox是第i-1或第i+2时不允许选中
                            AppContext.showToast("不能连续选择三天");
                            buttonView.setChecked(false);
                            nextButton.setEnabled(false);
                        } else if (sum == 4) {
                            nextButton.setEnabled(true);
                        }
                    }
                    // Catches a one-day gap: with indexes 1 and 3 checked, checking 2 is undone.
                    if ((dayBoxes.get(i).isChecked() && dayBoxes.get(afterNextIndex).isChecked())) {
                        //i 和 i+2 都选中
                        if (buttonView.getId() == dayBoxes.get(nextIndex).getId()) {
                            //当被选中的是第i+1 时不允许选中
                            AppContext.showToast("不能连续选择三天");
                            buttonView.setChecked(false);
                            nextButton.setEnabled(false);
                        } else if (sum == 4) {
                            nextButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
