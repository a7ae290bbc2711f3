/*
 * Helpers for tests that talk to the book server over plain HTTP. Every call goes through get,
 * which fetches a path under BASE and returns the body as UTF-8 text. The public methods parse
 * that JSON and turn a code other than "1" into an AssertionError. awaitServer is meant to run
 * before the others; its answer is cached in the static up flag, so only the first caller in a JVM
 * polls. newLoggedInUser and newPhone make a fresh account on each call, so repeated tests never
 * collide on registration.
 */
package com.obdelia.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;

import com.obdelia.com.beans.User;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/** The stand-in book server that mvn test starts (stubs/server): waiting for it, and its test-only credit path. */
public final class ServerTestSupport {

	private static final String BASE = "http://app.bookapi.example/";
	/**
	 * Once set true, this flag is never reset, so later awaitServer calls return at once; volatile
	 * makes a success seen by one thread visible to the others.
	 */
	private static volatile boolean up;

	private ServerTestSupport() {
	}

	/** Returns once GET /ping answers code "1"; fails after 60 s. */
	public static void awaitServer() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!up) {
			try {
				// Any exception, from a refused connection to a malformed body, counts as not up
				// yet and leads to another try 250 ms later.
				up = "1".equals(new JSONObject(get("ping")).optString("code"));
			} catch (Exception e) {
				up = false;
			}
			if (!up && System.currentTimeMillis() > end) {
				throw new AssertionError("the stand-in book server does not answer " + BASE + "ping");
			}
			if (!up) {
				Thread.sleep(250);
			}
		}
	}

	/** Credits amount 点券 to uid (GET /test-credit) and returns the new balance. */
	public static int credit(String uid, int amount) throws Exception {
		String body = get("test-credit?uid=" + uid + "&amount=" + amount);
		JSONObject json = new JSONObject(body);
		if (!"1".equals(json.optString("code"))) {
			throw new AssertionError("test-credit refused: " + body);
		}
		return json.getInt("remain");
	}

	/** A phone number no user has registered yet (the server takes each number once). */
	public static String newPhone() {
		// The counter is cut to 8 digits and zero-padded, so the number is always 11 digits:
		// 12345678901 gives 45678901 and so "13945678901", while 42 gives "13900000042".
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
	}

	/**
	 * Seeded from nanoTime in microseconds so that separate runs start from different numbers; the
	 * atomic increment keeps numbers distinct within one run, across threads too.
	 */
	private static final java.util.concurrent.atomic.AtomicLong PHONES = new java.util.concurrent.atomic.AtomicLong(System.nanoTime() / 1000);

	/** Registers a new user through the app's HttpImpl.regist (password "secret1", nickname "n" + user name, a new phone) and logs it in as RegistThread does. */
	public static User newLoggedInUser(Activity act) {
		// nanoTime makes each user name distinct within a run.
		String name = "u" + System.nanoTime();
		User u = JsonToBean.JsonToUser(HttpImpl.regist(act, name, "secret1", newPhone(), "n" + name));
		// A null bean, for an unparsable reply, fails the same way as a refused registration.
		if (u == null || !User.LOGIN_SUCCESS.equals(u.getCode())) {
			throw new AssertionError("user-reg refused " + name);
		}
		BookApp.setUser(u);
		return u;
	}

	/** How many requests the server has logged on a logged path (user-start, user-installed, user-feedback). */
	public static int pings(String path) throws Exception {
		// optInt gives 0 for a path the server has not logged yet, while a reply without "pings"
		// throws JSONException.
		return new JSONObject(get("ping")).getJSONObject("pings").optInt(path);
	}

	/** The payment orders and confirmation requests the server holds for uid (GET /test-orders), e.g. "[unicom 10]". */
	public static String orders(String uid) throws Exception {
		// The quotes are stripped and a space is added after each comma, so ["a","b"] becomes [a,
		// b].
		return new JSONObject(get("test-orders?uid=" + uid)).getJSONArray("list").toString().replaceAll("[\"]", "").replace(",", ", ");
	}

	private static String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
		// The short connect timeout keeps each awaitServer poll brief while the server starts; the
		// longer read timeout allows for slower replies.
		conn.setConnectTimeout(2000);
		conn.setReadTimeout(10000);
		try {
			// getInputStream throws IOException for an HTTP error status, so callers see an
			// exception rather than an error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
