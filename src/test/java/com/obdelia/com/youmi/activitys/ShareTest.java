/*
 * Checks sharing end to end under Robolectric. Screens open the share sheet, and a platform tap
 * either shares through a ShareSDK platform directly or starts the Weibo editor or the WeChat
 * entry screen. The tests then check what was shared, which toast appeared, whether the reward
 * screen started and how many tickets the server now holds. setUp puts Noted platforms into
 * ShareSDK's static map by reflection, so every share is recorded in the static shares list before
 * the normal share runs; tearDown empties that map. Screens start one another after the sheet
 * closes, so started intents are read from the application-wide queue.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.youmi.activitys.AccountTest.awaitToast;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.yewensheng.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing through the share sheet, its pages, the Weibo editor, the WeChat callback and the reward tasks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Expected imageUrl of book shares, and the cover passed in sheet extras.
	 */
	private static final String COVER = "http://appcdn.example/img/cover/1.png";
	/**
	 * Share link prefix; the tests append the article id, e.g. BOOK_LINK + "1".
	 */
	private static final String BOOK_LINK = "http://share.example/book-share_page?articleid=1&share_source=";

	/** What the ShareSDK platforms were asked to share, in order, with the platform name under "platform". */
	private static final List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();

	/** A platform of the ShareSDK stand-in under the given name that notes each share before making it. */
	static class Noted extends Platform {
		/**
		 * Returned by getName, and stored under "platform" in each record so lastShare can tell
		 * which platform shared.
		 */
		private final String name;

		Noted(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void share(Platform.ShareParams params) {
			try {
				// ShareParams keeps its fields in a private "values" map. It is read by reflection
				// and copied into a new HashMap, so later changes to params leave the record as it
				// was when shared.
				Field f = Platform.ShareParams.class.getDeclaredField("values");
				f.setAccessible(true);
				Map<String, Object> m = new HashMap<String, Object>((Map<String, Object>) f.get(params));
				m.put("platform", name);
				shares.add(m);
			} catch (Exception e) {
				// A reflection failure fails the test instead of letting the share go unrecorded.
				throw new AssertionError(e);
			}
			// Recorded before sharing, so the record exists even when the share itself then fails.
			super.share(params);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Platform> platforms() throws Exception {
		// The field is static, so it is read with a null instance; entries put here replace what
		// ShareSDK would return for that name.
		Field f = ShareSDK.class.getDeclaredField("platforms");
		f.setAccessible(true);
		return (Map<String, Platform>) f.get(null);
	}

	private Activity host;
	private User user;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		shares.clear();
		// Only QQ, QZone and Sina Weibo are replaced; WeChat shares go through WXEntryActivity
		// instead.
		for (String name : new String[] { QQ.NAME, QZone.NAME, SinaWeibo.NAME }) {
			platforms().put(name, new Noted(name));
		}
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts logged in; failedOrLoggedOutShareEarnsNothing logs out partway.
		user = ServerTestSupport.newLoggedInUser(host);
	}

	@After
	public void tearDown() throws Exception {
		BookApp.cleanUser();
		// Clears the map so Noted platforms, which write to the static list, do not leak into
		// other test classes.
		platforms().clear();
	}

	// ---- jobs

	@Test
	public void readerSharesBookToWeiboWithTheUsersWordsForTenTickets() throws Exception {
		Readbook reader = Robolectric.buildActivity(Readbook.class, new Intent().putExtra("aid", "1").putExtra("textid", "101")
				.putExtra("isVip", 0).putExtra("title", "雾港灯塔")).setup().get();
		ShareBottomActivity sheet = openFrom(reader, R.id.btn_share);
		assertEquals("分享成功可获得10书券", text(sheet, R.id.sharetitkle));
		Intent edit = tap(sheet, R.id.share_sina, ShareEditActivity.class);
		assertEquals(BOOK_LINK + "1", edit.getStringExtra("Url"));
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		assertEquals("雾港灯塔", text(editor, R.id.bookname));
		((EditText) editor.findViewById(R.id.content)).setText(" 守塔人的信太好哭了 ");
		// Sending finishes the editor. The text is the title in # marks, then the content with its
		// outer spaces trimmed, a mention, two tabs and the book link.
		assertTrue(editor.findViewById(R.id.send).performClick());
		assertTrue(editor.isFinishing());
		assertTrue(lastShare("SinaWeibo").get("text").toString().startsWith("#雾港灯塔#守塔人的信太好哭了@example_reader\t\t" + BOOK_LINK));
		assertRewardShown();
		assertEquals("10", tickets());
	}

	@Test
	public void endOfBookPageSharesToQq() throws Exception {
		LastRecommendActivity last = Robolectric.buildActivity(LastRecommendActivity.class,
				new Intent().putExtra("lastArticleid", "1").putExtra("chaptername", "第五章 起雾的夜")).setup().get();
		ShareBottomActivity sheet = openFrom(last, R.id.sharelayout);
		tapPlatform(sheet, R.id.share_qq);
		Map<String, Object> qq = lastShare("QQ");
		assertEquals("雾港灯塔", qq.get("title"));
		assertEquals(BOOK_LINK + "1", qq.get("titleUrl"));
		assertEquals(COVER, qq.get("imageUrl"));
		awaitToast("分享成功");
		// A successful book share stores today's calTime value under the book id in preferences,
		// even though no tickets are given here.
		assertEquals(CommonUtils.calTime(), MySharedPreferences.getMySharedPreferences(host).getValue("1", ""));
		assertEquals("0", tickets());
	}

	@Test
	public void reviewRowSharesCommentToQZoneAndCountsTheShare() throws Exception {
		// Read before sharing so the count can be compared after, expecting exactly one more.
		String before = review(1).getString("share_count");
		ShareBottomActivity sheet = sheet(new Intent().putExtra("aid", "1").putExtra("tid", "1").putExtra("message", "老韩的沉默写得太有味道了")
				.putExtra("title", "雾港灯塔").putExtra("bookcover", COVER).putExtra("type", "1"));
		tapPlatform(sheet, R.id.share_qq_zone);
		assertEquals("老韩的沉默写得太有味道了", lastShare("QZone").get("text"));
		assertRewardShown();
		assertEquals(Integer.parseInt(before) + 1, review(1).getInt("share_count"));
	}

	@Test
	public void bookShareEarnsTicketsOnlyOnceADay() throws Exception {
		Intent book = new Intent().putExtra("aid", "2").putExtra("message", "好书").putExtra("title", "青瓦巷的夏天").putExtra("type", "1");
		// The first book share of the day, here through WeChat, gives the reward. The second,
		// through QZone, only toasts, starts no reward screen and leaves tickets at 10.
		wechat(tap(sheet(book), R.id.share_weixin, WXEntryActivity.class));
		assertRewardShown();
		// Reset so the awaitToast after the next share cannot match an earlier success toast.
		ShadowToast.reset();
		tapPlatform(sheet(book), R.id.share_qq_zone);
		awaitToast("分享成功");
		assertNoneStarted(ShareResultActivity.class);
		assertEquals("10", tickets());
	}

	@Test
	public void discoverListSharesPostToWechatMoments() throws Exception {
		ShareBottomActivity sheet = sheet(discover(postId()));
		// A discover post shows no reward title and offers the report button.
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.sharetitkle).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.report).getVisibility());
		WXEntryActivity wx = wechat(tap(sheet, R.id.share_weixin, WXEntryActivity.class));
		assertTrue(wx.isFinishing());
		assertRewardShown();
	}

	@Test
	public void themePageSharesPostToWechatFriends() throws Exception {
		String id = postId();
		ShareBottomActivity sheet = sheet(discover(id).putExtra("isfromthemedetail", true)
				.putExtra("url", "http://app.storyhall.example/posts-user_posts_share?appid=1&id=" + id));
		// Coming from the theme page hides the report button.
		assertEquals(View.GONE, sheet.findViewById(R.id.report).getVisibility());
		wechat(tap(sheet, R.id.share_wechat, WXEntryActivity.class));
		awaitToast("分享成功");
		// Settles so that a late start of the reward screen would still be caught.
		settle();
		assertNoneStarted(ShareResultActivity.class);
		assertEquals("0", tickets());
	}

	@Test
	public void redPacketShareEarnsFiveTickets() throws Exception {
		Readbook reader = Robolectric.buildActivity(Readbook.class, new Intent().putExtra("aid", "1").putExtra("textid", "101")
				.putExtra("isVip", 0).putExtra("title", "雾港灯塔")).setup().get();
		ShareBottomActivity sheet = openFrom(reader, R.id.small_hot_pakage);
		assertEquals("分享成功可获得5书券", text(sheet, R.id.sharetitkle));
		tapPlatform(sheet, R.id.share_qq_zone);
		awaitToast("分享成功,恭喜您获得5书券");
		assertEquals("5", tickets());
	}

	@Test
	public void reportButtonReportsThePost() throws Exception {
		String id = postId();
		ShareBottomActivity sheet = sheet(discover(id));
		assertTrue(sheet.findViewById(R.id.report).performClick());
		assertTrue(sheet.isFinishing());
		Intent report = awaitStarted(ReportDiscoverActivity.class);
		assertEquals(id, report.getStringExtra("id"));
		// The same report is sent twice: the first is accepted, and the server answers the second
		// as already reported. Each time the screen closes.
		for (String toast : new String[] { "举报成功", "亲，已经举报过了哦！" }) {
			ReportDiscoverActivity screen = Robolectric.buildActivity(ReportDiscoverActivity.class, report).setup().get();
			((RadioButton) screen.findViewById(R.id.advertisement)).setChecked(true);
			assertTrue(screen.findViewById(R.id.btn_submit).performClick());
			awaitToast(toast);
			assertTrue(screen.isFinishing());
		}
	}

	// ---- rules and branches the jobs rest on

	@Test
	public void redPacketShareToWechatMomentsEarnsFiveTicketsOnce() throws Exception {
		// Type "2" marks a red-packet share, which pays 5 tickets only on the first share of the
		// day.
		Intent packet = new Intent().putExtra("aid", "2").putExtra("message", "天哪").putExtra("title", "青瓦巷的夏天").putExtra("type", "2");
		wechat(tap(sheet(packet), R.id.share_weixin, WXEntryActivity.class));
		awaitToast("分享成功,恭喜您获得5书券");
		ShadowToast.reset();
		wechat(tap(sheet(packet), R.id.share_weixin, WXEntryActivity.class));
		// Waits for two toasts since the reset; the newest must be the plain success text, so the
		// second share earned nothing.
		await("the reward task's toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", tickets());
		// The day is stored under the book id "2".
		assertEquals(CommonUtils.calTime(), MySharedPreferences.getMySharedPreferences(host).getValue("2", ""));
	}

	@Test
	public void discoverWeiboShareLinksThePostAndEarnsNothing() throws Exception {
		String id = postId();
		Intent edit = tap(sheet(discover(id)), R.id.share_sina, ShareEditActivity.class);
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		// The Weibo label stays empty for a discover post.
		assertEquals("", text(editor, R.id.sinatv));
		((EditText) editor.findViewById(R.id.content)).setText("来看");
		editor.findViewById(R.id.send).performClick();
		// The text ends with the user's words, the mention, two tabs and the post URL from the
		// "url" extra.
		assertTrue(lastShare("SinaWeibo").get("text").toString().endsWith("来看@example_reader\t\thttp://app.example/posts-user_posts_share?appid=1&id=" + id));
		awaitToast("分享成功");
		assertEquals("0", tickets());
	}

	@Test
	public void failedOrLoggedOutShareEarnsNothing() throws Exception {
		// A book share without a title ends in failure. After logout a share still runs but starts
		// no reward screen and gives no tickets.
		tapPlatform(sheet(new Intent().putExtra("aid", "1").putExtra("type", "1")), R.id.share_qq_zone);
		awaitToast("分享失败");
		BookApp.cleanUser();
		tapPlatform(sheet(new Intent().putExtra("aid", "1").putExtra("title", "雾港灯塔").putExtra("type", "1")), R.id.share_qq_zone);
		settle();
		assertNoneStarted(ShareResultActivity.class);
		assertEquals("0", tickets());
	}

	// ---- helpers

	/** Taps the opener's share view and starts the sheet it asks for (at once, or once it has fetched the book). */
	private static ShareBottomActivity openFrom(Activity opener, int viewId) throws Exception {
		// Some openers start the sheet at once and others only after fetching the book, so the
		// sheet intent is awaited, not read directly.
		assertTrue(opener.findViewById(viewId).performClick());
		return sheet(awaitStarted(ShareBottomActivity.class));
	}

	private static ShareBottomActivity sheet(Intent intent) throws Exception {
		// Sets the component so the sheet is built from any intent, whether awaited or built by
		// the test.
		intent.setClass(RuntimeEnvironment.getApplication(), ShareBottomActivity.class);
		ShareBottomActivity sheet = Robolectric.buildActivity(ShareBottomActivity.class, intent).setup().get();
		// Runs work the sheet posted during setup before the test taps anything.
		ShadowLooper.idleMainLooper();
		return sheet;
	}

	private static Intent discover(String id) {
		return new Intent().putExtra("message", "推荐《雾港灯塔》").putExtra("title", "最近在读的几本书").putExtra("bookcover", "")
				.putExtra("type", "discover").putExtra("id", id).putExtra("url", "http://app.example/posts-user_posts_share?appid=1&id=" + id);
	}

	/** Taps a platform on the sheet's page; the sheet closes at once. */
	private static void tapPlatform(ShareBottomActivity sheet, int id) {
		View v = sheet.findViewById(id);
		// Names the view in the message; a null view means the page does not have that platform.
		assertTrue("no " + sheet.getResources().getResourceEntryName(id) + " on the sheet", v != null && v.performClick());
		assertTrue(sheet.isFinishing());
	}

	private static Intent tap(ShareBottomActivity sheet, int id, Class<?> next) throws Exception {
		tapPlatform(sheet, id);
		return awaitStarted(next);
	}

	/** Runs the WeChat callback screen with the answer the WeChat stand-in sent. */
	private static WXEntryActivity wechat(Intent answer) {
		// The answer intent is the one awaited after the WeChat tap, and it is replayed into a new
		// WXEntryActivity.
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}

	private static Map<String, Object> lastShare(String platform) {
		// Only the newest record is checked, and it must come from the expected platform.
		assertTrue("nothing shared", !shares.isEmpty());
		Map<String, Object> m = shares.get(shares.size() - 1);
		assertEquals(platform, m.get("platform"));
		return m;
	}

	/** The reward screen opens with 10 书券 and says so. */
	private static void assertRewardShown() throws Exception {
		Intent result = awaitStarted(ShareResultActivity.class);
		// The reward screen always gets 10 here; the 5-ticket red packet is checked by toast
		// instead.
		assertEquals("10", result.getStringExtra("count"));
		Activity a = Robolectric.buildActivity(ShareResultActivity.class, result).setup().get();
		assertEquals("恭喜您获得10书券", text(a, R.id.count));
	}

	private String tickets() {
		// Read from the server each time, so it shows only what was credited.
		return HttpImpl.syncUserInfoNew(host, user.getUid(), user.getToken()).getShuquan_count();
	}

	private String postId() throws Exception {
		// Takes the first post of the hot list, read as gb2312, as a post that exists on the
		// server.
		return HttpImpl.ParseJson("http://app.bookfriends.example/posts-hot_top?page=1&pageSize=1&appid=1", "gb2312")
				.getJSONArray("list").getJSONObject(0).getString("id");
	}

	private static JSONObject review(int pid) throws Exception {
		// The first review listed for the given pid; its share_count is what a review share
		// raises.
		return HttpImpl.ParseJson("http://app.readerhost.example/store-book_commend_pid?pid=" + pid, "gb2312").getJSONArray("list").getJSONObject(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent awaitStarted(final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		await(screen.getSimpleName() + " started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Drains the application queue until a matching component appears. Other intents
				// are thrown away, so a later awaitStarted or assertNoneStarted will not see them.
				for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static void assertNoneStarted(Class<?> screen) {
		// Empties the whole queue and fails if any started intent targets the screen; intents
		// without a component are ignored.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertTrue(screen.getSimpleName() + " started", i.getComponent() == null || !screen.getName().equals(i.getComponent().getClassName()));
		}
	}

	private static void settle() throws Exception {
		// Thirty rounds of 50 ms, about 1.5 seconds, a little longer than in RechargeTest.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
