/*
 * Checks SettingsActivity's profile button and the sound it stores for each choice: a picked Uri
 * as its text, silence as "", and the club sound as "-".
 */
package com.nordeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;

public class SettingsActivityTest extends ClubTestBase {

	@Test
	public void profileEntryOpensProfile() throws Exception {
		// ProfileActivity loads from the server on start, so the stored user must be registered.
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		prefs().setUser("ana");
		prefs().setPass("secreta");
		Activity profile = click(start(SettingsActivity.class, new Intent()), R.id.btnPerfil);
		assertTrue(profile instanceof ProfileActivity);
		assertEquals("Ana Pérez", text(profile, R.id.txtCompleteName));
	}

	@Test
	public void pickedSoundSilenceAndClubSoundAreKept() throws Exception {
		Activity settings = start(SettingsActivity.class, new Intent());
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		pick(settings, sound);
		assertEquals(sound.toString(), prefs().getSound());
		pick(settings, null);
		assertEquals("", prefs().getSound());
		click(settings, R.id.btnSonidoClub);
		assertEquals("-", prefs().getSound());
	}

	private void pick(Activity settings, Uri sound) throws Exception {
		click(settings, R.id.btnSonidoNotificacion);
		// Host leaves intents for other apps unstarted, so the picker's intent is read here.
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		// The result is fed straight to SettingsActivity as the picker would send it; a null Uri
		// is how silence comes back.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
	}
}
