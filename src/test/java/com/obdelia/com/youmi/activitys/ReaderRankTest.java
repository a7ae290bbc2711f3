/*
 * Checks reader rankings against the server: a book's friend tab in PinglunActivity, the site-wide
 * AllBookFriendListActivity, and the FriendCenterActivity opened from either. setUp seeds 24
 * readers once, each with a profile and a comment on BOOK. It then likes those comments so that
 * the top three and their like counts are known. Each ranking list has a podium view at adapter
 * position 0 and a load-more footer at the last position. The tests read names from the rows, tap
 * the footer to load page 2, and compare the result with pages fetched from the server.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.comment;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.frag;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.like;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.open;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.rows;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.fragment.BookFriendFragment;
import com.obdelia.com.http.HttpImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reader rankings: a book's 书友 tab, the site-wide list, and a ranked user's page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRankTest {

	private static final String BOOK = "1";
	/** 24 readers who each commented on BOOK; the comments of the first three got 10, 9 and 8 likes from the others, the fourth's (who set no sex) 1. */
	private static User[] readers;
	/**
	 * Nicknames set in setUp, indexed like readers.
	 */
	private static String[] nicks;
	private Activity act;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		if (readers == null) {
			// A run tag of up to five digits keeps these nicknames apart from earlier runs'
			// readers.
			String run = "" + System.nanoTime() % 100000;
			User[] r = new User[24];
			String[] n = new String[24];
			JSONObject[] c = new JSONObject[24];
			for (int i = 0; i < r.length; i++) {
				r[i] = ServerTestSupport.newLoggedInUser(act);
				n[i] = "友" + run + i;
				// The fourth argument is sex: empty for reader 3, so that reader has none, and 1
				// for every other reader.
				assertEquals("1", HttpImpl.editprofile(act, n[i], "签名" + i, "", i == 3 ? "" : "1", "", "", r[i].getUid(), r[i].getToken(), 1990, 1, 1).optString("code"));
				c[i] = comment(act, r[i], BOOK, "读后感" + i);
			}
			for (int k = 0; k < 3; k++) {
				// Readers from 3 on like comment k: j runs 3..12 for k=0, 3..11 for k=1 and 3..10
				// for k=2, giving 10, 9 and 8 likes.
				for (int j = 3; j < 13 - k; j++) {
					like(act, r[j], c[k]);
				}
			}
			// One like on reader 3's comment, so the reader without a sex has a like as well.
			like(act, r[4], c[3]);
			// Assigned only after all seeding is done, so a setup that fails midway seeds again.
			readers = r;
			nicks = n;
		}
		BookApp.cleanUser();
	}

	/** 书友 tab: the three most liked readers of the book on the podium (first in the middle), then the rest, 20 a page, more at the footer. */
	@Test
	public void bookFriendTabRanksReaders() throws Exception {
		ListView lv = friendTab(open(BOOK));
		View podium = lv.getAdapter().getView(0, null, lv);
		// The podium shows the second reader in user1, the first in user2 and the third in user3,
		// which here means readers 1, 0 and 2.
		assertEquals(nicks[1] + nicks[0] + nicks[2], text(podium, R.id.user1) + text(podium, R.id.user2) + text(podium, R.id.user3));
		// Their like counts in the same order: 9, 10 and 8.
		assertEquals("9108", text(podium, R.id.shuzi1) + text(podium, R.id.shuzi2) + text(podium, R.id.shuzi3));
		String url = "http://app.bookapi.example/book-reader_rank?articleid=" + BOOK + "&type=2&size=20&page=";
		// In this tab the list repeats the whole page from index 0, podium readers included.
		List<String> expected = names(get(url + 1).getJSONArray("list"), 0);
		assertEquals(expected, rows(lv, R.id.user_name));
		assertEquals("加载更多", footer(lv));
		JSONObject p2 = get(url + 2);
		expected.addAll(names(p2.getJSONArray("list"), 0));
		loadMore(lv, expected.size());
		assertEquals(expected, rows(lv, R.id.user_name));
		// The footer switches to its no-more text only when page_count shows no page after 2.
		assertEquals(p2.getInt("page_count") > 2 ? "加载更多" : "已无更多", footer(lv));
	}

	/** 书友排行 (site-wide): a podium tap before page 1 has come does nothing; then the server's first three on the podium, the rest of page 1 in the list, page 2 appended at the footer. */
	@Test
	public void siteWideRanking() throws Exception {
		// Only created: the podium is tapped before the rest of the lifecycle runs.
		ActivityController<AllBookFriendListActivity> c = Robolectric.buildActivity(AllBookFriendListActivity.class).create();
		AllBookFriendListActivity a = c.get();
		final ListView lv = (ListView) a.findViewById(R.id.drag_pullToRefreshListView);
		final View podium = lv.getAdapter().getView(0, null, lv);
		podium.findViewById(R.id.user2).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// The remaining lifecycle steps; the podium fills only after these.
		c.start().postCreate(null).resume().visible();
		String url = "http://app.bookapi.example/user-reader_rank?size=20&page=";
		JSONArray top = get(url + 1).getJSONArray("list");
		await("the podium", new Callable<Boolean>() {
			public Boolean call() {
				return text(podium, R.id.user2).length() > 0;
			}
		});
		// Reader 0, with 10 likes, is expected first site-wide.
		assertEquals(nicks[0], text(podium, R.id.user2));
		assertEquals(top.getJSONObject(1).getString("nickname") + top.getJSONObject(0).getString("nickname") + top.getJSONObject(2).getString("nickname"),
				text(podium, R.id.user1) + text(podium, R.id.user2) + text(podium, R.id.user3));
		assertEquals("10", text(podium, R.id.shuzi2));
		// Here the list starts after the podium, at index 3 of page 1, unlike the book tab.
		List<String> expected = names(top, 3);
		assertEquals(expected, rows(lv, R.id.user_name));
		expected.addAll(names(get(url + 2).getJSONArray("list"), 0));
		loadMore(lv, expected.size());
		assertEquals(expected, rows(lv, R.id.user_name));
	}

	/** A podium face opens that reader's page (name, signature, likes), and nothing before the podium has come; a list row does too once logged in, and asks for a login before. */
	@Test
	public void tapAUserToSeeTheirPage() throws Exception {
		PinglunActivity p = open(BOOK);
		p.findViewById(R.id.shuyou).performClick();
		// Runs the tab switch's fragment transaction at once, so the fragment can be found right
		// away.
		p.getSupportFragmentManager().executePendingTransactions();
		// bookfriend2 is private in BookFriendFragment, so it is reached by reflection and clicked
		// before any ranking has loaded.
		Field face = BookFriendFragment.class.getDeclaredField("bookfriend2");
		face.setAccessible(true);
		((View) face.get(p.getSupportFragmentManager().findFragmentById(R.id.mianfrgment))).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());
		ListView lv = friendTab(p);
		// shuyou2 is the middle podium face, reader 0.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.shuyou2).performClick();
		Intent page = nextStarted(p);
		assertEquals(FriendCenterActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(readers[0].getUid(), page.getStringExtra("userId"));
		FriendCenterActivity fc = Robolectric.buildActivity(FriendCenterActivity.class, page).setup().get();
		awaitShown(fc, nicks[0]);
		assertEquals("签名：签名0", text(fc.getWindow().getDecorView(), R.id.user_qianming));
		assertEquals("获赞 10", text(fc.getWindow().getDecorView(), R.id.likecount));

		// The first data row after the headers, passed as both position and id.
		int row = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// While logged out, a row tap opens the login screen instead of the reader's page.
		assertEquals(LoginActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		// Logs reader 5 in for the second tap.
		BookApp.setUser(readers[5]);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		page = nextStarted(p);
		assertEquals(FriendCenterActivity.class.getName(), page.getComponent().getClassName());
		String first = get("http://app.bookapi.example/book-reader_rank?articleid=" + BOOK + "&type=2&size=20&page=1").getJSONArray("list")
				.getJSONObject(0).getString("userid");
		// The row opens the first user of page 1, in the server's order.
		assertEquals(first, page.getStringExtra("userId"));
	}

	/** A ranking row recycled from another reader's row to the fourth reader's, who set no sex, shows no sex icon. */
	@Test
	public void recycledRowShowsOnlyItsOwnSex() throws Exception {
		ListView lv = friendTab(open(BOOK));
		int h = lv.getHeaderViewsCount(), none = rows(lv, R.id.user_name).indexOf(nicks[3]);
		// Any row other than reader 3's: row 0, or row 1 when reader 3 sits at 0.
		View row = lv.getAdapter().getView(h + (none == 0 ? 1 : 0), null, lv);
		// That reader set sex 1, so the icon is not the transparent one.
		assertNotEquals(R.drawable.transparent, QualityReviewTest.sexIcon(row));
		// The same view is reused as convertView for reader 3's row, and its icon must be reset to
		// transparent.
		row = lv.getAdapter().getView(h + none, row, lv);
		assertEquals(R.drawable.transparent, QualityReviewTest.sexIcon(row));
	}

	/** Switches PinglunActivity to its 书友 tab and waits for the podium and the first page. */
	private static ListView friendTab(PinglunActivity p) throws Exception {
		p.findViewById(R.id.shuyou).performClick();
		// The ranking list inside the fragment that frag(p) returns.
		final ListView lv = (ListView) frag(p).getView().findViewById(R.id.drag_pullToRefreshListView);
		await("the ranking", new Callable<Boolean>() {
			public Boolean call() {
				// Ready once the adapter exists and the podium's middle name is filled in.
				return lv.getAdapter() != null && text(lv.getAdapter().getView(0, null, lv), R.id.user2).length() > 0;
			}
		});
		return lv;
	}

	/** Taps the footer's 加载更多 and waits for n rows. */
	private static void loadMore(final ListView lv, final int n) throws Exception {
		// The last adapter position is the footer; its loadinglayout is what a user taps to load
		// more.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.loadinglayout).performClick();
		// The check is >= n, so the wait also ends when more rows arrive.
		await(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv, R.id.user_name).size() >= n;
			}
		});
	}

	private static String footer(ListView lv) {
		// Reads the footer's status text, which is either the load-more or the no-more text.
		return text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), R.id.loadingtv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The nicknames in list from index from on, cut to 8 characters as the rows show them. */
	private static List<String> names(JSONArray list, int from) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = from; i < list.length(); i++) {
			String n = list.getJSONObject(i).getString("nickname");
			// Names longer than 8 characters are cut, so a 10-character name shows its first 8;
			// seeded names (one character, up to five run digits, up to two index digits) stay
			// within 8.
			out.add(n.length() > 8 ? n.substring(0, 8) : n);
		}
		return out;
	}
}
