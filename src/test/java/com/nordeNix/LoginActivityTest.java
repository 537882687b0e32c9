/*
 * Drives LoginActivity against the server. A good sign-in stores the credentials and the push
 * token and opens MainActivity, while blank or refused input keeps the user on the login screen.
 * User and pass extras sign in without a click, and the tests also check the forgotten-password
 * and back buttons.
 */
package com.nordeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ClubTestBase {

	@Test
	public void signInStoresUserPasswordAndTokenAndOpensMain() throws Exception {
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		assertTrue(signIn("ana", "secreta") instanceof MainActivity);
		assertEquals("ana", prefs().getUser());
		assertEquals("secreta", prefs().getPass());
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs().getGCMCode());
	}

	@Test
	public void emptyFieldGivesToastAndRefusedLoginGivesDialog() throws Exception {
		// A password of one space counts as empty and gives the toast.
		signIn("ana", " ");
		assertEquals(app.getString(R.string.error_edit_text), ShadowToast.getTextOfLatestToast());

		// No user is registered in this test, so the server refuses the login and the stored user
		// stays empty.
		assertTrue(signIn("ana", "mala") instanceof LoginActivity);
		assertEquals(app.getString(R.string.login_failed), alert());
		assertEquals("", prefs().getUser());
	}

	@Test
	public void userAndPassExtrasSignInByThemselves() throws Exception {
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		Intent intent = new Intent().putExtra("user", "ana").putExtra("pass", "secreta");
		assertTrue(start(LoginActivity.class, intent) instanceof MainActivity);
	}

	@Test
	public void forgottenPasswordOpensRecoveryPage() throws Exception {
		click(start(LoginActivity.class, new Intent()), R.id.btn_forget);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.club-portal.example/RecuperarPassWord.php?cliente=1011", browser.getDataString());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinThreeSeconds() throws Exception {
		Activity login = start(LoginActivity.class, new Intent());
		// Idling three seconds between presses lets the first press expire, so the second starts
		// the count again and only the third, right after it, finishes.
		login.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		login.onBackPressed();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
