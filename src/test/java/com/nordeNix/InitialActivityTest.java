/*
 * Checks where the launcher screen sends the user: to LoginActivity with no stored user, to
 * MainActivity when the stored credentials are accepted, and to LoginActivity when the server
 * refuses them.
 */
package com.nordeNix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import host.Host;

import org.junit.Test;

public class InitialActivityTest extends ClubTestBase {

	@Test
	public void launcherWithNoStoredUserOpensLogin() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(Host.settle(Host.launch(launcher)) instanceof LoginActivity);
	}

	@Test
	public void storedUserSignsInOrIsSentToLogin() throws Exception {
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		prefs().setUser("ana");
		prefs().setPass("secreta");
		assertTrue(start(InitialActivity.class, new Intent()) instanceof MainActivity);

		// A password the server doesn't hold makes the login fail.
		prefs().setPass("otra");
		assertTrue(start(InitialActivity.class, new Intent()) instanceof LoginActivity);
	}
}
