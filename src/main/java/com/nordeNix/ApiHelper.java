/*
 * Static helpers that forward unchanged to the platform: a color lookup on the messaging service,
 * the NotificationChannel constructor, and a typed system-service lookup on the main activity.
 */
package com.nordeNix;

import android.app.NotificationChannel;

public final class ApiHelper {

	public static int getColor(CustomFcmListenerService customFcmListenerService, int p) {
		return customFcmListenerService.getColor(p);
	}

	public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id,name,importance);
	}

	public static Object getSystemService(MainActivity mainActivity, Class activity) {
		return mainActivity.getSystemService(activity);
	}
}
