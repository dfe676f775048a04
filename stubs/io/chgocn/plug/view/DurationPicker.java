package io.chgocn.plug.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stands in for the app's base library (io.chgocn.plug): a TimePicker with seconds, for
 * durations: hour, minute and second wheels side by side.
 */
public class DurationPicker extends FrameLayout {

    /** Told of every change of a wheel. */
    public interface OnTimeChangedListener {
        void onTimeChanged(DurationPicker view, int hourOfDay, int minute, int second);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private OnTimeChangedListener listener;

    public DurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        hourPicker = wheel(row, 23);
        minutePicker = wheel(row, 59);
        secondPicker = wheel(row, 59);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private NumberPicker wheel(LinearLayout row, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format("%02d", value));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null) {
                listener.onTimeChanged(this, hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
            }
        });
        row.addView(picker);
        return picker;
    }

    /** Hours run 0 to 23 in 24-hour view, else 0 to 11. */
    public void setIs24HourView(Boolean is24HourView) {
        hourPicker.setMaxValue(is24HourView ? 23 : 11);
    }

    public void setCurrentHour(Integer hour) {
        // NumberPicker.setValue does not call its value-change listener, so setting a wheel here
        // reports nothing, unlike Android's TimePicker, whose hour and minute setters report the
        // change.
        hourPicker.setValue(hour);
    }

    public void setCurrentMinute(Integer minute) {
        minutePicker.setValue(minute);
    }

    public void setCurrentSecond(Integer second) {
        secondPicker.setValue(second);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
