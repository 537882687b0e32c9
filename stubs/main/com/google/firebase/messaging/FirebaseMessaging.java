/*
 * Stand-in for Firebase Cloud Messaging's client, which needs Google's servers and Play services
 * that can't be had here. It hands out a registration token made on this install, as a completed
 * Task of the real play-services-tasks.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private final String token = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return Tasks.forResult(token);
	}
}
