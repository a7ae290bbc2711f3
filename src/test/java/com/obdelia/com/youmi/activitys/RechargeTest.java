/*
 * Drives the recharge screens under Robolectric against a running test server and checks their
 * results from outside. Each test logs a fresh user in through ServerTestSupport, then opens a
 * screen with a channel extra and clicks its views. It then checks the toasts, the started
 * intents, the orders the server recorded and the user's coin count. The screens post their server
 * results back to the main thread, so the helpers keep idling the main looper: await fails after
 * twenty seconds, while settle only idles for about a second. setUp waits for the server and
 * clears the app user, and tearDown clears it again, so no test inherits a login.
 */
package com.obdelia.com.youmi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;

import java.util.concurrent.Callable;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Recharge: the way list, the four channel screens and their server calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	/**
	 * Plain activity used only as the context for login and for the direct HttpImpl calls.
	 */
	private Activity host;
	/**
	 * Set by login(); stays null in tests that never log in, so the order and coin checks need
	 * login() first.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		// Every test talks to the server, so it must be up before any screen is built.
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		BookApp.cleanUser();
	}

	/** Registers a user through the server and logs it in as the app does. */
	private User login() {
		// Stores the user in the field as well, because assertNoCoins and the order queries read
		// its uid and token.
		return user = ServerTestSupport.newLoggedInUser(host);
	}

	/**
	 * Polls until done is true: the looper is idled first so posted callbacks run before each
	 * check, and the 50 ms sleep gives background threads time to answer; fail() throws, which
	 * ends the loop at the deadline.
	 */
	private static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(50);
		}
	}

	private static void awaitToast(final String text) throws Exception {
		await("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the newest toast counts, so the text must still be the latest one when a
				// poll runs.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Lets the screen's tasks and the server settle. */
	private static void settle() throws Exception {
		// Twenty rounds of 50 ms, roughly one second, used where a test checks that nothing
		// happened and await has no condition to wait for.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private void assertNoCoins() {
		// Asks the server afresh each time, so this reflects what the server credited, not what
		// the screen shows.
		assertEquals("0", HttpImpl.syncUserInfoNew(host, user.getUid(), user.getToken()).getYuedubi_count());
	}

	private static <T extends Activity> T open(Class<T> screen, int channel) {
		// Every recharge screen reads its channel from the "latestchannel" extra.
		return Robolectric.buildActivity(screen, new Intent().putExtra("latestchannel", channel)).setup().get();
	}

	/** Clicks the view; next(a) then gives what the click started. */
	private static void click(Activity a, int id) {
		// Clears the queue first so next(a) returns the intent from this click, not one left from
		// setup; performClick returns true only when a click listener is set.
		shadowOf(a).clearNextStartedActivities();
		assertTrue(a.findViewById(id).performClick());
	}

	private static Intent next(Activity a) {
		// Pops the intent from the queue, or returns null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static RechargeWayActivity way() throws Exception {
		final RechargeWayActivity a = Robolectric.buildActivity(RechargeWayActivity.class).setup().get();
		await("channel list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is ready once the label no longer shows the loading text it starts
				// with.
				return !"正在获取充值方式...".equals(((TextView) a.findViewById(R.id.channellisttv)).getText().toString());
			}
		});
		return a;
	}

	private static String titleOf(View row) {
		return ((TextView) row.findViewById(R.id.recharge_item_tv)).getText().toString();
	}

	// ---------------------------------------------------------------- opening recharge

	@Test
	public void userCentreAndAccountPageOpenTheRechargeWayOnlyWhenLoggedIn() throws Exception {
		// The "id" extra picks the user-centre tab.
		Intent tab = new Intent().putExtra("id", R.id.main_usercenter);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		click(main, R.id.chongzhiBtn);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		// MainActivity is built again because the first one was created while logged out.
		login();
		main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		click(main, R.id.chongzhiBtn);
		assertEquals(RechargeWayActivity.class.getName(), next(main).getComponent().getClassName());
		MyaccountActivity account = Robolectric.buildActivity(MyaccountActivity.class).setup().get();
		click(account, R.id.chongzhi_layout1);
		assertEquals(RechargeWayActivity.class.getName(), next(account).getComponent().getClassName());
		click(account, R.id.btn_chongzhi);
		assertEquals(RechargeWayActivity.class.getName(), next(account).getComponent().getClassName());
	}

	@Test
	public void eachChannelOpensItsScreenAndTheLastUsedComesFirst() throws Exception {
		login();
		RechargeWayActivity a = way();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.channellist);
		StringBuilder opened = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(list.getChildAt(i).performClick());
			Intent it = next(a);
			// replaceAll keeps only the simple class name, so the string reads e.g.
			// "RechargeYijieActivity 72 ".
			opened.append(it.getComponent().getClassName().replaceAll(".*\\.", "")).append(' ').append(it.getIntExtra("latestchannel", 0)).append(' ');
		}
		assertEquals("RechargeYijieActivity 72 RechargeRDOActivity 74 RechargeSMSCUActivity 58 RechargeSMSCMActivity 56 ", opened.toString());

		// Opening the Unicom screen with its channel is what marks it last used: the way list then
		// shows it in the latest row and keeps three rows in the main list.
		open(RechargeSMSCUActivity.class, 58);
		a = way();
		assertEquals(View.VISIBLE, a.findViewById(R.id.latestlayout).getVisibility());
		ViewGroup latest = (ViewGroup) a.findViewById(R.id.latestusechannellayout);
		assertEquals("联通充值", titleOf(latest.getChildAt(0)));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.channellist)).getChildCount());
		assertTrue(latest.getChildAt(0).performClick());
		assertEquals(RechargeSMSCUActivity.class.getName(), next(a).getComponent().getClassName());
	}

	// ---------------------------------------------------------------- Unicom

	@Test
	public void unicomScreenAsksForAmountAndNumberAndRefusesOtherCarriers() throws Exception {
		login();
		RechargeSMSCUActivity a = open(RechargeSMSCUActivity.class, 58);
		((EditText) a.findViewById(R.id.teledit)).setText("13012345678");
		click(a, R.id.goPay);
		assertEquals("请选择充值金额.", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ten);
		((EditText) a.findViewById(R.id.teledit)).setText("");
		click(a, R.id.goPay);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.teledit)).setText("13800138000");
		click(a, R.id.goPay);
		assertEquals("请输入联通号段的手机号", ShadowToast.getTextOfLatestToast());
		// Settles so that a late server call would be seen; refused input must leave no order.
		settle();
		assertEquals("[]", ServerTestSupport.orders(user.getUid()));
	}

	@Test
	public void unicomPaymentTakesTheServerOrderAndEndsUnpaid() throws Exception {
		login();
		RechargeSMSCUActivity a = open(RechargeSMSCUActivity.class, 58);
		click(a, R.id.ten);
		((EditText) a.findViewById(R.id.teledit)).setText("13012345678");
		click(a, R.id.goPay);
		// The server order is created before the payment step, which then reports it cannot
		// connect, so the order exists as "[unicom 10]" but no coins are credited.
		awaitToast("不能连接到服务器");
		assertEquals("[unicom 10]", ServerTestSupport.orders(user.getUid()));
		assertNoCoins();
	}

	@Test
	public void orderAndCodeCallsNeedTheUsersToken() throws Exception {
		login();
		// Swaps the token for another value and stores the user again so the screens read the
		// changed token.
		user.setToken("0000000000");
		BookApp.setUser(user);
		RechargeSMSCUActivity cu = open(RechargeSMSCUActivity.class, 58);
		click(cu, R.id.two);
		((EditText) cu.findViewById(R.id.teledit)).setText("13012345678");
		// Reset so the assertNull below sees only what this click produced.
		ShadowToast.reset();
		click(cu, R.id.goPay);
		settle();
		// With the wrong token the Unicom path ends with no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		RechargeRDOActivity rdo = open(RechargeRDOActivity.class, 74);
		((EditText) rdo.findViewById(R.id.input)).setText("13800138000");
		click(rdo, R.id.getverifycodebtn);
		awaitToast("获取验证码失败，请重新获取");
		// Neither screen leaves an order when the token is refused.
		assertEquals("[]", ServerTestSupport.orders(user.getUid()));
	}

	// ---------------------------------------------------------------- China Mobile SMS code (RDO)

	@Test
	public void smsCodeScreenNeedsNumberAndCodeAndEndsUnpaid() throws Exception {
		login();
		RechargeRDOActivity a = open(RechargeRDOActivity.class, 74);
		((EditText) a.findViewById(R.id.input)).setText("");
		click(a, R.id.getverifycodebtn);
		assertEquals("请输入移动手机号", ShadowToast.getTextOfLatestToast());
		click(a, R.id.goPay);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		click(a, R.id.five);
		((EditText) a.findViewById(R.id.input)).setText("13800138000");
		click(a, R.id.getverifycodebtn);
		// The code request creates the order in the background, so the test polls the server until
		// "[cmcc 5]" appears.
		await("code order", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ServerTestSupport.orders(user.getUid()).equals("[cmcc 5]");
			}
		});
		((EditText) a.findViewById(R.id.verifyinput)).setText("123456");
		click(a, R.id.goPay);
		awaitToast("充值失败");
		assertNoCoins();
	}

	// ---------------------------------------------------------------- Yijie SMS

	@Test
	public void yijieHidesClosedAmountsAndOnlyAPaidAnswerIsSentToTheServer() throws Exception {
		login();
		final RechargeYijieActivity a = open(RechargeYijieActivity.class, 72);
		// The Yijie screen hides amounts that the server does not offer after it loads, so the
		// test waits for that before checking the four that stay visible.
		await("closed amount hidden", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.sixteen).getVisibility() == View.GONE;
			}
		});
		for (int id : new int[] { R.id.two, R.id.six, R.id.ten, R.id.twenty }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		click(a, R.id.ten);
		awaitToast("支付失败");
		// Settles and checks again so that no later toast replaced the failure, and the server saw
		// no order.
		settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", ServerTestSupport.orders(user.getUid()));
		assertNoCoins();

		// The next SDK payment succeeds, so the paid answer reaches the server. The order is
		// recorded, but the recharge is still refused and no coins arrive.
		SFCommonSDKInterface.payNextForTest();
		click(a, R.id.ten);
		awaitToast("充值失败");
		assertEquals("[yijie 10]", ServerTestSupport.orders(user.getUid()));
		assertNoCoins();
	}

	@Test
	public void yijieLimitCheckRefusesWithTheServersMessage() throws Exception {
		login();
		// Credits 2900 before the screen opens, then settles so the screen has loaded before the
		// click.
		ServerTestSupport.credit(user.getUid(), 2900);
		RechargeYijieActivity a = open(RechargeYijieActivity.class, 72);
		settle();
		click(a, R.id.two);
		awaitToast("已超出今日充值限额，今日还可充值1元");
		settle();
		assertEquals("[]", ServerTestSupport.orders(user.getUid()));
	}

	/** The check is made for the amount being paid, before the payment starts. */
	@Test
	public void yijieLimitCheckGatesTheAmountBeingPaid() throws Exception {
		login();
		// Worked case: with 2000 credited, choosing 20 is refused and the server says 10 is still
		// allowed. Choosing 10 then passes the check and reaches payment, which fails because the
		// SDK was not primed.
		ServerTestSupport.credit(user.getUid(), 2000);
		RechargeYijieActivity a = open(RechargeYijieActivity.class, 72);
		settle();
		click(a, R.id.twenty);
		awaitToast("已超出今日充值限额，今日还可充值10元");
		settle();
		assertEquals("已超出今日充值限额，今日还可充值10元", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ten);
		awaitToast("支付失败");
	}

	// ---------------------------------------------------------------- China Mobile MM

	@Test
	public void mmOrderEndsUnpaidAndOnlyAPaidAnswerIsSentToTheServer() throws Exception {
		login();
		RechargeSMSCMActivity a = open(RechargeSMSCMActivity.class, 56);
		click(a, R.id.ten);
		click(a, R.id.goPay);
		// Without priming, the purchase reports an unfinished payment and the server receives
		// nothing.
		awaitToast("订购结果：订购失败，未完成支付");
		settle();
		assertEquals("订购结果：订购失败，未完成支付", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", ServerTestSupport.orders(user.getUid()));
		assertNoCoins();

		// Primes the purchase so the next order is paid. The server then records the order under
		// that code and still credits nothing.
		Purchase.payNextOrderForTest();
		click(a, R.id.goPay);
		awaitToast("充值失败");
		assertEquals("[mmarket 30000000000010]", ServerTestSupport.orders(user.getUid()));
		assertNoCoins();
	}
}
