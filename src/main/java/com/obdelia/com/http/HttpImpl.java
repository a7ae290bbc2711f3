/*
 * Builds the query URLs for the book service's endpoints, sends them and turns the replies into
 * bean objects, raw JSON or strings. Most methods follow one path: read the version, channel,
 * apptype and device id from BookApp resources and PhoneUtils, format them into a query string,
 * append CommonUtils.getPublicArgs, send it through HttpComm (plain, cached or filter-checked
 * cache) and hand the JSONObject to a JsonToBean converter. When no JSON comes back they return
 * null. A few methods open their own DefaultHttpClient or HttpURLConnection instead. downBook
 * streams a whole book to disk, records each chapter's offset into the Shubenmulu, persists it and
 * reports the outcome through DownFile.handler. Several requests sign with the first ten hex
 * characters of an md5 built from the uid, a timestamp and a fixed salt string.
 */
package com.obdelia.com.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdelia.base.cache.Filter;
import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.PhoneUtils;
import com.obdelia.base.util.StringUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.AliPayBean;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Banbenxinxi;
import com.obdelia.com.beans.CallQQ;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.LikeMoreBookBean;
import com.obdelia.com.beans.NoticeCheck;
import com.obdelia.com.beans.OtherBookInfo;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.SearchResult;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.beans.UserCoinDetailbean;
import com.obdelia.com.beans.Version;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.HCData;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.PhoneInfo;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one static field. Every request method blocks the calling thread
 * until the network call finishes or times out.
 */
public class HttpImpl {

	/**
	 * Only Shupinginfo writes this field. The other methods declare a local url that shadows it,
	 * so the field just keeps the last review URL built.
	 */
	private static String url;

	/**
	 * 解析JSON数据
	 */
	public static JSONObject ParseJson(String url, String encode) {
		// Returns null unless the server answers 200 with a non-empty body that parses as a JSON
		// object. Timeouts, protocol errors, unknown charsets and bad JSON are all caught and also
		// end in null.
		JSONObject json = null;
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// Connect and read timeouts are both 10000 ms, so a stalled server makes the call fail
		// after about ten seconds at each stage.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);// 设置请求超时时间
		HttpConnectionParams.setSoTimeout(httpParams, 10000); // 设置读取数据超时时间
		HttpGet get = new HttpGet(url);
		String result;
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// encode names the charset used to decode the body. An unknown name throws
				// UnsupportedEncodingException, which is caught without logging.
				result = EntityUtils.toString(response.getEntity(), encode);
				// An empty body returns early, and the finally block still shuts the client down.
				if (TextUtils.isEmpty(result)) {
					return json;
				}
				json = new JSONObject(result);
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				// Each call creates its own client, so shutting down its connection manager frees
				// the socket and nothing is pooled between calls.
				client.getConnectionManager().shutdown();
			}
		}
		return json;
	}

	public static JSONArray ParseJsonArray(String url, String encode) {
		// Same flow as ParseJson, but it expects a JSON array and skips the empty-body check. An
		// empty or non-array body throws JSONException, which is caught, so the result is null.
		JSONArray json = null;
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);// 设置请求超时时间
		HttpConnectionParams.setSoTimeout(httpParams, 10000); // 设置读取数据超时时间
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), encode);
				json = new JSONArray(result);
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return json;
	}

	/**
	 * 得到书的目录
	 * 
	 * @param aid
	 * @param active
	 * @return
	 */
	public static Shubenmulu ShubenmuluAll(Activity active, String aid) {
		// Requests the full chapter list of book aid and converts it with JsonToShubenmulu,
		// passing -1 as that converter's second argument. Returns null when HttpComm yields no
		// JSON.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-index_info_all?articleid=%s&data=json&ct=android&pt=%s&v=%s&imei=%s&srcid=%s",
				aid, BookApp.getInstance().getResources().getString(R.string.apptype), v, deviceid, channel);
		// The shared arguments are appended after String.format, so a percent sign inside them is
		// never read as a format specifier.
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToShubenmulu(json, -1);
	}

	/**
	 * Fetches the detail record of book aid. The lastuptime argument is sent as the source
	 * parameter.
	 */
	public static Shubenxinxiye Shubenxinxiye(Activity active, String aid, String lastuptime) {
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-one_book?articleid=%s&source=%s&data=json&v=%s&srcid=%s&imei=%s&pt=%s&ct=%s",
				aid, lastuptime, v, channel, deviceid,
				BookApp.getInstance().getResources().getString(R.string.apptype), "android");
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToShubenxinxiye(json);
	}

	/**
	 * Same request as Shubenxinxiye but without getPublicArgs, so it needs no Activity and works
	 * where only the application instance is at hand.
	 */
	public static Shubenxinxiye ShubenxinxiyeService(String aid, String lastuptime) {
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-one_book?articleid=%s&source=%s&data=json&v=%s&srcid=%s&imei=%s&pt=%s&ct=%s",
				aid, lastuptime, v, channel, deviceid,
				BookApp.getInstance().getResources().getString(R.string.apptype), "android");
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToShubenxinxiye(json);
	}

	/**
	 * 得到书评的信息
	 * 
	 * @param aid
	 * @param page
	 * @param size
	 * @return
	 */
	public static Shupinginfo Shupinginfo(Activity active, String aid, int page, int size, int is_top) {
		// Fetches one page of reviews for aid. The page and size ints are formatted with %s and
		// print as plain decimals, e.g. page 2, size 20 gives page=2&size=20.
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String ver = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());

		// Only is_top equal to 1 adds is_top=1 to the query; any other value leaves that parameter
		// out and otherwise builds the same URL.
		if (is_top == 1) {
			url = String.format("http://app.bookapi.example/book-shuping?is_top=1&articleid=%s&ct=android&data=json&page=%s&size=%s&pt=%s&v=%s&imei=%s&srcid=%s",
					aid, page, size, apptype, ver, deviceid, channel);
			url += CommonUtils.getPublicArgs(active);
		} else {
			url = String.format("http://app.bookapi.example/book-shuping?articleid=%s&ct=android&data=json&page=%s&size=%s&pt=%s&v=%s&imei=%s&srcid=%s",
					aid, page, size, apptype, ver, deviceid, channel);
			url += CommonUtils.getPublicArgs(active);
		}
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		} else {
			return JsonToBean.JsonToShupinginfo(json);
		}

	}

	/**
	 * 得到用户的数据
	 * 
	 * @param uid
	 * @param token
	 * @param active
	 * @return
	 */
	public static Subed_chapters_info Subed_chapters_info(Activity active, String aid, String uid, String token) {
		// Asks which chapters of aid the user uid has subscribed, authenticated by token, and
		// converts the reply with JsonToSubedchaptersinfo.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-get_subed_chapters_info?articleid=%s&uid=%s&data=json&ct=android&token=%s&pt=%s&v=%s&imei=%s&srcid=%s",
				aid, uid, token, BookApp.getInstance().getResources().getString(R.string.apptype), v, deviceid, channel);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToSubedchaptersinfo(json);
	}

	/**
	 * Sends the same book-detail request as Shubenxinxiye but returns the raw JSONObject so the
	 * caller can read it directly.
	 */
	public static JSONObject checkBFBook(Activity active, String aid) {
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		// source is sent empty, formatted as "null"
		String url = String.format("http://app.bookapi.example/book-one_book?articleid=%s&source=%s&data=json&v=%s&srcid=%s&imei=%s&pt=%s&ct=%s",
				aid, null, v, channel, deviceid, apptype, "android");
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url);
	}

	/**
	 * c is cast to Activity both for PhoneInfo and for getPublicArgs, so passing any other Context
	 * throws ClassCastException. The book id comes from the insertbookid resource and the version
	 * is the installed version code as a string.
	 */
	public static Banbenxinxi danbenxinxi(Context c) {

		PhoneInfo pi = new PhoneInfo((Activity) c);
		int versioncode = pi.getCurrentVersion();
		String url = String.format("http://app.bookapi.example/ver-single_book_get_newest_version?articleid=%s&versioncode=%s&from_channel=%s&area=%s",
				c.getResources().getString(R.string.insertbookid), versioncode + "",
				c.getResources().getString(R.string.channel), null);
		url += CommonUtils.getPublicArgs((Activity) c);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		// The reply is logged before conversion, which leaves a record of each version check.
		LogUtils.info("执行单本版本更新|" + json);
		return JsonToBean.JsonToBanbenxinxi(json);
	}

	/**
	 * Unlike danbenxinxi, this accepts any Context: the version comes from Util.getVersionCode and
	 * c is handed to getPublicArgs without a cast.
	 */
	public static Banbenxinxi banbenxinxi(Context c) {
		String ver = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/ver-get_newest_version?appid=a03&data=json&ct=android&v=%s&pt=%s&imei=%s&srcid=%s",
				ver, BookApp.getInstance().getResources().getString(R.string.apptype), deviceid, channel);
		url += CommonUtils.getPublicArgs(c);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToBanbenxinxi(json);
	}

	/**
	 * Uses the cached send, so an earlier reply for exactly this URL can be returned without a
	 * fresh download.
	 */
	public static RDBook downText(Activity active, String chapterid) {
		String ver = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-text?textid=%s&ct=android&data=json&pt=%s&v=%s&imei=%s&srcid=%s",
				chapterid, BookApp.getInstance().getResources().getString(R.string.apptype), ver, deviceid, channel);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServerWithCache(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToRDBook(json);
	}

	public static RDBook downVipText(Activity active, String chapterid) {
		// Returns null when there is no network (after a short toast on the UI thread), when no
		// user is logged in, or when the filtered cached request yields nothing.
		LogUtils.debug("执行普通读章节|" + chapterid);
		String url = "";
		JSONObject json = null;
		// With no connection the user only sees the network_err toast and the method falls through
		// to the final null.
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			ViewUtils.toastOnUI(active, active.getResources().getString(R.string.network_err),
					Toast.LENGTH_SHORT);
		} else {
			// uid and token come from the logged-in user, so without one the request cannot be
			// signed and the method stops here.
			if (BookApp.getLoginUser() == null) {
				return null;
			}
			String uid = BookApp.getLoginUser().getUid();
			String srcid = CommonUtils.getCustomChannel(BookApp.getInstance());
			String model = CommonUtils.getChannel(BookApp.getInstance());
			String imei = PhoneUtils.getPhoneImei(BookApp.getInstance());
			String pt = BookApp.getInstance().getResources().getString(R.string.apptype);
			String token = BookApp.getLoginUser().getToken();
			url = String.format("http://app.bookapi.example/book-vip_text?textid=%s&ct=android&data=json&uid=%s&token=%s&srcid=%s&model=%s&imei=%s&pt=%s&v=%s",
					chapterid, uid, token, srcid, model.toUpperCase(), imei, pt, Util.getVersionCode());
			url += CommonUtils.getPublicArgs(active);
			// Two Filter objects go to the cached send. The first accepts a reply only if it
			// converts to an RDBook with a non-blank next id. The second accepts only a reply
			// whose code field is the string 1. How the two are applied is decided inside
			// HttpComm.
			json = HttpComm.sendJSONToServerWithCache(url, new Filter<JSONObject>() {

				@Override
				public boolean accept(JSONObject json) {
					if (json != null) {
						RDBook rb = JsonToBean.JsonToRDBook(json);
						if (rb != null && StringUtils.isNotBlank(rb.getNextId())) {
							return true;
						}
					}
					return false;
				}
			}, new Filter<JSONObject>() {

				@Override
				public boolean accept(JSONObject json) {
					if (json != null) {
						// The isNull check keeps getString from throwing on a missing key. Any
						// other throwable is logged and the reply counts as rejected.
						if (!json.isNull("code")) {
							try {
								if ("1".equals(json.getString("code"))) {
									return true;
								}
							} catch (Throwable e1) {
								LogUtils.error(e1.getMessage(), e1);
							}
						}
					}
					return false;
				}
			});
			// Converts the reply that passed the cache step; a null reply falls through to return
			// null.
			if (json != null) {
				return JsonToBean.JsonToRDBook(json);
			}
		}
		return null;

	}

	public static List<RDBook> downVipTexts(String chapterids, Activity active, String... sections) {
		// Fetches several chapters in one request and returns them as a list. The list is empty on
		// a JSON error and the method returns null when HttpHelper gets no response.
		List<RDBook> list = new ArrayList<RDBook>();
		String uid = "";
		String token = "";
		// A logged-out caller keeps empty uid and token strings; they still feed the auth hash
		// below but are not sent.
		if (BookApp.getLoginUser() != null)

		{
			uid = BookApp.getLoginUser().getUid();
			token = BookApp.getLoginUser().getToken();
		}
		String srcid = CommonUtils.getCustomChannel(BookApp.getInstance());
		String model = CommonUtils.getChannel(BookApp.getInstance());
		String imei = PhoneUtils.getPhoneImei(BookApp.getInstance());
		PhoneInfo pi = new PhoneInfo(active);
		int version = pi.getCurrentVersion();
		String pt = active.getResources().getString(R.string.apptype);
		String ct = "android";
		// Keeps the first 10 digits of the millisecond clock, i.e. whole Unix seconds for present
		// clock values: 1700000000123 becomes "1700000000".
		String time = String.valueOf("" + System.currentTimeMillis()).subSequence(0, 10).toString();
		// auth is the first 10 hex chars of md5(md5(uid + time + salt) + salt). Because time is in
		// seconds, a request built in one second carries a different auth than one built in the
		// next.
		String auth = Util.md5(Util.md5(uid + time + "YOUR_AUTH_SALT") + "YOUR_AUTH_SALT").substring(0, 10);
		StringBuffer sb = new StringBuffer();
		String chapters = "";
		// Joins the section ids with commas and trims the trailing one: sections "12","13" give
		// "12,13,", then "12,13". With no sections the loop appends nothing and chapters stays "".
		for (String section : sections) {
			sb.append(section);
			sb.append(",");
		}
		if (sb.length() > 0 && sb.toString().endsWith(",")) {
			chapters = sb.toString().substring(0, sb.toString().length() - 1);
		}
		String url;
		// The login state picks the URL template. The argument order here must match the format
		// specifiers in Constants.REQUEST_URL or REQUEST_UNLOGIN_URL.
		if (BookApp.getLoginUser() != null) {
			url = String.format(Constants.REQUEST_URL, chapterids, chapters, uid, token, auth, time, version, ct, pt,
					srcid);
			url += CommonUtils.getPublicArgs(active);
		} else {
			url = String.format(Constants.REQUEST_UNLOGIN_URL, chapters, srcid, pt, imei, version);
			url += CommonUtils.getPublicArgs(active);
		}
		JSONObject json;
		try {
			// A null response returns null instead of an empty list, so callers must handle both.
			String response = HttpHelper.get(url, null);
			if (response != null) {
				json = new JSONObject(response);
			} else
				return null;
			// The parser follows the same login check as the URL, so a logged-in reply goes to
			// JsonToRDBooks and a guest reply to JsonToSingleRDBook, both filling list.
			if (BookApp.getLoginUser() != null) {
				JsonToBean.JsonToRDBooks(json, list);
			} else {
				JsonToBean.JsonToSingleRDBook(json, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 缓存下载章节
	 * 
	 * @param active
	 * @param df
	 * @param mul
	 * @param isAll
	 * @throws Throwable
	 */
	public static void downBook(Activity active, DownFile df, Shubenmulu mul, boolean isAll) throws Throwable {
		// Locks on the class, so concurrent calls run one after another and only one book
		// downloads at a time.
		synchronized (HttpImpl.class) {
			String ver = Util.getVersionCode();
			String channel = BookApp.getInstance().getResources().getString(R.string.channel);
			String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
			String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
			String url;
			// Both branches build the same download URL. Only the isAll branch appends df.token,
			// ahead of the shared arguments.
			if (isAll) {
				url = String.format("http://app.bookapi.example/book-download?articleid=%s&data=json&ct=android&pt=%s&v=%s&imei=%s&srcid=%s",
						df.aid, apptype, ver, deviceid, channel);
				url += "&token=" + df.token;
				url += CommonUtils.getPublicArgs(active);
			} else {
				url = String.format("http://app.bookapi.example/book-download?articleid=%s&data=json&ct=android&pt=%s&v=%s&imei=%s&srcid=%s",
						df.aid, apptype, ver, deviceid, channel);
				url += CommonUtils.getPublicArgs(active);
			}
			// The book is written first as "temp" plus this name and, once complete, rewritten
			// under this name in the same folder named after aid.
			String filename = "book_text_" + df.aid + ".txt";
			URL surl = new URL(url);
			HttpURLConnection connection = null;
			InputStream is = null;
			FileOutputStream fos = null;
			File f = null;
			try {
				connection = (HttpURLConnection) surl.openConnection();
				connection.setRequestProperty("Content-Type", "text/plain");
				connection.setRequestProperty("charset", "utf-8");
				// getContentLength makes the connection and returns -1 when the server sends no
				// length, which the completion check below can never match.
				df.fileLen = connection.getContentLength();
				f = new File(Constants.OBDELIA_BOOK + "/" + df.aid, "temp" + filename);
				// The book folder is created on demand, and any leftover temp file is deleted
				// first so new bytes never add to a stale partial copy.
				f.getParentFile().mkdirs();
				if (f.exists())
					f.delete();
				f.createNewFile();
				is = connection.getInputStream();
				// If no stream comes back, the download is marked failed and the method returns at
				// once. The finally block still runs, but the handler message and downingBook
				// removal below are skipped.
				if (is != null) {
					fos = new FileOutputStream(f);
				} else {
					LogUtils.info("获取不到服务器信息 ");
					df.isOK = -1;
					return;
				}
				byte[] buffer = new byte[2048];
				int curBt = 0;
				curBt = is.read(buffer, 0, buffer.length);
				// Copies in 2048-byte chunks. downLen is added to, never reset here, so it must
				// start at 0 for the size comparison to be meaningful.
				while (curBt != -1) {
					df.downLen += curBt;
					fos.write(buffer, 0, curBt);
					curBt = is.read(buffer, 0, buffer.length);
				}
				// Success is declared only when the bytes read equal Content-Length: 50000
				// announced and 50000 read sets 1. A short read or an unknown length leaves isOK
				// unchanged.
				if (df.downLen == df.fileLen) {
					df.isOK = 1;
				}
			} catch (Exception e) {
				// Any exception during transfer marks the download failed and is not rethrown, so
				// the handler message below still goes out.
				df.isOK = -1;
				e.printStackTrace();
			} finally {
				// The nested finally makes sure the input stream and connection close even when
				// closing the file stream throws.
				try {
					if (fos != null)
						try {
							fos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
				} finally {
					if (is != null)
						is.close();
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
			// Chapter indexing runs only when a chapter list was supplied and the download fully
			// completed.
			if (mul != null && df.isOK == 1)// 执行下载全部, 只收整本下完的
			{
				ArrayList<Integer> posindex = new ArrayList<Integer>();// 文字索引
				ArrayList<String> jjindex = new ArrayList<String>();// 文字简介索引
				FileReader fr = new FileReader(f);
				BufferedReader sr = new BufferedReader(fr);
				// From here f refers to the final file, whose path becomes df.filelocation; the
				// reader still holds the temp file opened just before.
				f = new File(Constants.OBDELIA_BOOK + "/" + df.aid, filename);
				df.filelocation = f.getPath();
				PrintWriter wr = new PrintWriter(f);
				String line = sr.readLine();
				int counts = 0;
				StringBuffer jj = null;
				// Each line is copied to the final file. Lines holding the chapter marker have it
				// stripped, and the offset recorded is the UTF-8 bytes already written plus the
				// marker's index within that line.
				while (line != null) {
					int posi = line.indexOf("#nan#wu#ou#ni#tou#fo###");
					if (posi != -1) {
						line = line.replace("#nan#wu#ou#ni#tou#fo###", "");
						posindex.add(counts + posi);
						// The first marker starts an excerpt buffer. Each later marker closes the
						// previous chapter's excerpt, cut to at most 30 characters plus "...", and
						// opens a new buffer. Text before the first marker is never collected.
						if (jj == null) {
							jj = new StringBuffer();
						} else {
							int size = 30;
							if (jj.length() < size) {
								size = jj.length();
							}
							jjindex.add(jj.toString().substring(0, size) + "...");
							jj = new StringBuffer();
						}
					} else if (jj != null) {
						// Lines are appended only while the excerpt is under 30 characters, so one
						// long line can push it past 30 before the cut.
						if (jj.length() < 30) {
							jj.append(line);
						}
					}
					// readLine strips line endings, so a newline is added back. counts then grows
					// by the UTF-8 length including it: "abc" adds 4 bytes.
					line += "\n";
					wr.print(line);
					counts += line.getBytes("utf-8").length;
					line = sr.readLine();
				}
				wr.close();
				sr.close();
				// Closes the last chapter's excerpt. Also adding the whole buffer gives n markers
				// n + 1 excerpt entries, so jjindex.get(i) never runs past the end in the loop
				// below.
				if (jj != null) {
					int size = 30;
					if (jj.length() < size) {
						size = jj.length();
					}
					jjindex.add(jj.toString().substring(0, size) + "...");
					jjindex.add(jj.toString());
				}
				// Pairs the i-th marker with the i-th chapter and stops when markers run out. With
				// markers at 0, 120 and 300 and counts 500, the chapters get (posi, len) of
				// (0,120), (120,180) and (300,200).
				ArrayList<Chapterinfo> list = mul.getMulist();
				for (int i = 0; i < list.size(); i++) {
					if (i >= posindex.size())
						break;
					Chapterinfo cip = list.get(i);
					int len = counts;
					int posi2 = posindex.get(i);
					// Only chapters that have both a following chapter and a following marker get
					// an end offset from the next marker and a next/previous id link; the last
					// indexed chapter runs to the end of the file.
					if ((i < list.size() - 1) && i < posindex.size() - 1) {
						len = posindex.get(i + 1);
						Chapterinfo cip2 = list.get(i + 1);
						cip.setNextid(cip2.getId());
						cip2.setPreid(cip.getId());
					}
					cip.setPosi(posi2);
					cip.setLen(len - posi2);
					cip.setTextjj(jjindex.get(i));
				}
				// When the file holds fewer chapters than the list, the last downloaded chapter is
				// pointed at the first missing one and takes its is_vip flag as nextvip.
				if (list.size() > posindex.size() && posindex.size() > 0) {
					Chapterinfo cip = list.get(posindex.size());
					Chapterinfo cip2 = list.get(posindex.size() - 1);
					cip2.setNextvip(cip.getIs_vip());
					cip2.setNextid(cip.getId());
				}
				// The indexed list is saved with Util.write. The database is updated only if
				// CloseActivity.curActivity is set, and it gets the file path, a reset need-update
				// flag and the last update time.
				Util.write(df.aid, mul);
				if (CloseActivity.curActivity != null) {
					DBAdapter db = new DBAdapter(CloseActivity.curActivity);
					db.open();
					db.updateSetBookFile(df.filelocation, df.aid, mul.getLastuptime());
					db.setNeedUp(df.aid, 0, 0);
					// The last update time for upLasttime is read from df.mul, not from the mul
					// argument used just above.
					db.upLasttime(df.aid, df.mul.getLastuptime());
					db.close();
				}

			}
			// Posts message 17 when isOK is 1 and 18 otherwise, with the book title as the object.
			// Then aid is removed from HCData.downingBook whatever the outcome, unless an
			// exception escaped earlier.
			DownFile.handler.sendMessage(DownFile.handler.obtainMessage(df.isOK == 1 ? 17 : 18, df.title));
			HCData.downingBook.remove(df.aid);
		}
	}

	/**
	 * 下载网络图片
	 * 
	 * @param imgSrc
	 * @return
	 */

	public static Bitmap downLoadImage(String imgSrc) {
		// Returns null for an empty source, a non-200 reply, any request exception, or a decode
		// that runs out of memory.
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(imgSrc)) {
			return bitmap;
		}
		HttpClient client = new DefaultHttpClient();
		HttpParams serparams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(serparams, 10000);// 设置请求超时时间
		HttpConnectionParams.setSoTimeout(serparams, 10000); // 设置读取数据超时时间
		HttpGet get = new HttpGet(imgSrc);
		byte[] result = null;
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toByteArray(response.getEntity());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first decode with inJustDecodeBounds only fills in opt's width and height
				// and returns no bitmap. Those sizes are not used afterwards.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(result, 0, result.length, opt);
				opt.inJustDecodeBounds = false;
				// inSampleSize 2 halves each side, so an 800x600 image decodes to 400x300, a
				// quarter of the pixels.
				opt.inSampleSize = 2;// 设置缩放比例
				try {
					bitmap = BitmapFactory.decodeByteArray(result, 0, result.length, opt);
				} catch (OutOfMemoryError err) {
					System.gc();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	public static BFBook parseJson(JSONObject json) {
		// Builds a BFBook from the author, book_logo and title keys. A key that is missing or JSON
		// null leaves that field unset, and a null json returns null.
		if (json == null) {
			return null;
		}
		BFBook book = new BFBook();
		if (!json.isNull("author")) {
			book.setAuthor(json.optString("author"));
		}
		if (!json.isNull("book_logo")) {
			book.setImgFile(json.optString("book_logo"));
		}
		if (!json.isNull("title")) {
			book.setTitle(json.optString("title"));
		}
		return book;
	}

	public static CallQQ aboutMe() {
		// Sends the help-info request through the cache with no device or public arguments
		// attached.
		String url = "http://app.bookapi.example/client-help_info?";
		JSONObject json = HttpComm.sendJSONToServerWithCache(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToAboutme(json);
	}

	public static String getRechargeChannleList(Activity active, final String uid, final String token) {
		// Returns the raw reply string unparsed. Here pt is filled from the channel_type resource
		// rather than apptype.
		String regCode = active.getResources().getString(R.string.channel_type);
		final int versionCode = CommonUtils.getAppVersionCode(active);
		final String tag = active.getResources().getString(R.string.channel);
		String url = String.format("http://app.bookapi.example/user-recharge_channel_list&uid=%s&token=%s&pt=%s&ct=%s&v=%s&srcid=%s",
				uid, token, regCode, "android", versionCode, tag);
		String data = HttpComm.sendJSONToServerRaw(url);
		return data;
	}

	public static Map<Integer, String> getRechargeChannle(Context ctx, String userId) {
		String data = "";
		// The logged-in user's token is read before userId is checked, so a logged-in user must
		// exist even when userId is null. A null userId sends empty uid and token.
		String token = BookApp.getLoginUser().getToken();
		String regCode = ctx.getResources().getString(R.string.apptype);
		final int versionCode = new PhoneInfo((Activity) ctx).getCurrentVersion();
		final String tag = ctx.getResources().getString(R.string.channel);
		String url;
		if (userId == null) {
			url = String.format("http://app.bookapi.example/user-recharge_channel_list&uid=%s&token=%s&pt=%s&ct=%s&v=%s&srcid=%s",
					"", "", regCode, "android", versionCode, tag);
		} else {
			url = String.format("http://app.bookapi.example/user-recharge_channel_list&uid=%s&token=%s&pt=%s&ct=%s&v=%s&srcid=%s",
					userId, token, regCode, "android", versionCode, tag);
		}
		// Stored channel data is used whenever it exists, online or not. The network is hit only
		// when nothing is stored, and that reply is then saved for later calls.
		if (LocalStore.getRechargeChannelDatas(ctx) != null && !HttpComm.isNetworkAvalible(ctx)) {
			data = LocalStore.getRechargeChannelDatas(ctx);
		} else if (LocalStore.getRechargeChannelDatas(ctx) != null) {
			data = LocalStore.getRechargeChannelDatas(ctx);
		} else {
			data = HttpComm.sendJSONToServerRaw(url);
			LocalStore.setRechargeChannleDatas(ctx, data);
		}
		return parseRechargeChannel(data);

	}

	public static Map<Integer, String> parseRechargeChannel(String json) {
		// Builds a map keyed 0, 1, 2 in order over entries that have a title, each value being
		// title plus comma plus api_url. Example:
		// [{"title":"A","api_url":"u"},{"x":1},{"title":"B"}] gives {0:"A,u", 1:"B,"}. Parse
		// errors are swallowed and return what was added so far.
		if (json == null) {
			return null;
		}
		Map<Integer, String> resPayMap = new HashMap<Integer, String>();
		int count = 0;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (!obj.isNull("title")) {
					resPayMap.put(count++, obj.optString("title") + "," + obj.optString("api_url"));
				}
			}

		} catch (Exception e) {
		}

		return resPayMap;
	}

	public static UserCoinDetailbean syncUserCoinDetail(Activity mContext, String userId, String token) {
		// Fetches the user's pay detail by userid and token and converts it with
		// JsonToUserCoinDetail; null when no JSON arrives.
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String url = String.format("http://app.bookapi.example/user-user_pay_info?userid=%s&token=%s&v=%s&ct=%s&pt=%s&srcid=%s",
				userId, token, CommonUtils.getAppVersionCode(BookApp.getInstance()) + "",
				"android", apptype, BookApp.getInstance().getResources().getString(R.string.channel));
		url += CommonUtils.getPublicArgs(mContext);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		} else {
			return JsonToBean.JsonToUserCoinDetail(json);
		}
	}

	public static JSONObject syncUserInfo(Activity active, String uid, String token) {
		// Returns the raw user-info JSON. The device id and MAC address are sent along with the
		// version and channel.
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String mac = PhoneUtils.getMacAddress(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/user-info?uid=%s&token=%s&ct=android&data=json&pt=%s&v=%s&imei=%s&mac_address=%s&srcid=%s",
				uid, token, apptype, CommonUtils.getAppVersionCode(BookApp.getInstance()) + "", deviceid, mac,
				BookApp.getInstance().getResources().getString(R.string.channel));
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url);
	}

	public static UserCenterNewbean syncUserInfoNew(Activity active, String userId, String token) {
		// Fetches the user-center data keyed by userid and converts it with
		// JsonToUserCenterNewBean.
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String url = String.format("http://app.bookapi.example/user-user_index?userid=%s&token=%s&v=%s&ct=%s&pt=%s&srcid=%s",
				userId, token, CommonUtils.getAppVersionCode(BookApp.getInstance()) + "", "android", apptype,
				BookApp.getInstance().getResources().getString(R.string.channel));
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToUserCenterNewBean(json);
	}

	public static JSONObject oneKeyRegist(Context context) {
		// auth is the first 10 hex chars of md5(ten-digit seconds timestamp + salt). The same
		// timestamp is sent as t, which ties the two together.
		String timestamp = System.currentTimeMillis() + "";
		timestamp = timestamp.substring(0, 10).toString();
		String authCode = Util.md5(timestamp + "YOUR_AUTH_SALT").substring(0, 10);
		String imei = PhoneUtils.getPhoneImei(context);
		String MAC = PhoneUtils.getMacAddress(context);
		String tag = context.getResources().getString(R.string.channel);
		String ctType = "android";
		String regCode = context.getResources().getString(R.string.apptype);
		String versionCode = Util.getVersionCode();
		String url = String.format("http://app.bookapi.example/user-quick_reg?t=%s&auth=%s&imei=%s&mac_address=%s&srcid=%s&ct=%s&pt=%s&v=%s",
				timestamp, authCode, imei, MAC, tag, ctType, regCode, versionCode);
		// context is cast to Activity for getPublicArgs, so a non-Activity Context throws
		// ClassCastException. sendHardInfo and login do the same.
		url += CommonUtils.getPublicArgs((Activity) context);
		return HttpComm.sendJSONToServer(url);
	}

	public static JSONObject sendHardInfo(Context context) {
		// Sends the device's IMEI and MAC for a device-based login and returns the raw reply.
		String imei = PhoneUtils.getPhoneImei(context);
		String MAC = PhoneUtils.getMacAddress(context);
		String tag = context.getResources().getString(R.string.channel);
		String regCode = context.getResources().getString(R.string.apptype);
		String versionCode = Util.getVersionCode();
		String url = String.format("http://app.bookapi.example/user-physical_login?imei=%s&mac_address=%s&pt=%s&ct=android&v=%s&data=json&srcid=%s",
				imei, MAC, regCode, versionCode, tag);
		url += CommonUtils.getPublicArgs((Activity) context);
		return HttpComm.sendJSONToServer(url);
	}

	public static void sendActiveCount(Map<String, String> map) {
		// Posts the given form map and discards the result, so callers cannot tell whether it
		// arrived.
		HttpComm.post("http://app.bookapi.example/user-start?", map);
	}

	public static void sendPhoneInfoFeedBack(Activity active, String uid, String token, String info1, String info2,
			String info3, String info4, int type, String pt, String ct) {
		// type is formatted with %s as a plain decimal. Only the four info strings are posted; the
		// remaining four slots of postMsg get null.
		String url = String.format("http://app.bookapi.example/user-feedback?uid=%s&token=%s&type=%s&pt=%s&ct=%s",
				uid, token, type, pt, ct);
		url += CommonUtils.getPublicArgs(active);
		HttpComm.postMsg(url, info1, info2, info3, info4, null, null, null, null);
	}

	public static boolean sendPhoneInfoInstall(Activity active, String info1, String info2, String info3, String info4,
			String info5, String info6, String info7, String info8, String uid) {
		// The token here is computed locally from uid and the salt, not taken from a login
		// session. The boolean result of postMsg is returned to the caller.
		String token = Util.md5(uid + "YOUR_AUTH_SALT").substring(0, 10);
		String url = String.format("http://app.bookapi.example/user-installed?uid=%s&token=%s", uid, token);
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.postMsg(url, info1, info2, info3, info4, info5, info6, info7, info8);
	}

	public static Version update(Activity active) {
		// Checks for a newer app version and converts the reply with JsonToVersion.
		String ver = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/ver-android?appid=a01&data=json&v=%s&srcid=%s&ct=%s&pt=%s&imei=%s",
				ver, channel, "android", BookApp.getInstance().getResources().getString(R.string.apptype), deviceid);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToVersion(json);
	}

	/**
	 * 同步收藏夹信息
	 * 
	 * @param active
	 * @param uid
	 * @param token
	 * @return
	 */
	public static Vector<BFBook> syncBFBook(Activity active, String uid, String token) {
		// Uses the sendJSONToServer overload that takes an extra int, passing 1, as syncVipBF and
		// both update-info requests do.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-myfavor?uid=%s&token=%s&ct=android&data=json&pt=%s&v=%s&imei=%s&srcid=%s",
				uid, token, BookApp.getInstance().getResources().getString(R.string.apptype), v, deviceid, channel);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url, 1);
		if (json == null) {
			return null;
		}
		return JsonToBean.jsonToBFBook(json);
	}

	public static Vector<BFBook> syncVipBF(Activity active, String uid, String token) {
		// Requests only page 1 of the user's VIP books and converts it with jsonToVip.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-myvip?uid=%s&token=%s&data=json&page=1&ct=android&pt=%s&v=%s&imei=%s&srcid=%s",
				uid, token, BookApp.getInstance().getResources().getString(R.string.apptype), v, deviceid, channel);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url, 1);
		if (json == null) {
			return null;
		}
		return JsonToBean.jsonToVip(json);
	}

	/**
	 * 将更新后的收藏夹信息上传至服务器
	 * 
	 * @param uid
	 * @param token
	 * @param add_ids
	 * @param del_ids
	 * @return
	 */
	public static JSONObject synMyfavor(Activity active, String uid, String token, String add_ids, String del_ids) {
		// add_ids and del_ids are inserted into the query exactly as passed, so the caller decides
		// their format and encoding.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-synchro_myfavor?uid=%s&token=%s&ct=android&data=json&add_ids=%s&del_ids=%s&pt=%s&srcid=%s&v=%s&imei=%s",
				uid, token, add_ids, del_ids, BookApp.getInstance().getResources().getString(R.string.apptype), channel,
				v, deviceid);
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url);
	}

	/**
	 * 订阅章节
	 * 
	 * @param cid
	 * @param t
	 * @return
	 */
	public static JSONObject subText(String cid, long t) {
		// Returns null when no user is logged in or no reply arrives. The caller's t feeds the
		// auth hash, the t parameter and getCustomAuth, so all three use the same value.
		JSONObject json = null;
		if (BookApp.getLoginUser() != null) {
			String uid = BookApp.getLoginUser().getUid();
			String auth = Util.md5(Util.md5(uid + t + "YOUR_AUTH_SALT") + "YOUR_AUTH_SALT").substring(0, 10);
			String srcid = CommonUtils.getCustomChannel(BookApp.getInstance());
			String srcauth = CommonUtils.getCustomAuth(t);
			String model = CommonUtils.getChannel(BookApp.getInstance());
			String imei = PhoneUtils.getPhoneImei(BookApp.getInstance());
			String pt = BookApp.getInstance().getResources().getString(R.string.apptype);
			String token = BookApp.getLoginUser().getToken();
			String url = String.format("http://app.bookapi.example/book-sub_text?textid=%s&uid=%s&ct=android&data=json&token=%s&auth=%s&t=%s&srcid=%s&srcauth=%s&model=%s&imei=%s&pt=%s",
					cid, uid, token, auth, t, srcid, srcauth, model.toUpperCase(), imei, pt);
			JSONObject obj = HttpComm.sendJSONToServer(url);
			if (obj != null)
				json = obj;
		}
		return json;
	}

	public static JSONObject regist(Activity mActivity, String uname, String passwd, String tel, String nickname) {
		// Posts the registration form. The password is sent only as its md5 hash, and auth is the
		// first 10 hex chars of md5(uname + salt).
		Map<String, String> serparams = new HashMap<String, String>();
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String pwd = Util.md5(passwd);
		String auth = Util.md5(uname + "YOUR_AUTH_SALT").substring(0, 10);
		serparams.put("username", uname);
		serparams.put("passwdhash", pwd);
		serparams.put("tel", tel);
		serparams.put("nickname", nickname);
		serparams.put("auth", auth);
		String url = "https://app.bookapi.example/user-reg?" + CommonUtils.getPublicArgs(mActivity);
		return HttpComm.post(url, serparams);
	}

	public static JSONObject login(Context context, String loginname, String password, boolean isMd5) {
		try {
			// The login name is URL-encoded in gb2312 before it goes into the query. If that
			// charset is not supported, the method logs and returns null.
			loginname = URLEncoder.encode(loginname, "gb2312");
		} catch (UnsupportedEncodingException e) {
			LogUtils.error(e.getMessage(), e);
			return null;
		}
		// isMd5 true means password is already hashed and is sent as is; otherwise it is hashed
		// here first.
		String p = isMd5 ? password : Util.md5(password);
		String imei = PhoneUtils.getPhoneImei(context);
		String mac = PhoneUtils.getMacAddress(context);
		String url = String.format("https://app.bookapi.example/user-login?username=%s&passwdhash=%s&pt=%s&imei=%s&mac_address=%s&ct=android&v=%s&data=json&srcid=%s",
				loginname, p, BookApp.getInstance().getResources().getString(R.string.apptype),
				imei, mac, Util.getVersionCode(), context.getResources().getString(R.string.channel));
		url += CommonUtils.getPublicArgs((Activity) context);
		return HttpComm.sendJSONToServer(url);
	}

	public static String updateInfo(Activity active, String uid, String token, String tel, String email, String model) {
		// Returns the reply's code field as a string, or null when there is no reply, no code, or
		// reading it throws.
		String r = null;
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);

		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/user-update_user_info?uid=%s&token=%s&tel=%s&email=%s&model=%s&ct=android&data=json&pt=%s&v=%s&imei=%s&srcid=%s",
				uid, token, tel, email, model, apptype, v, deviceid, channel);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json != null) {
			try {
				if (!json.isNull("code")) {
					r = json.getString("code");
				}
			} catch (Exception e) {
				LogUtils.error(e.getMessage(), e);
			}
		}
		return r;
	}

	/**
	 * 获取书籍更新信息
	 * 
	 * @param active
	 * @param lastuptime
	 * @return
	 */
	public static JSONObject updateInfo(Activity active, String lastuptime) {
		// lastuptime is sent as the booklist parameter and the raw reply is returned.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-up_info?booklist=%s&data=json&ct=android&v=%s&srcid=%s&imei=%s&pt=%s",
				lastuptime, v, channel, deviceid, BookApp.getInstance().getResources().getString(R.string.apptype));
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url, 1);
	}

	public static JSONObject updateInfoService(String booklist) {
		// Same request as the Activity variant but without getPublicArgs, so it can run without an
		// Activity.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/book-up_info?booklist=%s&data=json&ct=android&v=%s&srcid=%s&imei=%s&pt=%s",
				booklist, v, channel, deviceid, BookApp.getInstance().getResources().getString(R.string.apptype));
		return HttpComm.sendJSONToServer(url, 1);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param active
	 * @param uid
	 * @param oldpasswdhash
	 * @param newpass
	 * @param token
	 * @return
	 */
	public static JSONObject updatePass(Activity active, String uid, String oldpasswdhash, String newpass, String token) {
		// Both passwords are md5-hashed before sending. Unlike the other signed calls, t here is
		// the full millisecond clock, not ten-digit seconds.
		oldpasswdhash = Util.md5(oldpasswdhash);
		newpass = Util.md5(newpass);
		long t = System.currentTimeMillis();
		String auth = Util.md5(Util.md5(uid + t + "YOUR_AUTH_SALT") + "YOUR_AUTH_SALT").substring(0, 10);
		String v = Util.getVersionCode();
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String url = String.format("https://app.bookapi.example/user-ch_passwd?uid=%s&oldpasswdhash=%s&newpass=%s&ct=android&data=json&auth=%s&t=%s&token=%s&v=%s&imei=%s&srcid=%s",
				uid, oldpasswdhash, newpass, auth, t, token, v, deviceid, apptype);
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url);
	}

	/**
	 * 得到书评回复的信息
	 * 
	 * @param aid
	 * @param page
	 * @param size
	 * @return
	 */
	public static Shupinginfo replyinfo(Activity active, int tid, int floor, String aid, int page, int size) {
		// floor is sent as pid, and the reply is converted with the same JsonToShupinginfo used
		// for review pages.
		String url = String.format("http://app.bookapi.example/book-shuping_reply?tid=%s&pid=%s&articleid=%s&ct=android&data=json&page=%s&size=%s",
				tid, floor, aid, page, size);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		} else {
			return JsonToBean.JsonToShupinginfo(json);
		}
	}

	public static SearchResult seachList(Activity active, String word, int page) {
		// word goes into the query as given, so any encoding it needs must be done by the caller.
		String url = String.format("http://app.bookapi.example/Search-index?word=%s&page=%s", word, page);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToSearch(json);
	}

	public static AliPayBean alipayApp(String tag, double price) {
		// Requests a payment order. tag is sent as uid and price is formatted with %s, so 6.0
		// appears as "6.0". The reply is mapped onto AliPayBean with JsonUtils.
		String regCode = BookApp.getInstance().getResources().getString(R.string.apptype);
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String versionCode = CommonUtils.getAppVersionCode(BookApp.getInstance()) + "";
		String apiUrl = "http://app.bookapi.example/alipay-alipay_pay";
		String url = String.format(apiUrl + "&uid=%s&total_fee=%s&pt=%s&gid=1&srcid=%s&v=%s&ct=%s", tag, price,
				regCode, channel, versionCode, "android");
		JSONObject obj = HttpComm.sendJSONToServer(url);
		if (obj == null) {
			return null;
		}
		return JsonUtils.fromJson(obj.toString(), AliPayBean.class);
	}

	public static UserCenterNewbean getUsercenterdatas(Activity active, String userId, String token, int appType) {

		// appType is sent as app_type alongside uid and token, and the reply uses the same
		// converter as syncUserInfoNew.
		String url = String.format("http://app.bookapi.example/user-user_index?uid=%s&token=%s&app_type=%s", userId,
				token, appType);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.JsonToUserCenterNewBean(json);
	}

	public static NoticeCheck noticeCheck(Activity active) {
		// uid defaults to "0" when no one is logged in. The channel from CommonUtils.getChannel is
		// sent as id, with the phone model and version code.
		String channel = CommonUtils.getChannel(BookApp.getInstance());
		String model = PhoneUtils.getPhoneModel();
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		int versioncode = CommonUtils.getAppVersionCode(BookApp.getInstance());
		String pt = BookApp.getInstance().getResources().getString(R.string.apptype);
		String uid = "0";
		if (BookApp.getLoginUser() != null) {

			uid = BookApp.getLoginUser().getUid();
		}
		String url = String.format("http://app.bookapi.example/store-client_notice?id=%s&model=%s&imei=%s&versioncode=%s&uid=%s&guide=1&pt=%s",
				channel, model, deviceid, versioncode, uid, pt);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.jsonToNoticeCheck(json);
	}

	/**
	 * 看了还能看
	 * 
	 * @param active
	 * @param aid
	 * @return
	 */
	public static ArrayList<LikeMoreBookBean> getMorebooks(Activity active, String aid, int size) {

		// Fetches size recommended books related to aid and converts them with jsonToLikemoreBook.
		String apptype = active.getResources().getString(R.string.apptype);
		String ct = "android";
		String v = new PhoneInfo(active).getCurrentVersion() + "";
		String srcid = active.getResources().getString(R.string.channel);
		String url = String.format("http://app.bookapi.example/book-article_rec?pt=%s&ct=%s&v=%s&srcid=%s&articleid=%s&size=%s",
				apptype, ct, v, srcid, aid, size);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServer(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.jsonToLikemoreBook(json);

	}

	public static RDBook prepareVipText(Activity active, String chapterid) {
		// A login is required even though no uid is sent. The token is instead the first 10 hex
		// chars of md5(chapterid + salt).
		if (BookApp.getLoginUser() == null) {
			return null;
		}
		LogUtils.debug("执行强制读章节|" + chapterid);
		String pt = active.getResources().getString(R.string.apptype);
		String v = CommonUtils.getAppVersionCode(active) + "";
		String imei = CommonUtils.getImei(active);
		String srcid = active.getResources().getString(R.string.channel);
		String token = Util.md5(chapterid + "YOUR_AUTH_SALT").substring(0, 10);
		String url = String.format("http://app.bookapi.example/book-prepare_vip_text?textid=%s&ct=android&data=json&token=%s&pt=%s&v=%s&imei=%s&srcid=%s",
				chapterid, token, pt, v, imei, srcid);
		url += CommonUtils.getPublicArgs(active);
		// A single Filter accepts only replies whose code is the string 1, checked the same way as
		// in downVipText.
		JSONObject json = HttpComm.sendJSONToServerWithCache(url, new Filter<JSONObject>() {

			@Override
			public boolean accept(JSONObject json) {
				if (json != null) {
					if (!json.isNull("code")) {
						try {
							if ("1".equals(json.getString("code"))) {
								return true;
							}
						} catch (Throwable e1) {
							LogUtils.error(e1.getMessage(), e1);
						}
					}
				}
				return false;
			}
		});
		return JsonToBean.JsonToRDBook(json);
	}

	/////////////////////// 论坛/////////////////////////////

	/************************* 发帖 ******************************/
	public static JSONObject publishDiscover(Activity active, String userid, String postsTitle, String postsPrency, File file,
			int width, int height) {
		// Posts a multipart new thread. The logged-in user's token goes both in the form and in
		// the URL, so a logged-in user is required.
		Map<String, String> serparams = new HashMap<String, String>();
		Map<String, File> serfile = new HashMap<String, File>();
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String token = BookApp.getLoginUser().getToken();
		serparams.put("userid", userid);
		serparams.put("title", postsTitle);
		serparams.put("text", postsPrency);
		serparams.put("token", token);
		serparams.put("width", width + "");
		serparams.put("height", height + "");
		// The image is optional; with no file the map stays empty and only the text fields are
		// posted.
		if (file != null) {
			serfile.put("file", file);
		}
		String url = "http://app.bookapi.example/posts-add" + "?token=" + token + "&appid=1"
				+ CommonUtils.getPublicArgs(active);
		JSONObject json = null;
		String result = null;
		// An IOException from the post or a body that is not a JSON object both end in a null
		// result.
		try {
			result = HttpComm.post(url, serparams, serfile);
			if (result != null) {
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/************************* 回复帖子 ******************************/
	public static JSONObject rePlyDiscover(Activity active, String userid, String postsPrency, String id, File file,
			int width, int height, String touserid) {
		// Posts a multipart reply to thread id, with optional image, its size and the target user
		// touserid. A logged-in user is required for the token.
		Map<String, String> serparams = new HashMap<String, String>();
		Map<String, File> serfile = new HashMap<String, File>();
		String token = BookApp.getLoginUser().getToken();
		serparams.put("userid", userid);
		serparams.put("text", postsPrency);
		serparams.put("token", token);
		serparams.put("id", id);
		serparams.put("width", width + "");
		serparams.put("height", height + "");
		serparams.put("touserid", touserid);
		if (file != null) {
			serfile.put("file", file);
		}
		String url = "http://app.bookapi.example/posts-add_posts?" + "token=" + token + "&userid=" + userid + "&appid=1"
				+ CommonUtils.getPublicArgs(active);
		JSONObject json = null;
		String result = null;
		try {
			result = HttpComm.post(url, serparams, serfile);
			Log.i("result", "=url = " + result);
			if (result != null) {
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/************* 二级回帖 ************************/

	public static JSONObject sonRePlyDiscover(Activity active, String userid, String postsPrency, String threeid,
			String touserid) {
		// Posts a second-level reply with an empty file map. userid and token travel only in the
		// URL, not in the form.
		Map<String, String> serparams = new HashMap<String, String>();
		Map<String, File> serfile = new HashMap<String, File>();
		String token = BookApp.getLoginUser().getToken();
		serparams.put("text", postsPrency);
		serparams.put("id", threeid);
		serparams.put("touserid", touserid);
		String url = "http://app.bookapi.example/posts-add_replay_posts" + "?" + "token=" + token + "&userid=" + userid
				+ "&appid=1" + CommonUtils.getPublicArgs(active);
		JSONObject json = null;
		String result = null;
		try {
			result = HttpComm.post(url, serparams, serfile);
			Log.i("result", "------url = http://app.bookapi.example/posts-add_replay_posts?userid=" + userid
					+ "&touserid=" + touserid);
			if (result != null) {
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/************************* 修改资料 ******************************/
	public static JSONObject editprofile(Activity active, String nickName, String sign, String userExplain, String gender,
			String age, String star, String userid, String token, int year, int month, int day) {
		// Posts the profile fields as a form. The birth date parts are ints turned into decimal
		// strings, e.g. month 3 becomes "3".
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String apptype = BookApp.getInstance().getResources().getString(R.string.apptype);
		String auth = Util.md5(userid + "YOUR_AUTH_SALT").substring(0, 10);
		Map<String, String> serparams = new HashMap<String, String>();
		serparams.put("sign", sign);
		serparams.put("mark", userExplain);
		serparams.put("nickname", nickName);
		serparams.put("sex", gender);
		serparams.put("age", age);
		serparams.put("userid", userid);
		serparams.put("token", token);
		serparams.put("star", star);
		serparams.put("birth_year", year + "");
		serparams.put("birth_month", month + "");
		serparams.put("birth_day", day + "");
		String url = "http://app.bookapi.example/user-update_info?" + CommonUtils.getPublicArgs(active);
		return HttpComm.post(url, serparams);
	}

	public static OtherBookInfo getbooks(Activity active, String authorid, int page, int size, String articleid) {

		// Fetches a page of author authorid's other books through the cache, passing articleid
		// along, and converts them with jsonToOtherbook.
		String apptype = active.getResources().getString(R.string.apptype);
		String ct = "android";
		String v = new PhoneInfo(active).getCurrentVersion() + "";
		String srcid = active.getResources().getString(R.string.channel);
		String url = String.format("http://app.bookapi.example/book-user_article?pt=%s&ct=%s&v=%s&srcid=%s&authorid=%s&page=%s&size=%s&articleid=%s",
				apptype, ct, v, srcid, authorid, page, size, articleid);
		url += CommonUtils.getPublicArgs(active);
		JSONObject json = HttpComm.sendJSONToServerWithCache(url);
		if (json == null) {
			return null;
		}
		return JsonToBean.jsonToOtherbook(json);
	}

	public static JSONObject getBindMobile(Activity active, String uid, String sign) {

		// sign is sent as the k parameter, and the raw reply about the user's mobile binding is
		// returned.
		String v = Util.getVersionCode();
		String channel = BookApp.getInstance().getResources().getString(R.string.channel);
		String deviceid = PhoneUtils.getPhoneImei(BookApp.getInstance());
		String url = String.format("http://app.bookapi.example/user-is_bind_user?uid=%s&k=%s&ct=android&pt=%s&srcid=%s&v=%s&imei=%s",
				uid, sign, BookApp.getInstance().getResources().getString(R.string.apptype), channel, v, deviceid);
		url += CommonUtils.getPublicArgs(active);
		return HttpComm.sendJSONToServer(url);
	}

}
