/*
 * Drives the user-centre fragment (LoginFragment) under Robolectric against the running server,
 * checking what it shows for a logged-in user with coins and unread messages, after a logout on
 * another screen, with a token the server refuses, and when nobody is logged in. BookApp's user is
 * cleared before and after every test, so one test's login never carries into the next. userCentre
 * builds a bare FragmentActivity, adds the fragment and runs the transaction at once, keeping the
 * activity controller in the static main so a test can pause and resume it. Anything filled from a
 * network reply is polled with AccountTest's await helpers instead of asserted at once.
 */
package com.obdelia.com.fragment;

import static com.obdelia.com.youmi.activitys.AccountTest.await;
import static com.obdelia.com.youmi.activitys.AccountTest.awaitStarted;
import static com.obdelia.com.youmi.activitys.AccountTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.threads.SendMessageThread;
import com.obdelia.com.view.BadgeView;
import com.obdelia.com.youmi.activitys.AccountTest.Until;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.LoginActivity;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.MoreSetActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user-centre tab (LoginFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Before
	public void setUp() throws Exception {
		// Every test talks to the server, so setup waits on it first; clearing the user means a
		// test starts logged out unless it sets one.
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
	}

	@After
	public void tearDown() {
		BookApp.cleanUser();
	}

	/**
	 * Written by every userCentre call and read by showsLoggedOutAfterLogoutElsewhere to pause and
	 * resume the activity that holds the fragment.
	 */
	private static ActivityController<FragmentActivity> main;

	/** The user-centre fragment as MainActivity's page 3, here in a plain FragmentActivity (the other tabs stay out). */
	private static LoginFragment userCentre() {
		main = Robolectric.buildActivity(FragmentActivity.class).setup();
		LoginFragment f = new LoginFragment();
		main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Without this the commit would only run later on the main looper, and getView would still
		// be null when callers use it.
		main.get().getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
	 * lacks the id.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Nickname, 点券 and 书券 from the server's user index, and the unread badge from its message count. */
	@Test
	public void showsNicknameCoinsAndUnreadCount() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Two accounts are needed: other sends the messages, so u has something unread.
		User other = ServerTestSupport.newLoggedInUser(act);
		User u = ServerTestSupport.newLoggedInUser(act);
		ServerTestSupport.credit(u.getUid(), 25);
		// Replies posted to this handler are never checked.
		Handler ignore = new Handler(Looper.getMainLooper());
		// The sender is made the app's user while the messages go out; u takes over afterwards,
		// before the fragment is built, so it loads u's data.
		BookApp.setUser(other);
		for (String m : new String[] { "hello", "again" }) {
			Thread t = new SendMessageThread(act, ignore, other.getUid(), m, u.getUid());
			t.start();
			// join gives up after 30 seconds without failing; the badge wait below is what
			// confirms both messages arrived.
			t.join(30000);
		}
		BookApp.setUser(u);
		LoginFragment lf = userCentre();
		final View v = lf.getView();
		// The label is filled from a reply, so the test polls until it shows u's nickname, "n"
		// followed by the username.
		await("nickname", new Until() {
			public boolean done() {
				return text(v, R.id.login).equals("n" + u.getUsername());
			}
		});
		// Checked only after the nickname appears: 25 was credited, so "25" with two trailing
		// spaces; nothing gave 书券, so 0.
		assertEquals("25点券  ", text(v, R.id.text_dianquan));
		assertEquals("0书券  ", text(v, R.id.text_shuquan));
		// The private field is read through field(), which looks only in the fragment's own class.
		final BadgeView badge = (BadgeView) field(lf, "badgeView");
		await("unread badge", new Until() {
			public boolean done() throws Exception {
				// "2" because exactly two messages were sent from other to u.
				return badge.getVisibility() == View.VISIBLE && "2".equals(field(badge, "text"));
			}
		});
	}

	/**
	 * getDeclaredField searches only o's exact class, not its superclasses, and throws
	 * NoSuchFieldException when the name is absent there.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Logging out on another screen: back on the tab, the user centre shows the logged-out state. */
	@Test
	public void showsLoggedOutAfterLogoutElsewhere() throws Exception {
		// No setUser follows, so the nickname wait passes only if newLoggedInUser leaves u as the
		// app's user.
		final User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		final View v = userCentre().getView();
		await("nickname", new Until() {
			public boolean done() {
				return text(v, R.id.login).equals("n" + u.getUsername());
			}
		});
		assertEquals(View.VISIBLE, v.findViewById(R.id.wodezhanghu_layout).getVisibility());
		// Pausing before the logout and resuming after mirrors leaving the tab and coming back.
		main.pause();
		Robolectric.buildActivity(MoreSetActivity.class).setup().get().findViewById(R.id.logout_btn).performClick();
		main.resume();
		// No polling after resume: the logged-out state must be shown by the time resume returns.
		assertEquals("未登录", text(v, R.id.login));
		assertEquals(View.GONE, v.findViewById(R.id.wodezhanghu_layout).getVisibility());
	}

	/** A token the server no longer accepts: the user centre says so and opens the login screen. */
	@Test
	public void expiredTokenSendsToLogin() throws Exception {
		User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		u.setToken("0000000000");
		BookApp.setUser(u);
		// The fragment itself is not needed; the toast and the started LoginActivity are what the
		// test watches.
		userCentre();
		awaitToast("登录状态已过期，请重新登录。");
		assertNotNull(awaitStarted(LoginActivity.class));
	}

	/** Logged out: "未登录"; the QQ icon logs in through the server's login-qq and reopens the user centre. */
	@Test
	public void qqIconLogsInThroughServer() throws Exception {
		// No user has been set, so the fragment starts in the logged-out state.
		View v = userCentre().getView();
		assertEquals("未登录", text(v, R.id.login));
		assertEquals(View.VISIBLE, v.findViewById(R.id.image_qq).getVisibility());
		v.findViewById(R.id.image_qq).performClick();
		awaitToast("登录成功！");
		// MainActivity must be restarted with "id" pointing at the user-centre tab; getIntExtra
		// yields 0 when the extra is missing, which fails the check.
		assertEquals(R.id.main_usercenter, awaitStarted(MainActivity.class).getIntExtra("id", 0));
		assertNotNull(BookApp.getLoginUser().getUid());
		// The login type is read back through the fragment's own context from LocalStore.
		assertEquals(2, LocalStore.getLoginType(v.getContext()));
	}
}
