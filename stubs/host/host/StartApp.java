/*
 * Starts the app in its host, Robolectric, as a device would: the club's server stand-in on a free
 * port of this machine with Config pointed at it, then the activity of the manifest's launcher
 * intent. When the screen settles it prints which screen shows with its texts, and saves a picture
 * of it as target/screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import courtbooking.CourtBookingServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CourtBookingServer server = new CourtBookingServer(0, Paths.get("target", "pictures"));
		System.setProperty("courtbooking.url", server.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = Host.settle(Host.launch(launcher));

			System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			View root = screen.getWindow().getDecorView();
			print(root);
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/screen.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			boolean empty = text.getText().length() == 0;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (empty && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
