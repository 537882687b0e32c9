/*
 * Shared setup for the app's Robolectric tests. Before each test it clears the app's static state,
 * starts a CourtBookingServer on a free port and points the courtbooking.url property at it; after
 * the test it stops the server. The static helpers drive screens through Host, so each action
 * returns whichever activity shows once background work and follow-on launches have settled.
 * signIn chains these helpers to go through LoginActivity.
 */
package com.nordeNix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordeNix.asyncTask.HttpPostThread;
import com.nordeNix.utils.SharedPreferencesHelper;

import courtbooking.CourtBookingServer;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs each test against its own server stand-in, with no stored user and no session. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClubTestBase {

	/**
	 * A fresh folder for each test, where the server writes uploaded pictures, so one test's files
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	protected CourtBookingServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// The app's singletons outlive a test's Application in Robolectric's sandbox.
		Field helper = SharedPreferencesHelper.class.getDeclaredField("INSTANCE");
		helper.setAccessible(true);
		// Clearing the field makes the next getInstance build a new helper on this test's
		// Application.
		helper.set(null, null);
		HttpPostThread.cookie = null;
		// Port 0 asks for a free port; the property is set before any activity starts, so every
		// request of the test goes to this server.
		server = new CourtBookingServer(0, pictures.getRoot().toPath());
		System.setProperty("courtbooking.url", server.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(app);
	}

	/**
	 * The returned activity may differ from screen: a login that succeeds settles on MainActivity.
	 */
	protected static Activity start(Class<? extends Activity> screen, Intent intent) throws Exception {
		return Host.settle(Host.launch(intent.setClass(RuntimeEnvironment.getApplication(), screen)));
	}

	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	protected static String text(Activity screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	protected static Activity click(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return Host.settle(screen);
	}

	/** The message of the alert dialog shown last. */
	protected static String alert() {
		// Gives null when no alert dialog has been shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected Activity signIn(String user, String pass) throws Exception {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, R.id.txtUsername, user);
		type(login, R.id.txtPassword, pass);
		return click(login, R.id.btn_login);
	}
}
