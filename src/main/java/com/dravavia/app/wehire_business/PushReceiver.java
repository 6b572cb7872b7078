package com.dravavia.app.wehire_business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

// called by the push service when the user opens a notification: hands the push's extras on to MainActivity
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MainUtil.printIntent("PushReceiver", intent);
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) && intent.getExtras() != null) {
			Intent message = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			message.setPackage(context.getPackageName());
			message.putExtras(intent.getExtras());
			context.sendBroadcast(message);
		}
	}
}
