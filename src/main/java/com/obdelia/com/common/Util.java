/*
 * Static helpers for files, images, screen and device facts. Chapter lists and chapters are saved
 * as UTF-8 JSON text through writeText and readText, and the chapter write first reads the saved
 * list to find the update time that goes into the file name. Images are fetched once into a cache
 * folder keyed by the md5 of the URL and are always decoded from that file. Stream code shares
 * readAll and a close helper that logs errors instead of throwing them.
 */
package com.obdelia.com.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obdelia.base.common.CommonApp;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.Shubenmulu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/** 章节目录: <sd>/2cloo/dlmulu/dlml<aid> */
	private static File muluFile(String aid) {
		// For aid "42" this gives <external storage>/2cloo/dlmulu/dlml42: one file per book, with
		// no extension.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo/dlmulu", "dlml" + aid);
	}

	/** 32位小写md5 */
	public static String md5(String s) {
		try {
			// Fixing UTF-8 makes the same text give the same hash whatever the device's default
			// charset is.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255 before formatting, and %02x pads to
				// two digits, so byte 0x0a prints "0a" and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only turn checked
			// exceptions into unchecked ones.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 应用的versionCode */
	public static String getVersionCode() {
		Context c = CommonApp.getInstance();
		// Without an application instance the result is "0" instead of a failure; otherwise the
		// int from PhoneInfo becomes decimal text, so 37 becomes "37".
		return String.valueOf(c == null ? 0 : new PhoneInfo(c).getCurrentVersion());
	}

	/** 保存章节目录 */
	public static void write(String aid, Shubenmulu mulu) {
		// Overwrites any list already saved for the same aid, and read below must parse the same
		// JSON layout.
		writeText(muluFile(aid), JsonUtils.toJson(mulu));
	}

	/** 读取章节目录，没有时返回null */
	public static Shubenmulu read(String aid) {
		// A missing or unreadable file reaches fromJson as null text.
		return JsonUtils.fromJson(readText(muluFile(aid)), Shubenmulu.class);
	}

	/** 缓存一章: getCacheFilePath()/aid/aid_textid_<目录中的更新时间>.txt */
	public static void write(String aid, String textId, RDBook book) {
		String updateTime = "";
		// The saved list is read again on every chapter write. Without a saved list, or without a
		// matching entry, the update time part stays empty; for example, aid 42 and textid 7 give
		// 42/42_7_.txt instead of 42/42_7_1500.txt.
		Shubenmulu mulu = read(aid);
		if (mulu != null && mulu.getMulist() != null) {
			for (Chapterinfo info : mulu.getMulist()) {
				// The ids are compared as Strings, so "07" does not match "7". The loop does not
				// stop at the first match, so if an id repeats, the last entry's update time wins.
				if (info.getId() != null && info.getId().equals(textId)) {
					updateTime = info.getUpdate_time();
				}
			}
		}
		// The update time is part of the name, so a chapter whose update time changes is written
		// to a new file while the old file stays. Readers must build the name the same way to find
		// the file.
		File f = new File(Constants.getCacheFilePath() + "/" + aid, aid + "_" + textId + "_" + updateTime + ".txt");
		writeText(f, JsonUtils.toJson(book));
	}

	private static void writeText(File f, String text) {
		// Missing folders are created first. The result of mkdirs is not checked, so a failure
		// shows up as the IOException from opening the stream.
		f.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Errors are logged and not passed on, so the method returns normally either way.
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
		} finally {
			close(out);
		}
	}

	private static String readText(File f) {
		// A missing path or a directory returns null without logging anything.
		if (!f.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// The whole file is read into memory before decoding, so no multi-byte UTF-8 sequence
			// is split between two reads.
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
			return null;
		} finally {
			close(in);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until read returns -1; for example, a 10000-byte stream takes
		// at least three reads, such as 4096, 4096 and 1808 bytes.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Accepts null, so it can be called in finally whether or not the open succeeded. A close
	 * failure is logged rather than thrown, so it cannot replace an exception already on its way
	 * out.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogUtils.error(e.getMessage(), e);
			}
		}
	}

	/** 系统屏幕亮度(0-255) */
	public static int getScreenBrightness(Context context) {
		// Falls back to 125 when the setting cannot be read.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
	}

	/** 设置当前窗口亮度(0-255) */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Clamps the value to 1 to 255 and scales it to the window's 0 to 1 range: 128 gives about
		// 0.502, 0 gives 1/255 rather than 0, and 300 gives 1.0.
		lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 图片：先找 OBDELIA_IMGCACHE/md5(url)，没有则下载并存入缓存。url为空或不是图片时返回null。
	 */
	public static Drawable getDrawableFromCache(Context context, String url) throws IOException {
		// A null or empty URL returns before any network or file access.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// md5 gives a fixed 32-character name, so any URL, even one with slashes or query text,
		// maps to a single file directly inside the cache folder.
		File f = new File(Constants.OBDELIA_IMGCACHE, md5(url));
		// A zero-length file counts as missing, so an empty cached file is fetched again.
		if (!f.isFile() || f.length() == 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10000 ms. A longer stall throws SocketTimeoutException, which
			// reaches the caller through the declared IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = null;
			try {
				in = conn.getInputStream();
				// The whole body is read before the cache file is opened, so a download that fails
				// partway does not create the file.
				byte[] data = readAll(in);
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					out.write(data);
				} finally {
					// The file stream is closed in its own finally so the file is released even if
					// write throws; the outer finally then closes the network stream and
					// disconnects.
					out.close();
				}
			} finally {
				close(in);
				conn.disconnect();
			}
		}
		// The image is decoded from the file even right after a download, so the cached path and
		// the fresh path behave the same. Data that is not an image decodes to null, and the
		// method then returns null.
		Bitmap bm = BitmapFactory.decodeFile(f.getPath());
		return bm == null ? null : new BitmapDrawable(context.getResources(), bm);
	}

	public static Bitmap DrawableToBitmap(Drawable d) {
		if (d == null) {
			return null;
		}
		// Returns the drawable's own Bitmap, not a copy, so recycling the result also affects the
		// drawable.
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so Math.max(1, ...) keeps the bitmap at
		// least 1x1. For example, a plain color drawable becomes a single pixel.
		int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bm;
	}

	/** 把图片存到 dir/fileName */
	public static void savePhotoToSd(Bitmap bitmap, String dir, String fileName) {
		// dir and fileName are joined by File, so dir needs no trailing slash.
		storeImage(bitmap, new File(dir, fileName));
	}

	public static void storeImage(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return;
		}
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
		} finally {
			close(out);
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// The isRecycled check lets this be called more than once on the same bitmap. After
		// recycling, the bitmap must not be drawn again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static int getScreenWidth(Activity activity) {
		return metrics(activity).widthPixels;
	}

	public static int getScreenHeigh(Activity activity) {
		return metrics(activity).heightPixels;
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// A new DisplayMetrics is filled on each call, so getScreenWidth and getScreenHeigh read
		// the display separately.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 让输入框获得焦点并弹出软键盘 */
	public static void showSoftKeyBoard(Activity activity, final View view) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is taken at once, and the keyboard request runs 300 ms later from the view's
		// message queue. imm and view are final so that the Runnable can capture them.
		view.requestFocus();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** 联通号段 */
	public static boolean isChinaUnionPhoneNo(String mobile) {
		// The pattern needs exactly 11 digits: a leading 1, one of the listed two-digit prefixes
		// (30 to 32, 45, 55, 56, 66, 71, 75, 76, 85 or 86), then 8 more digits. So "130" followed
		// by eight digits matches, while "134…", a number with spaces or one with a "+86" prefix
		// does not.
		return mobile != null && mobile.matches("^1(3[0-2]|45|5[56]|66|7[156]|8[56])\\d{8}$");
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSystemRelease() {
		// This is the user-visible release text, such as "9", not the API level number.
		return Build.VERSION.RELEASE;
	}

	/** SIM运营商代码(MCC+MNC)，读不到时为空串 */
	public static String getSIMOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service and a null operator both end as an empty String, so callers need no
		// null check.
		String op = tm == null ? null : tm.getSimOperator();
		return op == null ? "" : op;
	}
}
