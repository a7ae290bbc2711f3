// Stand-in for ShareSDK's entry point: after initSDK, keeps one Platform object per platform name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static boolean initialized;

	/**
	 * The context is ignored here; the real SDK reads its app key and platform settings through
	 * it.
	 */
	public static synchronized void initSDK(Context context) {
		initialized = true;
	}

	/** Returns null for a name it does not know; the context may be null. */
	public static synchronized Platform getPlatform(Context context, String name) {
		if (!initialized) throw new IllegalStateException("ShareSDK.initSDK was not called");
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) p = new SinaWeibo();
			else if (QQ.NAME.equals(name)) p = new QQ();
			else if (QZone.NAME.equals(name)) p = new QZone();
			if (p != null) platforms.put(name, p);
		}
		return p;
	}
}
