// Stand-in for the aigestudio WheelPicker's com.aigestudio.wheelpicker.widget.curved.WheelMinutePicker.
package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;

import com.aigestudio.wheelpicker.view.WheelCrossPicker;

/** A wheel of the minutes 00-59. */
public class WheelMinutePicker extends WheelCrossPicker {
    public WheelMinutePicker(Context context) {
        super(context);
        setNumbers(60, 2);
    }

    /** 2 = two digits, 1 = plain. */
    public void setDigitType(int type) {
        setNumbers(60, type);
    }

    public void setCurrentMinute(int minute) {
        setItemIndex(minute);
    }
}
