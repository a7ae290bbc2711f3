/*
 * Runs HttpComm.sendJSONToServerWithCache against a local JDK HttpServer whose reply body the test
 * swaps between calls, counting requests to see when a kept reply stands in for the server.
 * HAS_NEXT is passed as the filter deciding whether a kept reply may be used, CODE_ONE as the
 * filter deciding whether a reply is kept. Each test gets a URL with a fresh nanoTime textid, so
 * it starts with nothing kept for that URL.
 */
package com.obdelia.com.http;

import static org.junit.Assert.assertEquals;

import com.obdelia.base.cache.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sendJSONToServerWithCache with filters like HttpImpl.downVipText's (use: has a next chapter; keep: code "1"). */
@RunWith(RobolectricTestRunner.class)
public class HttpCommCacheTest {

	/**
	 * isNull is true both for a missing "next" and for a JSON null, so either one rejects.
	 */
	private static final Filter<JSONObject> HAS_NEXT = new Filter<JSONObject>() {
		@Override
		public boolean accept(JSONObject json) {
			return !json.isNull("next");
		}
	};
	/**
	 * optString gives "" when "code" is absent, so such a reply is not kept.
	 */
	private static final Filter<JSONObject> CODE_ONE = new Filter<JSONObject>() {
		@Override
		public boolean accept(JSONObject json) {
			return "1".equals(json.optString("code"));
		}
	};

	private HttpServer server;
	/**
	 * The handler runs on the server's thread, hence the atomic counter and the volatile reply.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private volatile String reply;
	private String url;

	@Before
	public void start() throws IOException {
		// Port 0 takes any free port, read back below to build the URL; backlog 0 leaves the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				// reply must be set before any request, or this throws on the server thread.
				byte[] body = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book-vip_text?textid=" + System.nanoTime();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String text() {
		// optString returns "" when the result has no "text".
		return HttpComm.sendJSONToServerWithCache(url, HAS_NEXT, CODE_ONE).optString("text");
	}

	@Test
	public void keptReplyTheUseFilterAcceptsIsUsedWithoutAsking() {
		reply = "{\"code\":\"1\",\"text\":\"a\",\"next\":{\"id\":\"8\"}}";
		text();
		reply = "{\"code\":\"1\",\"text\":\"b\",\"next\":{\"id\":\"8\"}}";
		// The first reply had code "1" and a next, so it was kept; the kept copy passes HAS_NEXT,
		// so "a" comes back and the server sees only one request.
		assertEquals("a", text());
		assertEquals(1, hits.get());
	}

	@Test
	public void keptReplyTheUseFilterRejectsIsRefreshed() {
		reply = "{\"code\":\"1\",\"text\":\"a\"}";
		text();
		reply = "{\"code\":\"1\",\"text\":\"b\",\"next\":{\"id\":\"8\"}}";
		// The kept reply lacks "next", so HAS_NEXT rejects it and the server is asked (hit 2); "b"
		// has a next and is kept, so the third call uses it and hits stays 2.
		assertEquals("b", text());
		assertEquals("b", text());
		assertEquals(2, hits.get());
	}

	@Test
	public void replyTheKeepFilterRejectsIsNotKept() {
		reply = "{\"code\":\"0\",\"text\":\"a\",\"next\":{\"id\":\"8\"}}";
		// Code "0" fails CODE_ONE, so nothing is kept and the next call goes to the server: two
		// hits.
		assertEquals("a", text());
		reply = "{\"code\":\"1\",\"text\":\"b\",\"next\":{\"id\":\"8\"}}";
		assertEquals("b", text());
		assertEquals(2, hits.get());
	}

	@Test
	public void keptReplyIsReturnedWhenTheServerDoesNotAnswer() {
		reply = "{\"code\":\"1\",\"text\":\"a\"}";
		text();
		// After stop(0) the request fails, and the kept "a" is returned even though HAS_NEXT
		// rejects it because it has no "next".
		server.stop(0);
		assertEquals("a", text());
	}
}
