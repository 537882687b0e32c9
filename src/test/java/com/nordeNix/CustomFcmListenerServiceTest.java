/*
 * Checks how CustomFcmListenerService turns push messages into notifications. It covers the
 * channel the service posts on, the title and text taken from data or notification payloads, the
 * sound the channel gets from the stored setting, and the URL the tap intent carries into
 * MainActivity. Each message is delivered by push, which runs the service directly, and the
 * assertions read what NotificationManager holds afterwards.
 */
package com.nordeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomFcmListenerServiceTest extends ClubTestBase {

	/** Delivers a message as the push service does, and gives the notification it posts. */
	private Notification push(Intent message) {
		// Cancelling first means the list read below holds only what this delivery posts; if
		// nothing is posted, the index -1 throws and the test fails.
		app.getSystemService(NotificationManager.class).cancelAll();
		Robolectric.buildService(CustomFcmListenerService.class, message.putExtra("from", "club")).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		return posted.get(posted.size() - 1);
	}

	@Test
	public void dataMessageIsPostedAndItsTapOpensMainOnTheUrl() throws Exception {
		Notification notification = push(new Intent().putExtra("title", "Torneo").putExtra("body", "Inscripciones abiertas")
				.putExtra("customKey", "https://example.org/torneo"));
		assertEquals("channel_CampoOlivarTenis", notification.getChannelId());
		assertEquals("Torneo", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Inscripciones abiertas", notification.extras.getString(Notification.EXTRA_TEXT));
		// With no sound stored, the channel gets the app's padel sound.
		assertEquals(Uri.parse("android.resource://com.nordeNix/raw/padel"), channelSound());

		// The tapped notification opens MainActivity, which needs a user the server knows so it
		// can sign in before it loads the URL.
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		prefs().setUser("ana");
		prefs().setPass("secreta");
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("Inscripciones abiertas", tap.getStringExtra("message"));
		Activity main = start(MainActivity.class, tap);
		assertEquals("https://example.org/torneo", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void notificationPayloadGivesTextAndUrl() {
		// Body text before PEMPEROR becomes the notification text and what follows becomes the
		// tap's url extra; the trims allow for the spaces around that word. With no title, the
		// club's name is used.
		Notification notification = push(new Intent().putExtra("gcm.notification.body", "Pista 3 libre PEMPEROR https://example.org/pista"));
		assertEquals("Club Raqueta Ejemplo", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Pista 3 libre", notification.extras.getString(Notification.EXTRA_TEXT).trim());
		assertEquals("https://example.org/pista", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url").trim());

		// A plain message, as sent from the console, has no URL: its tap opens the portal.
		notification = push(new Intent().putExtra("gcm.notification.body", "Club cerrado el lunes"));
		assertEquals("Club cerrado el lunes", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
	}

	@Test
	public void pickedSoundReachesTheChannel() {
		prefs().setSound("content://media/internal/audio/media/7");
		push(new Intent().putExtra("body", "a"));
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), channelSound());
	}

	@Test
	public void silenceGivesASilentChannel() {
		prefs().setSound("");
		push(new Intent().putExtra("body", "a"));
		assertNull(channelSound());
	}

	private Uri channelSound() {
		return app.getSystemService(NotificationManager.class).getNotificationChannel("channel_CampoOlivarTenis").getSound();
	}
}
