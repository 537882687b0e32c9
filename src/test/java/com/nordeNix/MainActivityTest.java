/*
 * Checks MainActivity after sign-in: the portal URL it loads with the credentials appended and
 * percent-encoded, and the session cookie it hands to the WebView. It also covers a url extra that
 * replaces the portal, a sign-in from stored credentials when no session exists, the settings and
 * exit controls, and the notification permission request.
 */
package com.nordeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import host.Host;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MainActivityTest extends ClubTestBase {

	private static final String PORTAL = "https://www.club-portal.example/PartidasNueva.php?cliente=1011";

	@Before
	public void registerUser() {
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
	}

	private static String loadedUrl(Activity main) {
		return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void afterSignInLoadsPortalWithSessionAndCredentials() throws Exception {
		Activity main = signIn("ana", "secreta");
		assertEquals(PORTAL + "&usuario=ana&contrasena=secreta", loadedUrl(main));
		// The cookie comes from the Set-Cookie header the server sends on a successful login.
		assertTrue(CookieManager.getInstance().getCookie(PORTAL).contains("PHPSESSID="));

		Activity other = start(MainActivity.class, new Intent().putExtra("url", "https://example.org/pista?id=3"));
		assertEquals("https://example.org/pista?id=3", loadedUrl(other));
	}

	@Test
	public void reservedCharactersInCredentialsAreEncoded() throws Exception {
		server.register("eva", "a&b c#d", "Eva", "eva@club.es", "600999888");
		// Each reserved character is percent-encoded: & as %26, space as %20 and # as %23.
		assertEquals(PORTAL + "&usuario=eva&contrasena=a%26b%20c%23d", loadedUrl(signIn("eva", "a&b c#d")));
	}

	@Test
	public void withoutSessionSignsInWithStoredUserFirst() throws Exception {
		prefs().setUser("ana");
		prefs().setPass("secreta");
		// The base clears the session cookie, so MainActivity signs in first; this path loads the
		// portal with no credentials appended.
		assertEquals(PORTAL, loadedUrl(start(MainActivity.class, new Intent())));
	}

	@Test
	public void settingsOpenFromButtonAndMenuAndExitCloses() throws Exception {
		Activity main = signIn("ana", "secreta");
		assertTrue(click(main, R.id.btnConfiguracion) instanceof SettingsActivity);
		// The menu entry leads to the same screen as the button.
		shadowOf(main).clickMenuItem(R.id.item2);
		assertTrue(Host.settle(main) instanceof SettingsActivity);
		click(main, R.id.btnSalir);
		assertTrue(main.isFinishing());
	}

	@Test
	public void asksForNotificationsWhenTheyAreOff() throws Exception {
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		Activity main = signIn("ana", "secreta");
		assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.POST_NOTIFICATIONS));
	}
}
