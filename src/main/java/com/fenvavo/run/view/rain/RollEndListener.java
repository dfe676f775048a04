package com.fenvavo.run.view.rain;

/**
 * recycleDrops 返回 true、绘制线程结束时回调
 */
public interface RollEndListener {
    void onRollEnd();
}
