/*
 * Stand-in for Firebase Cloud Messaging's message, read from the extras of the Intent that
 * delivers it: "from" is the sender, keys under "gcm.notification." make the notification payload,
 * every other key is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private static final String FROM = "from";
	private static final String NOTIFICATION = "gcm.notification.";

	private final Bundle extras;

	RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	public String getFrom() {
		return extras.getString(FROM);
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : extras.keySet()) {
			if (!key.equals(FROM) && !key.startsWith(NOTIFICATION) && extras.get(key) instanceof String) {
				data.put(key, extras.getString(key));
			}
		}
		return data;
	}

	public Notification getNotification() {
		String body = extras.getString(NOTIFICATION + "body");
		return body == null ? null : new Notification(body);
	}

	public static class Notification {

		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
