/*
 * Works as a launcher run as a single Robolectric test. The stub server's address goes into a
 * system property before MainActivity is built. The main looper is then drained so posted work and
 * dialogs appear. Finally the decor view and any showing dialog are painted onto one bitmap, which
 * is written as a PNG under target.
 */
package jp.solnono.realcodescan.gs1jpscan;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubserver.StubWebServer;

/**
 * The start command (README): starts the stub web server on this machine and points the app at it,
 * launches MainActivity under Robolectric, saves a PNG of the screen,
 * with the dialog that is showing drawn over it, and prints its path.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; getBaseUrl reports the one it chose.
		StubWebServer server = new StubWebServer(0, Paths.get("stubs/server/data"));
		server.start();
		// Set before the activity is built, so anything that reads it during setup already sees
		// the stub's address.
		System.setProperty("gs1jpscan.serviceHost", server.getBaseUrl());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// A dialog's decor view draws from its own origin, so the canvas is shifted to centre
			// it: a 900-pixel-wide dialog on a 1080-pixel screen moves right by 90.
			canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File out = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Start screen saved to " + out);
		server.stop();
	}
}
