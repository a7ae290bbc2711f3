/*
 * Checks that values saved through LocalStore come back through the readers other code uses: the
 * login user through BookApp, the recharge channels through HttpImpl.getRechargeChannle, and that
 * leaving the app clears the channel list. logout runs after every test, so no test inherits a
 * login from another.
 */
package com.obdelia.com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored values that one caller writes and another reads. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@After
	public void logout() {
		BookApp.cleanUser();
	}

	private static User user() {
		User u = new User();
		u.setUid("5");
		u.setToken("tk");
		return u;
	}

	/** The stored login user is what BookApp.getLoginUser loads, until cleanUser drops it. */
	@Test
	public void storedLoginUserIsLoadedUntilCleaned() {
		// Clearing first makes the assertions depend only on what setCurLoginUser stores in this
		// test.
		BookApp.cleanUser();
		LocalStore.setCurLoginUser(RuntimeEnvironment.getApplication(), user());
		assertEquals("5", BookApp.getLoginUser().getUid());
		assertEquals("tk", BookApp.getLoginUser().getToken());
		BookApp.cleanUser();
		assertNull(BookApp.getLoginUser());
	}

	/** getRechargeChannle offers the kept channel list (entries with a title) without asking the server. */
	@Test
	public void rechargeChannelsComeFromTheKeptList() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		BookApp.setUser(user());
		// The second entry has no title, so it is left out; the map holds one entry, keyed 0, in
		// the form "title,api_url".
		LocalStore.setRechargeChannleDatas(act, "[{'title':'支付宝','api_url':'http://pay/a'},{'api_url':'x'}]");
		Map<Integer, String> channels = HttpImpl.getRechargeChannle(act, "5");
		assertEquals(1, channels.size());
		assertEquals("支付宝,http://pay/a", channels.get(0));
	}

	/** Leaving the app drops the kept channel list, so the next session asks again. */
	@Test
	public void exitDropsKeptRechargeChannels() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		LocalStore.setRechargeChannleDatas(act, "[]");
		// A second exit, with nothing left to drop, must still leave the list null.
		BookApp.exitApp(act);
		BookApp.exitApp(act);
		assertNull(LocalStore.getRechargeChannelDatas(act));
	}
}
