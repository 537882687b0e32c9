/*
 * Turns incoming FCM messages into notifications that open MainActivity with "message" and "url"
 * extras when tapped. onMessageReceived sends any message with data entries to
 * sendNotificationData and notification-only messages to sendNotification, which splits the body
 * into text and URL. Both senders build the same channel "channel_CampoOlivarTenis", take their
 * sound from getNotificationSound, and draw a random number that serves as both the PendingIntent
 * request code and the notification id. The mNotificationManager field is fetched again on every
 * send, so nothing needs to set it up first.
 */
package com.nordeNix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brireVio.utils.IntentUtils;
import com.nordeNix.utils.SharedPreferencesHelper;

import java.util.Random;

public class CustomFcmListenerService extends FirebaseMessagingService {

	private NotificationManager mNotificationManager;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		Log.d( "PUSH", "From: " + from );

		// A message with at least one data entry takes the data path even if it also has a
		// notification payload, which is then ignored. Absent keys come back as null, and
		// "customKey" becomes the url extra.
		if (!remoteMessage.getData().isEmpty()) {
			Log.d( "PUSH", "Message data payload: " + remoteMessage.getData() );
			sendNotificationData(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("customKey"));
		} else {
			// Check if message contains a notification payload.
			if (remoteMessage.getNotification() != null) {
				Log.d( "PUSH", "Message Notification Body: " + remoteMessage.getNotification().getBody() );
				sendNotification(remoteMessage.getNotification().getBody());

			}
		}

	}

	private void sendNotification(String message) {
		// The body is expected as text, then "PEMPEROR", then a URL. A body without the separator
		// has no URL, and its tap opens MainActivity on the portal.
		String [] m =    message.split("PEMPEROR");
		// Example: "Hi PEMPERORx" gives text "Hi " and URL "x". "HiPEMPEROR" gives length 1,
		// because split drops trailing empty strings, so the URL is null. Text after a second
		// separator is dropped.
		String textNotif = m[0];
		String extraUrl = m.length > 1 ? m[1] : null;
		Intent intent = new Intent(this, MainActivity.class);
		// The extras are not part of Intent equality, but the action is. A per-call timestamp
		// action keeps two intents with the same request code from being treated as one
		// PendingIntent, whose extras FLAG_UPDATE_CURRENT would otherwise overwrite.
		intent.setAction(Long.toString(System.currentTimeMillis()));

		// If MainActivity is already in the task, the activities above it are closed and that
		// instance gets the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("message", textNotif);
		intent.putExtra("url", extraUrl);
		// The value is in 0..9999. Two messages that draw the same number replace each other's
		// notification.
		int id = new Random().nextInt(10000);
 		PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
		IntentUtils.getPendingFlag(false));

		NotificationChannel channel;
		NotificationCompat.Builder mBuilder;

		mNotificationManager =
				(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

		Uri sound = getNotificationSound();
		// From Android O, sound, lights and vibration come from the channel, so the channel takes
		// the sound of the setting. Calling createNotificationChannel again with an existing id
		// keeps that channel's original importance and effects.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			channel = new NotificationChannel( "channel_CampoOlivarTenis", "Club Raqueta Ejemplo", importance);
			channel.setDescription( "Canal de bienestar" );
			channel.enableLights( true );
			channel.enableVibration( true );
			channel.setVibrationPattern( new long[]{ 1000, 1000, 1000, 1000, 1000 } );
			channel.setSound( sound, Notification.AUDIO_ATTRIBUTES_DEFAULT );
			mNotificationManager.createNotificationChannel( channel );
			// On O and later the builder adds an accent color and the drawable large icon. The
			// older branch uses the mipmap launcher icon and no color.
			mBuilder = new NotificationCompat.Builder( getApplicationContext(), channel.getId() )
					 .setContentTitle("Club Raqueta Ejemplo")
					 .setColor(getColor( R.color.notification_color ))
					 .setContentText(textNotif)
					 .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_round))
					 .setSmallIcon(getNotificationIcon())
					 .setAutoCancel(true);
		} else {
			// Before O the channel id has no effect. The sound and lights set on the builder below
			// are what the device uses.
			mBuilder = new NotificationCompat.Builder( getApplicationContext(), "channel_CampoOlivarTenis" )
					 .setContentTitle("Club Raqueta Ejemplo")
					 .setContentText(textNotif)
					 .setStyle(new NotificationCompat.BigTextStyle().bigText(textNotif))
					 .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round))
					 .setSmallIcon(getNotificationIcon())
					 .setAutoCancel(true);
		}

		// Configure lights
		mBuilder.setLights( Color.RED, 3000, 3000 );

		// Applied after both branches, so the expanded notification always shows the full text. It
		// replaces the style the pre-O branch already set.
		mBuilder.setStyle( new NotificationCompat.BigTextStyle().bigText(textNotif));
		// A null URI gives a silent notification. On O and later the channel's sound takes
		// precedence.
		mBuilder.setSound( sound );
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * Same flow as sendNotification, except that the title comes from the payload and the body is
	 * used whole, not split. Any of the three values may be null when its key is absent.
	 */
	private void sendNotificationData(String title, String body, String url) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("message", body);
		intent.putExtra("url", url);
		int id = new Random().nextInt(10000);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
				IntentUtils.getPendingFlag(false));

		NotificationChannel channel;
		NotificationCompat.Builder mBuilder;

		mNotificationManager =
				(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

		Uri sound = getNotificationSound();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			channel = new NotificationChannel( "channel_CampoOlivarTenis", "Club Raqueta Ejemplo", importance);
			channel.setDescription( "Canal de bienestar" );
			channel.enableLights( true );
			channel.enableVibration( true );
			channel.setVibrationPattern( new long[]{ 1000, 1000, 1000, 1000, 1000 } );
			channel.setSound( sound, Notification.AUDIO_ATTRIBUTES_DEFAULT );
			mNotificationManager.createNotificationChannel( channel );
			mBuilder = new NotificationCompat.Builder( getApplicationContext(), channel.getId() )
					 .setContentTitle(title)
					 .setColor(getColor( R.color.notification_color ))
					 .setContentText(body)
					 .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_round))
					 .setSmallIcon(getNotificationIcon())
					 .setAutoCancel(true);
		} else {
			mBuilder = new NotificationCompat.Builder( getApplicationContext(), "channel_CampoOlivarTenis" )
					 .setContentTitle(title)
					 .setContentText(body)
					 .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
					 .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round))
					 .setSmallIcon(getNotificationIcon())
					 .setAutoCancel(true);
		}

		// Configure lights
		mBuilder.setLights( Color.RED, 3000, 3000 );

		// Shows the full body when expanded, for both the O and the pre-O builders.
		mBuilder.setStyle( new NotificationCompat.BigTextStyle().bigText(body));
		mBuilder.setSound( sound );
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * The sound of the setting: "-" selects the bundled raw/padel sound. Any other non-empty value
	 * is parsed as a sound URI, and an empty value means no sound. getSound must not return null.
	 */
	private Uri getNotificationSound() {
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance( this );
		String sound = sharedPreferencesHelper.getSound();
		if (sound.equalsIgnoreCase( "-" )) {
			return Uri.parse( "android.resource://" + this.getPackageName() + "/raw/padel" );
		} else {
			if (!sound.isEmpty()) {
				return Uri.parse( sound );
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns one fixed drawable, used as the small icon by both senders on every Android version.
	 */
	private int getNotificationIcon() {
		return R.drawable.icon_notif;
	}
}
