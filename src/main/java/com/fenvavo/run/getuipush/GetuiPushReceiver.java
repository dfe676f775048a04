/*
 * Abstract broadcast receiver that sorts push SDK broadcasts by the integer action extra and hands
 * each one to one of three hooks that subclasses implement. onReceive runs on the main thread, so
 * long work in any hook blocks it.
 */
package com.fenvavo.run.getuipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收个推 SDK 的广播：extras 中 "action" 为 10001（透传消息，"payload" 字节数组）
 * 或 10002（"clientid"），其余动作交给 onOtherAction。
 */
public abstract class GetuiPushReceiver extends BroadcastReceiver {

    /** 透传消息 */
    public static final int GET_MSG_DATA = 10001;
    /** 取得 clientid */
    public static final int GET_CLIENTID = 10002;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing extras bundle becomes action 0, which falls through to onOtherAction; getInt
        // also returns 0 when the key is absent.
        int action = bundle == null ? 0 : bundle.getInt("action");
        switch (action) {
            case GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                // The payload is decoded with the platform default charset, UTF-8 on Android; a
                // null payload gives null text instead of an exception.
                onReceivePayload(context, payload, payload == null ? null : new String(payload), bundle.getString("clientid"));
                break;
            case GET_CLIENTID:
                onReceiveClientId(bundle.getString("clientid"));
                break;
            default:
                onOtherAction();
                break;
        }
    }

    protected abstract void onReceivePayload(Context context, byte[] payload, String jsonMsg, String clientid);

    protected abstract void onReceiveClientId(String clientId);

    protected abstract void onOtherAction();
}
