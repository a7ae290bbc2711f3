// Stand-in for ShareSDK's Platform: a share target; share() hands the listener, on the main thread,
// onComplete with the shared values and a post id made from them (onError when there is nothing to share).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 1;

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}
	}

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The real ShareSDK sends the share and calls the listener from a background thread; this stub
	 * contacts no platform and posts the result to the main thread.
	 */
	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		final HashMap<String, Object> res = new HashMap<String, Object>(params.values);
		final boolean empty = res.get("text") == null && res.get("title") == null && res.get("imageUrl") == null;
		res.put("id", getName() + "_" + Integer.toHexString(res.toString().hashCode()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (empty) l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
				else l.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}
}
