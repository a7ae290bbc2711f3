/*
 * Drives the discover tab in MainActivity against the server and compares the posts each list
 * shows with what the matching feed URL returns. Posts are made directly through HttpImpl by
 * poster and publish, and titles carry System.nanoTime so each test can find its own posts. The UI
 * is moved by tapTitle, which taps an indicator title and then runs the ViewPager's scroll by
 * hand, and by await-based helpers that poll until rows or toasts appear. The static home field
 * keeps the last controller from discoverTab, so a test can recreate or cycle that same activity.
 * discover reads MainActivity's private discoverMainFragment by reflection.
 */
package com.obdelia.com.fragment;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.LoveArticleThread;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.EditProfileActivity;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.MyCollectionCenterActivity;
import com.obdelia.com.youmi.activitys.MyThemeActivity;
import com.obdelia.com.youmi.activitys.PublishDiscoverActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The discover tab (square lists, refresh, paging, publishing, theme lists) against the stand-in server; its helpers serve ThemePostTest too. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/**
	 * Plain activity used as the Context for direct HTTP calls, built fresh in setUp.
	 */
	private Activity act;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		DiscoverMainFragment.isLoadedDiscoverOnce = false; // as in a new process: the tabs of earlier tests' MainActivity never stopped
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void squareShowsHotReviewAndNewestListsFromServer() throws Exception {
		// The unique title lets the newest list be checked for this test's post.
		String title = "新帖" + System.nanoTime();
		User u = poster(act);
		String older = publish(act, u, "热帖" + System.nanoTime(), "有人收藏");
		publish(act, u, title, "广场上的新帖");
		// run() on the test thread stores the like before the tab loads.
		new LoveArticleThread(act, new Handler(Looper.getMainLooper()), null, older).run(); // so the hot list does not start with title
		// Clearing the user makes the tab load its feeds with no one logged in.
		BookApp.cleanUser();
		MainActivity main = discoverTab();
		ListView hot = shownList(main);
		// The hot list must hold the same ids, in the same order, as the server's first page of
		// ten.
		assertEquals(ids(rows(get("http://app.bookfriends.example/posts-hot_top?page=1&pageSize=10&appid=1"))), ids(rows(hot)));
		awaitShown(main, rows(hot).get(0).getTitle());
		// The review tab draws on a second server; its first entry's message must be shown.
		tapTitle(main, "书评");
		awaitShown(main, get("http://app.novel-site.example/store-goods_shuping?page=1&pageSize=10").getJSONArray("list").getJSONObject(0).getString("message"));
		// feed taps the newest tab and waits for rows, and awaitFirst then waits until this test's
		// post is on top.
		awaitFirst(feed(main, "最新"), title);
		awaitShown(main, title);

		// recreated (a rotation), the square's restored 最新 page still lists the newest posts
		home.recreate();
		// Idling lets the recreated activity finish its posted work before its indicator is
		// searched.
		ShadowLooper.idleMainLooper();
		// The views come from home.get() because main still points at the destroyed activity.
		View indicator = home.get().findViewById(R.id.indicator);
		for (TextView t : all(indicator, TextView.class)) {
			if ("最新".contentEquals(t.getText())) {
				t.performClick();
			}
		}
		// One second of looper time and then two computeScroll calls move the pager through its
		// scroll, since Robolectric draws no frames.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View pager = ((View) indicator.getParent()).findViewById(R.id.viewpager);
		pager.computeScroll();
		pager.computeScroll();
		ShadowLooper.idleMainLooper();
		// The list is searched from the new decor view, since discover(main) would read the old
		// activity's fragment.
		PullableListView newest = shown(home.get().getWindow().getDecorView(), PullableListView.class);
		awaitFirst(newest, title);
		// After the restore, the list must equal the server's first page of the newest feed.
		assertEquals(ids(rows(get("http://app.bookfriends.example/posts-top?page=1&pageSize=10&appid=1"))), ids(rows(newest)));
	}

	@Test
	public void pullRefreshShowsNewPostAndScrollLoadsPageTwo() throws Exception {
		User u = poster(act);
		// Eleven posts is one more than the page size of 10, so a second page exists.
		for (int i = 0; i < 11; i++) {
			publish(act, u, "旧帖" + i, "一页十条");
		}
		MainActivity main = discoverTab();
		PullableListView newest = feed(main, "最新");
		// The first page must fill to 10 rows before the pull, so the refresh has something to
		// replace.
		awaitRows(newest, 10);
		String title = "刷新帖" + System.nanoTime();
		publish(act, u, title, "下拉后出现");
		// pull is dispatched to the list's parent PullToRefreshLayout, which handles the drag.
		pull((PullToRefreshLayout) newest.getParent());
		awaitFirst(newest, title);

		// Scrolling to the last row starts the load-more; 11 rows means page 2 was appended.
		scrollToEnd(newest);
		awaitRows(newest, 11);
		String page2 = get("http://app.bookfriends.example/posts-top?page=2&pageSize=10&appid=1").getJSONArray("list").getJSONObject(0).getString("id");
		// Row index 10 is the first row of page 2, so it must match the first id of the server's
		// page 2.
		assertEquals(page2, rows(newest).get(10).getId());
		// after a stop (a post opened and closed), leaving the tab and coming back shows one square, not two stacked
		home.pause().stop().restart().start().resume();
		// Switching to the shelf and back re-attaches the discover tab; mainLayout must then have
		// exactly one child.
		main.findViewById(R.id.main_bookshelf).performClick();
		main.findViewById(R.id.main_discover).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewGroup) discover(main).getView().findViewById(R.id.mainLayout)).getChildCount());
	}

	/** The server refuses a poster without a birth year (user-verify 21): its message, then EditProfileActivity; once completed, the new post with a picked picture tops the newest list. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishNeedsCompleteProfileThenPostTopsNewest() throws Exception {
		// A plain new user, not made through poster, so its profile is incomplete and the server
		// refuses it.
		User u = ServerTestSupport.newLoggedInUser(act);
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", R.id.main_discover)).setup();
		MainActivity main = ctl.get();
		PullableListView newest = feed(main, "最新");
		// The tap waits until the fragment's check has recorded "21"; a tap made before the answer
		// would not show the refusal.
		awaitField(main, "verifyCode", "21");
		main.findViewById(R.id.publish).performClick();
		awaitToast("请先完善个人资料");
		Intent edit = nextStarted(main);
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		// The profile screen is opened with type 1.
		assertEquals(1, edit.getIntExtra("type", 0));

		final EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
		// Saving waits until the nickname field has been filled from the server.
		await("the profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((EditText) profile.findViewById(R.id.nickname_edit)).length() > 0;
			}
		});
		profile.findViewById(R.id.edit_complete).performClick();
		awaitToast("资料修改成功");
		assertTrue(profile.isFinishing());

		// Pausing and resuming runs the fragment's check again, which must now pass.
		ctl.pause().resume();
		awaitField(main, "verify_pass", true);
		main.findViewById(R.id.publish).performClick();
		Intent compose = nextStarted(main);
		assertEquals(PublishDiscoverActivity.class.getName(), compose.getComponent().getClassName());
		PublishDiscoverActivity publish = Robolectric.buildActivity(PublishDiscoverActivity.class, compose).setup().get();
		String title = "我的第一帖" + System.nanoTime();
		((EditText) publish.findViewById(R.id.edit_title)).setText(title);
		((EditText) publish.findViewById(R.id.edit_content)).setText("资料完善后发帖");
		// A 64 by 48 PNG is served for the picked content URI, so the app can read the image back.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Shadows.shadowOf(publish.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		publish.findViewById(R.id.add_image).performClick();
		// add_image must start an ACTION_GET_CONTENT pick; receiveResult answers it with the URI.
		Intent pick = Shadows.shadowOf(publish).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Shadows.shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView preview = (ImageView) publish.findViewById(R.id.publish_image);
		assertTrue(preview.isShown());
		// An intrinsic width of 64 shows that the preview decoded the picked bytes at full size.
		assertEquals(64, preview.getDrawable().getIntrinsicWidth());
		publish.findViewById(R.id.publish_send).performClick();
		awaitToast("发表成功");
		assertTrue(publish.isFinishing());
		JSONObject mine = get("http://app.bookfriends.example/posts-my_posts?page=1&pageSize=1&appid=1&user=" + u.getUid()).getJSONArray("list").getJSONObject(0);
		assertEquals(title, mine.getString("title"));
		// The server's big_image name must end in a number, then the width and height, as in
		// ".../up/123_64_48.png".
		assertTrue(mine.getString("big_image"), mine.getString("big_image").matches(".*/up/\\d+_64_48\\.\\w+"));

		// Resuming again reloads the feed, so the new post can reach the top.
		ctl.pause().resume();
		awaitFirst(newest, title);
		// ListView children start at the first visible position, so the first post's row is child
		// (header count - first visible position); with one header and position 0 showing, that is
		// child 1.
		ViewGroup pictures = (ViewGroup) newest.getChildAt(newest.getHeaderViewsCount() - newest.getFirstVisiblePosition()).findViewById(R.id.image);
		assertTrue(pictures.isShown());
		// The post's picture group shows exactly one picture, the one picked.
		assertEquals(1, pictures.getChildCount());
	}

	/** 我的主题贴 (MyCollectionCenterActivity, first tab): the user's own posts, and page 2 at the end. */
	@Test
	public void myThemesListOwnPostsAndLoadPageTwo() throws Exception {
		User u = poster(act);
		for (int i = 0; i < 11; i++) {
			publish(act, u, "我的帖" + i, "我的主题贴");
		}
		// Built without an intent, it lists the posts of the current user, who is u since publish
		// set it.
		MyCollectionCenterActivity centre = Robolectric.buildActivity(MyCollectionCenterActivity.class).setup().get();
		awaitShown(centre, "我的帖10");
		PullableListView list = shown(centre.getWindow().getDecorView(), PullableListView.class);
		scrollToEnd(list);
		awaitRows(list, 11);
		// Posts come newest first, so post 0 is the eleventh row and only arrives with page 2.
		assertEquals("我的帖0", rows(list).get(10).getTitle());
	}

	/** 发现 lists a theme per poster; a theme opens MyThemeActivity, whose load-more asks page 2 of that poster (not of the viewer). */
	@Test
	public void themeOpensPostersThemesAndLoadsTheirPageTwo() throws Exception {
		User u = poster(act);
		for (int i = 0; i < 11; i++) {
			publish(act, u, "主题帖" + i, "栏目里的帖子");
		}
		// The nickname the server gives the poster is used to find that poster's theme row.
		String nick = rows(get("http://app.bookfriends.example/posts-my_posts?page=1&pageSize=1&appid=1&user=" + u.getUid())).get(0).getUsername();
		// A second user becomes the viewer, so page 2 must be asked for the poster's id and not
		// the viewer's.
		ServerTestSupport.newLoggedInUser(act);
		MainActivity main = discoverTab();
		main.findViewById(R.id.discover).performClick();
		ShadowLooper.idleMainLooper();
		ListView themes = (ListView) main.findViewById(R.id.theme_list);
		awaitShown(main, nick);
		int pos = 0;
		// Theme list items are nickname strings; the loop stops at the poster's row.
		while (!nick.equals(themes.getItemAtPosition(pos))) {
			pos++;
		}
		// A row view is made fresh from the adapter, since the row need not be a laid-out child.
		themes.performItemClick(themes.getAdapter().getView(pos, null, themes), pos, pos);
		Intent open = nextStarted(main);
		assertEquals(MyThemeActivity.class.getName(), open.getComponent().getClassName());
		// The started intent must carry the poster's uid.
		assertEquals(u.getUid(), open.getStringExtra("id"));

		MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class, open).setup().get();
		awaitShown(mine, nick + "的主题贴");
		PullableListView list = (PullableListView) mine.findViewById(R.id.id_stickynavlayout_innerscrollview);
		awaitRows(list, 10);
		scrollToEnd(list);
		awaitRows(list, 11);
		assertEquals("主题帖0", rows(list).get(10).getTitle());
		// The appended row must belong to the poster, not the viewer.
		assertEquals(u.getUid(), rows(list).get(10).getUserid());
	}

	// ---- helpers (also used by ThemePostTest)

	/** A new logged-in user whose profile is complete (birth year set through user-update_info), so the server lets it post. */
	public static User poster(Activity act) {
		User u = ServerTestSupport.newLoggedInUser(act);
		// Sets a birth year through editprofile and leaves the other text fields empty; the reply
		// must have code "1".
		JSONObject r = HttpImpl.editprofile(act, "", "", "", "1", "", "", u.getUid(), u.getToken(), 1995, 6, 1);
		assertEquals("1", r.optString("code"));
		return u;
	}

	/** u posts through HttpImpl.publishDiscover; returns the post id. */
	public static String publish(Activity act, User u, String title, String text) {
		// u becomes the current BookApp user before posting and stays so afterwards.
		BookApp.setUser(u);
		JSONObject r = HttpImpl.publishDiscover(act, u.getUid(), title, text, null, 0, 0);
		// The whole reply is the failure message, so a refusal shows the server's answer.
		assertEquals(r.toString(), "1", r.optString("code"));
		return r.optString("id");
	}

	public static JSONObject get(String url) {
		// ParseJson fetches and parses the reply with the gb2312 charset.
		return HttpImpl.ParseJson(url, "gb2312");
	}

	/** The posts of a feed reply, as DiscoverListThread reads them. */
	public static List<DiscoverBean> rows(JSONObject feed) throws Exception {
		// Only id and nickname are copied, which is enough for ids() and the nickname lookup; the
		// title stays null.
		List<DiscoverBean> out = new ArrayList<DiscoverBean>();
		for (int i = 0; i < feed.getJSONArray("list").length(); i++) {
			JSONObject p = feed.getJSONArray("list").getJSONObject(i);
			DiscoverBean b = new DiscoverBean();
			b.setId(p.getString("id"));
			b.setUsername(p.getString("nickname"));
			out.add(b);
		}
		return out;
	}

	/** The posts or floors a list shows (its adapter's beans, headers and footers left out). */
	public static List<DiscoverBean> rows(ListView list) {
		List<DiscoverBean> out = new ArrayList<DiscoverBean>();
		// A null list gives an empty result, so the await helpers can poll before any list is
		// shown.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			// Header and footer positions do not hold DiscoverBean items, so they are skipped.
			if (list.getItemAtPosition(i) instanceof DiscoverBean) {
				out.add((DiscoverBean) list.getItemAtPosition(i));
			}
		}
		return out;
	}

	static List<String> ids(List<DiscoverBean> l) {
		List<String> out = new ArrayList<String>();
		for (DiscoverBean b : l) {
			out.add(b.getId());
		}
		return out;
	}

	public static void awaitRows(final ListView list, final int n) throws Exception {
		await(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses at least n rows, so a list that already holds more also passes.
				return rows(list).size() >= n;
			}
		});
	}

	static void awaitFirst(final ListView list, final String title) throws Exception {
		await("\"" + title + "\" on top", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<DiscoverBean> r = rows(list);
				// An empty list fails the check instead of throwing.
				return !r.isEmpty() && title.equals(r.get(0).getTitle());
			}
		});
	}

	/** Waits for a toast saying text, then forgets the toasts shown so far. */
	public static void awaitToast(final String text) throws Exception {
		await("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		// The reset keeps a later awaitToast from passing on an earlier toast with the same text.
		ShadowToast.reset();
	}

	/** Scrolls the list to its last row, which shows its load-more footer. */
	public static void scrollToEnd(ListView list) {
		// The count includes footers; with 10 rows and one footer it is 11, and the selection is
		// 11 - 1 - 1 = 9, the last row.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		ShadowLooper.idleMainLooper();
	}

	/** Drags the layout down past its refresh distance and lets go. */
	public static void pull(PullToRefreshLayout layout) {
		long t = SystemClock.uptimeMillis();
		// The touch stays at x 100 and drags from y 20 to 420, with events 20 ms apart, then lifts
		// where it stopped.
		int[] ys = { 20, 80, 420, 420 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 100, ys[i], 0));
		}
		// 600 ms of looper time lets the release and the refresh request run.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	/** The MainActivity that discoverTab() opened last. */
	private static ActivityController<MainActivity> home;

	/**
	 * Stores the controller in home and returns only after the hot feed shows rows, so callers
	 * start from a loaded tab.
	 */
	private static MainActivity discoverTab() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", R.id.main_discover)).setup();
		MainActivity main = home.get();
		feed(main, "热门");
		return main;
	}

	/** Taps a feed's title and returns its list once it shows rows. */
	private static PullableListView feed(final MainActivity main, String title) throws Exception {
		tapTitle(main, title);
		await(title + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// shownList gives null while no list is on screen, and rows(null) is empty, so
				// polling just continues.
				return !rows(shownList(main)).isEmpty();
			}
		});
		return shownList(main);
	}

	/** The feed list on screen in the discover tab. */
	private static PullableListView shownList(MainActivity main) {
		// Idling first finishes pending layout and posts, so the list on screen is current.
		ShadowLooper.idleMainLooper();
		return shown(discover(main).getView(), PullableListView.class);
	}

	private static DiscoverMainFragment discover(MainActivity main) {
		try {
			// The field is private; a reflection failure becomes an AssertionError.
			Field f = MainActivity.class.getDeclaredField("discoverMainFragment");
			f.setAccessible(true);
			return (DiscoverMainFragment) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends View> T shown(View v, Class<T> c) {
		// Hidden or fully clipped subtrees are skipped, so in a pager only the page on screen is
		// searched.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// Depth-first; the first match found is returned.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = shown(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps a tab title of the square's indicator and lets the pager's scroll run to its end, as drawing frames would. */
	private static void tapTitle(MainActivity main, String title) {
		for (TextView t : all(main.findViewById(R.id.indicator), TextView.class)) {
			// contentEquals compares against any CharSequence, whether the text is a String or a
			// styled span.
			if (title.contentEquals(t.getText())) {
				t.performClick();
			}
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The pager is taken from the fragment's own view, so only this activity's tab is moved.
		View pager = discover(main).getView().findViewById(R.id.viewpager);
		pager.computeScroll();
		pager.computeScroll();
		ShadowLooper.idleMainLooper();
	}

	public static <T> List<T> all(View v, Class<T> c) {
		// Collects every view of type c in the tree, hidden ones included, unlike shown.
		List<T> out = new ArrayList<T>();
		if (c.isInstance(v)) {
			out.add(c.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) v).getChildAt(i), c));
		}
		return out;
	}

	/** Waits until DiscoverMainFragment's publish check (UserAuthorityVerifyTask) has answered with value. */
	private static void awaitField(final MainActivity main, final String name, final Object value) throws Exception {
		await(name + " = " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The private field is read on each poll and compared with equals, so value must
				// be of the field's boxed type, such as the String "21" or the Boolean true.
				Field f = DiscoverMainFragment.class.getDeclaredField(name);
				f.setAccessible(true);
				return value.equals(f.get(discover(main)));
			}
		});
	}
}
