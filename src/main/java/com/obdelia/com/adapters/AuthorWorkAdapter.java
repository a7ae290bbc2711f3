/*
 * Fills rows with a book's cover, title, view count, category and description, and keeps each
 * inflated row in a view cache keyed by class name and position. getView ignores the ListView's
 * recycled view, so each position always gets back its own row. Titles are cut to 12 characters
 * and view counts above 10000 are shown in units of 10000 followed by "万". Covers load through a
 * shared Volley queue above SDK 11 and through LoadImgProvider otherwise, and are hidden when the
 * network type read at construction calls for no pictures.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obdelia.base.cache.Cache;
import com.obdelia.base.cache.view.ViewCacheProvider;
import com.obdelia.base.common.NetType;
import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.NewBook;
import com.obdelia.com.common.Constants;
import com.obdelia.com.utils.BitmapCache;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

public class AuthorWorkAdapter extends BaseAdapter {

	
	/**
	 * Its keys carry only the class name and the position, so two instances of this adapter share
	 * the same cached row for a position; each getView call binds the data again.
	 */
	private final Cache<View> VIEW_CACHE = ViewCacheProvider.getInstance();
	private final ArrayList<NewBook> newBooks;
	private final Activity context;
	/**
	 * Read once when the adapter is built, so a change of network later does not alter whether
	 * covers load.
	 */
	private String netType;
	private static RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater = null;

	public AuthorWorkAdapter(Activity context, ArrayList<NewBook> newBooks) {
		super();
		this.context = context;
		this.newBooks = newBooks;
		netType=NetUtils.checkNet(context);
		mInflater = LayoutInflater.from(context);
		// The Volley loader exists only above SDK 11. getView repeats the same check before using
		// mImageLoader, and the two checks must stay in step. Every adapter shares one queue, so
		// its dispatcher threads start once per process.
		if(Build.VERSION.SDK_INT > 11) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		}
	}

	@Override
	public int getCount() {
		return newBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return newBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// For position 3 the key is "com.obdelia.com.adapters.AuthorWorkAdapter|3".
		String key = new StringBuilder().append(getClass().getName())
				.append("|").append(position).toString();
		// The convertView passed in is replaced by whatever the cache holds for this position.
		convertView = VIEW_CACHE.get(key, null);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_item, null);
			holder = new ViewHolder();
			holder.imgContainer = (ImageView) convertView
					.findViewById(R.id.imgContainer);
			holder.title = (TextView) convertView
					.findViewById(R.id.theme_list_title);
			holder.clickNum = (TextView) convertView
					.findViewById(R.id.theme_list_clicknum);
			holder.type = (TextView) convertView
					.findViewById(R.id.theme_list_type);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(holder);
			VIEW_CACHE.put(key, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewBook newBook = newBooks.get(position);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(context, holder.line);
		String title = newBook.getTitle();
		// A 15-character title shows only its first 12 characters.
		if (title.length() > 12) {
			holder.title.setText("" + title.substring(0, 12));
		} else {
			holder.title.setText("" + title);
		}

		// Throws NumberFormatException if the count is not a whole number. "25000" shows as "2万"
		// because integer division drops the remainder, while "10000" is not above the limit and
		// stays as it is.
		holder.clickNum
				.setText(Integer.parseInt(newBook.getTotalviews()) > 10000 ? Integer
						.parseInt(newBook.getTotalviews()) / 10000 + "万"
						: newBook.getTotalviews());
		holder.type.setText(newBook.getSortname());

		holder.description.setText(newBook.getDescription());
        if (!TextUtils.isEmpty(newBook.getImgURL())) {
            if (CommonUtils.isNoNeedPic(netType))  {
            	// The image is hidden here, and neither of the loading branches sets it visible
            	// again.
            	holder.imgContainer.setVisibility(View.GONE);
            } else {
            	if(Build.VERSION.SDK_INT > 11){
            		// The view shows default_cover while the image loads and also if the load
            		// fails.
            		ImageLoader.ImageListener listener=ImageLoader.getImageListener(
            			    holder.imgContainer, R.drawable.default_cover, R.drawable.default_cover);
            		mImageLoader.get(newBook.getImgURL(),listener);
            	}else{
            		LoadImgProvider.getInstance(Constants.OBDELIA_IMGCACHE)
                    .load(newBook.getImgURL(), holder.imgContainer, true, ImageView.ScaleType.FIT_XY,true);
            	}
              
            }
        }else{
        	 // A book with no image URL gets the default cover, which also clears any cover a
        	 // reused row was showing.
        	 holder.imgContainer.setImageResource(R.drawable.default_cover);
        }
		return convertView;
	}

	private static final class ViewHolder {
		ImageView imgContainer;
		TextView title;
		TextView clickNum;
		TextView type;
		TextView description;
		View line;
	}
}
