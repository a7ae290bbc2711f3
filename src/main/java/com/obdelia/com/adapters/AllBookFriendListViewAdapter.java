/*
 * Fills each row of a list of book friends with an avatar, a name cut to 8 characters, a sex icon,
 * a mark icon, a support count and day or night backgrounds. setData must supply the list before
 * the adapter is attached, since getCount, getItem and getView all read it. Rows are reused
 * through a ViewHolder kept in the view's tag. Avatars load through the passed ImageLoader and
 * DisplayImageOptions, and AnimateFirstDisplayListener fades in a picture only the first time its
 * URI finishes loading.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.com.R;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AllBookFriendListViewAdapter extends BaseAdapter {

	/**
	 * Stays null until setData is called; the adapter keeps the caller's list rather than a copy
	 * of it.
	 */
	private ArrayList<BookFriendBean> list;
	private Activity context;

	/**
	 * Each adapter has its own listener, but the URIs it remembers sit in a static list that every
	 * instance shares.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	

	public AllBookFriendListViewAdapter(Activity context,
			DisplayImageOptions mOptions,
			ImageLoader mImageLoader) {
		super();
		this.context = context;
		this.mOptions = mOptions;
		this.mImageLoader = mImageLoader;

	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A new row is inflated only when the ListView has none to recycle, and its looked-up
		// child views are kept in the tag so a reused row skips findViewById.
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.all_bookfriend_ist_item, null);
			viewholder.UserimageView = (CircleImageView) convertView.findViewById(R.id.user_logo);
			viewholder.usernameTextView = (TextView) convertView
					.findViewById(R.id.user_name);
			viewholder.sexImageView = (ImageView) convertView
					.findViewById(R.id.sex);
			viewholder.fenge = convertView.findViewById(R.id.fenge);
			viewholder.dragCount=(TextView)convertView.findViewById(R.id.likecount);
			viewholder.characteristicsIcon=(ImageView)convertView.findViewById(R.id.characteristics_icon);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		BookFriendBean bookFriendBean = list.get(position);
		mImageLoader.displayImage(bookFriendBean.getLogo(), viewholder.UserimageView,
				mOptions, animateFirstListener);
		String user_mark=bookFriendBean.getUsermark();
		CommonUtils.setCharacteristics(viewholder.characteristicsIcon,user_mark,R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
		CommonUtils.setBackgroundByDayOrNight(context, convertView);
		// Names longer than 8 characters are cut, so a 10-character name such as "abcdefghij"
		// shows as "abcdefgh".
		if(bookFriendBean.getUsername().length()>8){
			viewholder.usernameTextView.setText(bookFriendBean.getUsername().substring(0, 8));
			}else{
			viewholder.usernameTextView.setText(bookFriendBean.getUsername());
			}
		String sex = bookFriendBean.getSex();
		// Only "1" and "2" set an icon; any other value clears the one a reused row had.
		if ("1".equals(sex)) {
			viewholder.sexImageView.setImageResource(R.drawable.boy);
		}else if("2".equals(sex)){
			viewholder.sexImageView.setImageResource(R.drawable.gril);
		}else{
			viewholder.sexImageView.setImageResource(R.drawable.transparent);
		}
		
		viewholder.dragCount.setText(bookFriendBean.getSupportCount());
		
		CommonUtils.setFengexianBackgroundByDayOrNight(context, viewholder.fenge);
		return convertView;
	}
	
	public void setData(ArrayList<BookFriendBean> list) {
		this.list=list;
	}

	private static class ViewHolder {
		public CircleImageView UserimageView;
		public TextView usernameTextView;
		public ImageView sexImageView;
		public View fenge;
		public TextView dragCount;
		public ImageView characteristicsIcon;
	}
	

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because loading callbacks may come from more than one thread. Entries are
		 * never removed, so the list lasts for the whole process, and contains scans it one entry
		 * at a time.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			// A failed or empty load leaves the view as the loader set it, with no animation.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// A URI seen before is shown at once; only its first completed load fades in, over
				// 500 ms.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
