/*
 * Bookshelf tab and reader tests, each run with a freshly registered, logged-in user. setUp waits
 * for the server, clears any earlier login and BookApp.isInit, registers a user using a plain
 * Activity as context, and saves its login status. tearDown clears the user and the map of books
 * being downloaded, so a download in one test cannot affect the next. home builds MainActivity on
 * the shelf tab. tap finds a shelf entry by its title, clicks it, and returns the intent that the
 * click started.
 */
package com.obdelia.com.fragment;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.HCData;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.PullRefreshWebView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.GeneralActivity;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.Readbook;
import com.obdelia.com.youmi.activitys.ReadbookDown;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf tab against the stand-in server: favourites sync, opening books, the activity banner, whole-book subscription. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

	/**
	 * Plain activity used as the Context for direct HTTP calls.
	 */
	private Activity act;
	/**
	 * Set by home, or built directly in the banner test.
	 */
	private MainActivity main;
	private User user;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		// isInit is static, so it is reset to keep a value left by an earlier test out of this
		// one.
		BookApp.isInit = false;
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test gets a new account, so favourites and balances start empty.
		user = ServerTestSupport.newLoggedInUser(act);
		CommonUtils.saveLoginStatus(act, user.getUid());
	}

	@After
	public void tearDown() {
		BookApp.cleanUser();
		HCData.downingBook.clear();
	}

	private void home() {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", R.id.main_bookshelf)).setup().get();
	}

	private Intent tap(String title) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.bookshelf);
		for (int i = 0; i < grid.getCount(); i++) {
			// Shelf items are BFBook beans and are matched on their title.
			if (title.equals(((BFBook) grid.getItemAtPosition(i)).getTitle())) {
				// getChildAt(i) is the row of item i only while the grid is not scrolled, which
				// holds on a short shelf.
				grid.performItemClick(grid.getChildAt(i), i, i);
				return nextStarted(main);
			}
		}
		throw new AssertionError(title + " is not on the shelf");
	}

	/** A favourite kept on the server reaches the shelf; it opens in Readbook, and in ReadbookDown once downloaded. */
	@Test
	public void shelfListsServerFavouriteAndOpensIt() throws Exception {
		// synMyfavor puts book "2" into the user's favourites on the server before the shelf
		// loads.
		assertEquals("1", HttpImpl.synMyfavor(act, user.getUid(), user.getToken(), "2", "").optString("code"));
		home();
		awaitShown(main, "青瓦巷的夏天");
		Intent read = tap("青瓦巷的夏天");
		assertEquals(Readbook.class.getName(), read.getComponent().getClassName());
		assertEquals("2", read.getStringExtra("aid"));

		DownFile down = new DownFile(main, "2", "青瓦巷的夏天");
		// doDown runs the whole download on the test thread. isOK must be 1 afterwards, and the
		// same tap then starts ReadbookDown instead of Readbook.
		down.doDown();
		assertEquals(1, down.isOK);
		assertEquals(ReadbookDown.class.getName(), tap("青瓦巷的夏天").getComponent().getClassName());
	}

	/** The banner shows its picture and opens the activity page, also after a recreation (a rotation); there a volume key leaves it open, back steps back through the page's history, then closes it. */
	@Test
	public void bannerOpensTheActivityPage() throws Exception {
		// recreate() rebuilds the activity as a configuration change would, so the banner must
		// survive a restore.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", R.id.main_bookshelf)).setup().recreate().get();
		// A non-null drawable shows that the banner picture was loaded.
		assertNotNull(((ImageView) main.findViewById(R.id.image)).getDrawable());
		main.findViewById(R.id.image).performClick();
		Intent page = nextStarted(main);
		assertEquals(GeneralActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Constants.HUODONG_URL, page.getStringExtra("url"));

		GeneralActivity g = Robolectric.buildActivity(GeneralActivity.class, page).setup().get();
		// A volume key must not be treated as back.
		key(g, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse(g.isFinishing());
		WebView web = ((PullRefreshWebView) ((ViewGroup) g.findViewById(R.id.container)).getChildAt(0)).getRefreshableView();
		// Two history entries are pushed, the loaded page and a followed link, so the WebView can
		// go back exactly once.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(Constants.HUODONG_URL + "&page=2"); // a link followed in the page
		key(g, KeyEvent.KEYCODE_BACK);
		// The first back goes back in the page's history instead of closing the activity.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(g.isFinishing());
		key(g, KeyEvent.KEYCODE_BACK);
		// With one entry left there is nothing to go back to, so the second back finishes the
		// activity.
		assertTrue(g.isFinishing());
	}

	private static void key(Activity a, int code) {
		// A whole press is sent, down then up, because key handling can act on either event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The reader's 订阅全本 with 0 点券: the confirmation shows the balance, the server refuses, nothing is bought. */
	@Test
	public void batchSubscriptionRefusedWithZeroBalance() throws Exception {
		// Book "1" is opened by the new user, whose balance is zero.
		Readbook reader = Robolectric.buildActivity(Readbook.class,
				new Intent(act, Readbook.class).putExtra("aid", "1").putExtra("title", "雾港灯塔")).setup().get();
		reader.findViewById(R.id.order_all_layout).performClick();
		// await polls until the latest dialog is a showing AlertDialog with this title.
		await("the subscription dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing() && "订阅全本".equals(shadowOf((AlertDialog) d).getTitle());
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("当前余额0点券"));
		// The positive button sends the subscription request to the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the server's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("余额不足");
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("当前余额0点券"));
		// After the refusal, the server's bought-chapter list for book 1 is still empty.
		assertTrue(HttpImpl.Subed_chapters_info(reader, "1", user.getUid(), user.getToken()).getSubed_textid_list().isEmpty());
	}
}
