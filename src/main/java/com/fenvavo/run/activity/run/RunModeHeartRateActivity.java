/*
 * Lets the user set gender, age and fitness stage, derives a maximum heart rate and five
 * heart-rate zones from them, shows the zones as three aligned rows plus a two-thumb range bar,
 * and can switch on speed control for a chosen heart-rate band. onCreate calls initViews, which
 * wires the views and listeners, and then loadData, which restores the per-user saved config or
 * the profile defaults, builds the three list adapters and calls refreshRanges. The gender, age
 * and stage pickers each change a field and then call refreshRanges, which recomputes maxHeartRate
 * and stageOffset, rebuilds the zone numbers and resets the range bar. The confirm button reads
 * those same fields, saves the config as JSON under a per-user key and returns it to the caller.
 */
package com.fenvavo.run.activity.run;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.view.AnimUtils;
import com.fenvavo.run.view.AutoVerticalScrollTextView;
import com.fenvavo.run.view.RunModeHeartRateView;
import com.fenvavo.run.view.SeekBarPressure;
import com.kyleduo.switchbutton.SwitchButton;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 跑步-心率控制速度模式
 */
public class RunModeHeartRateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stage codes are 1 to 3 because showStageDialog picks radio button stage - 1, and
     * refreshRanges maps them to offsets of 0, -5 and -10 beats.
     */
    private int stageGood = 1;
    private int stageGeneral = 2;
    private int stageBad = 3;
    private int stage = stageGood;
    private TextView sexText;
    private TextView ageText;
    private TextView stageText;
    private ArrayList<String> items = new ArrayList<>();
    private RecyclerAdapter<String> adapter;
    private RecyclerView customList;
    private RecyclerView typeList;
    private RecyclerView percentList;
    private SeekBarPressure rangeSeekBar;
    private int maxHeartRate;
    /**
     * Width in pixels of one of the five colored zone cells. It stays 0 until the first touch, and
     * onTouch then fills it from the laid-out width of typeList.
     */
    private int segmentWidth;
    /**
     * Kept across touch events so that, once a move has passed the drag threshold, each later
     * ACTION_MOVE updates the range without being tested again; ACTION_UP and ACTION_CANCEL clear
     * it.
     */
    private boolean isDragging;
    private int touchSlop;
    private GestureDetector gestureDetector;
    private HeartRateControlSpeed speedConfig = new HeartRateControlSpeed();//控制速度模式配置数据
    private HeartRateControlSpeed savedSpeed;//控制速度模式保存的数据
    private View animContent;
    private String runningType;
    private SwitchButton speedSwitch;
    private AutoVerticalScrollTextView titleText;
    private AutoVerticalScrollTextView adviceText;
    private String gender;
    private int age;
    private Intent resultIntent;
    /**
     * Set to maxHeartRate, with nothing subtracted, before each zone computation. The zone
     * boundaries are fractions of this value.
     */
    private double heartRateReserve;
    private String selectedGender;
    /**
     * Holds the wheel value from the age dialog. It is reset to 0 each time the dialog opens, so 0
     * means the wheel was not moved.
     */
    private int selectedAge;
    /**
     * 确认设置弹窗
     */
    private Dialog confirmDialog;
    /**
     * Every count-up animator created while binding the top row, kept so cancelAnimations can stop
     * and drop them.
     */
    private ArrayList<Animator> animators = new ArrayList<>();

    public static Intent createIntent() {
        // Builds the launch intent from a route name instead of a class reference.
        return new RouteBuilder("run.mode.HEARTRATE").toIntent();
    }

    private void initViews() {
        titleText = ((AutoVerticalScrollTextView) findViewById(R.id.run_mode_heart_stv));
        titleText.setText(getString(R.string.run_mode_heart_speed_control));
        sexText = findViewById(R.id.sex);
        ageText = findViewById(R.id.age);
        stageText = findViewById(R.id.stage);
        adviceText = findViewById(R.id.run_mode_advice);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_age).setOnClickListener(this);
        findViewById(R.id.rl_stage).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        customList = findViewById(R.id.recycleListView_custom);
        typeList = findViewById(R.id.recycleListView_type);
        percentList = findViewById(R.id.recycleListView_percent);
        rangeSeekBar = ((SeekBarPressure) findViewById(R.id.seekbar));
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        rangeSeekBar.measure(point.x,point.y);

        rangeSeekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBar, int progressLow, int progressHigh) {
                // Keeps speedConfig in step with every thumb move, so switching the mode on or
                // saving starts from the current bar values.
                speedConfig.setHeartSpeedMin(progressLow);
                speedConfig.setHeartSpeedMax(progressHigh);
            }

            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressAfter() {

            }
        });


        animContent = findViewById(R.id.anim_content);
        speedSwitch = ((SwitchButton) findViewById(R.id.run_mode_heart_speed_sb));

        speedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches put the same advice band into adviceText. Only the scroll
                // direction of the two texts and the expand or collapse of the range panel differ.
                // Turning the mode on also copies the bar's current heart values into speedConfig.
                if (isChecked) {
                    speedConfig.setHeartSpeedMin(rangeSeekBar.getHeartCurrentMin());
                    speedConfig.setHeartSpeedMax(rangeSeekBar.getHeartCurrentMax());
                    titleText.down();
                    titleText.setText(getString(R.string.run_mode_heart_speed_tip));
                    adviceText.down();
                    adviceText.setText(getString(R.string.run_mode_advice, String.valueOf(stageOffset + maxHeartRate * 6 / 10) + "-"
                            + String.valueOf(stageOffset + maxHeartRate * 8 / 10)));
                    animContent.setVisibility(View.VISIBLE);
                    AnimUtils.animHeightToView(RunModeHeartRateActivity.this, animContent, true,400);
                } else {
                    titleText.up();
                    titleText.setText(getString(R.string.run_mode_heart_speed_control));
                    adviceText.up();
                    adviceText.setText(getString(R.string.run_mode_advice, String.valueOf(stageOffset + maxHeartRate * 6 / 10) + "-"
                            + String.valueOf(stageOffset + maxHeartRate * 8 / 10)));
                    animContent.setVisibility(View.GONE);
                    AnimUtils.animHeightToView(RunModeHeartRateActivity.this, animContent, false,400);
                }
            }
        });
    }

    /**
     * 加载选项数据,刷新心率范围
     */
    private void loadData() {
        // The saved config is stored under "HeartRateControlSpeed" plus the user's ksid, so each
        // account keeps its own settings. When it exists, it supplies age, gender and stage. When
        // it does not, stage keeps its default of stageGood and stageText is not set here.
        runningType = getExtraString("getRunningType");
        if (!AppContext.getNoClearString("HeartRateControlSpeed" + AppContext.getInstance().getUserInfo().getKsid(), "").isEmpty()) {
            savedSpeed = JSON.parseObject(AppContext.getNoClearString("HeartRateControlSpeed" + AppContext.getInstance().getUserInfo().getKsid(), ""), HeartRateControlSpeed.class);
            age = savedSpeed.getAge();
            gender = savedSpeed.getGender();
            stage = savedSpeed.getStage();
            ageText.setText(String.valueOf(age));
            sexText.setText(gender);
            if (stage == stageGood) {
                stageText.setText(R.string.run_mode_good);
            } else if (stage == stageGeneral) {
                stageText.setText(R.string.run_mode_general);
            } else if (stage == stageBad) {
                stageText.setText(R.string.run_mode_bad);
            }
        } else {
            // Falls back to the profile gender and the age computed from the birthday, each
            // replaced by the value the dialogs last stored under heart_rate_mode_sex or
            // heart_rate_mode_age. The comparison only decides whether to take the stored value,
            // and the stored lookup falls back to the profile value when no value is stored.
            gender = AppContext.getInstance().getUserInfo().getGender();
            if (!AppContext.get("heart_rate_mode_sex", gender).equals(gender)) {
                gender = AppContext.get("heart_rate_mode_sex", gender);
            }
            sexText.setText(gender);
            age = CommonUtils.getInstance().getAgeByDate(AppContext.getInstance().getUserInfo().getBirthday());
            if (AppContext.get("heart_rate_mode_age", age) != age) {
                age = AppContext.get("heart_rate_mode_age", age);
            }
            ageText.setText(String.valueOf(age));
        }

        //顶部控制段的动画
        adapter = new RecyclerAdapter<String>(this, items, R.layout.item_runmode) {

            // Keyed by adapter position, holding the TextView last bound there, so each animator
            // updates the view of its own position.
            private HashMap<Integer, TextView> map = new HashMap<Integer, TextView>();

            @Override
            public void setConvertView(CommonViewHolder viewHolder, final int position) {
                // The six labels mark the boundaries of the five colored cells. Each middle cell
                // is screenWidth*7/40 + 6 wide, the same as a colored cell (7/40) plus its 3 + 3
                // margins. The first and last are narrower, so the labels line up with the edges
                // of the colored cells.
                RelativeLayout.LayoutParams layoutParams = position == 0 ? new RelativeLayout.LayoutParams(AppContext.screenWidth * 6 / 40 - 12,
                        RelativeLayout.LayoutParams.WRAP_CONTENT) : position == 5 ? new RelativeLayout.LayoutParams(AppContext.screenWidth * 6 / 40 - 18,
                        RelativeLayout.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(AppContext.screenWidth * 7 / 40 + 6, RelativeLayout.LayoutParams.WRAP_CONTENT);
                final TextView textView = viewHolder.getView(R.id.text);
                map.put(position, textView);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(15);
                textView.setTextColor(getResources().getColor(R.color.text_red));
                // Runs 0.2 to 1.0 over 500 ms. Only the animated value is used: the update
                // listener writes it into the text.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(map.get(position), "xz",
                        new float[]{0.2f, 1.0f}).setDuration(500);
                objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Shows value × the item's number, truncated, so the label counts up from
                        // 20% to the full number. With 109 as the number, the first frame shows
                        // (int)(0.2 × 109) = 21. A product of 0 is skipped and the old text stays.
                        float value = (float) animation.getAnimatedValue();
                        if ((int) (value * Double.valueOf(getDatas().get(position)).doubleValue()) == 0) {
                            return;
                        }
                        map.get(position).setText(String.valueOf((int) (value
                                * Double.valueOf(getDatas().get(position)).doubleValue())));
                    }
                });
                // Posting the start puts it after the view has been laid out.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        objectAnimator.start();
                    }
                });
                // A bind at position 0 begins a new pass after notifyDataSetChanged, so the
                // previous pass's animators are cancelled before this one is added.
                if (position == 0) {
                    cancelAnimations();
                }
                animators.add(objectAnimator);
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runmode;
            }
        };
        customList.setAdapter(adapter);
        refreshRanges();

        //底部的五行颜色条目
        ArrayList<String> dataList = new ArrayList<String>() {
            {
                // The five zone names, in order from warm-up to anaerobic, one per colored cell
                // and matching the five colors below.
                add("热身");
                add("燃脂");
                add("心肺");
                add("耐力");
                add("无氧");
            }
        };

        final ArrayList<Integer> resIds = new ArrayList<Integer>() {
            {
                add(R.color.mode_50_60);
                add(R.color.mode_60_70);
                add(R.color.mode_70_80);
                add(R.color.mode_80_90);
                add(R.color.mode_90_100);
            }
        };
        // One LayoutParams object is shared by all five cells. Each is screenWidth*7/40 wide and
        // screenWidth/8 tall, with 3-pixel side margins.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppContext.screenWidth * 7 / 40, AppContext.screenWidth / 8);
        layoutParams.leftMargin = 3;
        layoutParams.rightMargin = 3;
        typeList.setAdapter(new RecyclerAdapter<String>(this, dataList, R.layout.item_runmode) {
            @Override
            public void setConvertView(CommonViewHolder viewHolder, final int position) {
                final TextView textView = viewHolder.getView(R.id.text);
                textView.setLayoutParams(layoutParams);
                textView.setText(getDatas().get(position));
                textView.invalidate();
                textView.setBackgroundResource(resIds.get(position));
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runmode;
            }
        });
        // Drag threshold. onTouch treats a move as a drag only once it has gone more than three
        // times this distance from the down point.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // A tap selects the one zone under the finger. The index is (int)(5 × x / width), and
            // progress runs from index × 20 to (index + 1) × 20. With a width of 500 and x = 230,
            // the index is 2 and the range is 40 to 60.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //单击时选中所点的区段
                rangeSeekBar.setProgressLow((int) (5 * (e.getX()) / typeList.getWidth()) * 20);
                rangeSeekBar.setProgressHigh(((int) (5 * (e.getX()) / typeList.getWidth()) + 1) * 20);
                return super.onSingleTapUp(e);
            }
        });
        typeList.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private int downIndex;
            private int currentIndex;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are handled only while the range panel is shown. Returning false still
                // lets the RecyclerView handle every event.
                if (animContent != null && animContent.getVisibility() == View.VISIBLE) {
                    gestureDetector.onTouchEvent(event);
                    if (segmentWidth == 0) {
                        segmentWidth = typeList.getWidth() / 5;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isDragging) {
                                updateRange(event);
                            } else if (Math.abs(event.getX() - downX) > touchSlop * 3) {
                                // The zone where the drag began is fixed from the down position,
                                // not the point where the threshold was crossed.
                                downIndex = (int) (downX / segmentWidth);
                                isDragging = true;
                                updateRange(event);
                                // Stops the parent from taking over the gesture once dragging
                                // starts, so further moves keep reaching this listener.
                                if (v.getParent() != null)
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            isDragging = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (isDragging) isDragging = false;
                            break;
                    }
                }
                return false;
            }

            /**
             * 更新关联的RangeBar拖动区域
             */
            private void updateRange(MotionEvent event) {
                // The range always covers every zone from the start cell to the current cell, with
                // 20 progress units per zone. A drag from zone 1 to zone 3 gives 20 to 80, and a
                // drag from zone 2 back to zone 0 gives 0 to 60. The high end is capped at 100
                // when the finger goes past the last cell.
                currentIndex = (int) (event.getX() / segmentWidth);
                //这里避免越界
                if (currentIndex > downIndex) {
                    if ((currentIndex + 1) * 20 > 100) {
                        rangeSeekBar.setProgressHigh(100);
                    } else {
                        rangeSeekBar.setProgressHigh((currentIndex + 1) * 20);
                    }
                    rangeSeekBar.setProgressLow(downIndex * 20);
                } else if (currentIndex < downIndex) {
                    rangeSeekBar.setProgressLow(currentIndex * 20);
                    rangeSeekBar.setProgressHigh((downIndex + 1) * 20);
                } else if (currentIndex == downIndex) {
                    rangeSeekBar.setProgressLow(currentIndex * 20);
                    rangeSeekBar.setProgressHigh((currentIndex + 1) * 20);
                }
            }
        });

        //底部的对应百分比
        ArrayList<String> dataList2 = new ArrayList<String>() {
            {
                // Six percentage labels, one for each boundary of the five zones. They use the
                // same width scheme as the top row so the two rows line up.
                add("50%");
                add("60%");
                add("70%");
                add("80%");
                add("90%");
                add("100%");
            }
        };
        percentList.setAdapter(new RecyclerAdapter<String>(this, dataList2, R.layout.item_runmode) {
            @Override
            public void setConvertView(CommonViewHolder viewHolder, final int position) {
                RelativeLayout.LayoutParams layoutParams = position == 0 ? new RelativeLayout.LayoutParams(AppContext.screenWidth * 6 / 40 - 12,
                        RelativeLayout.LayoutParams.WRAP_CONTENT) : position == 5 ? new RelativeLayout.LayoutParams(AppContext.screenWidth * 6 / 40 - 18,
                        RelativeLayout.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(AppContext.screenWidth * 7 / 40 + 6, RelativeLayout.LayoutParams.WRAP_CONTENT);
                final TextView textView = viewHolder.getView(R.id.text);
                textView.setLayoutParams(layoutParams);
                textView.setText(getDatas().get(position));
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.text_black));
                textView.invalidate();
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_runmode;
            }
        });

        //判断是否需要记录上一次控制速度模式配置
        if (savedSpeed != null) {
            // Runs after refreshRanges, so the bar's heart bounds already reflect the restored
            // age, gender and stage.
            speedSwitch.setCheckedImmediately(savedSpeed.isOpen());
            if (savedSpeed.isOpen()) {
                animContent.setVisibility(View.VISIBLE);
                AnimUtils.animHeightToView(this, animContent, true,400);
            } else {
                animContent.setVisibility(View.GONE);
                AnimUtils.animHeightToView(this, animContent, false,400);
            }
            // A saved band is used only when both ends are positive and lie inside the bar's
            // current heart bounds. Otherwise the bar goes back to the default progress of 20 to
            // 60.
            if (savedSpeed.getHeartSpeedMin() > 0 && savedSpeed.getHeartSpeedMax() > 0) {
                if (savedSpeed.getHeartSpeedMin() >= rangeSeekBar.getmMinHeart() && savedSpeed.getHeartSpeedMax() <= rangeSeekBar.getmMaxHeart()) {
                    rangeSeekBar.setLowCurrent(savedSpeed.getHeartSpeedMin());
                    rangeSeekBar.setHighCurrent(savedSpeed.getHeartSpeedMax());
                } else {
                    rangeSeekBar.setProgressLow(20);
                    rangeSeekBar.setProgressHigh(60);
                }
            }
        }
    }

    /**
     * Shared by the gender and stage dialogs. Each item or radio handler dismisses whichever
     * dialog was last stored here.
     */
    private AlertDialog alertDialog;

    /**
     * 展示选择状态的弹窗
     */
    private void showStageDialog() {
        View view = View.inflate(this, R.layout.dialog_person_stage, null);
        // The current stage is checked before the listener is attached, so opening the dialog does
        // not fire a change.
        RadioGroup radioGroup = view.findViewById(R.id.RadioGroup);
        //默认选中的状态
        ((RadioButton) radioGroup.getChildAt(stage - 1)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking the stage that is already set returns before refreshRanges, which leaves
                // the range bar where the user put it.
                alertDialog.dismiss();
                switch (checkedId) {
                    case R.id.good:
                        if (stage != stageGood) {
                            stage = stageGood;
                            stageText.setText(R.string.run_mode_good);
                        } else {
                            return;
                        }
                        break;
                    case R.id.general:
                        if (stage != stageGeneral) {
                            stage = stageGeneral;
                            stageText.setText(R.string.run_mode_general);
                        } else {
                            return;
                        }
                        break;
                    case R.id.bad:
                        if (stage != stageBad) {
                            stage = stageBad;
                            stageText.setText(R.string.run_mode_bad);
                        } else {
                            return;
                        }
                        break;
                }
                refreshRanges();
            }
        });
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.run_mode_state).setView(view)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 展示性别弹窗
     */
    private void showSexDialog() {
        // Selecting an item sets gender to the displayed string and stores it under
        // heart_rate_mode_sex, so the next load without a saved config starts from it.
        View view = View.inflate(this, R.layout.dialog_recyclerview, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        String[] strings = new String[]{getString(R.string.personal_sex_boy), getString(R.string.personal_sex_girl)};
        recyclerView.setAdapter(new RecyclerAdapter<String>(this, Arrays.asList(strings), R.layout.item_dialog_join_info) {
            @Override
            public void setConvertView(CommonViewHolder viewHolder, final int position) {
                viewHolder.setText(R.id.tv, getDatas().get(position));
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        selectedGender = getDatas().get(position);
                        gender = selectedGender;
                        sexText.setText(gender);
                        AppContext.set("heart_rate_mode_sex", gender);
                        //刷新界面上的心率数据
                        refreshRanges();
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_dialog_join_info;
            }
        });
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.personal_sex).setView(view)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 展示年龄弹窗
     */
    private void showAgeDialog() {
        View view = View.inflate(this, R.layout.numberpiker, null);
        NumberPicker numberPicker = view.findViewById(R.id.number_piker);
        // The wheel covers ages 1 to 120 and opens on the current age.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(120);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setValue(age);
        // Confirming without turning the wheel leaves selectedAge at 0, so age stays as it was and
        // nothing is stored or refreshed.
        selectedAge = 0;
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedAge = newVal;
            }
        });
        new AlertDialog.Builder(this).setTitle(R.string.run_mode_age).setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectedAge != 0) {
                            age = selectedAge;
                            selectedAge = 0;
                            ageText.setText(String.valueOf(age));
                            AppContext.set("heart_rate_mode_age", age);
                            //刷新界面上的心率数据
                            refreshRanges();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Stage adjustment added to every heart value shown or returned: 0 for good, -5 for general
     * and -10 for bad. It is recomputed by refreshRanges and read by the switch listener and
     * onClick.
     */
    private int stageOffset = 0;

    /**
     * 刷新最大心率数据
     */
    private void refreshRanges() {
        // Gender must be set before this runs. Only an exact match with the fixed literal gives
        // 220; any other string gives 226. Example: gender matching the literal, age 30 and stage
        // general give 220 - 30 = 190 with an offset of -5.
        maxHeartRate = (gender.equals("男") ? 220 : 226) - age;
        stageOffset = 0;
        if (stage == stageGood) {
            stageOffset = 0;
        } else if (stage == stageGeneral) {
            stageOffset = -5;
        } else if (stage == stageBad) {
            stageOffset = -10;
        }

        //这里用极值配置来计算心率范围
        heartRateReserve = maxHeartRate;


        ArrayList<String> list3 = new ArrayList<String>() {
            {
                // Each boundary is the offset plus ceil(max × fraction). For max 190 and offset -5
                // the list is 90, 109, 128, 147, 166 and 185.
                add(String.valueOf((int)(stageOffset + (Math.ceil(heartRateReserve * 5d / 10d)))));
                add(String.valueOf((int)(stageOffset + (Math.ceil(heartRateReserve * 6d / 10d)))));
                add(String.valueOf((int)(stageOffset + (Math.ceil(heartRateReserve * 7d / 10d)))));
                add(String.valueOf((int)(stageOffset + (Math.ceil(heartRateReserve * 8d / 10d)))));
                add(String.valueOf((int)(stageOffset + (Math.ceil(heartRateReserve * 9d / 10d)))));
                add(String.valueOf((stageOffset + maxHeartRate)));
            }
        };

        // The advice band uses integer division and not ceil, so it can differ by one from the
        // zone labels. For max 201, 201*6/10 gives 120 while ceil(120.6) gives 121.
        adviceText.down();
        adviceText.setText(getString(R.string.run_mode_advice, String.valueOf(stageOffset + maxHeartRate * 6 / 10) + "-"
                + String.valueOf(stageOffset + maxHeartRate * 8 / 10)));

        //刷新进度条
        rangeSeekBar.setHeart((int)(stageOffset + (Math.ceil(heartRateReserve * 5d / 10d))),(stageOffset + maxHeartRate));
        rangeSeekBar.setTypeList(new ArrayList<Integer>() {
            {
                add((int)(stageOffset + (Math.ceil(heartRateReserve * 5d / 10d))));
                add((int)(stageOffset + (Math.ceil(heartRateReserve * 6d / 10d))));
                add((int)(stageOffset + (Math.ceil(heartRateReserve * 7d / 10d))));
                add((int)(stageOffset + (Math.ceil(heartRateReserve * 8d / 10d))));
                add((int)(stageOffset + (Math.ceil(heartRateReserve * 9d / 10d))));
                add((stageOffset + maxHeartRate));
            }
        });

        // Every refresh resets the selection to progress 20 to 60, the second and third of the
        // five 20-wide zones. A gender, age or stage change therefore discards the band chosen
        // before.
        rangeSeekBar.setProgressLow(20);
        rangeSeekBar.setProgressHigh(60);

        //刷新界面
        adapter.getDatas().clear();
        // The new numbers are swapped into the list the adapter already holds. The notify is
        // posted, so the rebind, and the count-up animations with it, runs on a later pass of the
        // message loop.
        adapter.getDatas().addAll(list3);
        customList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 保存配置过程
     */
    private void saveSettings() {
        // heartList is not set here; onClick sets it just before the confirm dialog. The bar's
        // current values overwrite any band the thumbs or the switch left in speedConfig.
        speedConfig.setAge(age);
        speedConfig.setStage(stage);
        speedConfig.setGender(gender);
        speedConfig.setOpen(speedSwitch.isChecked());
        speedConfig.setHeartSpeedMin(rangeSeekBar.getHeartCurrentMin());
        speedConfig.setHeartSpeedMax(rangeSeekBar.getHeartCurrentMax());
        AppContext.setNoClearString("HeartRateControlSpeed" + AppContext.getInstance().getUserInfo().getKsid(), JSON.toJSONString(speedConfig));
    }

    /**
     * 取消控制段动画,释放资源
     */
    private void cancelAnimations() {
        // Also called from the binder at position 0, so it also runs during a rebind and not only
        // on destroy.
        if (animators != null) {
            for (Animator animator : animators) {
                animator.cancel();
            }
            animators.clear();
        }
        AnimUtils.onDestory();
    }

    @Override
    protected void submit() {
        // The action-bar entry, labelled with the help text, opens the heart-rate help screen.
        startActivity(HRHelpActivity.createIntent());
    }

    @Override
    protected String getActionText() {
        return getString(R.string.run_mode_help);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_runmode_heartrate;
    }

    @Override
    public void onClick(View v) {
        // The three setting rows open their dialogs. The confirm button builds the result and asks
        // the user to acknowledge before saving.
        switch (v.getId()) {

            case R.id.rl_sex:
                showSexDialog();
                break;
            case R.id.rl_age:
                showAgeDialog();
                break;
            case R.id.rl_stage:
                showStageDialog();
                break;
            // The shared RunModeHeartRateView.maxHeartRate and the "maxhr" extra are set at once
            // with the offset maximum, before the user acknowledges the dialog.
            case R.id.btn_setting:
                //确定-返回页面
                RunModeHeartRateView.maxHeartRate = stageOffset + maxHeartRate;


                resultIntent = new Intent();
                resultIntent.putExtra("maxhr", (stageOffset + maxHeartRate));
                heartRateReserve = maxHeartRate;

                //给面板配置数据用的
                int[] heartList = {
                        (int)(stageOffset + (Math.ceil(heartRateReserve * 5d / 10d))),
                        (int)(stageOffset + (Math.ceil(heartRateReserve * 6d / 10d))),
                        (int)(stageOffset + (Math.ceil(heartRateReserve * 7d / 10d))),
                        (int)(stageOffset + (Math.ceil(heartRateReserve * 8d / 10d))),
                        (int)(stageOffset + (Math.ceil(heartRateReserve * 9d / 10d))),
                        (stageOffset + maxHeartRate)};
                // The six zone boundaries use the same formulas as refreshRanges, so the caller
                // receives the values shown on screen.
                speedConfig.setHeartList(heartList);
                //弹窗确认
                confirmDialog = new MaterialDialog.Builder(this).backgroundColorRes(R.color.white).content(runningType.equals("2") ? R.string.run_mode_ki_confirm_tip : R.string.run_mode_ko_confirm_tip)
                        .contentColorRes(R.color.textPrimaryColor).positiveText(R.string.run_mode_confirm_tip_read).positiveColorRes(R.color.light_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Saving happens only on the positive action. The full config is
                                // then returned under "control_speed" with RESULT_OK, and the
                                // screen closes.
                                dialog.dismiss();
                                saveSettings();
                                resultIntent.putExtra("control_speed", speedConfig);
                                setResult(RESULT_OK, resultIntent);
                                AppManager.getAppManager().finishActivity();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RESULT_OK is set before any input, so leaving without confirming still reports OK, with
        // no extras. initViews must run before loadData, because loadData writes into the views it
        // finds.
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.mode_heartrate));
        setResult(RESULT_OK);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops any count-up animators that are still running before the activity is torn down.
        cancelAnimations();
        super.onDestroy();
    }
}
