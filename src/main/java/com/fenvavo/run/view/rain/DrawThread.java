/*
 * Runs the animation loop off the UI thread. While the view is attached, it advances state, asks
 * recycleDrops whether to stop, requests a redraw and sleeps for the view's frame delay.
 */
package com.fenvavo.run.view.rain;

/**
 * BaseView 的绘制线程：每帧更新状态、回收雨滴并请求重绘，recycleDrops 返回 true 或视图脱离窗口时停止。
 */
public class DrawThread extends Thread {
    private final BaseView view;

    public DrawThread(BaseView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.isAttachedToWindow()) {
            view.updateState();
            if (view.recycleDrops()) {
                view.onStop();
                if (view.rollEndListener != null) {
                    view.rollEndListener.onRollEnd();
                }
                return;
            }
            view.postInvalidate();
            try {
                Thread.sleep(view.getFrameDelay());
            } catch (InterruptedException e) {
                // An interrupt ends the loop without calling onStop or the listener.
                return;
            }
        }
    }
}
