/*
 * Walks the app from its launcher intent to MainActivity inside Robolectric, then prints the
 * visible texts of the final screen and saves a picture of it to target/start-screen.png. start
 * first waits for the book server. It opens each started screen with open, which builds the
 * activity through setup and drains the main looper. It taps the first-run choice once, using
 * onScreen to judge what a user could actually see. One 60-second deadline covers both the screen
 * walk and the later wait for the bookshelf count, so a slow launch leaves less time for the
 * count.
 */
package com.obdelia.com;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelia.com.youmi.activitys.LoadingActivity;
import com.obdelia.com.youmi.activitys.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (not part of the default mvn test): runs the launcher activity as a user starts it
 * on a new install, chooses 男生 and 下一步 on the first-run page, follows the started screens to the
 * one the app reaches, prints its visible texts and draws it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServerTestSupport.awaitServer();
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the package has no registered launcher
		// activity; the explicit intent then starts LoadingActivity directly.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
		}
		Activity screen = open(launch);
		// chosen makes the first-run taps happen only once, even when the same screen stays up
		// across many loop turns.
		boolean chosen = false;
		long end = System.currentTimeMillis() + 60000;
		// Each turn does one of three things: follows the next started activity, fails once past
		// the deadline, or runs queued main-thread work and sleeps 50 ms so background threads can
		// post their results.
		while (!(screen instanceof MainActivity)) {
			View man = screen.findViewById(R.id.nanshen);
			if (!chosen && man != null && onScreen(man)) {
				chosen = true;
				System.out.println("First-run page: " + texts(screen.getWindow().getDecorView()));
				man.performClick();
				// The continue control is looked up after the choice and tapped only if shown;
				// onScreen also covers a null lookup.
				View next = screen.findViewById(R.id.view);
				if (onScreen(next)) {
					next.performClick();
				}
			}
			// getNextStartedActivity consumes the intent, so each started screen is opened exactly
			// once.
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (started != null) {
				screen = open(started);
			} else if (System.currentTimeMillis() > end) {
				fail("stopped at " + screen.getClass().getSimpleName());
			} else {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
		}
		// The count text stays empty until the shelf data arrives; this loop ends at the shared
		// deadline without failing, so a screen with an empty count is still printed and drawn.
		TextView count = (TextView) screen.findViewById(R.id.bookshelf_count);
		while (count.getText().length() == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Twenty more idle-and-sleep rounds, about one second, let the remaining posted work
		// settle before the capture.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String t : texts(root).split("\n")) {
			System.out.println("  " + t);
		}
		draw(root, new File("target/start-screen.png"));
		assertTrue(screen instanceof MainActivity);
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name a component; asSubclass throws ClassCastException if the named
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static boolean onScreen(View v) {
		// getGlobalVisibleRect is false when the view is entirely clipped, so a VISIBLE view laid
		// out off-screen counts as not shown.
		return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** The visible TextViews' texts, one a line. */
	private static String texts(View v) {
		// Recursion stops at hidden branches, so no text under an invisible parent is listed; each
		// non-empty TextView gives one trimmed line with its inner line breaks turned into spaces.
		if (!onScreen(v)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText().toString().trim().replace('\n', ' ')).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static void draw(View root, File png) {
		try {
			// createBitmap throws for a zero width or height, as with a root that was never laid
			// out; the catch turns that, and any file error, into a printed line rather than a
			// test failure.
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture: " + png.getPath());
		} catch (Throwable e) {
			System.out.println("No picture: " + e);
		}
	}
}
