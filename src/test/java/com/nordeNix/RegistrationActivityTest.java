/*
 * Drives registration from the login screen. A complete form creates the server user, uploads a
 * picture and returns to LoginActivity with the username filled in. A missing field gives a toast,
 * while server refusals, a stopped server and a failed picture upload each give their dialog.
 */
package com.nordeNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationActivityTest extends ClubTestBase {

	/**
	 * Returns whichever screen shows after the register button's work settles.
	 */
	private Activity register(String user, String pass, String name, String email, String phone) throws Exception {
		Activity login = start(LoginActivity.class, new Intent());
		Activity registration = click(login, R.id.btn_register);
		type(registration, R.id.txtUsername, user);
		type(registration, R.id.txtPassword, pass);
		type(registration, R.id.txtCompleteName, name);
		type(registration, R.id.txtEmail, email);
		type(registration, R.id.txtPhone, phone);
		return click(registration, R.id.btn_register);
	}

	@Test
	public void registerCreatesUserUploadsPictureAndOpensLogin() throws Exception {
		Activity login = register("luis_martinez_gil", "clave", "Luis Martínez", "luis@club.es", "600333444");
		assertTrue(login instanceof LoginActivity);
		// The username keeps only its first 12 characters: luis_martinez_gil, 17 long, is stored
		// and shown as luis_martine.
		assertEquals("luis_martine", text(login, R.id.txtUsername));
		assertArrayEquals(new String[]{"luis_martine", "clave", "Luis Martínez", "luis@club.es", "600333444"},
				server.user("luis_martine"));
		assertTrue(Files.size(server.picture("luis_martine")) > 0);
	}

	@Test
	public void missingFieldGivesToast() throws Exception {
		assertTrue(register("luis", "clave", "Luis", "luis@club.es", "") instanceof RegistrationActivity);
		assertEquals(app.getString(R.string.error_edit_text), ShadowToast.getTextOfLatestToast());
		assertNull(server.user("luis"));
	}

	@Test
	public void refusedRegistrationShowsItsDialog() throws Exception {
		server.register("luis", "clave", "Luis", "luis@club.es", "600333444");
		// The mail and phone differ, so the clash is on the username, which the server answers
		// with 3.
		register("luis", "otra", "Otro Luis", "otro@club.es", "600555666");
		assertEquals(app.getString(R.string.registration_failed_user_exists), alert());

		// 12ab fails the server's phone pattern of 9 to 15 digits with an optional +, which the
		// server answers with 5.
		register("eva", "clave", "Eva", "eva@club.es", "12ab");
		assertEquals(app.getString(R.string.registration_failed_phone_format), alert());

		server.stop();
		register("eva", "clave", "Eva", "eva@club.es", "600777888");
		assertEquals(app.getString(R.string.registration_failed), alert());
	}

	@Test
	public void refusedPictureUploadShowsDialog() throws Exception {
		// The server can't store the picture where a folder stands, and answers with an error.
		Files.createDirectories(server.picture("luis"));
		// The server's write fails there and it answers with status 500, so registration doesn't
		// move on to LoginActivity.
		assertTrue(register("luis", "clave", "Luis", "luis@club.es", "600333444") instanceof RegistrationActivity);
		assertEquals(app.getString(R.string.registration_failed), alert());
	}
}
