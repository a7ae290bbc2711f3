/*
 * Checks MainActivity's navigation: which ViewPager page and tab button an intent's extras select,
 * where each sliding-menu entry leads for a guest and for a logged-in user, and how back works.
 * Screens are started through one helper that fills in the component and idles the main looper.
 * Clicks go through a walk over visible views, so only what a user could see on screen can be hit.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.common.Constants;
import com.obdelia.com.fragment.MainSlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen: tab choice by extras, the side menu, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Tab buttons in ViewPager page order: the button at index i selects page i, as
	 * idExtraPicksEachTab asserts.
	 */
	private static final int[] TAB_IDS = { R.id.main_bookcity, R.id.main_bookshelf, R.id.main_discover, R.id.main_usercenter };

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
	}

	@After
	public void tearDown() {
		// exitApp switches these off for the rest of the process
		Constants.isCheckBFBook = true;
		Constants.isCheckUpInfo = true;
	}

	private static MainActivity start(Intent intent) {
		// setClass fills in the component, so callers pass only extras. Idling after setup lets
		// posted UI work finish before the page is read.
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static int page(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.mainViewPager)).getCurrentItem();
	}

	/** Clicks the on-screen view that shows text. */
	private static void clickShown(View v, String text) {
		View hit = findShown(v, text);
		if (hit == null) {
			// The error lists what is visible, to show what was on screen instead.
			throw new AssertionError("\"" + text + "\" is not on screen: " + shownTexts(v));
		}
		hit.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View findShown(View v, String text) {
		// A hidden subtree is pruned whole, so a matching text behind a closed menu is never
		// clicked.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// contentEquals compares the characters exactly. The first match in depth-first order
		// wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = findShown(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	@Test
	public void idExtraPicksEachTab() {
		for (int tab = 0; tab < TAB_IDS.length; tab++) {
			MainActivity main = start(new Intent().putExtra("id", TAB_IDS[tab]));
			assertEquals(tab, page(main));
			assertTrue(((RadioButton) main.findViewById(TAB_IDS[tab])).isChecked());
		}
	}

	/** An unknown id and a "position" extra open the book city; a new intent's id switches the tab. */
	@Test
	public void otherExtrasAndNewIntent() {
		// 12345 matches no tab id and falls back to the book city.
		assertEquals(MainActivity.TAB_CITY, page(start(new Intent().putExtra("id", 12345))));
		// With both extras given, the city page opens although the id names the user center.
		MainActivity main = start(new Intent().putExtra("id", R.id.main_usercenter).putExtra("position", "3"));
		assertEquals(MainActivity.TAB_CITY, page(main));
		// onNewIntent is called directly on the running activity, and the page and button follow
		// the new id.
		main.onNewIntent(new Intent().putExtra("id", R.id.main_discover));
		assertEquals(MainActivity.TAB_DISCOVER, page(main));
		assertTrue(((RadioButton) main.findViewById(R.id.main_discover)).isChecked());
	}

	/** 菜单 opens MainSlidingMenu; each entry opens its screen and closes the menu; for a guest, 我的账户, 我的收藏 and 消息通知 open the login screen. */
	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		MainActivity main = start(new Intent());
		int[] items = { R.id.menu_account, R.id.menu_recharge, R.id.menu_collection, R.id.menu_notice,
				R.id.menu_feedback, R.id.menu_setting, R.id.menu_about };
		Class<?>[] screens = { MyaccountActivity.class, RechargeWayActivity.class, MyCollectionCenterActivity.class,
				InformationNoticeActivity.class, FeedbackActivity.class, MoreSetActivity.class, AboutUsActivity.class };
		// Pass 0 runs as a guest and pass 1 after logging in. The login cases are picked by index
		// in items: 0, 2 and 3.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < items.length; i++) {
				// The menu is reopened before every entry, because each entry's click closes it.
				clickShown(main.getWindow().getDecorView(), "菜单");
				assertTrue(main.getSlidingMenu().isMenuShowing());
				assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_sliding_menu_content) instanceof MainSlidingMenu);
				main.findViewById(items[i]).performClick();
				Intent next = nextStarted(main);
				boolean toLogin = pass == 0 && (i == 0 || i == 2 || i == 3);
				assertEquals((toLogin ? LoginActivity.class : screens[i]).getName(), next.getComponent().getClassName());
				// A login redirect carries the Tag LOGINTAG; a direct screen carries no Tag extra.
				assertEquals(toLogin ? "LOGINTAG" : null, next.getStringExtra("Tag"));
				assertFalse(main.getSlidingMenu().isMenuShowing());
			}
			// Logs a user in for the second pass, in which every entry opens its own screen.
			ServerTestSupport.newLoggedInUser(main);
		}
	}

	/** Back closes an open menu first, then asks once ("再按一次退出程序"), and a second back leaves. */
	@Test
	public void backClosesMenuThenAsksTwice() {
		MainActivity main = start(new Intent());
		clickShown(main.getWindow().getDecorView(), "菜单");
		// The toast count is kept so the test can show that the first back adds no toast.
		int toasts = ShadowToast.shownToastCount();
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		ShadowLooper.idleMainLooper();
		assertEquals(toasts, ShadowToast.shownToastCount());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The back right after the prompt finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
