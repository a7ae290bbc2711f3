/*
 * Robolectric tests that drive ThemePlacardActivity and the screens it opens (floor detail, likers
 * list, publish, report and the picture viewers) through clicks on real views and hand-run
 * lifecycle calls, then check both the views and what the server returns afterwards. Each test
 * starts from the post and landlord made in setUp. Posts and replies are made either directly
 * through HttpImpl or by filling in PublishDiscoverActivity with send. A screen is reached by
 * taking the intent its predecessor started (nextStarted) and building the target activity from
 * it, so every hop between screens is checked as well. Server-side effects are read back with
 * plain GET requests through DiscoverTest.get.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.awaitRows;
import static com.obdelia.com.fragment.DiscoverTest.awaitToast;
import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.fragment.DiscoverTest.poster;
import static com.obdelia.com.fragment.DiscoverTest.publish;
import static com.obdelia.com.fragment.DiscoverTest.rows;
import static com.obdelia.com.fragment.DiscoverTest.scrollToEnd;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.http.HttpImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A theme post and its floors: opening, likes, collecting, likers, floor replies, replying, reporting, filters and pictures, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ThemePostTest {

	/**
	 * Host activity used as the Context for poster, publish and HttpImpl calls.
	 */
	private Activity act;
	/**
	 * Author of post; ThemePlacardActivity is opened with this uid as userid, and 只看楼主 must keep
	 * only this user's floors.
	 */
	private User landlord;
	/**
	 * Id that publish returned for the post made in setUp.
	 */
	private String post;

	/**
	 * Runs before every test, so each test gets its own post and landlord and sees no floors left
	 * by another test; the nanoTime suffix keeps the titles apart.
	 */
	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		landlord = poster(act);
		post = publish(act, landlord, "楼主的帖子" + System.nanoTime(), "正文在这里");
	}

	/** From a user's theme list: the post opens with its text and its floors in order. */
	@Test
	public void postOpensWithItsFloors() throws Exception {
		// r replies twice, which makes floors 1 and 2 in that order; reply also switches BookApp's
		// user to r.
		User r = poster(act);
		reply(r, "沙发");
		reply(r, "板凳");
		MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class,
				new Intent().putExtra("id", landlord.getUid()).putExtra("title", "楼主")).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.id_stickynavlayout_innerscrollview);
		awaitRows(list, 1);
		// getView builds a row outside the list, so performClick fires only that row's own click
		// handler, and that handler must be what starts ThemePlacardActivity.
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = nextStarted(mine);
		assertEquals(ThemePlacardActivity.class.getName(), open.getComponent().getClassName());
		ThemePlacardActivity t = Robolectric.buildActivity(ThemePlacardActivity.class, open).setup().get();
		awaitShown(t, "正文在这里");
		awaitFloors(t, "沙发", "板凳");
		// Floor numbering starts at 1: floorRow index 0 shows "1楼" and index 1 shows "2楼".
		assertEquals("1楼", text(floorRow(t, 0), R.id.floorCount));
		assertEquals("2楼", text(floorRow(t, 1), R.id.floorCount));
	}

	/** Reply, like, collect and share do nothing before the landlord post has arrived; then a like counts once. */
	@Test
	public void likeOnceThenSaysAlreadyLiked() throws Exception {
		ServerTestSupport.newLoggedInUser(act);
		// Only create() has run at this point, so the clicks below reach the screen before the
		// post has loaded.
		ActivityController<ThemePlacardActivity> ctl = Robolectric.buildActivity(ThemePlacardActivity.class,
				new Intent().putExtra("id", post).putExtra("userid", landlord.getUid()).putExtra("characteristic", "")).create();
		ThemePlacardActivity t = ctl.get();
		for (int id : new int[] { R.id.replylayout, R.id.zanlayout, R.id.lovelayout, R.id.share }) {
			t.findViewById(id).performClick();
		}
		// None of the four early clicks started a screen, and the early like left no trace either,
		// because zancount is still 1 after the one successful like below.
		assertNull(shadowOf(t).getNextStartedActivity());
		// These are the lifecycle steps that setup() would have run after create().
		ctl.start().postCreate(null).resume().visible();
		awaitShown(t, "正文在这里");
		t.findViewById(R.id.zanlayout).performClick();
		awaitToast("点赞成功");
		assertEquals("1 赞", text(t, R.id.support_txt));
		// Polled rather than read once, because dragCount can change after the click has returned.
		awaitText(t, R.id.dragCount, "等1人赞过  >");
		t.findViewById(R.id.zanlayout).performClick();
		awaitToast("亲，你已经赞过此条评论。");
		// The second click added nothing on the server.
		assertEquals("1", landlordPost().getString("zancount"));
	}

	/**
	 * Collecting toggles on lovelayout: each click flips both love_txt (1, then 0) and whether
	 * post appears in me's collected list on the server.
	 */
	@Test
	public void collectThenUncollect() throws Exception {
		User me = ServerTestSupport.newLoggedInUser(act);
		ThemePlacardActivity t = open(post, landlord.getUid()).get();
		t.findViewById(R.id.lovelayout).performClick();
		awaitToast("收藏成功");
		assertEquals("1 收藏", text(t, R.id.love_txt));
		assertTrue(collected(me).contains(post));
		t.findViewById(R.id.lovelayout).performClick();
		awaitToast("取消收藏");
		assertEquals("0 收藏", text(t, R.id.love_txt));
		assertFalse(collected(me).contains(post));
	}

	/** The liker row opens who liked the post; its header goes back to the post, where the server refuses a like made elsewhere. */
	@Test
	public void likersListShowsWhoLiked() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act);
		// User a likes the post outside ThemePlacardActivity, through the event-add endpoint; code
		// "1" is taken as accepted. Because a stays the logged-in user, the like attempted on
		// screen below comes from someone who has already liked the post.
		assertEquals("1", get("http://app.bookservice.example/event-add?&appid=2&token=" + a.getToken() + "&from=" + a.getUid() + "&to=" + post
				+ "&postsId=" + post + "&host=&type=4").getString("code"));
		ThemePlacardActivity t = open(post, landlord.getUid()).get();
		awaitText(t, R.id.dragCount, "等1人赞过  >");
		t.findViewById(R.id.draglist).performClick();
		Intent likers = nextStarted(t);
		assertEquals(post, likers.getStringExtra("id"));
		ThemeDragListActivity drag = Robolectric.buildActivity(ThemeDragListActivity.class, likers).setup().get();
		awaitShown(drag, "有1个人觉得这个贴子很赞");
		awaitShown(drag, a.getNickname());
		assertEquals("【记录贴】  正文在这里", text(drag, R.id.text));

		drag.findViewById(R.id.layout).performClick();
		Intent back = nextStarted(drag);
		// The header's intent carries no userid, unlike open(), and the post still loads from it.
		assertNull(back.getStringExtra("userid"));
		ThemePlacardActivity again = Robolectric.buildActivity(ThemePlacardActivity.class, back).setup().get();
		awaitShown(again, "正文在这里");
		again.findViewById(R.id.zanlayout).performClick();
		// The server refuses the like and the count stays at 1, as the asserts below confirm.
		awaitToast("亲，您已经点过赞了哦~");
		assertEquals("1 赞", text(again, R.id.support_txt));
		assertEquals("1", landlordPost().getString("zancount"));
	}

	/** A floor row opens the floor with the same number, its replies, and their page 2 at the end; a reply made there reloads page 1 and
	 *  the later pages load again. Its theme link and reply button do nothing before the floor post has arrived. */
	@Test
	public void floorOpensWithRepliesAndLoadsMore() throws Exception {
		User r = poster(act);
		String floor = reply(r, "一楼的话");
		// sonRePlyDiscover is called as landlord, so the app user is switched back; reply() left
		// it set to r.
		BookApp.setUser(landlord);
		// Eleven sub-replies is one more than the 10 rows awaited for page 1, so the 11th (楼中楼10)
		// can only arrive with page 2.
		for (int i = 0; i < 11; i++) {
			assertEquals("1", HttpImpl.sonRePlyDiscover(act, landlord.getUid(), "楼中楼" + i, floor, r.getUid()).optString("code"));
		}
		ThemePlacardActivity t = open(post, landlord.getUid()).get();
		View row = floorRow(t, 0);
		// The floor number is read from the row before the click, so it can be compared with
		// FloorDetailActivity's bar.
		String number = text(row, R.id.floorCount);
		row.performClick();
		Intent open = nextStarted(t);
		assertEquals(floor, open.getStringExtra("id"));
		// Only create() has run, as in the like test, so viewTheme and reply are clicked before
		// the floor post arrives.
		ActivityController<FloorDetailActivity> fctl = Robolectric.buildActivity(FloorDetailActivity.class, open).create();
		FloorDetailActivity fd = fctl.get();
		fd.findViewById(R.id.viewTheme).performClick();
		fd.findViewById(R.id.reply).performClick();
		assertNull(shadowOf(fd).getNextStartedActivity());
		fctl.start().postCreate(null).resume().visible();
		awaitShown(fd, "一楼的话");
		assertEquals(number, text(fd, R.id.bar));
		ListView replies = (ListView) fd.findViewById(R.id.listview);
		awaitRows(replies, 10);
		assertEquals("楼中楼0", rows(replies).get(0).getContent());
		scrollToEnd(replies);
		awaitRows(replies, 11);
		assertEquals("楼中楼10", rows(replies).get(10).getContent());
		scrollToEnd(replies);
		fd.findViewById(R.id.sms).performClick();
		// The new sub-reply 楼中楼11 is the twelfth.
		send(nextStarted(fd), "sonreply", "楼中楼11");
		fctl.pause().resume();
		scrollToEnd(replies);
		// Twelve rows: page 1 holds 楼中楼0–9, and page 2 now holds 楼中楼10 and 楼中楼11.
		awaitRows(replies, 12);
		assertEquals("楼中楼11", rows(replies).get(11).getContent());
	}

	/**
	 * A reply sent through the publish screen appears as floor 0 once ThemePlacardActivity is
	 * paused and resumed, and a sub-reply to that floor appears in FloorDetailActivity in the same
	 * way.
	 */
	@Test
	public void replyToPostThenToFloorShowsNewReplies() throws Exception {
		poster(act);
		ActivityController<ThemePlacardActivity> ctl = open(post, landlord.getUid());
		ThemePlacardActivity t = ctl.get();
		t.findViewById(R.id.replylayout).performClick();
		send(nextStarted(t), "reply", "我来回复");
		// The pause/resume pair mimics coming back from the publish screen, which is what reloads
		// the floors; they are then polled.
		ctl.pause().resume();
		awaitFloors(t, "我来回复");

		floorRow(t, 0).performClick();
		ActivityController<FloorDetailActivity> fctl = Robolectric.buildActivity(FloorDetailActivity.class, nextStarted(t)).setup();
		FloorDetailActivity fd = fctl.get();
		awaitShown(fd, "我来回复");
		fd.findViewById(R.id.sms).performClick();
		send(nextStarted(fd), "sonreply", "楼中楼回复");
		fctl.pause().resume();
		ListView replies = (ListView) fd.findViewById(R.id.listview);
		awaitRows(replies, 1);
		assertEquals("楼中楼回复", rows(replies).get(0).getContent());
	}

	/** Replies are not checked before the publish screen: the server refuses one from a profile without a birth year, and the screen opens EditProfileActivity. */
	@Test
	public void replyFromIncompleteProfileOpensEditProfile() throws Exception {
		ServerTestSupport.newLoggedInUser(act);
		ThemePlacardActivity t = open(post, landlord.getUid()).get();
		t.findViewById(R.id.replylayout).performClick();
		PublishDiscoverActivity p = Robolectric.buildActivity(PublishDiscoverActivity.class, nextStarted(t)).setup().get();
		((EditText) p.findViewById(R.id.edit_content)).setText("资料没填也想回复");
		p.findViewById(R.id.publish_send).performClick();
		awaitToast("请先完善个人资料");
		Intent edit = nextStarted(p);
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("type", 0));
		// Unlike a successful send, the refused reply leaves the publish screen open.
		assertFalse(p.isFinishing());
	}

	/** 举报 in the post's menu: no reason picked is refused on the screen; a second report of the same post is refused by the server. */
	@Test
	public void reportNeedsReasonAndSaysAlreadyReported() throws Exception {
		ServerTestSupport.newLoggedInUser(act);
		ThemePlacardActivity t = open(post, landlord.getUid()).get();
		menu(t, R.id.report);
		Intent report = nextStarted(t);
		assertEquals(post, report.getStringExtra("id"));
		ReportDiscoverActivity screen = Robolectric.buildActivity(ReportDiscoverActivity.class, report).setup().get();
		screen.findViewById(R.id.btn_submit).performClick();
		awaitToast("请选择举报原因");
		assertFalse(screen.isFinishing());
		// Same user and same post, reported twice: the first pass expects success and the second
		// expects the server's refusal. Both passes finish the screen, so each pass builds a new
		// one from the same intent.
		String[] toasts = { "举报成功", "亲，已经举报过了哦！" };
		for (String toast : toasts) {
			screen.findViewById(R.id.pornographic).performClick();
			screen.findViewById(R.id.btn_submit).performClick();
			awaitToast(toast);
			assertTrue(screen.isFinishing());
			screen = Robolectric.buildActivity(ReportDiscoverActivity.class, report).setup().get();
		}
	}

	/** The menu's 倒序查看 reverses the floors, and a floor's 回复 names its own floor; 只看楼主 keeps the landlord's own floors; 查看全部 brings the others back;
	 *  a reply made in reverse order reloads the floors in order, and the menu offers 倒序查看 again. */
	@Test
	public void reverseOrderAndOnlyLandlord() throws Exception {
		// Three floors by r, landlord and r; only the middle one is the landlord's, so 只看楼主 must
		// leave exactly 二楼楼主.
		User r = poster(act);
		reply(r, "一楼");
		reply(landlord, "二楼楼主");
		reply(r, "三楼");
		ActivityController<ThemePlacardActivity> ctl = open(post, landlord.getUid());
		ThemePlacardActivity t = ctl.get();
		awaitFloors(t, "一楼", "二楼楼主", "三楼");
		menu(t, R.id.revrseView);
		awaitFloors(t, "三楼", "二楼楼主", "一楼");
		View top = floorRow(t, 0);
		top.findViewById(R.id.sms).performClick();
		// In reverse order, row 0 holds 三楼, so its floorCount and landnum plus "楼" must agree (for
		// example "3楼" and "3").
		assertEquals(text(top, R.id.floorCount), nextStarted(t).getStringExtra("landnum") + "楼");
		menu(t, R.id.viewland);
		awaitFloors(t, "二楼楼主");
		// The same item now reads 查看全部, and clicking it brings back all floors, still in reverse
		// order.
		assertEquals("查看全部", menu(t, R.id.viewland));
		awaitFloors(t, "三楼", "二楼楼主", "一楼");
		t.findViewById(R.id.replylayout).performClick();
		send(nextStarted(t), "reply", "四楼");
		// After a reply, pause/resume reloads the floors in forward order and resets the menu
		// label, so the next 倒序查看 reverses all four.
		ctl.pause().resume();
		awaitFloors(t, "一楼", "二楼楼主", "三楼", "四楼");
		assertEquals("倒序查看", menu(t, R.id.revrseView));
		awaitFloors(t, "四楼", "三楼", "二楼楼主", "一楼");
	}

	/** A post's row shows its first three pictures (it has four); the second thumbnail opens them full screen at that picture; a swipe shows the next one; a tap closes it, also after a pause. The one-picture screen does the same and leaves no record once destroyed. */
	@Test
	public void picturesOpenFullScreenAndSwipe() throws Exception {
		// This test uses user 9004's posts, not the post from setUp.
		MyThemeActivity mine = Robolectric.buildActivity(MyThemeActivity.class,
				new Intent().putExtra("id", "9004").putExtra("title", "海边的鱼")).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.id_stickynavlayout_innerscrollview);
		awaitRows(list, 1);
		ViewGroup strip = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.image);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(1).performClick();
		Intent open = nextStarted(mine);
		JSONArray pics = get("http://app.bookfriends.example/posts-my_posts?page=1&pageSize=10&appid=1&user=9004").getJSONArray("list").getJSONObject(0)
				.getJSONArray("image");
		// The intent carries only the three URLs shown in the strip, not all four of the post's
		// pictures.
		assertEquals(Arrays.asList(pics.getString(0), pics.getString(1), pics.getString(2)), open.getStringArrayListExtra("images"));
		assertEquals(1, open.getIntExtra("position", 0));

		ActivityController<ImageViewPagerActivity> ctl = Robolectric.buildActivity(ImageViewPagerActivity.class, open).setup();
		ImageViewPagerActivity full = ctl.get();
		ViewPager pager = (ViewPager) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		awaitPicture(full, 1);
		// Runs pending main-thread work before the swipe, so the touch events reach a settled
		// pager.
		ShadowLooper.idleMainLooper();
		long now = SystemClock.uptimeMillis();
		// x goes from 280 down to 20 at y = 200: a 260-pixel drag to the left over 40 ms, with
		// DOWN first, UP last and MOVEs in between. A drag to the left turns the pager from page 1
		// to page 2.
		int[] xs = { 280, 220, 120, 20, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, action, xs[i], 200, 0));
		}
		assertEquals(2, pager.getCurrentItem());
		awaitPicture(full, 2);
		// The pager's ImageViews are read by reflection from the images field; index 2 is the
		// picture now shown.
		Field images = ImageViewPagerActivity.class.getDeclaredField("images");
		images.setAccessible(true);
		tapClosesAfterAPause(ctl, (ImageView) ((List<?>) images.get(full)).get(2));

		ActivityController<ImageActivity> one = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("url", pics.getString(0))).setup();
		tapClosesAfterAPause(one, (ImageView) one.get().findViewById(R.id.iv_photo));
		one.pause().stop().destroy();
		// get(null) reads a static list on CloseActivity; once ImageActivity has been destroyed,
		// it must no longer be in that list.
		Field registry = CloseActivity.class.getDeclaredField("activities");
		registry.setAccessible(true);
		assertFalse(((List<?>) registry.get(null)).contains(one.get()));
	}

	// ---- helpers

	private ActivityController<ThemePlacardActivity> open(String id, String userid) throws Exception {
		// Opens ThemePlacardActivity through setup() and returns only once the post body is shown,
		// so callers can click straight away; characteristic is empty in every test.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ThemePlacardActivity.class).putExtra("id", id).putExtra("userid", userid)
				.putExtra("characteristic", "");
		ActivityController<ThemePlacardActivity> ctl = Robolectric.buildActivity(ThemePlacardActivity.class, i).setup();
		awaitShown(ctl.get(), "正文在这里");
		return ctl;
	}

	/** u replies to the post (a new floor) through HttpImpl.rePlyDiscover; returns the floor id. */
	private String reply(User u, String text) {
		// Leaves BookApp's user set to u afterwards, so a caller that needs another user must set
		// it again.
		BookApp.setUser(u);
		JSONObject r = HttpImpl.rePlyDiscover(act, u.getUid(), text, post, null, 0, 0, landlord.getUid());
		// On failure, the assert message is the server's whole response.
		assertEquals(r.toString(), "1", r.optString("code"));
		return r.optString("id");
	}

	/** Fills in the publish screen the intent opens and sends it. */
	private static void send(Intent intent, String type, String text) throws Exception {
		// The publish screen serves both post replies ("reply") and floor replies ("sonreply");
		// checking the type catches a click that opened the wrong mode.
		assertEquals(PublishDiscoverActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("type"));
		PublishDiscoverActivity p = Robolectric.buildActivity(PublishDiscoverActivity.class, intent).setup().get();
		((EditText) p.findViewById(R.id.edit_content)).setText(text);
		p.findViewById(R.id.publish_send).performClick();
		awaitToast("回复成功");
		// A successful send finishes the publish screen; the refused reply in
		// replyFromIncompleteProfileOpensEditProfile does not.
		assertTrue(p.isFinishing());
	}

	/** Opens the post's 更多 menu and taps item; returns the item's label as the menu showed it. */
	private static String menu(ThemePlacardActivity t, int item) {
		t.findViewById(R.id.more).performClick();
		// The popup is taken as the application's latest PopupWindow, so the click on more must
		// have shown it synchronously.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView v = (TextView) pop.getContentView().findViewById(item);
		// The label is read before the click because the click can change it: viewland toggles to
		// 查看全部.
		String label = v.getText().toString();
		v.performClick();
		return label;
	}

	private static View floorRow(ThemePlacardActivity t, int floor) throws Exception {
		ListView list = (ListView) t.findViewById(R.id.listview);
		// Waits for floor+1 rows so that the index exists. Header views come before floor 0 in the
		// adapter, so with one header, floor 0 is at adapter position 1.
		awaitRows(list, floor + 1);
		return list.getAdapter().getView(list.getHeaderViewsCount() + floor, null, list);
	}

	private static void awaitFloors(ThemePlacardActivity t, String... texts) throws Exception {
		final ListView list = (ListView) t.findViewById(R.id.listview);
		final List<String> want = Arrays.asList(texts);
		// Passes only when the floor contents equal texts exactly, in the same order and count, so
		// any extra or missing floor keeps await polling.
		await("floors " + want, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> got = new ArrayList<String>();
				for (DiscoverBean b : rows(list)) {
					got.add(b.getContent());
				}
				return want.equals(got);
			}
		});
	}

	private static void awaitText(final Activity a, final int id, final String text) throws Exception {
		await(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	private static String text(Activity a, int id) {
		// Searches from the window's decor view, so the same lookup serves both whole activities
		// and single rows.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private JSONObject landlordPost() throws Exception {
		// Reads the post back through posts-get and takes the first entry of list.
		return get("http://app.novel-site.example/posts-get?id=" + post + "&appid=1").getJSONArray("list").getJSONObject(0);
	}

	private static List<String> collected(User u) throws Exception {
		// One page of up to 100 entries; a collected post beyond that would not be seen.
		JSONArray l = get("http://app.bookfriends.example/posts-my_islove_posts?page=1&pageSize=100&appid=3&from=" + u.getUid()).getJSONArray("list");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < l.length(); i++) {
			ids.add(l.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Leaves the screen and comes back, then taps the picture, which closes the screen. */
	private static void tapClosesAfterAPause(ActivityController<? extends Activity> ctl, ImageView picture) {
		// A full stop and restart runs before the tap, so the tap is tested on a screen that has
		// already been stopped once.
		ctl.pause().stop().restart().start().resume();
		long t = SystemClock.uptimeMillis();
		// DOWN and then UP at the same point, 50 ms apart, makes a tap rather than a drag.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the main looper by 500 ms, so any delayed work posted by the tap runs before
		// isFinishing is checked.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(ctl.get().isFinishing());
	}

	/** Waits until the pager's page at position shows its downloaded picture instead of the placeholder. */
	private static void awaitPicture(final ImageViewPagerActivity full, final int position) throws Exception {
		final Field f = ImageViewPagerActivity.class.getDeclaredField("images");
		f.setAccessible(true);
		await("picture " + position, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				ImageView iv = (ImageView) ((List<?>) f.get(full)).get(position);
				// Done once the view has a drawable that was not made from discover_default. A
				// null drawable or the placeholder keeps await polling, and a drawable that was
				// not made from any resource counts as loaded.
				return iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.discover_default;
			}
		});
	}
}
