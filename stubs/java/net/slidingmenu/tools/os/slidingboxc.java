// Stand-in for an ad/offer-wall SDK's entry class (slidingboxc): one instance per process from
// getInstance; slifgsd() releases it on exit. It shows no ads and earns nothing.
package net.slidingmenu.tools.os;

import android.content.Context;

public class slidingboxc {
	private static slidingboxc instance;

	public static synchronized slidingboxc getInstance(Context context) {
		if (instance == null) instance = new slidingboxc();
		return instance;
	}

	public void slifgsd() {
		synchronized (slidingboxc.class) {
			if (instance == this) instance = null;
		}
	}
}
