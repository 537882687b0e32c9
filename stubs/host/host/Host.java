/*
 * The host's part of running the app under Robolectric, which stands in for the Android device:
 * it starts each of the app's activities that the app asks for (handing the result of one that
 * ends at once back to the screen that asked for it), and runs the main looper while the
 * app's background requests (each shown by a ProgressDialog) go on, until the screen settles.
 * Intents for other apps (browser, gallery, sound picker) are left for the caller to read.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public final class Host {

	private static final long SETTLE_MILLIS = 30000;

	private Host() {
	}

	/** Starts the activity that the intent names, through its whole start. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the app until the screen settles, and gives the activity that shows then. */
	public static Activity settle(Activity screen) throws Exception {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = application.peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				application.getNextStartedActivity();
				IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
				Activity started = launch(next);
				if (request != null && request.intent.filterEquals(next) && started.isFinishing()) {
					// A screen that ends at once, as the cropper does, hands its result back.
					shadowOf(screen).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
				} else {
					screen = started;
				}
			} else if (busy()) {
				Thread.sleep(20);
			} else {
				return screen;
			}
		}
		throw new IllegalStateException("The screen did not settle in " + SETTLE_MILLIS + " ms");
	}

	private static boolean busy() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
