/*
 * getInstance hands out one provider per directory string. The memory cache, three-thread pool,
 * main-thread Handler and view-to-url map are shared by all providers. load serves a memory hit at
 * once; otherwise it marks the url as the view's wanted image and a pool thread runs fetch. fetch
 * tries the disk file first, then the network, and the bitmap is posted to the main thread, where
 * it is set only if the view still wants that url.
 */
package com.obdelia.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread, one instance per cache directory. A directory
 * name that is not absolute lies under the external storage root.
 */
public class LoadImgProvider {

	private static final Map<String, LoadImgProvider> INSTANCES = new HashMap<String, LoadImgProvider>();
	/**
	 * sizeOf counts bitmap bytes, so the limit is about 4 MB of pixels, with least recently used
	 * entries evicted first.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** The last url asked for each view, so a recycled view shows only its latest image. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();
	private static Handler ui;
	private final File dir;

	private LoadImgProvider(File dir) {
		this.dir = dir;
	}

	public static synchronized LoadImgProvider getInstance(String cacheDir) {
		LoadImgProvider p = INSTANCES.get(cacheDir);
		if (p == null) {
			File d = new File(cacheDir);
			if (!d.isAbsolute()) {
				d = new File(Environment.getExternalStorageDirectory(), cacheDir);
			}
			p = new LoadImgProvider(d);
			// Keyed by the string as given, so a relative name and the absolute path it resolves
			// to yield two separate providers.
			INSTANCES.put(cacheDir, p);
		}
		return p;
	}

	/**
	 * Shows url in iv with the given scale type. diskCache keeps the file in this provider's
	 * directory; memoryCache keeps the bitmap in memory as well.
	 */
	public void load(final String url, final ImageView iv, final boolean diskCache, ImageView.ScaleType scaleType,
			final boolean memoryCache) {
		if (TextUtils.isEmpty(url) || iv == null) {
			return;
		}
		iv.setScaleType(scaleType);
		Bitmap bm = MEMORY.get(url);
		synchronized (WANTED) {
			if (bm != null) {
				// A hit clears any pending request, so a worker still finishing an older url for
				// this view cannot overwrite the image.
				WANTED.remove(iv);
			} else {
				WANTED.put(iv, url);
			}
		}
		if (bm != null) {
			iv.setImageBitmap(bm);
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = fetch(url, diskCache);
				if (b == null) {
					return;
				}
				if (memoryCache) {
					MEMORY.put(url, b);
				}
				handler().post(new Runnable() {
					@Override
					public void run() {
						synchronized (WANTED) {
							// A later load gave the view another url, or a memory hit removed its
							// entry, so this result is stale and dropped.
							if (!url.equals(WANTED.get(iv))) {
								return;
							}
							WANTED.remove(iv);
						}
						iv.setImageBitmap(b);
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, boolean diskCache) {
		// Joins the url's hash in hex with its length, e.g. a 30-character url whose hash is 255
		// gives "ff_30".
		File f = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		// A missing or empty file has length 0 and is skipped; a file that fails to decode falls
		// through to the network.
		if (diskCache && f.length() > 0) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null) {
				return b;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = HttpHelper.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			if (diskCache && (dir.isDirectory() || dir.mkdirs())) {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				fos.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static synchronized Handler handler() {
		if (ui == null) {
			ui = new Handler(Looper.getMainLooper());
		}
		return ui;
	}
}
