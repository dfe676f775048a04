/*
 * Starts a session by creating its Summary, posting the new local id on RxBus and leaving the
 * engine unpaused.
 */
package com.fenvavo.run.engine;

import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.rxnet.RxBus;
import io.chgocn.plug.util.Log2;

public class RunEngine2 extends SportEngine {

    @Override
    protected void initSummary() {
        // 生成此次运动数据
        summary = Summary.newInstance("6");
        localId = summary.getLocal_id();
        RxBus.getDefault().post(String.valueOf(localId));
        Log2.e("id", localId);
        paused = false;
    }
}
