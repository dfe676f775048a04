/*
 * Adds nothing to DiscardRecordCallback: the button only finishes the activity.
 */
package com.fenvavo.run.activity.run;

/**
 * 点击停止键后放弃（同 DiscardRecordCallback）
 */
class DiscardRecordWithBtnCallback extends DiscardRecordCallback {

    DiscardRecordWithBtnCallback(InRunningActivity activity) {
        super(activity);
    }
}
