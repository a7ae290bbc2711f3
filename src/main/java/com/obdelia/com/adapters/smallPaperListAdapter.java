/*
 * Binds a list of InformationBean rows to the item_list_information layout: the caller supplies
 * the list through setData, then getView fills each recycled row with nickname, message, a count
 * badge, a mark icon and an avatar. The avatar is loaded by one of two loaders chosen by
 * Build.VERSION.SDK_INT, and the constructor uses the same check to decide whether the
 * ImageCacheLoader is created, so the two checks must stay in step. Tapping the avatar opens
 * InformationActivity or FriendCenterActivity for that row.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.com.R;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;
import com.obdelia.com.youmi.activitys.InformationActivity;

import java.util.ArrayList;

public class smallPaperListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays null until setData is called, and getCount, getItem and getView read it without a
	 * check, so setData must run before the adapter is attached.
	 */
	private ArrayList<InformationBean> list;
	private LruCache<String, Bitmap> lruCache;
	/**
	 * Created only when SDK_INT is above 11; getView uses it under the same condition, so it is
	 * never read while null.
	 */
	private ImageCacheLoader mImageLoader;

	public smallPaperListAdapter(Context context) {
		this.context = context;
		if(Build.VERSION.SDK_INT > 11){
			mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
		}
	}

	/**
	 * Converts density-independent pixels with the display metrics; for example, 10 dp at density
	 * 2.0 gives 20, truncated to int.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InformationBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_information,null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.userlogo = (CircleImageView) convertView.findViewById(R.id.userlogo);
			holder.sms = (TextView) convertView.findViewById(R.id.sms);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.characteristicsIcon = (ImageView) convertView.findViewById(R.id.characteristics_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String characteristic = list.get(position).getUsermark();
		CommonUtils.setCharacteristics(holder.characteristicsIcon , characteristic , R.drawable.official_mark , R.drawable.author_mark , R.drawable.transparent);
		// Only the exact string "0" hides the badge; "3" shows "3", while "00" or null still
		// leaves the badge visible.
		if("0".equals(list.get(position).getCount())){
			holder.count.setVisibility(View.GONE);
		}else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(list.get(position).getCount()+"");
		}
		holder.username.setText(list.get(position).getNickname());
		holder.sms.setText(list.get(position).getMessage());
		if (!TextUtils.isEmpty(list.get(position).getLogo())) {
			if(Build.VERSION.SDK_INT > 11){
				// Reset to the default picture first so that a recycled row does not keep the
				// previous user's avatar until the loader sets the new one.
				holder.userlogo.setImageResource(R.drawable.usercentericon_nan);
				// Casts context to Activity, so on this path the adapter must be built with an
				// Activity.
				mImageLoader.loadImage((Activity)context, list.get(position).getLogo(), holder.userlogo, true, "1");
			}else {
				LoadImgProvider.getInstance("2cloo/").load(list.get(position).getLogo(), holder.userlogo, true,
						ImageView.ScaleType.FIT_XY, false);
			}
		} else {
			holder.userlogo.setImageResource(R.drawable.usercentericon_nan);
		}
		// A new listener is set on every bind so that the captured position and characteristic
		// follow the row now shown, not the row the view was first built for.
		holder.userlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A row whose nickname equals this fixed literal opens InformationActivity with no
				// extras; every other row passes its userid and mark to FriendCenterActivity.
				if("小纸条".equals(list.get(position).getNickname())){
					context.startActivity(new Intent(context ,InformationActivity.class));
				}else {
					Intent intent = new Intent(context,FriendCenterActivity.class);
					intent.putExtra("userId",list.get(position).getUserid());
					intent.putExtra("characteristic",characteristic);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public void setData(ArrayList<InformationBean> list) {
		this.list = list;
	}

	public static class ViewHolder{
		public TextView username;
		public CircleImageView userlogo;
		public TextView sms;
		public TextView count;
		public ImageView characteristicsIcon;
	}
}
