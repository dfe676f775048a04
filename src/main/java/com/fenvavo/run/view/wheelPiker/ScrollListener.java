/*
 * Wheel listener bound to one index. It writes the new scroll state into the picker's field for
 * that wheel, then has the picker report the combined state to its own listener, if one is set.
 */
package com.fenvavo.run.view.wheelPiker;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

/**
 * 记下第 index 个滚轮（0 时、1 分、2 秒）的滚动状态，并把合成后的状态告诉 picker 的监听者
 */
class ScrollListener implements AbstractWheelPicker.OnWheelChangeListener {
    private final WheelTimeWithSecondPicker picker;
    private final int index;

    ScrollListener(WheelTimeWithSecondPicker picker, int index) {
        this.picker = picker;
        this.index = index;
    }

    @Override
    public void onWheelScrollStateChanged(int state) {
        if (index == 0) {
            picker.leftScrollState = state;
        } else if (index == 1) {
            picker.rightScrollState = state;
        } else {
            picker.thirdScrollState = state;
        }
        if (picker.onWheelChangeListener != null) {
            picker.notifyScrollState(picker.onWheelChangeListener);
        }
    }
}
