/*
 * Wraps the app's HTTP calls to its book server. The GET helpers go through HttpHelper.get and
 * turn the body into a JSONObject with toJson, which yields null when there is no reply or the
 * text does not parse. sendJSONToServerWithCache adds a per-URL file cache in the app cache
 * directory, keyed by the MD5 of the URL; filters decide when a kept reply is used and when a new
 * one is kept. The POST helpers build form-encoded or multipart bodies by hand on a connection
 * from HttpHelper.open and always disconnect it.
 */
package com.obdelia.com.http;

import android.content.Context;

import com.obdelia.base.cache.Filter;
import com.obdelia.base.common.CommonApp;
import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.common.Util;
import com.obdelia.com.utils.CommonUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's requests to its book server: GET replies parsed as JSON (null on any error), form
 * and multipart POSTs, and GETs whose replies are kept on disk.
 */
public class HttpComm {

	/**
	 * The three %s slots take the book id, the chapter id and extra query text, in that order; the
	 * public args are appended after.
	 */
	private static final String REFERER_URL = "http://app.bookapi.example/book-referer?articleid=%s&textid=%s&%s";

	public static boolean isNetworkAvalible(Context context) {
		// Only a TYPE_NONE result from NetUtils counts as offline; any other network type is
		// treated as available.
		return !NetType.TYPE_NONE.equals(NetUtils.checkNet(context));
	}

	public static JSONObject sendJSONToServer(String url) {
		return toJson(HttpHelper.get(url, null));
	}

	/** As sendJSONToServer, asking again up to retries more times when no reply is had. */
	public static JSONObject sendJSONToServer(String url, int retries) {
		JSONObject json = sendJSONToServer(url);
		// Example: retries 2 makes at most three requests and stops at the first reply that
		// parses.
		for (int i = 0; json == null && i < retries; i++) {
			json = sendJSONToServer(url);
		}
		return json;
	}

	/** The raw body of a 200 reply, or null. */
	public static String sendJSONToServerRaw(String url) {
		return HttpHelper.get(url, null);
	}

	public static JSONObject sendJSONToServerWithCache(String url) {
		return sendJSONToServerWithCache(url, null, null);
	}

	public static JSONObject sendJSONToServerWithCache(String url, Filter<JSONObject> filter) {
		// One filter decides both whether a kept reply is used and whether a new one is kept.
		return sendJSONToServerWithCache(url, filter, filter);
	}

	/**
	 * A reply kept for url is returned without asking the server when useFilter accepts it (no
	 * filter accepts all). Otherwise the server is asked and its reply is kept when keepFilter
	 * accepts it. With no reply from the server, any kept reply is returned.
	 */
	public static JSONObject sendJSONToServerWithCache(String url, Filter<JSONObject> useFilter,
			Filter<JSONObject> keepFilter) {
		File file = cacheFile(url);
		// A missing or unparseable cache file gives null here and is treated as no cache.
		JSONObject cached = toJson(readFile(file));
		if (cached != null && (useFilter == null || useFilter.accept(cached))) {
			return cached;
		}
		String body = HttpHelper.get(url, null);
		JSONObject json = toJson(body);
		if (json == null) {
			// When the request fails, a kept reply is still returned as a fallback even if
			// useFilter rejected it; with nothing kept the result is null.
			return cached;
		}
		if (keepFilter == null || keepFilter.accept(json)) {
			// The raw body is written, not re-serialized JSON, so a later read parses the same
			// text.
			writeFile(file, body);
		}
		return json;
	}

	/** Form POST (UTF-8); the reply parsed as JSON, or null. */
	public static JSONObject post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			// A null map sends an empty body, and null values are sent as empty strings.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			conn = HttpHelper.open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The charset in the header matches the UTF-8 used both to encode the fields and to
			// write the bytes.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return toJson(HttpHelper.readBody(conn));
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** multipart/form-data POST of text fields and files; the body of a 200 reply, else null. */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// The same boundary must appear in the Content-Type header and in every part separator
		// below.
		String boundary = "----obdelia" + System.currentTimeMillis();
		HttpURLConnection conn = HttpHelper.open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					File f = e.getValue();
					// The part type is guessed from the file name and falls back to
					// application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(f.getName());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
							+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(f);
					// Copies the file in 4 KB chunks, so the whole file is never held in memory at
					// once.
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing boundary with trailing dashes marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpHelper.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** Form POST of the texts as fields info1..info8 (null ones left out); true on a 200 reply. */
	public static boolean postMsg(String url, String info1, String info2, String info3, String info4, String info5,
			String info6, String info7, String info8) {
		String[] infos = { info1, info2, info3, info4, info5, info6, info7, info8 };
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < infos.length; i++) {
				if (infos[i] != null) {
					// Field numbers follow argument positions, so a null argument leaves a gap.
					// Example: with only info1 and info3 given, the body is info1=…&info3=….
					sb.append(sb.length() > 0 ? "&" : "").append("info").append(i + 1).append('=')
							.append(URLEncoder.encode(infos[i], "UTF-8"));
				}
			}
			conn = HttpHelper.open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Tells the server, in the background, that chapter textid of book aid is being read. */
	public static void httpreferer(String aid, String textid, String extra) {
		// The request is sent on a new thread and its reply is ignored, so callers never wait and
		// failures are not reported.
		final String url = String.format(REFERER_URL, aid, textid, extra)
				+ CommonUtils.getPublicArgs(CommonApp.getInstance());
		new Thread() {
			@Override
			public void run() {
				HttpHelper.get(url, null);
			}
		}.start();
	}

	private static JSONObject toJson(String body) {
		if (body == null) {
			return null;
		}
		body = body.trim();
		// A leading UTF-8 byte order mark is dropped because JSONObject would not parse it.
		if (body.startsWith("\uFEFF")) {
			body = body.substring(1);
		}
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	private static File cacheFile(String url) {
		// The file name is the MD5 of the whole URL, query included, so any change in the
		// parameters makes a separate cache entry.
		return new File(new File(CommonApp.getInstance().getCacheDir(), "http"), Util.md5(url));
	}

	private static String readFile(File f) {
		if (!f.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			// The buffer is sized from the file length. The loop repeats reads until the buffer is
			// full or the stream ends, since one read may return fewer bytes.
			byte[] data = new byte[(int) f.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFile(File f, String body) {
		try {
			// Creates the http cache directory on the first write.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(body.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
		}
	}
}
