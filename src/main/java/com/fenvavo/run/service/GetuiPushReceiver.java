/*
 * Turns push payloads into a system notification. The parent push receiver hands each payload to
 * onReceivePayload, which parses the bytes as JSON into a PayloadPushMsg, logs its message and
 * posts a notification. Tapping that notification is broadcast to NotificationClickReceiver, while
 * client-id callbacks are only logged.
 */
package com.fenvavo.run.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.getuipush.PayloadPushMsg;

import io.chgocn.plug.util.Logger;

public class GetuiPushReceiver extends com.fenvavo.run.getuipush.GetuiPushReceiver {
  @Override protected void onOtherAction() {

  }

  /**
   * A null payload is dropped and shows no notification; the bytes are decoded with the platform
   * default charset before parsing.
   */
  @Override protected void onReceivePayload(Context context, byte[] payload, String jsonMsg, String clientid) {
    if (payload != null) {
      PayloadPushMsg message =
          JSONObject.parseObject(new String(payload), PayloadPushMsg.class);
      Logger.e("GetuiPushReceiver", message.getMessage());
      showNotification(context, message);
    }
  }

  @Override
  protected void onReceiveClientId(String clientId) {
    Logger.e("GetuiPushReceiver", "cid: " + clientId);
  }

  private void showNotification(Context context, PayloadPushMsg msg) {

    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    PendingIntent contentIntent;

    // 点击通知时交给NotificationClickReceiver处理
    Intent intent = new Intent(context, NotificationClickReceiver.class);
    // Request code 1 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent and update
    // it in place.
    contentIntent = PendingIntent.getBroadcast(context, 1, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification = new Notification.Builder(context)
        .setContentTitle(msg.getTitle())
        .setContentText(msg.getMessage())
        .setSmallIcon(R.drawable.logo)
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .build();

    // The fixed id 1 makes each push replace the one already shown, so two messages in a row leave
    // only the second in the shade.
    manager.notify(1, notification);
  }
}
