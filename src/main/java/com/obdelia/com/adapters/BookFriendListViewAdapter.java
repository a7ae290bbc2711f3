/*
 * Adds only preset image options to AllBookFriendListViewAdapter. A default avatar covers loading,
 * empty and failed images, with memory and disk caching and RGB_565 bitmaps at two bytes per
 * pixel.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.com.R;

/**
 * 一本书的书友排行列表，行与全站排行相同；setData 保留调用者的列表，之后追加的页只需 notifyDataSetChanged。
 */
public class BookFriendListViewAdapter extends AllBookFriendListViewAdapter {

	public BookFriendListViewAdapter(Activity context) {
		super(context, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan)
				.showImageForEmptyUri(R.drawable.usercentericon_nan).showImageOnFail(R.drawable.usercentericon_nan)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build(),
				ImageLoader.getInstance());
	}
}
