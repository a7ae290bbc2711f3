/*
 * Persists app settings, login data, reading preferences and small counters as key/value pairs in
 * two private SharedPreferences files: USER_PREF for nearly everything, and CONFIG for page type,
 * rank page and text range. Every accessor is static, opens the file from the given Context on
 * each call and writes with a synchronous commit, so nothing is held in memory except the key
 * names. Several keys are built at call time from a time signature (hoursSign or daySign), the
 * logged-in uid or a caller-supplied id, which scopes a value to the current hour, day, month,
 * user or item. Getters return a fixed default when the key is absent, and a few of them also
 * accept a null Context.
 */
package com.obdelia.com.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.Calendar;

/**
 * 本地存储类
 */
@SuppressLint("NewApi")
public class LocalStore {

	/**
	 * Name of the main preferences file; changing this string, or any key string below, leaves the
	 * values stored under the old name unreachable.
	 */
	private static String USER_PREF = "user_pref";
	private static String user_name = "user_name";
	/**
	 * Separate preferences file used only by the page-type, rank-page and text-range accessors, so
	 * their keys cannot clash with identically named keys in USER_PREF.
	 */
	private static String CONFIG = "config";
	private static String IS_PRE_INSTALL = "isPreInstall";
	private static String activate = "activate";
	/**
	 * Key for the last user id, which getLastUid reads back with "0" as the fallback.
	 */
	private static String lastUid = "last_uid";
	private static String lastLoginType = "last_login_type";
	private static String user_pwd = "user_pwd";
	private static String is_ji = "is_ji";
	private static String stime = "stime";
	private static String update = "update";
	/**
	 * Built once when the class is initialised by appending the app's version code, so each
	 * installed version reads and writes its own key and getfirstload returns "0" again after an
	 * upgrade; initialising the class therefore already calls BookApp.getInstance() and
	 * CommonUtils.getAppVersionCode.
	 */
	private static String firstload = "firstload_"+CommonUtils.getAppVersionCode(BookApp.getInstance());
	private static String firstbf = "firstbf";
	private static String firstRead = "firstRead";// 第一次打开应用程序阅读电子书
	private static String fontsize = "fontsize";
	private static String mrbg = "mrbg";
	private static String mrld = "mrld";
	private static String mrnt = "mrnt";
	private static String firstlogin = "firstlogin";
	private static String lastRead = "lastRead";
	private static String firstinstall = "firstinstall";// 首次安装应用程序
	private static String isSetPush ="setpush";
	/**
	 * Key for the int read by getNewUserWithPresentYDB; it differs from firstinstall
	 * ("firstinstall") and from the literal "install" key, so the three install-related ints are
	 * stored and reset independently.
	 */
	public static final String FIRST_INSTALL = "first_install";// 记录是否首次安装应用程序
	public static final String IS_TUIJIAN = "tuijian";
	/**
	 * Key under which the whole list of book ids is kept as a single String; getUnSychronizedBooks
	 * returns null when it was never written.
	 */
	public static final String UNSYCHRONIZED_BOOK_IDS="unsychoronized_book";
	/**
	 * Display text rather than a key: getRechargeChanneltv returns it when no channel text was
	 * saved for the requested sn.
	 */
	public static final String RECHARGE_DEFAULT_CHANNEL = "支付宝充值";
	/**
	 * Prefix of the per-sn recharge keys; the sn is appended after an underscore, as in
	 * latest_recharge_<sn>, and the _TEXT variant below follows the same pattern.
	 */
	public static final String LATEST_RECHARGE_CHANNEL = "latest_recharge";
	public static final String LATEST_RECHARGE_CHANNEL_TEXT = "latest_recharge_text";
	private static String Uptime ="uptime";
	private static String isFullStart = "isfirststart";//是否是第一次进入到全屏界面
	private static String isRun = "isRun";
	private static String FIRST_CONSUME = "first_consume";// 是否为第一次消费
	private static String keepScreenOn = "keep_screen_on";// 阅读页面在无操作的情况下是否常亮
	private static String SLIDING_MENU_TIME = "sliding_menu_time";// 上次一滑出菜单的时间戳
	private static String BOOK_CITY_TYPE = "book_city_type";// 书城类型
	public static final String DAY_MAX_COUNT = "day_max_count";
	/**
	 * Keys for four independent integer point balances in USER_PREF; each of their getters returns
	 * 0 both when the key is absent and when the Context is null.
	 */
	public static final String WANPU_POINTS = "wanpu_points";
	public static final String DIANLE_POINTS = "dianle_points";
	public static final String YOUMI_POINTS = "youmi_points";
	public static final String DUMENG_POINTS = "duomeng_points";
	public static final String VISITS_SUCCESSFUL = "visits_successful";
	public static final String ACTIVE_CODE = "active_code";
	public static String FIRST_TIME= "first_time";
	/**
	 * Key holding the logged-in user serialised as JSON, written by setCurLoginUser and removed by
	 * cleanCurLoginUser.
	 */
	private static final String CUR_LOGIN_USER = "cur_login_user";
	/**
	 * Prefix of the monthly-payment keys; the uid, the current hour signature and the sn are
	 * appended to it when the key is built.
	 */
	private static final String IS_MONTHLY_PAYMENT = "IS_MONTYLY_PAYMENT";
	private static String firstBuiltinbook = "firstBuiltinbook";// 是否第一次安装内置书

   //上次登录的用户id
	public static String getLastUid(Context context){
		// The null guard makes this getter usable before a Context exists; setLastUid has no such
		// guard and throws NullPointerException on a null Context, as do most setters here.
		if(context == null) return "0";
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getString(lastUid, "0");
	}
	public static void setLastUid(Context context ,String id){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(lastUid, id);
		// commit writes to disk synchronously on the calling thread and returns whether the write
		// succeeded; every setter in this class commits the same way without reading that result.
		editor.commit();
	}

	// 上次登录方式
	public static Constants.LoginType getLastLoginType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
		// The enum is stored as its int value; on read, the stored int, or def's value when
		// nothing was saved, is mapped back through LoginType.getByValue, so renumbering an enum
		// value changes how earlier saved ints resolve.
		return Constants.LoginType.getByValue(sp.getInt(lastLoginType, Constants.LoginType.def.getValue()));
	}

	public static void setLastLoginType(Context context, Constants.LoginType loginType) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(lastLoginType, loginType.getValue());
		editor.commit();
	}


	// 获取是否为第一次消费
	public static boolean getFirstConsume(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to true, so a user with no recorded consumption counts as a first-time consumer
		// until setFirstConsume(context, false) is called.
		return sp.getBoolean(FIRST_CONSUME , true);
	}

	// 设置是否为第一次消费
	public static void setFirstConsume(Context context,boolean b) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FIRST_CONSUME, b);
		editor.commit();
	}

	// 获取自动登录的用户信息
	public static String getAuto(Context context, String key, String id) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// The key is id + "_" + key, so one value exists per id/key pair: id "42" with key "pwd"
		// reads "42_pwd". A null id becomes the literal text "null" in the key, and null is
		// returned when nothing was saved.
		return sp.getString(new StringBuilder().append(id).append("_")
				.append(key).toString(), null);
	}

	// 设置自动登录的用户信息
	public static void setAuto(Context context, String key, String id,
			String password) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Builds the same id_key string as getAuto, so a value written here is found again only
		// with the identical key and id.
		editor.putString(new StringBuilder().append(id).append("_").append(key)
				.toString(), password);
		editor.commit();
	}

	// 获取最后收藏书籍
	public static String getFavoriteBook(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Only the most recent book id is kept; each setFavoriteBook call overwrites the single
		// "book" entry, and "" means none was saved.
		return sp.getString("book", "");
	}

	// 设置最后收藏书籍
	public static void setFavoriteBook(Context context, String bookId) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("book", bookId);
		editor.commit();
	}

	// 获取最后取得是否是第一次机器ID值
	public static boolean getIsJi(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to true until setIsJi stores false.
		return sp.getBoolean(is_ji, true);
	}
	// 获取阅读页面是否常亮
		public static boolean getKeepScreenOn(Context context) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			// Defaults to true, so the reading page keeps the screen on unless false was saved.
			return sp.getBoolean(keepScreenOn,true);
		}

	// 设置阅读页面是否常亮
		public static void setKeepScreenOn(Context context, boolean isKeepScreenOn) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(keepScreenOn, isKeepScreenOn);
			editor.commit();
		}

	// 设置最后取得是否是第一次机器ID值
	public static void setIsJi(Context context, boolean isJi) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(is_ji, isJi);
		editor.commit();
	}
	
	
	public static boolean getIsFullStart(Context context) {
		// Returns false for a null Context as well as for an unset key, so callers cannot tell
		// those two cases apart.
		if(context == null) return false;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getBoolean(isFullStart, false);
	}

	// 设置是否是第一次进入到全屏界面
	public static void setIsFullStart(Context context, boolean fullStart) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(isFullStart, fullStart);
		editor.commit();
	}

	public static boolean getIsRun(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to false when setIsRun was never called.
		return sp.getBoolean(isRun, false);
	}

	public static void setIsRun(Context context, boolean run) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(isRun, run);
		editor.commit();
	}
	
	
	public static int getLastRead(Context context) {
		// A null Context yields 0, the same value as an unset key.
		if(context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt(lastRead, 0);
	}

	// 设置上次阅读
	public static void setLastRead(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(lastRead, value);
		editor.commit();
	}
	// 获取上次更新的时间
	public static int getUpdate(Context context) {
		if(context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Stored as an int with 0 as the fallback, also for a null Context; the unit is whatever
		// setUpdate's caller passes.
		return sp.getInt(update,0);
	}
	// 设置更新的时间
	public static void setUpdate(Context context, int nowtime) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(update, nowtime);
		editor.commit();
	}
	// 获取用户请求换肤服务器的时间
	public static String getStime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Stored as a String with "0" when absent; the format is chosen by the caller of setStime.
		return sp.getString(stime,"0");
	}
	// 设置用户请求换肤服务器的时间
	public static void setStime(Context context, String nowtime) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(stime, nowtime);
		editor.commit();
	}

	// 获取手机首次安装应用程序
	public static int getFristInstall2(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Reads the literal "install" key, which only setFristInstall2 further down writes.
		return sp.getInt("install",0);
	}
	// 获取手机首次安装应用程序
	public static int getFirstInstall(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Reads the firstinstall key, which is separate from both "install" and FIRST_INSTALL.
		return sp.getInt(firstinstall,0);
	}
	
	
	// 设置手机首次安装应用程序
	public static void setFirstInstall(Context context, int firstIntsall) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(firstinstall, firstIntsall);
		editor.commit();
	}

	// 获取新用户赠送标记
	public static int getNewUserWithPresentYDB(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Returns 0 until setNewUserWithPresentYDB stores another value under FIRST_INSTALL.
		return sp.getInt(FIRST_INSTALL, 0);
	}

	// 设置新用户赠送标记
	public static void setNewUserWithPresentYDB(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIRST_INSTALL, value);
		editor.commit();
	}
	
	// 设置手机首次登陆应用程序
		public static void setFirstLogin(Context context, int firstlogin) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The int parameter shadows the static key field of the same name, so the key has to
			// be written as LocalStore.firstlogin; unqualified, putInt would receive an int as its
			// key and not compile.
			editor.putInt(LocalStore.firstlogin, firstlogin);
			editor.commit();
		}
		
		
		
		// 获取手机首次登陆应用程序
			public static int getFirstLogin(Context context) {
				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
						Activity.MODE_PRIVATE);
				// Defaults to 0 when setFirstLogin was never called.
				return sp.getInt(LocalStore.firstlogin,0);
			}
	
	// 设置手机首次打开应用程序阅读电子书
	public static void setFirstRead(Context context, int firstRead) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Qualified for the same shadowing reason: the parameter firstRead hides the key field.
		editor.putInt(LocalStore.firstRead, firstRead);
		editor.commit();
	}
	// 获取手机首次打开应用程序阅读电子书
	public static int getFirstRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt(LocalStore.firstRead,0);
	}
	
	// 设置字体大小
		public static void setFontsize(Context context, int fontsize) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(LocalStore.fontsize, fontsize);
			editor.commit();
		}
		// 获取字体大小
		public static int getFontsize(Context context) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			// Defaults to 1, not 0, when no font size was saved.
			return sp.getInt(LocalStore.fontsize,1);
		}
		public static int getFirstbf(Context context) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			// Reads the firstbf int with 0 as the fallback.
			return sp.getInt(LocalStore.firstbf, 0);
		}
		
		// 设置字体
		public static void settextFont(Context context, int font) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("font", font);
			editor.commit();
		}
		// 获取字体
		public static int gettextFont(Context context) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			// Shares USER_PREF with the other reading settings under the literal key "font",
			// defaulting to 0.
			return sp.getInt("font", 0);
		}
		
		// 设置手机背景
				public static void setMrbg(Context context, int mrbg) {
					SharedPreferences sp = context.getSharedPreferences(USER_PREF,
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(LocalStore.mrbg, mrbg);
					editor.commit();
				}
				// 获取手机背景
				public static int getMrbg(Context context) {
					SharedPreferences sp = context.getSharedPreferences(USER_PREF,
							Activity.MODE_PRIVATE);
					// Defaults to 3 when no background value was saved.
					return sp.getInt(LocalStore.mrbg,3);
				}
				// 设置手机亮度
						public static void setMrld(Context context, int mrld) {
							SharedPreferences sp = context.getSharedPreferences(USER_PREF,
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt(LocalStore.mrld, mrld);
							editor.commit();
						}
						// 获取手机亮度, 默认为当前屏幕亮度
						public static int getMrld(Context context) {
							SharedPreferences sp = context.getSharedPreferences(USER_PREF,
									Activity.MODE_PRIVATE);
							// The fallback Util.getScreenBrightness(context) is evaluated on every
							// call, even when a value is saved, because Java evaluates arguments
							// before getInt runs.
							return sp.getInt(LocalStore.mrld, Util.getScreenBrightness(context));
						}
			public static void setMrnt(Context context, int mrnt) {
				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
							editor.putInt(LocalStore.mrnt, mrnt);
							editor.commit();
						}
			public static int getMrnt(Context context) {
				// Only getter in this group that accepts a null Context, returning 0 for it.
				if(context == null) return 0;
				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
						Activity.MODE_PRIVATE);
				return sp.getInt(LocalStore.mrnt, 0);
			}

	
	
	// 获取用户存储的用户名
	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Returns "" rather than null when no name was saved.
		return sp.getString(user_name, "");
	}
	// 存储当前用户登录的用户信息, 注意, 这里只是临时登录后存储的用户信息, 并不是本地存储的用户信息
	public static void setCurLoginUser(Context context, User user) {
		try {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The user is serialised with JsonUtils.toJson; any Throwable from that or from the
			// Context is logged and swallowed, so on failure the previously stored user stays in
			// place.
			editor.putString(CUR_LOGIN_USER, JsonUtils.toJson(user));
			editor.commit();
		} catch (Throwable t) {
			LogUtils.error(t.getMessage(), t);
		}

	}

	// 获取当前的登录用户
	public static User getCurLoginUser(Context context) {
		User curUser = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
			// When nothing was saved, null is handed straight to JsonUtils.fromJson; any Throwable
			// raised there or by the Context is logged and the method returns null instead of
			// throwing.
			curUser = JsonUtils.fromJson(sp.getString(CUR_LOGIN_USER, null), User.class);
		} catch (Throwable t) {
			LogUtils.error(t.getMessage(), t);
		}
		return curUser;
	}

	public static void cleanCurLoginUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Putting a null String in SharedPreferences removes the entry, so a later getCurLoginUser
		// reads null.
		editor.putString(CUR_LOGIN_USER, null);
		editor.commit();
	}
	// 获取用户存储的用户密码的md5 (HttpImpl.login 的 isMd5)
	public static String getUserPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Returns the stored digest, or "" when no password was saved.
		return sp.getString(user_pwd, "");
	}
	
	// 设置用户名
	public static void setUserName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(user_name, name);
		edit.commit();
	}
	// 设置用户密码: 只存其md5
	public static void setUserPwd(Context context, String userpwd) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Util.md5 is applied here, so callers pass the plain password; passing an already hashed
		// value would hash it a second time.
		edit.putString(user_pwd, Util.md5(userpwd));
		edit.commit();
	}

	// 设置支付区域信息
	public static void setPayArea(Context context, String area) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("pay_area_area_name", area);
		edit.commit();
	}
	// 获取支付区域信息
	public static String getPayArea(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Returns null, not "", when no area was saved.
		return sp.getString("pay_area_area_name", null);
	}
// 获取最后登录状态
	public static int getLoginType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Independent of getLastLoginType: this is a raw int under the literal "LoginType" key,
		// while that one uses last_login_type and the enum mapping.
		return sp.getInt("LoginType", 0);
	}
	// 设置最后登录状态
	public static void setLoginType(Context context, int LoginType) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("LoginType", LoginType);
		edit.commit();
	}
	

    //是否处于阅读页面
	 public static boolean getisfromPublish(Context context){
	        if (context == null) return false;
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			// Defaults to false, and a null Context also yields false.
			return sp.getBoolean("isfrompublish", false);
		}
		
		 public static void setisfromPublish(Context context,boolean isfrompublish){
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isfrompublish", isfrompublish);
			edit.commit();
		}
	
	

	// ==============================================
	// 昼用设置事件
	
	// 获取当前版本是否首次加载
	public static String getfirstload(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Returns "0" until setfirstload writes to the key for the running version.
		return sp.getString(firstload, "0");
	}
	
	// 设置当前版本是否首次加载
		public static void setfirstload(Context context, String value) {
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(firstload, value);
			edit.commit();
	}

	// 获取行间距
	public static float getRowspacing(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Stored as a float with 1.0f as the fallback.
		return sp.getFloat("linespacing", 1.0f);
	}

	// 设置行间距
	public static void setRowspacing(Context context, float value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("linespacing", value);
		edit.commit();
	}

	// 获取顶部背景颜色
	public static int getTopBackgroundColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Stored as an int color under the key "color", with the literal shown here as the
		// fallback.
		return sp.getInt("color", 0xffececec);
	}

	// 设置顶部背景颜色
	public static void setTopBackgroundColor(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("color", value);
		edit.commit();
	}

	// 获取主界面顶部背景颜色
	public static int getMianTopBackgroundColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Uses its own key "main_color" with fallback 1, so it never reads the value saved by
		// setTopBackgroundColor.
		return sp.getInt("main_color", 1);
	}

	// 设置主界面顶部背景颜色
	public static void setMainTopBackgroundColor(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("main_color", value);
		edit.commit();
	}
	// 回复是否成功
	public static void setisReplySuccess(Context context ,boolean issuccess){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isreplysuccess", issuccess);
		edit.commit();
	}
	public static boolean getisReplySuccess(Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to false when no reply result was saved.
		return sp.getBoolean("isreplysuccess", false);
	}
	
	// 是否有活动
	public static void setisHasActivity(Context context ,boolean isHasActivity){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isHasActivity", isHasActivity);
		edit.commit();
	}
	public static boolean getisHasActivity(Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to true when nothing was saved.
		return sp.getBoolean("isHasActivity", true);
	}
	
	

	// 夜间顶部背景颜色
	public static int getNightTopBackgroundColor(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt("Nightcolor", 0xff27282d);

	}
    //是否更新版本
	public static boolean getisversionUpdate(Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to true, so an update is assumed wanted until false is stored.
		return sp.getBoolean("isUpdate",true);
	}
    //是否更新版本
		public static void setisversionUpdate(Context context,boolean isupdate){
			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isUpdate", isupdate);
			edit.commit();
		}

	/**
	 * 设置是否安装
	 */
	public static void setFristInstall2(Context context, int isInstalled) {
		SharedPreferences sp = context
				.getSharedPreferences(USER_PREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Writes the "install" key that getFristInstall2 reads.
		editor.putInt("install", isInstalled);
		editor.commit();
	}

	// wifi提醒设置
	public static void setisWifiAlarm(Context context, int wifiAlarm) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("wifi", wifiAlarm);
		editor.commit();
	}

	public static int getisWifiAlarm(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to 1 when no wifi setting was saved.
		return sp.getInt("wifi", 1);
	}

	// ==============第一次发送短信成功的时间
	public static String getFirst(Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
		Activity.MODE_PRIVATE);
		// Returns "0" when no first time was saved; FIRST_TIME is a public field, so its key
		// string is read at each call.
		return sp.getString(FIRST_TIME, "0");	
	}
	// ==============第一次发送短信成功的时间
	public static void setFirst(Context context, String f){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FIRST_TIME, f);
		editor.commit();		
	}
	
	// ===============获取分享时间和aid, 以逗号分隔
	public static String getIsShareTime (Context context){
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		String sharetime = sp.getString("sharetime", "");
		String aid = sp.getString("aid", "");
			
		// Joins the two values with a comma: sharetime "100" and aid "7" give "100,7", and with
		// neither saved the result is just ",".
		return sharetime+","+aid;
	}

	// 设置提醒分享时间
	public static void setIsShareTime (Context context, String sharetime,String aid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sharetime", sharetime);
		// "aid" is the same key that getAid and setAid use, so this call also replaces the aid
		// those methods return.
		editor.putString("aid", aid);
		editor.commit();
	}

	// 获取书架显示状态
	public static String getShowBookCity(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Stored as a String with "0" as the fallback.
		return sp.getString("showBookCity", "0");
	}

	// 设置书架显示状态
	public static void setShowBookCity(Context context, String showBookCity) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("showBookCity", showBookCity);
		editor.commit();
	}

	public static int getPageType(Context context) {
		SharedPreferences sp;
		// Reads from CONFIG, not USER_PREF, with 1 as the fallback.
		sp = context.getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		return sp.getInt("pageType", 1);

	}

	public static void setPageType(Context context, int pagetype) {
		SharedPreferences sp;
		sp = context.getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("pageType", pagetype);
		editor.commit();
	}

	// ======书城所处的页面
	public static void setisGoRank(Context context, int isrank) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Also kept in CONFIG; getisGoRank returns 0 when nothing was saved.
		editor.putInt("isgoRank", isrank);
		editor.commit();
	}
	public static int getisGoRank(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				Activity.MODE_PRIVATE);
		return sp.getInt("isgoRank", 0);
	}

	public static int getTxtRange(Context context) {
		SharedPreferences sp;
		sp = context.getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		// Reads from CONFIG with 1 as the fallback.
		return sp.getInt("txtRange", 1);

	}

	public static void setTxtRange(Context context, int txtRange) {
		SharedPreferences sp;
		sp = context.getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("txtRange", txtRange);
		editor.commit();
	}

	// ===========获取书架类型
	public static boolean getBookShelfStyle(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		// Defaults to false when no shelf style was saved.
		return sp.getBoolean("book_shelf_style", false);
	}
	
	// ====================设置书架类型
	public static void setBookShelfStyle(Context context, boolean style) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("book_shelf_style", style);
		editor.commit();
	}

	//========设置选中了多少本书
	public static void setCheckBSInfo(Context context, int size) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the latest count is kept; each call overwrites it, and the getter falls back to 0.
		editor.putInt("book_shelf_check", size);
		editor.commit();
	}

	//========获取选中了多少本书
	public static int getCheckBSInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt("book_shelf_check", 0);
	}

	/**
	 * 获取有米返积分
	 */
	public static int getYoumiPoints(Context context) {
		// A null Context returns 0, the same as an unset balance; the other point getters below
		// follow this pattern.
		if(context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt(YOUMI_POINTS, 0);
	}
	
	/**
	 * 设置有米返积分
	 */
	public static void setYoumiPoints(Context context, int points) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(YOUMI_POINTS, points);
		editor.commit();
	}
	
	/**
	 * 获取万普返积分
	 */
	public static int getWanpuPoints(Context context) {
		if(context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt(WANPU_POINTS, 0);
	}

	/**
	 * 设置万普返积分
	 */
	public static void setWanpuPoints(Context context, int points) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(WANPU_POINTS, points);
		editor.commit();
	}
	
	
	/**
	 * 获取多盟返积分
	 */
	public static int getDuomengSdkPoints(Context context) {
		if(context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		return sp.getInt(DUMENG_POINTS, 0);
	}
	
	/**
	 * 设置多盟返积分
	 */
	public static void setDuomengPoints(Context context, int points) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(DUMENG_POINTS, points);
		editor.commit();
	}
	
	
	/**
	 * 获取点乐返积分
	 */
			public static int getDianlePoints(Context context) {
				if(context == null) return 0;
				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
						Activity.MODE_PRIVATE);
				return sp.getInt(DIANLE_POINTS, 0);
			}
			
			/**
			 * 设置点乐返积分
			 */
			public static void setDianlePoints(Context context, int points) {
				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(DIANLE_POINTS, points);
				editor.commit();
			}
	
						/**
			 * 获取点乐返积分注册是否成功
			 */
						public static boolean getVisitsSuccessful(Context context) {
							SharedPreferences sp = context.getSharedPreferences(USER_PREF,
									Activity.MODE_PRIVATE);
							// Defaults to false until setVisitsSuccessful stores true.
							return sp.getBoolean(VISITS_SUCCESSFUL, false);
						}
						
						
						/**
						 * 设置点乐返积分注册是否成功
						 */
						public static void setVisitsSuccessful(Context context, boolean date) {
							SharedPreferences sp = context.getSharedPreferences(USER_PREF,
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(VISITS_SUCCESSFUL, date);
							editor.commit();
						}

							public static boolean getIsSetPush(Context context) {
								SharedPreferences sp = context.getSharedPreferences(USER_PREF,
										Activity.MODE_PRIVATE);
								// Defaults to true; setPush writes the same isSetPush key.
								return sp.getBoolean(isSetPush,true);
							}
							public static void setPush(Context context, boolean issetPush) {
								SharedPreferences sp = context.getSharedPreferences(USER_PREF,
										Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean(isSetPush, issetPush);
								editor.commit();
							
							}
							public static void setUptime(Context context, String uptime) {
								SharedPreferences sp = context.getSharedPreferences(USER_PREF,
										Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(Uptime, uptime);
								editor.commit();
							}
						   public static String getUptime(Context context) {
							   SharedPreferences sp = context.getSharedPreferences(USER_PREF,
											Activity.MODE_PRIVATE);
							   // Returns "0" when setUptime was never called.
							   return sp.getString(Uptime,"0");
								
								
								}
					        
						   /**
						   	 * 未同步书集
						   	 */
						   public static void setUnSychronizedBooks(Context context, String Ids) {
                               SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
                                              Activity.MODE_PRIVATE);
                               SharedPreferences.Editor editor = sp.edit();
                               // Stores the whole id list as one String in whatever format the
                               // caller builds; it is not parsed here.
                               editor.putString(LocalStore.UNSYCHRONIZED_BOOK_IDS, Ids);
                               editor.commit();
                        }

                        public static String getUnSychronizedBooks(Context context) {
                               SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
                                              Activity.MODE_PRIVATE);
                               return sp.getString(LocalStore.UNSYCHRONIZED_BOOK_IDS, null);
                        }
                        
                        public static void setUnRead(Context context, String id,String unread,String token) {
                     	    SharedPreferences sp = context.getSharedPreferences(USER_PREF,
                     						Activity.MODE_PRIVATE);
                     	    SharedPreferences.Editor editor = sp.edit();
                     	    // The key is id + "_" + unread, so id "9" with unread "msg" is stored
                     	    // under "9_msg" and the token argument is the value.
                     	    editor.putString(id+"_"+unread, token);
                     	   editor.commit();
                     }
                        
                     public static String getUnRead(Context context, String id,String unread) {
                  	   SharedPreferences sp = context.getSharedPreferences(USER_PREF,
                  						Activity.MODE_PRIVATE);
                  	   // Returns "0" when the id/unread pair was never written.
                  	   return sp.getString(id+"_"+unread, "0");
                  }	
                         
                     public static String getTid(Context context) {
          				SharedPreferences sp = context.getSharedPreferences(USER_PREF,
          						Activity.MODE_PRIVATE);
          				// Returns "" when no tid was saved.
          				return sp.getString("tid", "");
          			}

					   public static void setTid(Context context, String tid) {
					       SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					           Activity.MODE_PRIVATE);
					       SharedPreferences.Editor editor = sp.edit();
					       editor.putString("tid", tid);
					       editor.commit();
					   }
					   public static String getAid(Context context) {
						   SharedPreferences sp = context.getSharedPreferences(USER_PREF,
				           Activity.MODE_PRIVATE);
				           // Shares the "aid" key with getIsShareTime and setIsShareTime, so it
				           // returns whichever of setAid or setIsShareTime wrote last.
				           return sp.getString("aid", "");
					   }

					   public static void setAid(Context context, String aid) {
					       SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					       Activity.MODE_PRIVATE);
					       SharedPreferences.Editor editor = sp.edit();
					       editor.putString("aid", aid);
					       editor.commit();
					    }					   
                     
                     
                     public static void setRechargeChannleDatas(Context context, String datas) {
                         SharedPreferences sp = context.getSharedPreferences(USER_PREF,
                           Activity.MODE_PRIVATE);
                         SharedPreferences.Editor editor = sp.edit();
                         editor.putString("recharge_channel", datas);
                         editor.commit();
                     }
                     public static String getRechargeChannelDatas(Context context) {
      					SharedPreferences sp = context.getSharedPreferences(USER_PREF,
      						Activity.MODE_PRIVATE);
      					// Returns null when no channel data was saved.
      					return sp.getString("recharge_channel", null);

      				}
      				
      				 /**
      		         * 保存最后一次的书城的菜单, 前面加上当前小时的签名
      		         * data 存储的菜单数据(json)
      		         */
      		        public static void setBookCityTitle(final Context context, final String data) {
      		        	// A null Context turns the call into a no-op instead of throwing.
      		        	if (context == null) return;
      		            final String today = hoursSign();//获取日期牌子
      		            SharedPreferences sp = context.getSharedPreferences(USER_PREF,
      		                                              Activity.MODE_PRIVATE);
      		            SharedPreferences.Editor editor = sp.edit();
      		            // Stored as <hour signature>####<data>. The signature holds only digits,
      		            // so the first "####" is always the separator added here, even if data
      		            // itself contains "####".
      		            editor.putString("book_city_menu_", new StringBuilder().append(today).append("####").append(data).toString());
      		            editor.commit();
      		        }
      		       public static void setBookCityType(final Context context, final String data) {
      		            SharedPreferences sp = context.getSharedPreferences(USER_PREF,
      		                                              Activity.MODE_PRIVATE);
      		            SharedPreferences.Editor editor = sp.edit();
      		            // Written under BOOK_CITY_TYPE; the matching getter falls back to a
      		            // resource string.
      		            editor.putString(LocalStore.BOOK_CITY_TYPE, data);
      		            editor.commit();
      		        }

      		    public static String getBookCityType(final Context context) {
      		       SharedPreferences sp = context.getSharedPreferences(USER_PREF,
      		                                             Activity.MODE_PRIVATE);
      		       // The fallback comes from the channel_type string resource and is looked up on
      		       // every call, whether or not a value was saved.
      		       String defaultType = context.getResources().getString(R.string.channel_type);
      		       return sp.getString(LocalStore.BOOK_CITY_TYPE, defaultType);
      		     }
      		    
      		    public static void setUserSex(final Context context,final int sex){
      		    	SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,Activity.MODE_PRIVATE);
      		    	SharedPreferences.Editor editor = sp.edit();
      		    	editor.putInt("sex", sex);
      		    	editor.commit();
      		    }
      		    
      		    public static int getUserSex(final Context context){
      		    	SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,Activity.MODE_PRIVATE);
      		    	// Defaults to 1 when no sex value was saved.
      		    	return sp.getInt("sex", 1);
      		    }
      		    
      		    /**
      		     * 设置上一次滑出菜单的时间戳
      		     */
      		    public static void setSlidingMenuTime(final Context context, final long slidingMenuTime) {
      		        SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
      		                                          Activity.MODE_PRIVATE);
      		        SharedPreferences.Editor editor = sp.edit();
      		        editor.putLong(LocalStore.SLIDING_MENU_TIME, slidingMenuTime);
      		        editor.commit();
      		    }

  		    public static long getSlidingMenuTime(final Context context) {
  		            SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
  		                                              Activity.MODE_PRIVATE);
  		            // Returns 0L when no time was saved.
  		            return sp.getLong(LocalStore.SLIDING_MENU_TIME, 0L);
  		    }

  		    
  		    /**
  		     * 获取缓存的书城菜单, 仅当缓存属于当前小时或没有网络时有效
  		     * @return 菜单数据, 无效时返回null
  		     */
  		    public static String getValidBookCityTitle(final Context context) {
  		        final String today = hoursSign();
  		        SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
  		                                          Activity.MODE_PRIVATE);
  		        String receiveValue = sp.getString("book_city_menu_", null);

  		        // The cache counts only if it is non-empty, holds the separator, and either starts
  		        // with the current hour's signature or the device has no network
  		        // (NetType.TYPE_NONE). NetUtils.checkNet runs only when the signature does not
  		        // match, because || short-circuits.
  		        if (!TextUtils.isEmpty(receiveValue) && receiveValue.contains("####") &&
  		                (receiveValue.startsWith(new StringBuilder().append(today).append("####").toString())
  		                 || NetUtils.checkNet(context) ==  NetType.TYPE_NONE)) {
  		            
  		            // The + 4 skips the four-character separator: for a stored "123####abc",
  		            // indexOf returns 3 and substring(7) yields "abc".
  		            return receiveValue.substring(receiveValue.indexOf("####")+4);
  		           
  		        } else {
  		            return null;
  		        }
  		 }

  		    public static boolean getPreInstall(Context context) {
  		        SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        // Defaults to false when setPreInstall was never called.
  		        return sp.getBoolean(LocalStore.IS_PRE_INSTALL, false);
  		    }

  		    public static void setPreInstall(Context context, boolean isPreInstall) {
  		        SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF,
  		                                          Activity.MODE_PRIVATE);
  		        SharedPreferences.Editor editor = sp.edit();
  		        editor.putBoolean(LocalStore.IS_PRE_INSTALL, isPreInstall);
  		        editor.commit();
  		    }
  		    
  		    /**
  		     * 返回日期签名: 1 为年-月-日, 其他为年-月
  		     */
  		    private static String daySign(int interface_type) {
  				String ds = "";
  				Calendar cal = Calendar.getInstance();
  				// Type 1 yields year-month-day and any other value yields year-month.
  				// Calendar.MONTH is zero-based, hence the + 1, and no part is zero-padded, so the
  				// seventh day of the third month appends "-3-7".
  				if (interface_type == 1) { //每天发送
  					ds = new StringBuilder().append(cal.get(Calendar.YEAR))
  							.append("-").append(cal.get(Calendar.MONTH) + 1)
  							.append("-").append(cal.get(Calendar.DATE)).toString();
  				}else { //每月发送
  					ds = new StringBuilder().append(cal.get(Calendar.YEAR))
  							.append("-").append(cal.get(Calendar.MONTH) + 1)
  							.toString();
  					
  				}
  				return ds;
  			}
  		    
  		    public static void setSendSMSMaxCountByDay(Context context, final int smsCountByDay) {
  		    	// The key is the day signature itself, so each calendar day has its own counter
  		    	// and the getter returns 0 on a new day; earlier days' keys stay in the file.
  		    	String ds = daySign(1); 
  				Editor et;
  		        et = context.getSharedPreferences(USER_PREF,Activity.MODE_PRIVATE).edit();
  		        et.putInt(ds, smsCountByDay);
  		        et.commit();
  		    }
  		    
  		    public static int getSendSMSMaxCountByDay(Context context) {
  		    	String ds = daySign(1);
  		    	// Reads the key for today's signature, which yields 0 until a count is written for
  		    	// today.
  		    	return context.getSharedPreferences(USER_PREF,Activity.MODE_PRIVATE).getInt(ds, 0);
  		    }
  		    
  		    public static void setSendSMSMaxCountByMonth(Context context, final int smsCountByMonth) {
  		    	// The month signature has one dash and the day signature two, so the monthly and
  		    	// daily counters never share a key.
  		    	String ds = daySign(2); 
  				Editor et;
  		        et = context.getSharedPreferences(USER_PREF,Activity.MODE_PRIVATE).edit();
  		        et.putInt(ds, smsCountByMonth);
  		        et.commit();
  		    }
  		    
  		    public static int getSendSMSMaxCountByMonth(Context context) {
  		    	String ds = daySign(2);
  		    	return context.getSharedPreferences(USER_PREF,Activity.MODE_PRIVATE).getInt(ds, 0);
  		    }

  		    /**
  		     * 返回当前时间的签名（从年到小时，不包括分秒）
  		     */
  		    private static String hoursSign() {
  		        Calendar cal = Calendar.getInstance();
  		        // Year, day of year and hour of day are appended without separators; hour 3 of day
  		        // 12 appends "123" after the year, and minutes and seconds are ignored.
  		        return new StringBuilder().append(cal.get(Calendar.YEAR))
                  .append(cal.get(Calendar.DAY_OF_YEAR))
                  .append(cal.get(Calendar.HOUR_OF_DAY)).toString();
  		    }

  		  /**
  		     * 标明该用户是否是该月包月模式
  		     */
  		    public static void setIsMonthlyPayment(final Context context, final int paymentState, final String sn) {
  		    	// Uses the logged-in user's uid, or "" when nobody is logged in; because the key
  		    	// concatenates prefix, uid, hoursSign() and sn, a saved state is found again only
  		    	// by the same user and sn within the same clock hour.
  		    	String userId = (BookApp.getLoginUser() != null) ? BookApp.getLoginUser().getUid() : "";
  		    	SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		    	SharedPreferences.Editor editor = sp.edit();
  		        editor.putInt(LocalStore.IS_MONTHLY_PAYMENT + userId + hoursSign() + sn, paymentState);
  		        editor.commit();
  		    }

  		    public static int getIsMonthlyPayment(final Context context, final String sn) {
  		        SharedPreferences sp = context.getSharedPreferences(LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        final String userId = (BookApp.getLoginUser() != null) ? BookApp.getLoginUser().getUid() : "";
  		        // Returns 2 when no state was saved for this user, hour and sn, which includes the
  		        // first read in every new hour.
  		        return sp.getInt(LocalStore.IS_MONTHLY_PAYMENT + userId + hoursSign() + sn, 2);
  		    }

  		    /**
  		     * 保存最后一次的充值渠道的文本内容
  		     */
  		    public static void setRechargeChanneltv(Context context, String sn, String text) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        SharedPreferences.Editor editor = sp.edit();
  		        // Key is latest_recharge_text_<sn>, so each sn keeps its own last channel text.
  		        editor.putString(LocalStore.LATEST_RECHARGE_CHANNEL_TEXT+"_" + sn, text);
  		        editor.commit();
  		    }

  		    public static String getRechargeChanneltv(Context context, String sn) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        // Falls back to RECHARGE_DEFAULT_CHANNEL when nothing was saved for this sn.
  		        return sp.getString(LocalStore.LATEST_RECHARGE_CHANNEL_TEXT + "_" + sn, RECHARGE_DEFAULT_CHANNEL);
  		    }
  		    
  		    /**
  		     * 保存最后一次的充值渠道
  		     */
  		    public static void setRechargeChannel(Context context, String sn, int feeType) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        SharedPreferences.Editor editor = sp.edit();
  		        // Key is latest_recharge_<sn>; getRechargeChannel returns 0 for an sn with nothing
  		        // saved.
  		        editor.putInt(LocalStore.LATEST_RECHARGE_CHANNEL +"_"+ sn, feeType);
  		        editor.commit();
  		    }

  		    public static int getRechargeChannel(Context context, String sn) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        return sp.getInt(LocalStore.LATEST_RECHARGE_CHANNEL+"_"+ sn, 0);
  		    }

  		    // 推荐标记, 键为 tuijian_id_key
  		    public static boolean getTuijian(Context context, String key, String id) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        // Returns false for any id/key pair that was never set.
  		        return sp.getBoolean(LocalStore.IS_TUIJIAN + "_" + id + "_" + key, false);
  		    }

  		    public static void setTuijina(Context context, String key, String id, boolean tuijian) {
  		    	SharedPreferences sp = context.getSharedPreferences(
  		    				LocalStore.USER_PREF, Activity.MODE_PRIVATE);
  		        SharedPreferences.Editor editor = sp.edit();
  		        editor.putBoolean(LocalStore.IS_TUIJIAN + "_" + id + "_" + key, tuijian);
  		        editor.commit();
  		    }

  		    public static void setFirstBuiltinbook (Context context,int fb) {
  		        SharedPreferences sp = context.getSharedPreferences(USER_PREF,
  		            Activity.MODE_PRIVATE);
  		        SharedPreferences.Editor editor = sp.edit();
  		        // Overwrites the single firstBuiltinbook int, which the getter reads back with 0
  		        // as the fallback.
  		        editor.putInt(firstBuiltinbook, fb);
  		        editor.commit();
  		    }

  		  public static int getFirstBuiltinbook(Context context) {
  			   SharedPreferences sp = context.getSharedPreferences(USER_PREF,
  	                                              Activity.MODE_PRIVATE);
  		        return sp.getInt(firstBuiltinbook, 0);
  		  }
  		  
  		public static String getSpalshImage(Context context) {
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
  			// Returns null when no splash URL was saved.
  			return sp.getString("loading_splash", null);
  		}
  		public static void setSplashImage(Context context,String url){
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("loading_splash", url);
			editor.commit();
  		}
  		
  		public static void setActivate(Context context,boolean activate){
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
  			SharedPreferences.Editor editor = sp.edit();
  			// Qualified as LocalStore.activate because the boolean parameter shadows the key field
  			// of the same name.
  			editor.putBoolean(LocalStore.activate, activate);
  			editor.commit();
  		}
  		public static void setActivateCode(Context context,String activate_code){
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
  			SharedPreferences.Editor editor = sp.edit();
  			editor.putString(LocalStore.ACTIVE_CODE, activate_code);
  			editor.commit();
  		}
  		public static boolean getActivate(Context context){
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
  			// Defaults to false when setActivate was never called.
  			return sp.getBoolean(LocalStore.activate,false);
  		}
  		
  		public static String getActivateCode(Context context){
  			// Returns null for a null Context but "" when the code was never saved, so callers can
  			// meet two different empty values.
  			if(context==null) return null;
  			SharedPreferences sp = context.getSharedPreferences(USER_PREF,
					Activity.MODE_PRIVATE);
  			return sp.getString(LocalStore.ACTIVE_CODE,"");
  		}
  		
}
