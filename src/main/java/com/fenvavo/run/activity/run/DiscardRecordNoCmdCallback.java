/*
 * Adds nothing to DiscardRecordCallback: the button only finishes the activity.
 */
package com.fenvavo.run.activity.run;

/**
 * 跑步机未连接时放弃（同 DiscardRecordCallback）
 */
class DiscardRecordNoCmdCallback extends DiscardRecordCallback {

    DiscardRecordNoCmdCallback(InRunningActivity activity) {
        super(activity);
    }
}
