/*
 * Robolectric tests for the path from the detail page into the reader and for the rules on paid
 * chapters: a guest, a user without coins, a purchase, a monthly plan, auto-subscribe, tips and
 * the end-of-book page. Each test may log in a fresh user through ServerTestSupport and credit
 * coins on the server, then open Readbook with chapter extras. read() waits until the chapter is
 * either shown or refused. Purchase pages are RechargeActivity WebViews: the test fetches their
 * HTML over HTTP and calls the JavaScript bridge methods itself. coins() asks the server for the
 * balance, so every charge is checked where it is recorded.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.JavaScript;
import com.obdelia.com.http.HttpImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: detail page to reader; a VIP chapter for a guest, a user without coins, after buying, by auto-subscribe; tips; the end-of-book page. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	/**
	 * A bare activity used only as the Context for direct server calls and user creation.
	 */
	private Activity host;
	/**
	 * Set by the tests that log in; coins() needs it.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Clears the login again so a logged-in user cannot leak into the next test.
		BookApp.cleanUser();
	}

	/** Waits until the screen starts `screen` (also from its worker threads) and returns the intent. */
	private static Intent started(final Activity a, final Class<?> screen) throws Exception {
		final Intent[] got = new Intent[1];
		await(screen.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Drains the queue of started intents, skipping and consuming any that are not for
				// screen, until one matches; a match found in an earlier poll ends the loop at
				// once.
				for (Intent i; got[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;) {
					if (screen.getName().equals(i.getComponent().getClassName())) {
						got[0] = i;
					}
				}
				return got[0] != null;
			}
		});
		return got[0];
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so this also checks that
		// the button is wired.
		assertTrue(a.findViewById(id).performClick());
	}

	/** The reader on a chapter, as the table of contents opens it. */
	private static Intent chapter(String aid, String textid, int vip) {
		return new Intent().putExtra("aid", aid).putExtra("textid", textid).putExtra("isVip", vip);
	}

	/** Opens the reader and waits until its chapter is shown or refused. */
	private static Readbook read(Intent it) throws Exception {
		// Unlike ReaderTest's open(), this does not wait for yy3 to be GONE, because a refused
		// chapter keeps the layer up.
		final Readbook r = Robolectric.buildActivity(Readbook.class, it).setup().get();
		final TextView layer = (TextView) r.findViewById(R.id.read_yy3_tv);
		await("chapter", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ends the wait when the layer is hidden (chapter shown) or when its text is no
				// longer the loading text (chapter refused, for example the VIP lock message).
				return r.yy3.getVisibility() != View.VISIBLE || !"正在加载...".equals(layer.getText().toString());
			}
		});
		return r;
	}

	/** The chapter the reader shows (its reading record). */
	private static String shown(Readbook r) {
		assertEquals(View.GONE, r.yy3.getVisibility());
		// Element 0 of the reading record is the chapter's textid; the layer must be gone, or no
		// chapter is on screen.
		return Readbook.readLastRead(r, r.aid)[0];
	}

	private static void awaitShown(final Readbook r, final String textid) throws Exception {
		await("chapter " + textid, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String[] last = Readbook.readLastRead(r, r.aid);
				// The record is null until some chapter of the book has been shown.
				return r.yy3.getVisibility() == View.GONE && last != null && textid.equals(last[0]);
			}
		});
	}

	private static NovelDetailedActivity detail(Intent it, final String title) throws Exception {
		final NovelDetailedActivity d = Robolectric.buildActivity(NovelDetailedActivity.class, it).setup().get();
		await("detail of " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(((TextView) d.findViewById(R.id.bookname)).getText().toString());
			}
		});
		return d;
	}

	private String coins() {
		// The balance comes back as a string, so tests compare against "0", "5" and so on.
		return HttpImpl.syncUserInfoNew(host, user.getUid(), user.getToken()).getYuedubi_count();
	}

	/** What the WebView would load from url. */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Reads the whole response and decodes it as UTF-8 before returning.
		return out.toString("UTF-8");
	}

	private static JavaScript bridge(RechargeActivity page) {
		// The page's scripts reach the app through the interface registered under this name; the
		// test calls its methods directly.
		return (JavaScript) shadowOf(page.mWebView).getJavascriptInterface("obdelia");
	}

	/** A logged-in user with no coins reads chapter 103 of book 1 and turns to VIP chapter 104: the subscription page for it. */
	private RechargeActivity rechargePageFor104() throws Exception {
		// A new user has no coins, so turning to 104 leads to a single-chapter purchase ("one")
		// instead of the chapter.
		user = ServerTestSupport.newLoggedInUser(host);
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		Intent it = started(r, RechargeActivity.class);
		assertEquals("104", it.getStringExtra("textid"));
		assertEquals("one", it.getStringExtra("ordertype"));
		return Robolectric.buildActivity(RechargeActivity.class, it).setup().get();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void detailPageStartsReadingAtTheFirstChapter() throws Exception {
		Bundle b = new Bundle();
		b.putString("Articleid", "1");
		// The detail page takes the book id and a flag inside the newbook bundle.
		b.putInt("flag", 1);
		NovelDetailedActivity d = detail(new Intent().putExtra("newbook", b), "雾港灯塔");
		assertEquals("开始阅读", ((TextView) d.findViewById(R.id.go_read)).getText().toString());
		click(d, R.id.go_read);
		Readbook r = read(started(d, Readbook.class));
		assertEquals("101", shown(r));
		assertEquals("雾港灯塔", r.titleTx.getText().toString());
		click(r, R.id.btn_readjp2);
		// The next-chapter button moves the record from 101 to 102 within the same reader.
		awaitShown(r, "102");
	}

	@Test
	public void vipChapterSendsAGuestToLogin() throws Exception {
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		assertEquals("Readbook", started(r, LoginActivity.class).getStringExtra("Tag"));
		// The refused turn leaves the reader and its record on 103.
		assertEquals("103", shown(r));
	}

	@Test
	public void vipChapterWithoutCoinsOffersThePurchasePageAndItsRecharge() throws Exception {
		RechargeActivity page = rechargePageFor104();
		String url = shadowOf(page.mWebView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://app.reader.example/book-android_sub_book?uid=" + user.getUid() + "&textid=104&token="
				+ user.getToken()));
		assertTrue(url, url.contains("&articleid=1&") && url.endsWith("&price=one&night=0"));
		String html = fetch(url);
		// The page reports the low balance and offers recharge through the bridge; calling
		// recharge opens RechargeWayActivity and charges nothing.
		assertTrue(html, html.contains("余额不足") && html.contains("obdelia.recharge()"));
		bridge(page).recharge();
		assertEquals(RechargeWayActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", coins());
	}

	@Test
	public void boughtVipChapterOpensInTheReader() throws Exception {
		RechargeActivity page = rechargePageFor104();
		// 15 coins against the chapter price of 10 should leave 5, which the result page and
		// coins() both confirm.
		ServerTestSupport.credit(user.getUid(), 15);
		String url = shadowOf(page.mWebView).getLastLoadedUrl();
		Matcher link = Pattern.compile("id=\"sub\" href=\"([^\"]+)\"").matcher(fetch(url));
		assertTrue(link.find());
		// The subscribe link in the page is relative and HTML-escaped, so it is resolved against
		// the page's path (url up to '?') and &amp; is unescaped.
		String done = fetch(url.substring(0, url.indexOf('?')) + link.group(1).replace("&amp;", "&"));
		Matcher call = Pattern.compile("obdelia\\.subResult\\((.*?)\\);").matcher(done);
		assertTrue(done, call.find());
		// The arguments of the page's subResult call are parsed by wrapping them in a JSON array;
		// the first must be "1".
		JSONArray args = new JSONArray("[" + call.group(1) + "]");
		assertEquals("1", args.getString(0));
		assertTrue(done, done.contains("余额：5点券"));
		bridge(page).subResult(args.getString(0), args.getString(1));

		Intent it = started(page, Readbook.class);
		assertTrue(Arrays.toString(it.getStringArrayExtra("textIds")), Arrays.asList(it.getStringArrayExtra("textIds")).contains("104"));
		assertEquals("104", shown(read(it)));
		assertEquals("5", coins());
		// the chapter read is kept on the device, but only its buyer reads it from there
		BookApp.cleanUser();
		assertLocked(read(chapter("1", "104", 1)));
	}

	private static void assertLocked(Readbook r) {
		assertEquals(View.VISIBLE, r.yy3.getVisibility());
		assertEquals("本章为VIP章节，点击订阅后阅读", ((TextView) r.findViewById(R.id.read_yy3_tv)).getText().toString());
	}

	/** 104 bought elsewhere opens through VipChapterOrder; the next chapter, unbought, is locked and its tap reaches the purchase page. */
	@Test
	public void aLockedVipChapterTapReachesThePurchasePage() throws Exception {
		user = ServerTestSupport.newLoggedInUser(host);
		ServerTestSupport.credit(user.getUid(), 10);
		// Buys 104 directly with the subText call, using the current Unix time in seconds, so the
		// reader never sees the purchase page.
		assertEquals("1", HttpImpl.subText("104", System.currentTimeMillis() / 1000).optString("code"));
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		Readbook r104 = read(started(r, Readbook.class));
		assertEquals("104", shown(r104));
		click(r104, R.id.btn_readjp2);
		Readbook r105 = read(started(r104, Readbook.class));
		assertLocked(r105);
		// Tapping the lock layer of 105 opens the purchase page for that chapter.
		click(r105, R.id.read_yy3);
		assertEquals("105", started(r105, RechargeActivity.class).getStringExtra("textid"));
	}

	/** A chapter first refused, then opened by the monthly plan (user-baoyue), goes to the reader. */
	@Test
	public void monthlyPlanOpensAChapterTriedBefore() throws Exception {
		rechargePageFor104();
		// 500 coins are credited before the monthly plan is bought.
		ServerTestSupport.credit(user.getUid(), 500);
		// After the plan is bought, the next turn from 103 opens 104 without a purchase page.
		assertTrue(fetch("http://app.bookapi.example/user-baoyue?userid=" + user.getUid() + "&token=" + user.getToken() + "&buy=1").contains("开通包月成功"));
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		assertEquals("104", shown(read(started(r, Readbook.class))));
	}

	@Test
	public void autoSubscribeBuysTheNextVipChapter() throws Exception {
		Intent it = nextWithAutoSubscribe(10, Readbook.class);
		assertEquals("104", it.getStringExtra("textid"));
		// 10 coins and a price of 10: auto-subscribe buys 104 and leaves 0.
		assertEquals("104", shown(read(it)));
		assertEquals("0", coins());
	}

	@Test
	public void boughtVipChapterIsNotChargedAgain() throws Exception {
		read(nextWithAutoSubscribe(12, Readbook.class));
		// Auto-subscribe is turned off before the second turn, so 104 can only open because it is
		// already owned; 12 - 10 leaves 2 and nothing more is charged.
		setAutoSubscribe("0");
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		awaitShown(r, "104");
		assertEquals("2", coins());
	}

	@Test
	public void autoSubscribeWithTooFewCoinsOffersThePurchasePage() throws Exception {
		assertEquals("104", nextWithAutoSubscribe(9, RechargeActivity.class).getStringExtra("textid"));
		// With 9 coins the auto-purchase cannot go through; the purchase page opens for 104 and
		// the balance is untouched.
		assertEquals("9", coins());
	}

	@Test
	public void tipIsRefusedWithoutCoinsAndTakenAfterACredit() throws Exception {
		user = ServerTestSupport.newLoggedInUser(host);
		Readbook r = read(chapter("1", "101", 0));
		tip(r, R.id.menu_read_dashang_btn, 0, "点券不足，请充值");
		assertEquals("0", coins());
		// 210 covers the three tips that follow: 210 - 100 - 50 - 50 = 10, the final balance.
		ServerTestSupport.credit(user.getUid(), 210);
		tip(r, R.id.menu_read_dashang_btn, R.id.hundredbtn, "打赏成功，感谢您对作者的支持！");
		// the other tip button's dialog sends the 50 it shows, not the 100 chosen before
		tip(r, R.id.dashang, 0, "打赏成功，感谢您对作者的支持！");
		// so does the end-of-book page's, opened again after 100 was picked and the dialog closed
		LastRecommendActivity last = Robolectric.buildActivity(LastRecommendActivity.class, new Intent().putExtra("lastArticleid", "1")).setup().get();
		// The end-of-book page must not treat a volume key as a reason to close.
		last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse("a volume key keeps the page", last.isFinishing());
		click(last, R.id.dashanglayout);
		// Picks 100 and then cancels; the next dialog on this page must still send the preset 50.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.hundredbtn).performClick());
		ShadowDialog.getLatestDialog().cancel();
		tip(last, R.id.dashanglayout, 0, "打赏成功，感谢您对作者的支持！");
		assertEquals("10", coins());
	}

	@Test
	public void tipAsksAGuestToLogIn() throws Exception {
		Readbook r = read(chapter("1", "101", 0));
		click(r, R.id.menu_read_dashang_btn);
		// For a guest the tip dialog's confirm leads to login instead of sending a tip.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirmbutton).performClick());
		assertEquals(LoginActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lastPageOfTheLastChapterOpensTheRecommendationsWhoseBooksOpenTheirDetail() throws Exception {
		// Chapter 303 is the last chapter of book 3, so forward taps at its end open the
		// recommendations.
		final Readbook r = read(chapter("3", "303", 0));
		final Intent[] end = new Intent[1];
		await("the end of the book", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long t = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					// Each poll taps the bottom-right corner (10 px in from each edge) with down
					// and up at the same time, turning one page, until a screen is started.
					r.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.sw - 10, r.sh - 10, 0));
				}
				end[0] = shadowOf(r).getNextStartedActivity();
				return end[0] != null;
			}
		});
		assertEquals(LastRecommendActivity.class.getName(), end[0].getComponent().getClassName());
		assertEquals("3", end[0].getStringExtra("lastArticleid"));
		assertEquals("303", shown(r));

		final LastRecommendActivity last = Robolectric.buildActivity(LastRecommendActivity.class, end[0]).setup().get();
		final GridView grid = (GridView) last.findViewById(R.id.gridview);
		await("recommended books", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grid gets an adapter only when the recommendations arrive.
				return grid.getAdapter() != null;
			}
		});
		assertEquals("第三章 雪霁", ((TextView) last.findViewById(R.id.chapterinfotv)).getText().toString());
		assertEquals("作者：岚溪", ((TextView) last.findViewById(R.id.authornametv)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		// The first recommended item opens the detail page for book 1, passed as Articleid inside
		// the newbook bundle.
		assertTrue(grid.performItemClick(null, 0, 0));
		Intent it = shadowOf(last).getNextStartedActivity();
		assertEquals("1", it.getBundleExtra("newbook").getString("Articleid"));
		detail(it, "雾港灯塔");
	}

	/** A user with `coins` and auto-subscribe on for book 1 turns from chapter 103 to VIP chapter 104 (price 10); the screen that opens. */
	private Intent nextWithAutoSubscribe(int coins, Class<?> screen) throws Exception {
		user = ServerTestSupport.newLoggedInUser(host);
		// The user is credited before auto-subscribe is turned on and before the turn to the VIP
		// chapter.
		ServerTestSupport.credit(user.getUid(), coins);
		setAutoSubscribe("1");
		Readbook r = read(chapter("1", "103", 0));
		click(r, R.id.btn_readjp2);
		return started(r, screen);
	}

	/** The user's auto-subscribe setting for book 1, kept by the server. */
	private void setAutoSubscribe(String on) throws Exception {
		JSONObject json = new JSONObject(fetch("http://app.bookapi.example/book-set_auto_sub?articleid=1&uid=" + user.getUid() + "&token="
				+ user.getToken() + "&auto=" + on));
		// The server echoes the stored setting, which confirms the change took effect.
		assertEquals(on, json.getString("auto"));
	}

	/** Opens a tip dialog with button, picks amount (0: the preset 50), confirms and waits for the answer. */
	private static void tip(Activity r, int button, int amount, String answer) throws Exception {
		// Clears earlier toasts so an old answer cannot end the wait.
		ShadowToast.reset();
		click(r, button);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// 0 keeps the dialog's preset of 50; any other value is the id of an amount button to
		// click first.
		if (amount != 0) {
			assertTrue(d.findViewById(amount).performClick());
		}
		assertTrue(d.findViewById(R.id.confirmbutton).performClick());
		final String text = answer;
		await("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
