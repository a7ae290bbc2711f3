/*
 * Shows one picture from the "url" extra full screen with pinch zoom, and closes on any tap. Above
 * Honeycomb the picture goes through ImageCacheLoader after a placeholder is set; on older
 * versions it goes through LoadImgProvider. A PhotoViewAttacher wraps the ImageView for zoom and
 * taps; it is cleaned up on pause, stop and destroy and built afresh on each resume.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.widget.photoview.PhotoViewAttacher;

public class ImageActivity extends Activity {

	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;
	private LruCache<String, Bitmap> lruCache;
	private ImageCacheLoader mImageLoader;
	private String url;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		setContentView(R.layout.activity_phptoview);
		LocalStore.setisfromPublish(getApplicationContext(), false);
		findViewById(R.id.back);
		CloseActivity.add(this);

		mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);

		url = getIntent().getStringExtra("url");

		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mAttacher = new PhotoViewAttacher(mImageView, this);
		// This first attacher is cleaned up and replaced in onResume, which always follows
		// onCreate.
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		mAttacher.setOnViewTapListener(new ViewTapListener());

		// A missing or empty url leaves the ImageView blank and starts no load.
		if (!TextUtils.isEmpty(url)) {
			// The test is strictly greater than HONEYCOMB, so API level 11 itself takes the else
			// branch.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				// The placeholder shows until the loader puts the bitmap into the view.
				mImageView.setImageResource(R.drawable.discover_default);
				mImageLoader.loadImage(this, url, mImageView,true,"2");
			} else {
				LoadImgProvider.getInstance("2cloo//theme").load(url,
						mImageView, true, ImageView.ScaleType.FIT_XY, false);
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Releases the attacher made in the last onResume.
		mAttacher.cleanup();
		CloseActivity.remove(this);
	}

	@Override
	protected void onPause() {
		mAttacher.cleanup();
		// Leaving slides out to the right, mirroring the slide-in from the left used on entry.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause and onStop clean the attacher up, so each resume attaches a fresh one for zoom
		// and tap.
		mAttacher.cleanup();
		mAttacher = new PhotoViewAttacher(mImageView, this);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setOnViewTapListener(new ViewTapListener());
	}

	@Override
	protected void onStop() {
		mAttacher.cleanup();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onStop();

	}

	private class MatrixChangeListener implements
			PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {

		}
	}

	private class PhotoTapListener implements
			PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// A tap on the picture closes the screen.
			finish();
		}
	}

	private class ViewTapListener implements
	PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			// A tap on the view outside the picture also closes the screen.
			finish();
		}
	}

}
