/*
 * Receives a broadcast and ignores it, because onReceive has an empty body, so nothing happens.
 */
package com.fenvavo.run.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
