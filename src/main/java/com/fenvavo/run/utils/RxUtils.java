/*
 * Shared Rx 1 helpers: a transformer that runs the work on the IO scheduler and delivers results
 * on the Android main thread, and a hook that sends undeliverable errors to the log.
 */
package com.fenvavo.run.utils;

import android.util.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

public class RxUtils {

    private static final String TAG = RxUtils.class.getSimpleName();

    /**
     * 在IO线程订阅，在主线程接收结果
     */
    public static <T> Observable.Transformer<T, T> rxSchedulerHelper() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the upstream work to IO, and observeOn switches only the
                // emissions after it to the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 全局处理无人接收的Rx错误：只记录日志，不让应用崩溃
     */
    public static void unifiedErrorHandler() {
        // This replaces the process-wide RxJavaHooks error handler, so it affects every Observable
        // and needs calling only once.
        RxJavaHooks.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "unhandled rx error", throwable);
            }
        });
    }
}
