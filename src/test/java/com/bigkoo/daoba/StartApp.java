package com.bigkoo.daoba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bigkoo.daoba.activity.BootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.server.DaobaServer;

/**
 * The app's start, as its host runs it (not a test: surefire runs it only when named, see README).
 * Robolectric builds DaobaApplication and the launcher activity beside the server replacement; the app's
 * own timed hand-offs run, the views named by -Dstart.taps (comma-separated id names) are tapped in turn
 * when a screen hands on nothing by itself, and each screen reached is written to target/screens as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DaobaServer server = DaobaServer.start();
		try {
			String[] taps = System.getProperty("start.taps", "").split(",");
			int tap = 0;
			File dir = new File("target/screens");
			dir.mkdirs();
			Activity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
			for (int n = 1; activity != null; n++) {
				Intent next = waitForNext(3000);
				snap(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
				while (next == null && tap < taps.length && !taps[tap].isEmpty()) {
					int id = activity.getResources().getIdentifier(taps[tap++], "id", activity.getPackageName());
					activity.findViewById(id).performClick();
					next = waitForNext(5000);
				}
				if (next == null) {
					break;
				}
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the main looper and the network run until an activity is started, or the time is up. */
	private static Intent waitForNext(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void snap(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
