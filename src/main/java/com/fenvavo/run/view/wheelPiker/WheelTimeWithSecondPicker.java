/*
 * Three-wheel time picker. It is a horizontal, centred LinearLayout holding an hour wheel and two
 * minute wheels, and the second minute wheel serves for seconds. Construction builds and pads the
 * wheels, labels them hour, minute and second, adds them in that order and gives each its own
 * scroll listener created with its position index. Each public setter passes its value to all
 * three wheels. The exceptions are label colour and label size, which are stored on this layout
 * and then trigger a redraw.
 */
package com.fenvavo.run.view.wheelPiker;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.view.WheelCrossPicker;
import com.aigestudio.wheelpicker.widget.curved.WheelHourPicker;
import com.aigestudio.wheelpicker.widget.curved.WheelMinutePicker;
import com.fenvavo.run.R;

import java.util.List;

public class WheelTimeWithSecondPicker extends LinearLayout {
    protected WheelHourPicker hourPicker;
    protected WheelMinutePicker minutePicker;
    protected WheelMinutePicker secondPicker;
    protected int labelColor;
    protected float labelTextSize;
    /**
     * Scroll state of the left wheel, read together with rightScrollState by notifyScrollState.
     */
    protected int leftScrollState;
    /**
     * Holds the listener passed to setOnWheelChangeListener. The wheels themselves keep the
     * ScrollListener instances set in initPickers.
     */
    protected com.aigestudio.wheelpicker.core.AbstractWheelPicker.OnWheelChangeListener onWheelChangeListener;
    protected int rightScrollState;
    protected int thirdScrollState;
    /**
     * Label strings checked by hasLabelText.
     */
    protected String firstText;
    protected String secondText;
    protected String thirdText;

    public WheelTimeWithSecondPicker(Context context) {
        super(context);
        this.labelColor = Color.BLACK;
        initPickers();
    }

    public WheelTimeWithSecondPicker(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        this.labelColor = Color.BLACK;
        initPickers();
    }

    private void initPickers() {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // This one dimension drives every spacing value. It sets the padding above and below each
        // wheel, three times its value on the right, and the initial label text size. For example,
        // a 10px dimension gives padding 0,10,30,10 and a label size of 10.
        int labelPadding = getResources().getDimensionPixelSize(
                R.dimen.wheel_label_padding);
        int contentPadding = labelPadding * 3;
        this.labelTextSize = (labelPadding);
        // A single WRAP_CONTENT params object is shared by all three addView calls.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.hourPicker = new WheelHourPicker(getContext());
        this.minutePicker = new WheelMinutePicker(getContext());
        this.secondPicker = new WheelMinutePicker(getContext());
        this.hourPicker.setPadding(0, labelPadding, contentPadding, labelPadding);
        this.minutePicker.setPadding(0, labelPadding, contentPadding, labelPadding);
        this.secondPicker.setPadding(0, labelPadding, contentPadding, labelPadding);
        setupLabelDecor(this.hourPicker, "时");
        setupLabelDecor(this.minutePicker, "分");
        setupLabelDecor(this.secondPicker, "秒");
        // The add order fixes the left-to-right display: hour, minute, second.
        addView(this.hourPicker, layoutParams);
        addView(this.minutePicker, layoutParams);
        addView(this.secondPicker, layoutParams);
        // Indices 0 to 2 follow the add order above.
        setupScrollListener(this.hourPicker, 0);
        setupScrollListener(this.minutePicker, 1);
        setupScrollListener(this.secondPicker, 2);
    }

    /**
     * Merges the left and right wheel states into at most one callback. If both are 0 it reports
     * 0, if either is 2 it reports 2, and if they sum to 1 (one at 1, the other at 0) it reports
     * 1. With left 1 and right 1 no branch matches and the listener is not called. With left 2 and
     * right 0 only the second branch fires. The listener must be non-null whenever a branch
     * matches.
     */
    final void notifyScrollState(com.aigestudio.wheelpicker.core.AbstractWheelPicker.OnWheelChangeListener listener) {
        if ((this.leftScrollState == 0) && (this.rightScrollState == 0)) {
            listener.onWheelScrollStateChanged(0);
        }
        if ((this.leftScrollState == 2) || (this.rightScrollState == 2)) {
            listener.onWheelScrollStateChanged(2);
        }
        if (this.leftScrollState + this.rightScrollState == 1) {
            listener.onWheelScrollStateChanged(1);
        }
    }

    private void setupScrollListener(WheelCrossPicker wheelCrossPicker,
                                     int index) {
        wheelCrossPicker.setOnWheelChangeListener(new ScrollListener(
                this, index));
    }

    private void setupLabelDecor(WheelCrossPicker picker,
                                 String label) {
        picker.setWheelDecor(true,
                new LabelDecorListener(this, label));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so firstText and secondText must each hold at
     * least one character.
     */
    final boolean hasLabelText() {
        return (!TextUtils.isEmpty(this.firstText)) && (!TextUtils.isEmpty(this.secondText));
    }

    public void clearCache() {
        this.hourPicker.clearCache();
        this.minutePicker.clearCache();
        this.secondPicker.clearCache();
    }

    public void setCurrentTextColor(int current_value) {
        this.hourPicker.setCurrentTextColor(current_value);
        this.minutePicker.setCurrentTextColor(current_value);
        this.secondPicker.setCurrentTextColor(current_value);
    }

    /**
     * Each value goes straight to its own wheel. The seconds value goes through the minute setter
     * of the seconds wheel.
     */
    public void setCurrentTime(int currentHour, int currentMinute, int currentSecond) {
        this.hourPicker.setCurrentHour(currentHour);
        this.minutePicker.setCurrentMinute(currentMinute);
        this.secondPicker.setCurrentMinute(currentSecond);
    }

    /**
     * Always throws, so the wheels keep the data they were built with.
     */
    public void setData(List<String> dataList) {
        throw new RuntimeException("Set data will not allow here!");
    }

    public void setDigitType(int current_value) {
        this.hourPicker.setDigitType(current_value);
        this.minutePicker.setDigitType(current_value);
        this.secondPicker.setDigitType(current_value);

    }

    public void setItemCount(int current_value) {
        this.hourPicker.setItemCount(current_value);
        this.minutePicker.setItemCount(current_value);
        this.secondPicker.setItemCount(current_value);

    }

    /**
     * The same index goes to all three wheels.
     */
    public void setItemIndex(int current_value) {
        this.hourPicker.setItemIndex(current_value);
        this.minutePicker.setItemIndex(current_value);
        this.secondPicker.setItemIndex(current_value);

    }

    public void setItemSpace(int current_value) {
        this.hourPicker.setItemSpace(current_value);
        this.minutePicker.setItemSpace(current_value);
        this.secondPicker.setItemSpace(current_value);

    }

    /**
     * Stored on this layout, not on the wheels. invalidate then requests a redraw.
     */
    public void setLabelColor(int current_value) {
        this.labelColor = current_value;
        invalidate();
    }

    public void setLabelTextSize(float textSize) {
        this.labelTextSize = textSize;
        invalidate();
    }

    public void setOnWheelChangeListener(com.aigestudio.wheelpicker.core.AbstractWheelPicker.OnWheelChangeListener listener) {
        this.onWheelChangeListener = listener;
    }

    public void setTextColor(int current_value) {
        this.hourPicker.setTextColor(current_value);
        this.minutePicker.setTextColor(current_value);
        this.secondPicker.setTextColor(current_value);

    }

    public void setTextSize(int current_value) {
        this.hourPicker.setTextSize(current_value);
        this.minutePicker.setTextSize(current_value);
        this.secondPicker.setTextSize(current_value);

    }

    /**
     * The same decor object is passed to all three wheels.
     */
    public void setWheelDecor(boolean flagCurrent, com.aigestudio.wheelpicker.core.AbstractWheelDecor wheelDecor) {
        this.hourPicker.setWheelDecor(flagCurrent, wheelDecor);
        this.minutePicker.setWheelDecor(flagCurrent, wheelDecor);
        this.secondPicker.setWheelDecor(flagCurrent, wheelDecor);

    }
}
