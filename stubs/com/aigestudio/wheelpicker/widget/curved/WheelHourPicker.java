// Stand-in for the aigestudio WheelPicker's com.aigestudio.wheelpicker.widget.curved.WheelHourPicker.
package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;

import com.aigestudio.wheelpicker.view.WheelCrossPicker;

/** A wheel of the hours 00-23. */
public class WheelHourPicker extends WheelCrossPicker {
    public WheelHourPicker(Context context) {
        super(context);
        setNumbers(24, 2);
    }

    /** 2 = two digits, 1 = plain. */
    public void setDigitType(int type) {
        setNumbers(24, type);
    }

    public void setCurrentHour(int hour) {
        setItemIndex(hour);
    }
}
