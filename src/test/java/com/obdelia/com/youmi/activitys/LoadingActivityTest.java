/*
 * Covers the app's start: the splash and first-run screens, the update-check flags, the start ping
 * with auto-login, and the hand-off to MainActivity. It also holds the waiting helpers the other
 * test classes import. await polls a condition while running main-looper work, nextStarted waits
 * for an activity to start another one and takes that intent, and shownTexts and awaitShown read
 * only the text that is actually visible. LocalStore values, BookApp's login and the Constants
 * flags are shared by the whole process, so each test starts from a logged-out user.
 */
package com.obdelia.com.youmi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.AotoLoginThread;
import com.obdelia.com.threads.SendActiveThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start: splash (LoadingActivity), the first-run page, then MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * Application context used for LocalStore reads and writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
	}

	/** Idles the main looper until done says yes; fails after 30 s. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		// The deadline is 30 s after the call. The condition is checked before any idling, so one
		// that is already true returns at once.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out waiting for " + what);
			}
			// Idling runs work posted to the main thread, such as handler messages from background
			// loads. The sleep gives worker threads time to finish their network calls.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Runs the launcher activity as the system starts it. */
	public static LoadingActivity launch() {
		return launcher().get();
	}

	private static ActivityController<LoadingActivity> launcher() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent the launcher sends, so the splash sees
		// a normal start.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
	}

	/** Waits until act starts its next screen and returns that intent. */
	public static Intent nextStarted(final Activity act) throws Exception {
		await("a started screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued. The getNextStartedActivity call after it removes
				// the intent, so each call consumes exactly one started screen.
				return shadowOf(act).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(act).getNextStartedActivity();
	}

	/** Texts of the TextViews on screen under v. */
	public static List<String> shownTexts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view, or one with no visible rectangle, ends the walk for its whole subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		// Empty texts are skipped. Order is depth-first, parent before children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Waits until the activity's screen shows text. */
	public static void awaitShown(final Activity act, final String text) throws Exception {
		await("\"" + text + "\" on screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownTexts(act.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** A start after leaving the app (back twice) checks for updates again and shows the splash image the last start fetched. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startReachesMainActivityOnTheBookshelf() throws Exception {
		// Marks the install as done, so this start skips the first-run page, as the GONE view
		// pager below confirms.
		LocalStore.setFirstInstall(app, 1);
		// The first start is run until its hand-off, so it fetches the splash image's address and
		// stores it.
		nextStarted(launch());
		await("the splash image's address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocalStore.getSpalshImage(app) != null;
			}
		});
		Activity left = Robolectric.buildActivity(Activity.class).setup().get();
		// The two exitApp calls stand for the two backs that leave the app; after them both
		// update-check flags are off.
		BookApp.exitApp(left);
		BookApp.exitApp(left);
		assertFalse(Constants.isCheckBFBook || Constants.isCheckUpInfo);
		final LoadingActivity splash = launch();
		// The new launch turns both flags back on during setup.
		assertTrue(Constants.isCheckBFBook && Constants.isCheckUpInfo);
		await("the splash image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) splash.findViewById(R.id.loadingImageView)).getDrawable() != null;
			}
		});
		// This start shows the stored splash image and no first-run page.
		assertEquals(View.GONE, splash.findViewById(R.id.install_viewPager).getVisibility());
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(MainActivity.TAB_SHELF, ((ViewPager) main.findViewById(R.id.mainViewPager)).getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.main_bookshelf)).isChecked());
		awaitShown(main, "书架");
	}

	/** The start's count ping (SendActiveThread, as LoadingActivity starts it) of a logged-in user carries a token the server takes, also after a restart where AotoLoginThread logs the stored uid in again. */
	@Test
	public void startPingOfALoggedInUserCounts() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		User user = ServerTestSupport.newLoggedInUser(act);
		// Counts user-start pings before the test, so pings left by other tests do not matter.
		int before = ServerTestSupport.pings("user-start");
		// run() on the test thread makes the ping synchronous, so the count can be checked right
		// after it.
		new SendActiveThread(act).run();
		assertEquals(before + 1, ServerTestSupport.pings("user-start"));
		// Stores the uid as the last one and logs out, so AotoLoginThread has only the stored uid
		// to log in with.
		LocalStore.setLastUid(app, user.getUid());
		BookApp.cleanUser();
		new AotoLoginThread(act, new Handler()).run();
		assertEquals(user.getUid(), BookApp.getLoginUser().getUid());
		new SendActiveThread(act).run();
		// The count rises again only if the server accepted the token from the new login.
		assertEquals(before + 2, ServerTestSupport.pings("user-start"));
	}

	/** First run: choose 男生 then 下一步; the choice is stored and the bundled book is on the shelf. */
	@Test
	public void firstRunStoresChosenSexAndShelvesBundledBook() throws Exception {
		LoadingActivity splash = launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.install_viewPager).getVisibility());
		splash.findViewById(R.id.nanshen).performClick();
		splash.findViewById(R.id.view).performClick();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The 男生 choice is stored as sex 1.
		assertEquals(1, LocalStore.getUserSex(app));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		awaitShown(main, "春夜书");
		// the server holds the bundled book under its id, with the asset's chapters
		String aid = app.getString(R.string.insertbookid);
		List<String> local = new ArrayList<String>(), online = new ArrayList<String>();
		// Chapters are compared in order as "id subhead" strings: the bundled asset read by
		// Util.read against the server's full table of contents.
		for (Chapterinfo c : Util.read(aid).getMulist()) {
			local.add(c.getId() + " " + c.getSubhead());
		}
		Shubenmulu server = HttpImpl.ShubenmuluAll(main, aid);
		for (Chapterinfo c : server.getMulist()) {
			online.add(c.getId() + " " + c.getSubhead());
		}
		assertEquals("春夜书", server.getTitle());
		assertEquals(local, online);
	}

	/** Recreated on the first-run page (a rotation), the framework rebuilds its SelectSexFragment without a crash, and the start goes on to MainActivity. */
	@Test
	public void firstRunPageSurvivesRecreation() throws Exception {
		// recreate() destroys and rebuilds the first-run page right after setup. No install flag
		// is set here, so this is the first-run page.
		ActivityController<LoadingActivity> start = launcher().recreate();
		assertEquals(MainActivity.class.getName(), nextStarted(start.get()).getComponent().getClassName());
	}
}
