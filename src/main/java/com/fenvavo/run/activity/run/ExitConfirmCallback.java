/*
 * Adds nothing to DiscardRecordCallback: confirming only finishes the activity.
 */
package com.fenvavo.run.activity.run;

/**
 * 确认退出跑步，不保存记录（同 DiscardRecordCallback）
 */
class ExitConfirmCallback extends DiscardRecordCallback {

    ExitConfirmCallback(InRunningActivity activity) {
        super(activity);
    }
}
