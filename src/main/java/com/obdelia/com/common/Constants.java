/*
 * Static configuration: storage paths under one root on external storage, request URL templates,
 * shared volatile flags for background checks and for sharing state, a list of sayings, and the
 * LoginType enum.
 */
package com.obdelia.com.common;

import android.os.Environment;

/**
 * The static fields are set once when the class loads, so ROOT_PATH and the folders built from it
 * read external storage only then; getCacheFilePath rebuilds its path on every call. The URL
 * templates are meant for String.format, so arguments must follow the order given in their
 * comments, and passing too few throws MissingFormatArgumentException.
 */
public class Constants {

	/** 本地文件根目录 */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo";
	/** 整本下载的书 */
	public static final String OBDELIA_BOOK = ROOT_PATH + "/downBook";
	/** 封面等图片缓存 */
	public static final String OBDELIA_IMGCACHE = ROOT_PATH + "/imgCache";
	/** 用户头像缓存 */
	public static final String OBDELIA_USER_ICON_IMGCACHE = ROOT_PATH + "/userIcon";

	/** 批量下载VIP章节(登录用户): chapterids, textids, uid, token, auth, t, v, ct, pt, srcid */
	public static final String REQUEST_URL = "http://app.bookapi.example/book-vip_texts?chapterids=%s&textids=%s&uid=%s&token=%s&auth=%s&t=%s&v=%s&ct=%s&pt=%s&srcid=%s&data=json";
	/** 游客下载章节: textid, srcid, pt, imei, v */
	public static final String REQUEST_UNLOGIN_URL = "http://app.bookapi.example/book-text?textid=%s&srcid=%s&pt=%s&imei=%s&v=%s&ct=android&data=json";

	/** 活动页 */
	public static final String HUODONG_URL = "http://app.bookapi.example/huodong-index?ct=android";
	/** 活动兑换页，后接 &userid= */
	public static final String HUODONG_DUIHUAN_URL = "http://app.bookapi.example/huodong-duihuan?ct=android";

	/** 书籍补丁、升级检查是否继续（退出时关闭） */
	public static volatile boolean isCheckBFBook = true, isCheckUpInfo = true;

	/** 分享状态 */
	public static volatile boolean isWechatShare = false, isShareTimeline = false,
			isShareFromDiscover = false, isShareFromHotBag = false, isShareSuccess = false;

	/** 加载时随机显示的名言 */
	public static final String[] WELL_KNOWN_SAYINGS = {
			"书山有路勤为径，学海无涯苦作舟。",
			"读书破万卷，下笔如有神。",
			"书犹药也，善读之可以医愚。",
			"黑发不知勤学早，白首方悔读书迟。",
			"问渠那得清如许，为有源头活水来。",
			"读万卷书，行万里路。",
			"旧书不厌百回读，熟读深思子自知。",
			"少壮不努力，老大徒伤悲。" };

	/** VIP章节缓存目录: <path>/<aid>/<aid>_<textid>_<update_time>.txt */
	public static String getCacheFilePath() {
		// The folder is built fresh on each call under the same /2cloo root, so it follows the
		// current external storage path.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo/chapterCache";
	}

	/** 登录方式，值存在 LocalStore 的 last_login_type */
	public enum LoginType {
		/**
		 * The numbers 0 and 2 are what getValue hands out for storage, so renumbering a constant
		 * changes how previously stored values read back.
		 */
		def(0), qq(2);

		private final int value;

		LoginType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * A linear search over values(). Any number without a matching constant, such as 1, maps
		 * to def, so a stored value never causes an exception here.
		 */
		public static LoginType getByValue(int value) {
			for (LoginType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return def;
		}
	}
}
