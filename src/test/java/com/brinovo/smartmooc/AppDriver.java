package com.brinovo.smartmooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovo.smartmooc.utils.SmartMoocCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.server.Server;

/** Test helper: runs the replacement server, points the app's settings at it, follows its screens. */
public class AppDriver {

	public final Server server = Server.start(0);

	/** Stores the server's address in the app's settings, as a user would before the first start. */
	public AppDriver() {
		Context ctx = RuntimeEnvironment.getApplication();
		String base = "http://127.0.0.1:" + server.port();
		SmartMoocCache.setServerDomain(ctx, base + "/CloudService", 0);
		SmartMoocCache.setPayDomain(ctx, base);
	}

	/**
	 * Stops the server, then lets the replies it cut off (and other work still running on other
	 * threads) report back to the main thread within this test, not the next one. The test's checks
	 * are done: what the app does once its server is gone is not what it checks.
	 */
	public void stop() {
		server.stop();
		for (int i = 0; i < 25; i++) {
			try {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException late) {
				// a screen of this test reacting to the lost server
			}
		}
	}

	/** The replacement server's seed file as text. */
	public static String seed() throws IOException {
		return new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
	}

	/** Starts the app against a replacement server seeded from the given text instead of the seed file. */
	public static AppDriver seeded(String seed) throws IOException {
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.getBytes(StandardCharsets.UTF_8));
		System.setProperty("replacement.server.seed", f.getPath());
		try {
			return new AppDriver();
		} finally {
			System.clearProperty("replacement.server.seed");
		}
	}

	/** Runs the main looper until cond holds (HTTP replies arrive from other threads). */
	public static void until(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!cond.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The activity that `from` started next, created and resumed. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** A finger swipe from right to left across the view. */
	public static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, from = v.getWidth() * 0.8f, to = v.getWidth() * 0.2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the screen shows, top to bottom. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG file. */
	public static void png(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
