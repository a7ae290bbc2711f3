// Stand-in for the Waps offer-wall SDK's AppConnect: one connection per process, opened by
// getInstance and released by close(); it shows no offers and earns nothing.
package cn.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) instance = new AppConnect();
		return instance;
	}

	public void close() {
		synchronized (AppConnect.class) {
			if (instance == this) instance = null;
		}
	}
}
