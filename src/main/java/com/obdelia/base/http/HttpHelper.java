/*
 * Adds parameters to a URL's query and percent-escapes its non-ASCII bytes. It then opens a
 * connection with the same timeout for connecting and reading, and reads a 200 reply's body as
 * text. get runs the whole chain and turns every failure into null. LoadImgProvider reuses open on
 * its own.
 */
package com.obdelia.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET helper. Replies are decoded with the charset the server names in Content-Type,
 * UTF-8 when it names none.
 */
public class HttpHelper {

	/**
	 * Milliseconds, applied separately to connect and to read.
	 */
	public static final int TIMEOUT = 10000;

	/**
	 * GET url (params, when given, are added to its query) and return the body of a 200 reply;
	 * null on any error.
	 */
	public static String get(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			if (params != null && !params.isEmpty()) {
				StringBuilder sb = new StringBuilder(url);
				// Uses '&' when the url already has a query, e.g. "a?x=1" plus {y: "2"} gives
				// "a?x=1&y=2".
				char sep = url.indexOf('?') < 0 ? '?' : '&';
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Key and value are both form-encoded as UTF-8, and a null value is sent as an
					// empty one.
					sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
					sep = '&';
				}
				url = sb.toString();
			}
			conn = open(url);
			// Any other status gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The url with its characters beyond ASCII percent-encoded as UTF-8, as a phone's HTTP stack sends them. */
	private static String asciiUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so bytes 0x80 and above are negative and take the escape
			// branch; b & 0xff turns them back into 0–255 for the two hex digits.
			sb.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Reads the whole reply body as text in the reply's charset (UTF-8 by default). */
	public static String readBody(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// The parameter name is matched case-insensitively and quotes are stripped,
					// e.g. text/html; Charset="GBK" gives GBK. An unknown name makes the String
					// constructor throw, which get turns into null.
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
