/*
 * Adds a progress dialog to BaseNetSubscriber: onStart shows it, onCompleted or onError hides it,
 * and cancelling the dialog unsubscribes. All dialog work is posted as messages to a
 * ProgressDialogHandler created in the constructor.
 */
package com.fenvavo.run.rxnet;

import android.content.Context;

import io.chgocn.plug.util.Logger;

public class ProgressSubscriber<T> extends BaseNetSubscriber<T> implements ProgressCancelListener{
    private ProgressDialogHandler progressHandler;

    public ProgressSubscriber(Context context) {
        super(context);
        // The handler binds to the Looper of the thread that constructs this subscriber.
        progressHandler = new ProgressDialogHandler(context, this, false);
    }

    public ProgressSubscriber(Context context,boolean cancelable) {
        super(context);
        progressHandler = new ProgressDialogHandler(context, this, cancelable);
    }

    private void sendShowMessage(){
        if (progressHandler != null){
            progressHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void sendDismissMessage(){
        if(progressHandler != null){
            progressHandler.obtainMessage(2).sendToTarget();
            // Nulling the handler turns later show and dismiss calls into no-ops, so only the
            // first terminal event sends a dismiss.
            progressHandler = null;
        }
    }

    @Override
    public void onCancelProgress() {
        // Reached through a cancelable dialog; unsubscribing stops further delivery of results.
        if (!isUnsubscribed()){
            unsubscribe();
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        sendDismissMessage();
    }

    @Override
    public void onError(Throwable e) {
        Logger.e("TAG","Error: "+e.getMessage());
        // The dismiss message is sent before the base class handles the error.
        sendDismissMessage();
        super.onError(e);
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
    }

    @Override
    public void onStart() {
        sendShowMessage();
        super.onStart();
    }
}
