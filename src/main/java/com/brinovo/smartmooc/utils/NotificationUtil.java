package com.brinovo.smartmooc.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Status-bar notifications that open a screen when tapped. A notification with the same id
 * replaces the earlier one.
 */
public class NotificationUtil {

	private static final String CHANNEL_ID = "push";

	public static void setNotification(Context context, int id, String title, String content, Class<?> target) {
		setNotification(context, id, title, content, null, target);
	}

	/**
	 * Shows title and content; a tap starts target with extras.
	 */
	public static void setNotification(Context context, int id, String title, String content, Bundle extras,
			Class<?> target) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Intent intent = new Intent(context, target);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		nm.notify(id, builder.build());
	}
}
