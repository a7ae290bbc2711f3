/*
 * Pages through the pictures in the "images" extra, opening at "position", with pinch zoom on each
 * page and closing on any tap. onCreate makes one ImageView per url in advance and hands both
 * lists to SamplePagerAdapter, which loads a picture into the matching view when the pager asks
 * for that page. onResume builds a PhotoViewAttacher for every view, and pause, stop and destroy
 * clean all of them up. Index i ties together url i, view i and attacher i.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelia.com.R;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.view.HackyViewPager;
import com.obdelia.com.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class ImageViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	// One attacher per picture, made again on each resume.
	private ArrayList<PhotoViewAttacher> mAttachers = new ArrayList<PhotoViewAttacher>();
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Start page; defaults to 0 when the extra is absent.
	 */
	private int postion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// The extra must be present, because the loop below calls size on this list.
		imageUrls = this.getIntent().getStringArrayListExtra("images");
		postion = this.getIntent().getIntExtra("position", 0);
		// Use a HackyViewPager as the content view
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);

		// Every view exists before the adapter is set, so instantiateItem only looks one up by
		// position; n urls give n views.
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView mImageView = new ImageView(getApplicationContext());
			images.add(mImageView);

		}
		mViewPager.setAdapter(new SamplePagerAdapter(this, imageUrls, images));
		// Example: with four urls and position 2, the pager opens on the third picture.
		mViewPager.setCurrentItem(postion);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause and onStop clean the attachers up, so each resume attaches fresh ones for zoom
		// and tap.
		mAttachers.clear();
		for (ImageView mImageView : images) {
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView, this);
			mAttachers.add(mAttacher);
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			mAttacher.setOnViewTapListener(new ViewTapListener());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Cleans up the attachers made in the last onResume.
		for (PhotoViewAttacher mAttacher : mAttachers) {
			mAttacher.cleanup();
		}
	}

	@Override
	protected void onPause() {
		for (PhotoViewAttacher mAttacher : mAttachers) {
			mAttacher.cleanup();
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (PhotoViewAttacher mAttacher : mAttachers) {
			mAttacher.cleanup();
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onStop();

	}

	/**
	 * Static, so it reaches the activity only through the field passed in; it never creates views
	 * and reuses the ones in images.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		private Activity activity;

		private ArrayList<String> imageUrls;
		private ArrayList<ImageView> images;
		private ImageCacheLoader mImageLoader;

		public SamplePagerAdapter(Activity activity,
				ArrayList<String> imageUrls, ArrayList<ImageView> images) {
			this.activity = activity;
			this.imageUrls = imageUrls;
			this.images = images;
			mImageLoader = ImageCacheLoader.getInstance(5,
					ImageCacheLoader.Type.LIFO);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the pager but stays in images, so when the page returns
			// instantiateItem adds the same view again.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Each time a page is made, the placeholder is set and the picture is loaded again.
			images.get(position).setImageResource(R.drawable.discover_default);
			mImageLoader.loadImage(activity, imageUrls.get(position),
					images.get(position), true,"1");
			container.addView(images.get(position), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return images.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class PhotoTapListener implements
	PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// A tap on the picture closes the pager.
			finish();
		}
	}

	private class ViewTapListener implements
	PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	}

}
