/*
 * Each run, started by the repeating alarm, builds an hour_minute key from the current time. When
 * the NotifySharedPreferences store has Enabled set to "true" and holds a value under that key, it
 * posts the value's title and text as a notification that opens the app, then stops itself.
 */
package com.ryantang.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

/**
 * 轮询服务：通知启用且当前时间(小时_分钟)有通知时显示它
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sharedPref = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		Calendar now = Calendar.getInstance();
		// Neither part is zero-padded, so 9:05 gives "9_5"; an entry under an hour past 23, such
		// as "25_0", never matches.
		String aKey = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
		String aValue = sharedPref.getString(aKey, null);
		if ("true".equals(sharedPref.getString("Enabled", null)) && aValue != null) {
			// 值为 at_标题_内容 或 after_标题_内容
			String[] parts = aValue.split("_", 3);
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// The value is split into at most three parts, so "after_Sifu_Come back_now" yields
			// text "Come back_now"; a stored value needs at least two underscores for these
			// indexes.
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(getApplicationInfo().icon)
					.setContentTitle(parts[1])
					.setContentText(parts[2])
					.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The id comes from the key, so a second run within the same minute replaces this
			// notification rather than adding another.
			manager.notify(aKey.hashCode(), notification);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
