/*
 * Same as UploadRecordWithBtnCallback: the button calls the activity's upload method.
 */
package com.fenvavo.run.activity.run;

/**
 * 跑步机未连接时确认上传（同 UploadRecordWithBtnCallback）
 */
class UploadRecordNoCmdCallback extends UploadRecordWithBtnCallback {

    UploadRecordNoCmdCallback(InRunningActivity activity) {
        super(activity);
    }
}
