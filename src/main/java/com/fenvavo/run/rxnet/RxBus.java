/*
 * Process-wide event bus. post pushes any object into one serialized PublishSubject, and
 * toObserverable gives each subscriber only the events of the requested type that are posted after
 * it subscribes.
 */
package com.fenvavo.run.rxnet;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 使用RxJava实现的EventBus
 */
public class RxBus {
    private static volatile RxBus instance;

    /**
     * SerializedSubject lets post be called from several threads at once.
     */
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

    //Double lock
    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object o) {
        subject.onNext(o);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return subject.ofType(eventType);
    }
}
