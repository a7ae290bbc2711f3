/*
 * Static helpers shared by the app's screens and request threads. getPublicArgs builds the query
 * tail that the request threads append to their URLs, drawing on the channel, version code and
 * device id helpers. Other groups hash a salt into short tokens and signatures, remember the last
 * login, report network state, format times, start activities and dialogs, and paint views in day
 * or night colours. Every day/night helper asks LocalStore for the night flag at call time, so a
 * change of mode takes effect the next time a helper runs.
 */
package com.obdelia.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.CommonApp;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.GeneralActivity;
import com.obdelia.com.youmi.activitys.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the query arguments every request carries, channel and version, tokens and
 * signatures, login status, network state, times, and the day/night colours of the screens.
 */
public class CommonUtils {

	/**
	 * Shared by getCustomAuth and logInToken; changing it changes every token and signature they
	 * produce.
	 */
	private static final String SALT = "YOUR_AUTH_SALT";
	/**
	 * Colours are ARGB ints; each DAY_ value is paired with the NIGHT_ value on the same line.
	 */
	private static final int GREEN = 0xFF3BB296, RED = 0xFFE8718C;
	private static final int DAY_WHITE = 0xFFFFFFFF, NIGHT_WHITE = 0xFF1E1F23;
	private static final int DAY_BG = 0xFFF4F4F4, NIGHT_BG = 0xFF232428;
	private static final int DAY_ITEM = 0xFFFFFFFF, NIGHT_ITEM = 0xFF2A2B30;
	private static final int DAY_LINE = 0xFFDDDDDD, NIGHT_LINE = 0xFF38393E;
	private static final int DAY_TITLE = 0xFF333333, NIGHT_TITLE = 0xFFA8A8A8;
	private static final int DAY_CONTENT = 0xFF555555, NIGHT_CONTENT = 0xFF8C8C8C;
	private static final int DAY_GONGNENG = 0xFF999999, NIGHT_GONGNENG = 0xFF666666;
	private static final int NIGHT_BUTTON = 0xFF7A3A44;

	/** The arguments appended to every request: "&ct=android&pt=..&srcid=..&v=..&imei=..". */
	public static String getPublicArgs(Context context) {
		// Starts with "&", so callers append it after their own first parameter. The version code
		// comes from the package manager and is 0 if that lookup fails.
		return "&ct=android&pt=" + context.getResources().getString(R.string.apptype) + "&srcid=" + getChannel(context)
				+ "&v=" + getAppVersionCode(context) + "&imei=" + getImei(context);
	}

	/** The channel id (R.string.channel). */
	public static String getChannel(Context context) {
		return context.getResources().getString(R.string.channel);
	}

	/** The channel set in the manifest meta-data UMENG_CHANNEL, else getChannel. */
	public static String getCustomChannel(Context context) {
		try {
			// A lookup failure is swallowed and falls through to the resource channel.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf is used because a manifest meta-data value can be stored as a
				// number rather than a string.
				return String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
		}
		return getChannel(context);
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// 0 when the package cannot be read, which then appears as v=0 in getPublicArgs.
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getImei(Context context) {
		return PhoneUtils.getPhoneImei(context);
	}

	/** Signature of the channel for request time t: md5(customChannel + t + salt), first 10. */
	public static String getCustomAuth(long t) {
		// The channel, the time and the salt are concatenated before hashing; substring(0, 10)
		// throws if Util.md5 returns fewer than ten characters.
		return Util.md5(getCustomChannel(CommonApp.getInstance()) + t + SALT).substring(0, 10);
	}

	/** The token of an automatic (device) login: md5(uid + salt), first 10. */
	public static String logInToken(String uid) {
		// Depends only on uid and the salt, so the same uid always yields the same token.
		return Util.md5(uid + SALT).substring(0, 10);
	}

	/** Remembers uid as the last user and how they logged in. */
	public static void saveLoginStatus(Context context, String uid, Constants.LoginType type) {
		LocalStore.setLastUid(context, uid);
		// A null type is stored as the default login type, so the stored value is never null.
		LocalStore.setLastLoginType(context, type == null ? Constants.LoginType.def : type);
	}

	public static void saveLoginStatus(Context context, String uid) {
		saveLoginStatus(context, uid, Constants.LoginType.def);
	}

	public static boolean isNetWorkAvailable(Context context) {
		// Any result other than TYPE_NONE, including null, counts as available.
		return !NetType.TYPE_NONE.equals(NetUtils.checkNet(context));
	}

	/** Pictures are not loaded when there is no network. */
	public static boolean isNoNeedPic(String netType) {
		// Unlike isNetWorkAvailable, a null type here counts as no network.
		return netType == null || NetType.TYPE_NONE.equals(netType);
	}

	/** A time (seconds, or milliseconds) as 刚刚 / N分钟前 / N小时前, or its date. */
	public static String getTime(long time) {
		// Values below 100000000000 are taken as seconds and multiplied by 1000, e.g. 90 becomes
		// 90000 ms; larger values are used as milliseconds.
		long ms = time < 100000000000L ? time * 1000 : time;
		// A time in the future gives a negative diff and therefore "刚刚".
		long diff = System.currentTimeMillis() - ms;
		if (diff < 60000L) {
			return "刚刚";
		} else if (diff < 3600000L) {
			// Integer division truncates; e.g. a diff of 150000 ms gives 2分钟前.
			return diff / 60000L + "分钟前";
		} else if (diff < 86400000L) {
			return diff / 3600000L + "小时前";
		}
		// From one day on, the calendar date of the time is shown, in the device's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
	}

	/** Today as yyyy-MM-dd. */
	public static String calTime() {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	public static void keepScreenOn(Activity activity, boolean on) {
		if (on) {
			// The window flag keeps the screen on only while this activity's window is showing.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Theme colour: green or red, by sex until the theme is chosen, then by the chosen theme. */
	public static int getMainColor(Context context) {
		// While the first-install flag is 0, sex 1 gives green and anything else red; afterwards
		// theme 2 gives red and anything else green.
		if (LocalStore.getFristInstall2(context) == 0) {
			return LocalStore.getUserSex(context) == 1 ? GREEN : RED;
		}
		return LocalStore.getMianTopBackgroundColor(context) == 2 ? RED : GREEN;
	}

	/** Mark icon of a user: "1" official, "2" author, anything else none. */
	public static void setCharacteristics(ImageView iv, String mark, int officialRes, int authorRes, int noneRes) {
		if (iv != null) {
			// A null mark falls through to noneRes, since equals is called on the literals rather
			// than on mark.
			iv.setImageResource("1".equals(mark) ? officialRes : "2".equals(mark) ? authorRes : noneRes);
		}
	}

	/** When the network is down, shows text in a small box of the given colour. */
	public static void CommenRemindBox(Activity activity, String text, int color) {
		// Returns without showing anything while the network is available, so the box appears only
		// when offline.
		if (activity == null || isNetWorkAvailable(activity)) {
			return;
		}
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(DAY_WHITE);
		tv.setBackgroundColor(color);
		tv.setPadding(30, 15, 30, 15);
		Toast toast = new Toast(activity);
		toast.setView(tv);
		// Placed at the top centre, 150 pixels below the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private static boolean night(Context context) {
		// Read on every call, so views painted later follow a changed mode without a restart.
		return LocalStore.getMrnt(context) == 1;
	}

	private static void bg(Context context, View v, int day, int night) {
		// Null views are ignored, so callers can pass views that may be absent from a layout.
		if (v != null) {
			v.setBackgroundColor(night(context) ? night : day);
		}
	}

	private static void fg(Context context, TextView v, int day, int night) {
		if (v != null) {
			v.setTextColor(night(context) ? night : day);
		}
	}

	public static void setWhiteBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_WHITE, NIGHT_WHITE);
	}

	public static void setUserCenterWhiteBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_WHITE, NIGHT_WHITE);
	}

	public static void setBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_BG, NIGHT_BG);
	}

	public static void setDisacoverBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_BG, NIGHT_BG);
	}

	public static void setBackgroundByDayOrNightWithDrawable(Context context, View v) {
		// At night the colour comes from LocalStore rather than a constant, so it follows the
		// stored night top colour.
		bg(context, v, DAY_ITEM, LocalStore.getNightTopBackgroundColor(context));
	}

	public static void setItemBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_ITEM, NIGHT_ITEM);
	}

	public static void setTitleItemBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_BG, NIGHT_BG);
	}

	public static void setTopBackgroundByDayOrNight(Context context, View v) {
		// By day this uses the theme colour from getMainColor; at night, the stored night top
		// colour.
		bg(context, v, getMainColor(context), LocalStore.getNightTopBackgroundColor(context));
	}

	public static void setMainTopBackGrundLayout(Context context, View v) {
		bg(context, v, getMainColor(context), LocalStore.getNightTopBackgroundColor(context));
	}

	public static void setFengexianBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_LINE, NIGHT_LINE);
	}

	public static void setMoreSetFengexianBackgroundByDayOrNight(Context context, View v) {
		bg(context, v, DAY_LINE, NIGHT_LINE);
	}

	public static void setRedButtonbackgroundByDayOrNight(Context context, View v) {
		bg(context, v, RED, NIGHT_BUTTON);
	}

	public static void setEditTextColor(Context context, TextView v) {
		// Sets both the text colour and the background, so one call styles an input field.
		fg(context, v, DAY_TITLE, NIGHT_TITLE);
		bg(context, v, DAY_ITEM, NIGHT_ITEM);
	}

	public static void setDiscoverTitleTextColorByDayOrNight(Context context, TextView v) {
		fg(context, v, DAY_TITLE, NIGHT_TITLE);
	}

	public static void setDiscoverContentTextColorByDayOrNight(Context context, TextView v) {
		fg(context, v, DAY_CONTENT, NIGHT_CONTENT);
	}

	public static void setDiscoverGongnengTextColorByDayOrNight(Context context, TextView v) {
		fg(context, v, DAY_GONGNENG, NIGHT_GONGNENG);
	}

	/** 打开登录页；登录成功后按 tag 决定返回原页面还是用户中心 */
	public static void goToLogin(Activity activity, String tag) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("Tag", tag);
		activity.startActivity(intent);
	}

	/** url 中的 %s 由 GeneralActivity 换成登录 token */
	public static void goGeneralActivity(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, GeneralActivity.class);
		// The extras are keyed "url", "title" and "from"; the value "user" separates this path
		// from goBaoyue's "active".
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("from", "user");
		activity.startActivity(intent);
	}

	public static void goSignIn(Activity activity) {
		// The token slot is left as %s for GeneralActivity to fill, while the user id is added
		// now; getLoginUser() must return a user here because its uid is read directly.
		goGeneralActivity(activity, "每日签到",
				"http://app.bookapi.example/user-sign_in?token=%s&userid=" + BookApp.getLoginUser().getUid());
	}

	/** from "active": 页面经 JS 回调报告包月结果 */
	public static void goBaoyue(Activity activity) {
		Intent intent = new Intent(activity, GeneralActivity.class);
		// Unlike goSignIn, the token is written into the URL directly, so no %s is left for
		// GeneralActivity to replace.
		intent.putExtra("url", "http://app.bookapi.example/user-baoyue?userid=" + BookApp.getLoginUser().getUid()
				+ "&token=" + BookApp.getLoginUser().getToken());
		intent.putExtra("title", "包月");
		intent.putExtra("from", "active");
		activity.startActivity(intent);
	}

	/** A two-button NiftyDialogBuilder (not yet shown); the caller sets the clicks and shows it. */
	public static android.app.Dialog commentNotifyDialog(Context context, String title, String msg, String btn1,
			String btn2, com.obdelia.com.widget.notifydialog.Effectstype effect) {
		return com.obdelia.com.widget.notifydialog.NiftyDialogBuilder.getInstance(context).withTitle(title)
				.withMessage(msg).withButton1Text(btn1).withButton2Text(btn2).withEffect(effect);
	}

	/** 打赏对话框 (dashang_dialog_layout)：标题与确认按钮文字；金额和确认由调用方处理。已显示 */
	public static android.app.Dialog dashangDialog(Activity activity, String title, String button) {
		android.app.Dialog dialog = new android.app.Dialog(activity);
		// The title feature must be removed before setContentView; Android throws if it is
		// requested afterwards.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dashang_dialog_layout);
		((TextView) dialog.findViewById(R.id.dashang_title)).setText(title);
		((TextView) dialog.findViewById(R.id.confirmbutton)).setText(button);
		// The dialog is already shown on return, so callers only attach listeners and dismiss it.
		dialog.show();
		return dialog;
	}

	/** 读完最后一章：打开小编推荐页 (LastRecommendActivity) */
	public static void doReadLastPage(Activity activity, int finishFlag, String aid, String chapterTitle) {
		Intent intent = new Intent(activity, com.obdelia.com.youmi.activitys.LastRecommendActivity.class);
		// The extras "lastArticleid" and "chaptername" carry the book and the chapter title to the
		// recommendation page.
		intent.putExtra("lastArticleid", aid);
		intent.putExtra("chaptername", chapterTitle);
		activity.startActivity(intent);
	}
}
