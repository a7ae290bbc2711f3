/*
 * Exercises messaging between users the test server creates. One user acts either through a screen
 * or through an app thread run directly, and the other user's view is then checked on screen and
 * against the server's JSON. BookApp.setUser decides which user a screen or thread acts as, so
 * tests switch the login between steps. ChatActivity polls while resumed, so every chat controller
 * goes into chats and is taken down after the test. Every wait goes through await, which idles the
 * main looper until the screen or the server catches up.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.awaitToast;
import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.fragment.DiscoverTest.poster;
import static com.obdelia.com.fragment.DiscoverTest.publish;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.SendMessageThread;
import com.obdelia.com.threads.SupportArticleDiscoverThread;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Messages between two users made through the stand-in server: chat, 小纸条 and message lists, swipe delete, blocking, notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private Activity act;
	/**
	 * Every ChatActivity controller a test builds, kept so tearDown can end their polling.
	 */
	private final List<ActivityController<ChatActivity>> chats = new ArrayList<ActivityController<ChatActivity>>();

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Stops the chat screens' polling threads. */
	@After
	public void tearDown() {
		for (ActivityController<ChatActivity> c : chats) {
			// Pause, stop and destroy run in lifecycle order for each chat, including ones that
			// were never made visible.
			c.pause().stop().destroy();
		}
	}

	/** a writes in the chat before its history has come; b sees it with its unread count in 消息 and 小纸条, opens it and answers; a's open chat gets the answer by polling. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chatReachesTheOtherWhoAnswers() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act), b = ServerTestSupport.newLoggedInUser(act);
		BookApp.setUser(a);
		// Only create, start and resume run here: the message is typed and sent before visible()
		// and before the history has loaded.
		ActivityController<ChatActivity> ctl = Robolectric.buildActivity(ChatActivity.class, chatWith(b, "2")).create().start().resume();
		chats.add(ctl);
		ChatActivity mine = ctl.get();
		String hello = "你好，我是" + a.getNickname();
		say(mine, hello);
		ctl.visible();
		// Waits on the server's unread count for b, not on any screen.
		awaitUnread(b, 1);

		BookApp.setUser(b);
		LocalStore.setUserSex(act, 2);
		InformationNoticeActivity box = Robolectric.buildActivity(InformationNoticeActivity.class).setup().get();
		// On the 消息 screen R.id.notice is the unselected tab whose contrast is checked.
		BookCommentsTest.assertReadsOnContainer(box, R.id.notice);
		awaitShown(box, hello);
		ListView messages = (ListView) box.findViewById(R.id.listView);
		// The 小纸条 row is the one whose InformationBean nickname is 小纸条.
		assertEquals("1", badge(messages, "小纸条"));
		click(messages, 0);
		Intent papers = nextStarted(box);
		assertEquals(InformationActivity.class.getName(), papers.getComponent().getClassName());

		InformationActivity list = Robolectric.buildActivity(InformationActivity.class, papers).setup().get();
		awaitShown(list, hello);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals("1", badge(rows, a.getNickname()));
		click(rows, 0);
		Intent open = nextStarted(list);
		assertEquals(a.getUid(), open.getStringExtra("touserid"));
		assertEquals(a.getNickname(), open.getStringExtra("title"));

		// setup() runs the full lifecycle, so b's chat loads its history and starts polling.
		ActivityController<ChatActivity> theirs = Robolectric.buildActivity(ChatActivity.class, open).setup();
		chats.add(theirs);
		awaitShown(theirs.get(), hello);
		assertEquals(a.getNickname(), ((TextView) theirs.get().findViewById(R.id.title)).getText().toString());
		say(theirs.get(), "收到，谢谢");
		awaitUnread(a, 1);
		BookApp.setUser(a); // a's own login again for a's chat, which polls with the logged-in user's token
		awaitShown(mine, "收到，谢谢");
	}

	/** Swiping a row of 小纸条 and tapping its delete item removes that conversation, on screen and on the server; the other stays. */
	@Test
	public void swipeDeletesAConversation() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act), c = ServerTestSupport.newLoggedInUser(act), b = ServerTestSupport.newLoggedInUser(act);
		// send returns the handler message as what:obj. The tests expect "666:1" for a message
		// that goes through and "666:0" after a block.
		assertEquals("666:1", send(a, b, "来自甲"));
		assertEquals("666:1", send(c, b, "来自丙"));
		BookApp.setUser(b);
		InformationActivity papers = Robolectric.buildActivity(InformationActivity.class).setup().get();
		awaitShown(papers, "来自甲");
		awaitShown(papers, "来自丙");
		ListView list = (ListView) papers.findViewById(R.id.listView);
		// The row is found by c's nickname, not by a fixed index, since the order of the two
		// conversations is not asserted.
		swipeAndDelete(list, position(list, c.getNickname()));
		ShadowLooper.idleMainLooper();
		assertFalse(shownTexts(papers.getWindow().getDecorView()).contains("来自丙"));
		assertTrue(shownTexts(papers.getWindow().getDecorView()).contains("来自甲"));
		// The server-side delete is awaited separately from the screen, which updates first.
		await("the server to drop the conversation", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return papersOf(b).length() == 1;
			}
		});
		// The remaining conversation is the one from a.
		assertEquals(a.getUid(), papersOf(b).getJSONObject(0).getString("userid"));
	}

	/** 屏蔽 in the chat, confirmed: the server then refuses that user's messages. */
	@Test
	public void blockRefusesTheUsersMessages() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act), b = ServerTestSupport.newLoggedInUser(act);
		assertEquals("666:1", send(a, b, "在吗"));
		// b opens the chat with a and waits until the history has loaded and shows a's message.
		ChatActivity chat = chat(b, a, "2").get();
		awaitShown(chat, "在吗");
		chat.findViewById(R.id.shielduser).performClick();
		dialogButton("屏蔽").performClick();
		awaitToast("屏蔽成功");
		assertEquals("666:0", send(a, b, "还在吗"));
	}

	/** The block dialog's 取消 closes the dialog only: the chat stays open and nothing is blocked. */
	@Test
	public void blockDialogCancelKeepsTheChat() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act), b = ServerTestSupport.newLoggedInUser(act);
		ChatActivity chat = chat(b, a, "2").get();
		chat.findViewById(R.id.shielduser).performClick();
		// The dialog is held before the click, so the test can check afterwards that it closed.
		Dialog d = ShadowDialog.getLatestDialog();
		dialogButton("取消").performClick();
		assertFalse(d.isShowing());
		assertFalse(chat.isFinishing());
		// The message still gets through, so cancelling blocked nothing.
		assertEquals("666:1", send(a, b, "没被屏蔽"));
	}

	/** After the chat was paused (its poll loop ended) and resumed, a new message still arrives by polling. */
	@Test
	public void chatPollingResumesAfterPause() throws Exception {
		User a = ServerTestSupport.newLoggedInUser(act), b = ServerTestSupport.newLoggedInUser(act);
		ActivityController<ChatActivity> ctl = chat(a, b, "2");
		final ListView list = (ListView) ctl.get().findViewById(R.id.listview);
		ctl.pause();
		Thread.sleep(2500); // longer than one poll interval: the paused loop has ended
		ShadowLooper.idleMainLooper();
		// The adapter as it was before resume. Resume reloads the history with a new adapter,
		// which the wait detects by identity.
		final ListAdapter before = list.getAdapter();
		ctl.resume();
		await("the history reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
		// b sends after the resume; only a restarted poll loop can show this message.
		assertEquals("666:1", send(b, a, "回来了吗"));
		awaitShown(ctl.get(), "回来了吗");
	}

	/** Another user's reply and like on my post: the notice dot, the two notices, and each opens its floor or the post's likers. */
	@Test
	public void noticesOfReplyAndLikeOpenFloorAndPost() throws Exception {
		User landlord = poster(act);
		String post = publish(act, landlord, "我的帖子" + System.nanoTime(), "等人来回");
		User other = poster(act);
		// rePlyDiscover returns the new floor's id, which the reply notice must open later.
		String floor = HttpImpl.rePlyDiscover(act, other.getUid(), "沙发是我的", post, null, 0, 0, landlord.getUid()).optString("id");
		// run() on the test thread, so the like exists before landlord's notice screen loads.
		new SupportArticleDiscoverThread(act, new Handler(Looper.getMainLooper()), other.getUid(), post, "", post, 1, "4").run();

		BookApp.setUser(landlord);
		final InformationNoticeActivity box = Robolectric.buildActivity(InformationNoticeActivity.class).setup().get();
		await("the notice dot", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return box.findViewById(R.id.is_new).getVisibility() == View.VISIBLE;
			}
		});
		// Opening the notice tab hides the dot.
		box.findViewById(R.id.notice).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, box.findViewById(R.id.is_new).getVisibility());
		awaitShown(box, "赞了你的主题贴");
		awaitShown(box, "回复了你的主题贴");
		ListView notices = (ListView) box.findViewById(R.id.listView);
		// The first notice's username is the replier and liker.
		assertEquals(other.getNickname(), ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.username)).getText().toString());

		// Notice 0 is the like and opens the post's likers; notice 1 is the reply and opens its
		// floor.
		click(notices, 0);
		Intent likers = nextStarted(box);
		assertEquals(ThemeDragListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals(post, likers.getStringExtra("id"));
		awaitShown(Robolectric.buildActivity(ThemeDragListActivity.class, likers).setup().get(), "有1个人觉得这个贴子很赞");

		click(notices, 1);
		Intent open = nextStarted(box);
		assertEquals(FloorDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(floor, open.getStringExtra("id"));
		awaitShown(Robolectric.buildActivity(FloorDetailActivity.class, open).setup().get(), "沙发是我的");
	}

	/** A user without messages sees the empty states of 消息 and 小纸条. */
	@Test
	public void emptyMessageListsShowTheirEmptyState() throws Exception {
		ServerTestSupport.newLoggedInUser(act);
		final InformationNoticeActivity box = Robolectric.buildActivity(InformationNoticeActivity.class).setup().get();
		awaitShown(box, "暂时没有消息哦~");
		// With no data the list is GONE and only the empty text shows.
		assertEquals(View.GONE, box.findViewById(R.id.listView).getVisibility());
		InformationActivity papers = Robolectric.buildActivity(InformationActivity.class).setup().get();
		awaitShown(papers, "还没有小纸条哦~");
		assertEquals(View.GONE, papers.findViewById(R.id.listView).getVisibility());
	}

	// ---- helpers

	/** me opens the chat with other as InformationActivity does; returns once the history has loaded (its loading dialog closed). */
	private ActivityController<ChatActivity> chat(User me, User other, String type) throws Exception {
		// me must be logged in before create, because the chat loads and polls with the logged-in
		// user.
		BookApp.setUser(me);
		ActivityController<ChatActivity> ctl = Robolectric.buildActivity(ChatActivity.class, chatWith(other, type)).create();
		// create() alone has shown the loading dialog. It is captured here so the wait watches
		// that exact dialog, and postCreate(null) completes what setup() would otherwise run.
		final Dialog loading = ShadowDialog.getLatestDialog();
		ctl.start().postCreate(null).resume().visible();
		chats.add(ctl);
		await("the chat history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		return ctl;
	}

	private static Intent chatWith(User other, String type) {
		// The same three extras that InformationActivity's row click was seen to pass.
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("touserid", other.getUid())
				.putExtra("title", other.getNickname()).putExtra("type", type);
	}

	private static void say(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** from sends to a message through SendMessageThread, as ChatActivity does while from is logged in; returns its reply as "what:obj". */
	private String send(User from, User to, String text) throws Exception {
		final String[] got = new String[1];
		// The handler stores the message as what:obj. It runs only when idleMainLooper drains the
		// main queue, so got[0] stays null if the thread posted nothing.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got[0] = m.what + ":" + m.obj;
			}
		};
		// The current login is saved and restored, so the caller's screens keep acting as their
		// own user.
		User was = BookApp.getLoginUser();
		BookApp.setUser(from);
		// The text is URL-encoded as gb2312 before it is given to the thread, and run() executes
		// it on the test thread.
		new SendMessageThread(act, h, from.getUid(), URLEncoder.encode(text, "gb2312"), to.getUid()).run();
		BookApp.setUser(was);
		ShadowLooper.idleMainLooper();
		return got[0];
	}

	private static void awaitUnread(final User u, final int n) throws Exception {
		await(n + " unread", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// n is compared as a string with the server's count; optString gives "" when the
				// count is missing.
				return ("" + n).equals(get("http://app.bookclub.example/msg-is_have_sms?toUser=" + u.getUid() + "&token=" + u.getToken()).optString("count"));
			}
		});
	}

	private static JSONArray papersOf(User u) throws Exception {
		return get("http://app.bookclub.example/msg-message_list?token=" + u.getToken() + "&toUser=" + u.getUid()).getJSONArray("list");
	}

	private static int position(ListView list, String nickname) {
		// Matches by the InformationBean nickname over all items, including rows scrolled out of
		// view, and throws if none matches.
		for (int i = 0; i < list.getCount(); i++) {
			if (nickname.equals(((InformationBean) list.getItemAtPosition(i)).getNickname())) {
				return i;
			}
		}
		throw new AssertionError(nickname + " not listed");
	}

	/** The unread badge of the row named nickname, "" when hidden. */
	private static String badge(ListView list, String nickname) {
		TextView count = (TextView) list.getAdapter().getView(position(list, nickname), null, list).findViewById(R.id.count);
		// A hidden badge counts as "", so the caller can tell it apart from "0".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private static void click(ListView list, int pos) {
		// Clicks with a freshly built row view; both position and id are pos.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Drags the row at pos to the left past half its menu, lets go, and taps the menu's delete item. */
	private static void swipeAndDelete(ListView list, int pos) {
		ShadowLooper.idleMainLooper();
		// getChildAt takes the on-screen index, so the first visible position is subtracted.
		ViewGroup row = (ViewGroup) list.getChildAt(pos - list.getFirstVisiblePosition());
		int y = row.getTop() + row.getHeight() / 2, x = list.getWidth() - 10;
		// The touch starts 10 px from the right edge, moves left by 30, 120 and then 200 px, and
		// ends with UP where the last move ended. For example, width 480 gives 470, 440, 350, 270,
		// 270.
		int[] xs = { x, x - 30, x - 120, x - 200, x - 200 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time t and are spaced 20 ms apart.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0));
		}
		// Idling 500 ms of looper time lets the menu's slide settle before its offset is read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The row's second child is its menu. A negative translation means it has slid in from the
		// right.
		View menu = row.getChildAt(1);
		assertTrue("the delete item slid into view", menu.getTranslationX() < 0);
		((ViewGroup) menu).getChildAt(0).performClick();
	}

	private static Button dialogButton(String text) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// getTouchables lists the dialog's touchable views, and the first Button with exactly that
		// text is taken.
		for (View v : root.getTouchables()) {
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
				return (Button) v;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
