/*
 * Binds each RecommendBook in the caller's list to a grid cell, inflating recommend_item only when
 * no recycled cell is passed in. The cover url and options go to ImageLoader, so downloading and
 * caching stay in that library.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.com.R;
import com.obdelia.com.beans.RecommendBook;

import java.util.ArrayList;

/**
 * 推荐书籍格子：封面和书名
 */
public class LastRecommendAdapter extends BaseAdapter {

	private final Activity context;
	/**
	 * Used by reference; changes to the list show after notifyDataSetChanged.
	 */
	private final ArrayList<RecommendBook> books;
	private final DisplayImageOptions options;
	private final ImageLoader imageLoader;

	public LastRecommendAdapter(Activity context, ArrayList<RecommendBook> books, DisplayImageOptions options,
			ImageLoader imageLoader) {
		this.context = context;
		this.books = books;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the grid's layout params apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item, parent, false);
		}
		RecommendBook book = books.get(position);
		((TextView) convertView.findViewById(R.id.bookname)).setText(book.getBookname());
		// Called on every bind, recycled cells included, so the cover always follows the current
		// position.
		imageLoader.displayImage(book.getBookurl(), (ImageView) convertView.findViewById(R.id.bookcover), options);
		return convertView;
	}
}
