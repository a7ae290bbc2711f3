/*
 * Runs the account screens end to end against the server reached through ServerTestSupport, by
 * typing into fields, clicking buttons and waiting for results. Replies come back on other threads
 * and post to the main looper. So every check that depends on the network goes through await,
 * which idles that looper until an Until condition holds or 30 s pass. awaitToast, awaitStarted,
 * awaitFinish and loggedIn are conditions built on await. Each test starts and ends with
 * BookApp.cleanUser, so no login carries over, and new users get unique names from
 * System.nanoTime.
 */
package com.obdelia.com.youmi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.UserAuthorityVerifyTask;
import com.obdelia.com.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account screens (login, register, QQ/WeChat, settings, security, profile, account, about, feedback) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A condition the main looper is idled for. */
	public abstract static class Until {
		/**
		 * await calls this repeatedly. An exception thrown here ends the wait with that exception.
		 */
		public abstract boolean done() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		// Waits until the server is ready. cleanUser then makes each test start as a guest.
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
	}

	@After
	public void tearDown() {
		BookApp.cleanUser();
	}

	/** Idles the main looper (where the threads' handler messages land) until the condition holds; fails after 30 s. */
	public static void await(String what, Until until) throws Exception {
		// The deadline uses wall-clock time, not looper time, because worker threads need real
		// time. That is also why each round sleeps 50 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!until.done()) {
			if (System.currentTimeMillis() > end) {
				// The latest toast goes into the failure message to show what the screen last
				// reported.
				fail("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
			// Delivers messages posted from worker threads before the condition is checked again.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	public static void awaitToast(final String text) throws Exception {
		await("toast " + text, new Until() {
			public boolean done() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Started intents read while waiting for another screen; kept, since the latest started comes first. */
	private static final List<Intent> passed = new ArrayList<Intent>();
	/**
	 * This is the application the kept intents came from. A new application per test clears
	 * intents left by an earlier test.
	 */
	private static Object passedApp;

	/** Waits for an activity of cls to be started (from any context). */
	public static Intent awaitStarted(final Class<?> cls) throws Exception {
		// A one-element array, so the anonymous Until can set the result.
		final Intent[] found = new Intent[1];
		await(cls.getSimpleName() + " started", new Until() {
			public boolean done() {
				if (passedApp != RuntimeEnvironment.getApplication()) {
					passed.clear();
					passedApp = RuntimeEnvironment.getApplication();
				}
				Intent i;
				// Drains every started intent into passed, so intents for other classes remain for
				// later calls.
				while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					passed.add(i);
				}
				for (Intent p : passed) {
					// found[0] == null keeps the first match, which is the earliest collected.
					// Only intents with a component can match.
					if (found[0] == null && p.getComponent() != null && cls.getName().equals(p.getComponent().getClassName())) {
						found[0] = p;
					}
				}
				// Removes the match, so a later call for the same class waits for a new start.
				// When nothing matched, remove(null) leaves the list unchanged, because only
				// non-null intents are ever added.
				passed.remove(found[0]);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static LoginActivity loginScreen(String tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// A null tag starts the login without the "Tag" extra. With a tag, the login returns to
		// the asking screen instead of the user centre.
		if (tag != null) {
			intent.putExtra("Tag", tag);
		}
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void logIn(LoginActivity a, String name, String password) {
		type(a, R.id.login_username, name);
		type(a, R.id.login_password, password);
		a.findViewById(R.id.login_btn).performClick();
	}

	private static void awaitFinish(final Activity a) throws Exception {
		await(a.getClass().getSimpleName() + " finished", new Until() {
			public boolean done() {
				return a.isFinishing();
			}
		});
	}

	private static User loggedIn() throws Exception {
		await("login", new Until() {
			public boolean done() {
				// Waits only for some user to be logged in; it does not check which one.
				return BookApp.getLoginUser() != null;
			}
		});
		return BookApp.getLoginUser();
	}

	/** Register: the new user is logged in, lands in the user centre and is asked to complete the profile. */
	@Test
	public void registerLandsLoggedIn() throws Exception {
		LoginActivity a = loginScreen(null);
		a.findViewById(R.id.to_regist).performClick();
		// nanoTime keeps the name unique on a server shared across runs.
		String name = "reg" + System.nanoTime();
		type(a, R.id.regist_username, name);
		type(a, R.id.regist_password, "secret1");
		type(a, R.id.regist_phone, ServerTestSupport.newPhone());
		type(a, R.id.regist_nickname, "昵" + name);
		a.findViewById(R.id.regist_btn).performClick();
		User u = loggedIn();
		assertEquals(name, u.getUsername());
		assertEquals(u.getUid(), LocalStore.getCurLoginUser(a).getUid());
		// MainActivity is started with the user-centre view id as its "id" extra.
		assertEquals(R.id.main_usercenter, awaitStarted(MainActivity.class).getIntExtra("id", 0));
		awaitToast("登录成功！");
		assertTrue(a.isFinishing());
		awaitStarted(CompleteUserInfoActivity.class);
	}

	/** Register refuses a taken user name (server) and a malformed phone number (before any request). */
	@Test
	public void registerRefusals() throws Exception {
		// Registers a user only to take the name, then logs out so the register screen runs as a
		// guest.
		User taken = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		BookApp.cleanUser();
		LoginActivity a = loginScreen(null);
		a.findViewById(R.id.to_regist).performClick();
		type(a, R.id.regist_username, taken.getUsername());
		type(a, R.id.regist_password, "secret1");
		// A two-digit phone is refused before any request, so the toast is read at once. The
		// second click, with a valid phone, reaches the server and hits the name clash.
		type(a, R.id.regist_phone, "12");
		type(a, R.id.regist_nickname, "别名" + System.nanoTime());
		a.findViewById(R.id.regist_btn).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.regist_phone, ServerTestSupport.newPhone());
		a.findViewById(R.id.regist_btn).performClick();
		awaitToast("该用户名已被注册");
		assertNull(BookApp.getLoginUser());
	}

	/** A new avatar, log out in the settings (the next start takes the device's guest account), then log in again with the same name and password: the same account, with its new avatar. */
	@Test
	public void logOutAndLogInAgain() throws Exception {
		final User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		// Records u's uid as the login status before the profile screen opens.
		CommonUtils.saveLoginStatus(RuntimeEnvironment.getApplication(), u.getUid());
		EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// An 8×8 PNG in the cache dir is used as the picked image.
		File pic = new File(e.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		e.findViewById(R.id.profile_icon).performClick();
		// Answers the picker intent that the icon click started, with the file's URI as the result
		// data.
		Shadows.shadowOf(e).receiveResult(Shadows.shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		awaitToast("图片上传成功");
		MoreSetActivity set = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		set.findViewById(R.id.logout_btn).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertNull(BookApp.getLoginUser());
		// With the first-install flag set and a fresh launch, the start screen logs in a guest
		// account whose uid differs from u's.
		LocalStore.setFirstInstall(set, 1);
		LoadingActivityTest.launch();
		assertNotEquals(u.getUid(), loggedIn().getUid());
		LoginActivity a = loginScreen("LOGINTAG");
		logIn(a, u.getUsername(), "secret1");
		await("the account again", new Until() {
			public boolean done() {
				return u.getUid().equals(BookApp.getLoginUser().getUid());
			}
		});
		// The upload changed the avatar, so the logo differs from the one u had when created.
		assertNotEquals(u.getLogo(), BookApp.getLoginUser().getLogo());
		// The expected login type is 0 for name and password, and 2 for QQ in the QQ test.
		assertEquals(0, LocalStore.getLoginType(a));
		// the tag names a screen that asked for the login: back to it, not to the user centre
		awaitFinish(a);
		assertFalse(ShadowToast.showedToast("登录成功！"));
	}

	/** A wrong password, an unknown name and an empty field each show their message and log nobody in. */
	@Test
	public void loginRefusalsShowTheirMessages() throws Exception {
		User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		BookApp.cleanUser();
		LoginActivity a = loginScreen(null);
		// An empty password is refused before any request, so the toast is read without waiting.
		logIn(a, u.getUsername(), "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		logIn(a, u.getUsername(), "wrong99");
		awaitToast("密码错误");
		logIn(a, "无此人" + System.nanoTime(), "secret1");
		awaitToast("用户名不存在");
		assertNull(BookApp.getLoginUser());
		assertFalse(a.isFinishing());
	}

	/** QQ: the QQ stand-in's openid and profile go to the server's login-qq; the same QQ account logs in as the same user. */
	@Test
	public void qqSignInLogsInThroughServer() throws Exception {
		LoginActivity a = loginScreen(null);
		a.findViewById(R.id.login_qq).performClick();
		User u = loggedIn();
		assertEquals(2, LocalStore.getLoginType(a));
		awaitToast("登录成功！");
		// The user-centre data is fetched directly with the new user's uid and token.
		UserCenterNewbean centre = HttpImpl.getUsercenterdatas(a, u.getUid(), u.getToken(), 2);
		assertEquals("1", centre.getCode());
		assertTrue(centre.getNickname().startsWith("QQ用户"));
		BookApp.cleanUser();
		// A second QQ login from a fresh screen must reach the same uid.
		loginScreen(null).findViewById(R.id.login_qq).performClick();
		assertEquals(u.getUid(), loggedIn().getUid());
	}

	/** WeChat: the button sends the authorisation request that WeChat answers to the app's WXEntryActivity. */
	@Test
	public void weChatSignInIsAuthorised() throws Exception {
		LoginActivity a = loginScreen(null);
		a.findViewById(R.id.login_wechat).performClick();
		// The authorisation answer arrives as an intent started for WXEntryActivity. Building that
		// activity with the intent handles the answer, and the success string is expected as a
		// toast.
		Intent answer = awaitStarted(com.obdelia.com.yewensheng.wxapi.WXEntryActivity.class);
		Robolectric.buildActivity(com.obdelia.com.yewensheng.wxapi.WXEntryActivity.class, answer).setup();
		awaitToast(a.getString(R.string.errcode_auth_success));
	}

	/** Account security: the bound phone from the server; a changed password logs in, the old one no longer. */
	@Test
	public void changePasswordThenLogInWithNewOne() throws Exception {
		final User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		final AccountsecurityActivity s = Robolectric.buildActivity(AccountsecurityActivity.class).setup().get();
		// The bound phone arrives from the server after the screen opens.
		await("bound phone", new Until() {
			public boolean done() {
				return text(s, R.id.bind_phone).equals("绑定手机：" + u.getTel());
			}
		});
		type(s, R.id.old_password, "secret1");
		type(s, R.id.new_password, "newpass2");
		type(s, R.id.confirm_password, "newpass2");
		s.findViewById(R.id.change_password_btn).performClick();
		awaitToast("密码修改成功");
		BookApp.cleanUser();
		LoginActivity a = loginScreen("LOGINTAG");
		logIn(a, u.getUsername(), "secret1");
		// After the change, the old password must be refused by the server.
		awaitToast("密码错误");
		logIn(a, u.getUsername(), "newpass2");
		assertEquals(u.getUid(), loggedIn().getUid());
	}

	/** Account security refusals: a confirmation that differs (no request) and a wrong old password (server). */
	@Test
	public void changePasswordRefusals() throws Exception {
		ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		AccountsecurityActivity s = Robolectric.buildActivity(AccountsecurityActivity.class).setup().get();
		type(s, R.id.old_password, "secret1");
		type(s, R.id.new_password, "newpass2");
		type(s, R.id.confirm_password, "newpass3");
		s.findViewById(R.id.change_password_btn).performClick();
		// A confirmation that differs is refused at once, without a request.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(s, R.id.old_password, "nottheone");
		type(s, R.id.confirm_password, "newpass2");
		s.findViewById(R.id.change_password_btn).performClick();
		awaitToast("原密码错误");
	}

	/** Edit profile: the server's nickname is shown, the saved one is the server's, and a complete profile may post. */
	@Test
	public void editProfileSavesToServer() throws Exception {
		final User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		// A new user gets code "21" before the profile is completed, and "1" after the edit below.
		assertEquals("21", verify(u));
		final EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		await("nickname from server", new Until() {
			public boolean done() {
				// The server gives a new user the nickname "n" plus the user name.
				return text(e, R.id.nickname_edit).equals("n" + u.getUsername());
			}
		});
		String nick = "新名" + System.nanoTime();
		type(e, R.id.nickname_edit, nick);
		type(e, R.id.sign_edit, "每天读一章");
		// The sex_girl choice is expected to be stored as gender "2".
		e.findViewById(R.id.sex_girl).performClick();
		e.findViewById(R.id.edit_complete).performClick();
		awaitToast("资料修改成功");
		assertTrue(e.isFinishing());
		assertEquals(nick, BookApp.getLoginUser().getNickname());
		UserCenterNewbean b = HttpImpl.syncUserInfoNew(e, u.getUid(), u.getToken());
		assertEquals(nick, b.getNickname());
		assertEquals("每天读一章", b.getSign());
		assertEquals("2", b.getGender());
		assertEquals("1", verify(u));
		// with a birthday stored, changing only the sign keeps it
		assertEquals("1", HttpImpl.editprofile(e, nick, "每天读一章", "", "2", "", "", u.getUid(), u.getToken(), 1992, 3, 8).optString("code"));
		// A fresh screen reads the stored profile, birthday included, before only the sign is
		// changed.
		final EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		await("sign from server", new Until() {
			public boolean done() {
				return text(again, R.id.sign_edit).equals("每天读一章");
			}
		});
		type(again, R.id.sign_edit, "周末读两章");
		again.findViewById(R.id.edit_complete).performClick();
		await("saved", new Until() {
			public boolean done() {
				return again.isFinishing();
			}
		});
		b = HttpImpl.syncUserInfoNew(e, u.getUid(), u.getToken());
		// Saving just a new sign must keep the birthday that editprofile stored.
		assertEquals("周末读两章 1992-3-8", b.getSign() + " " + b.getBirth_year() + "-" + b.getBirth_month() + "-" + b.getBirth_day());
	}

	/** The server's posting permission for u, through UserAuthorityVerifyTask. */
	private static String verify(User u) throws Exception {
		// The callback writes the code here, and await idles until it has done so.
		final String[] code = new String[1];
		new UserAuthorityVerifyTask(Robolectric.buildActivity(Activity.class).setup().get(), u.getUid(),
				new DataCallBack<UserAuthorityVerifyTask.UserVerify>() {
					public void callBack(UserAuthorityVerifyTask.UserVerify v) {
						code[0] = v.getCode();
					}
				}).execute();
		await("user-verify", new Until() {
			public boolean done() {
				return code[0] != null;
			}
		});
		return code[0];
	}

	/** My account: a guest's 活动中心 opens the login; name, uid and the balances the server keeps. */
	@Test
	public void accountPageShowsBalances() throws Exception {
		// As a guest, the activity-centre entry starts the login screen.
		Robolectric.buildActivity(MyaccountActivity.class).setup().get().findViewById(R.id.huodong_layout).performClick();
		awaitStarted(LoginActivity.class);
		User u = ServerTestSupport.newLoggedInUser(Robolectric.buildActivity(Activity.class).setup().get());
		// credit adds 30 to the balance shown in dianquan_count, while shuquan_count stays 0.
		ServerTestSupport.credit(u.getUid(), 30);
		final MyaccountActivity m = Robolectric.buildActivity(MyaccountActivity.class).setup().get();
		await("balance", new Until() {
			public boolean done() {
				return text(m, R.id.dianquan_count).equals("30");
			}
		});
		assertEquals("0", text(m, R.id.shuquan_count));
		assertEquals(u.getUsername(), text(m, R.id.username));
		assertEquals(u.getUid(), text(m, R.id.user_email));
	}

	/** About: the customer-service phone and QQ numbers come from the server's data. */
	@Test
	public void aboutShowsServerContact() throws Exception {
		final AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		await("contact", new Until() {
			public boolean done() {
				// Waits until the placeholder text is replaced by the server's data.
				return !text(a, R.id.about_phone).contains("获取中");
			}
		});
		// Both expected strings end with a space, as the screen formats them.
		assertEquals("客服电话：400-800-1234 ", text(a, R.id.about_phone));
		assertEquals("客服QQ：800012345、800012346 ", text(a, R.id.about_qq));
	}

	/** Feedback: reaches the server and closes the page; empty content sends nothing; a guest is sent to log in. */
	@Test
	public void feedbackReachesServer() throws Exception {
		FeedbackActivity guest = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(guest, R.id.content, "翻页太慢");
		guest.findViewById(R.id.submit).performClick();
		// A guest's submit starts the login with the feedback screen's name as Tag.
		assertEquals("FeedbackActivity", awaitStarted(LoginActivity.class).getStringExtra("Tag"));
		ServerTestSupport.newLoggedInUser(guest);
		// Counts requests to user-feedback, so the check below proves the empty submit sent
		// nothing.
		final int before = ServerTestSupport.pings("user-feedback");
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.submit).performClick();
		awaitToast("请输入您的问题或建议~");
		type(f, R.id.content, "翻页太慢");
		type(f, R.id.contact, "13700000000");
		f.findViewById(R.id.submit).performClick();
		awaitToast("提交成功，感谢您的反馈~");
		assertTrue(f.isFinishing());
		// Exactly one request arrives, from the filled-in submit only.
		assertEquals(before + 1, ServerTestSupport.pings("user-feedback"));
	}

	/** The theme chosen in the settings keeps its code (1/2) and the top-bar colour under separate keys. */
	@Test
	public void themeCodeAndTopBarColourKeepTheirOwnKeys() throws Exception {
		MoreSetActivity set = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		set.findViewById(R.id.color_red).performClick();
		// One click writes two keys: theme code 2, and an ARGB top-bar colour that
		// MyaccountActivity later paints as its top-bar background.
		assertEquals(2, LocalStore.getMianTopBackgroundColor(set));
		assertEquals(0xFFE8718C, LocalStore.getTopBackgroundColor(set));
		ServerTestSupport.newLoggedInUser(set);
		MyaccountActivity m = Robolectric.buildActivity(MyaccountActivity.class).setup().get();
		assertEquals(0xFFE8718C, ((ColorDrawable) m.findViewById(R.id.topbar_layout).getBackground()).getColor());
	}

	/** Leaving the app writes the last-read flag without clobbering the boolean "isRun" setting. */
	@Test
	public void exitKeepsIsRunReadable() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LocalStore.setIsRun(a, true);
		BookApp.exitApp(a);
		// A second exit checks that repeating it still leaves isRun readable as a boolean and
		// last-read at 0.
		BookApp.exitApp(a);
		assertTrue(LocalStore.getIsRun(a));
		assertEquals(0, LocalStore.getLastRead(a));
	}
}
