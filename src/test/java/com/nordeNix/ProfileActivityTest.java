/*
 * Tests ProfileActivity, which each test opens with the registered user's credentials stored so it
 * can load the profile from the server. The tests cover loading and saving the fields, the dialog
 * on a refused, stalled or failed request, and the toast on an empty password. They also cover a
 * gallery picture that is cropped square, shown, and uploaded with the save.
 */
package com.nordeNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends ClubTestBase {

	private Activity profile;

	@Before
	public void openProfile() throws Exception {
		server.register("ana", "secreta", "Ana Pérez", "ana@club.es", "600111222");
		prefs().setUser("ana");
		prefs().setPass("secreta");
		profile = start(ProfileActivity.class, new Intent());
	}

	@Test
	public void profileLoadsAndSaves() throws Exception {
		assertEquals("Ana Pérez", text(profile, R.id.txtCompleteName));
		assertEquals("600111222", text(profile, R.id.txtPhone));
		type(profile, R.id.txtPassword, "nueva");
		type(profile, R.id.txtEmail, "ana@tenis.es");

		// LoginActivity, opened with user and pass, signs in with the new password by itself.
		assertTrue(click(profile, R.id.btn_save) instanceof MainActivity);
		assertEquals("nueva", prefs().getPass());
		// The server keeps the fields in the order name, password, full name, mail, phone.
		assertArrayEquals(new String[]{"ana", "nueva", "Ana Pérez", "ana@tenis.es", "600111222"}, server.user("ana"));
	}

	@Test
	public void profileSavedWithEmptyPhoneLoadsAgain() throws Exception {
		type(profile, R.id.txtPhone, "");
		click(profile, R.id.btn_save);
		Activity again = start(ProfileActivity.class, new Intent());
		assertEquals("ana@club.es", text(again, R.id.txtEmail));
		assertEquals("", text(again, R.id.txtPhone));
	}

	@Test
	public void refusedOrStalledLoadShowsDialog() throws Exception {
		prefs().setPass("antigua");
		start(ProfileActivity.class, new Intent());
		assertEquals(app.getString(R.string.registration_failed), alert());

		// Clearing the shown dialogs keeps the next assertion from reading the first one.
		ShadowAlertDialog.reset();
		// A socket that never accepts makes the request hang, so the app must give up before
		// Host's 30-second settle limit, or settle throws.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("courtbooking.url", "http://127.0.0.1:" + stalled.getLocalPort());
			start(ProfileActivity.class, new Intent());
			assertEquals(app.getString(R.string.registration_failed), alert());
		}
	}

	@Test
	public void saveNeedsUserAndPassword() throws Exception {
		type(profile, R.id.txtPassword, "");
		assertEquals(profile, click(profile, R.id.btn_save));
		assertEquals(app.getString(R.string.error_edit_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSaveShowsDialog() throws Exception {
		server.stop();
		assertEquals(profile, click(profile, R.id.btn_save));
		assertEquals(app.getString(R.string.registration_failed), alert());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPictureIsCroppedShownAndUploaded() throws Exception {
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.onContextItemSelected(new RoboMenuItem(R.id.CtxImageGalery));
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Settling runs the cropper that the pick starts; it ends at once and hands its result
		// back, and the 400 by 300 picture comes out 200 by 200.
		Host.settle(profile);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profile)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());

		assertTrue(click(profile, R.id.btn_save) instanceof MainActivity);
		// The upload is stored at the path that picture gives, under the test's temporary folder.
		byte[] jpeg = Files.readAllBytes(server.picture("ana"));
		Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(200, uploaded.getWidth());
	}
}
