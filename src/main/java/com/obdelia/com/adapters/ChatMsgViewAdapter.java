/*
 * Inflates one of two bubble layouts per row and caches its four child views in a ViewHolder tag.
 * Declaring two view types keeps ListView from handing a left-bubble row to a right-bubble
 * message. The avatar is reset to a default image before ImageCacheLoader may load the sender's
 * logo. The time label comes from showDate.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;

import java.util.List;

/**
 * 聊天气泡：对方的消息(fromOther true)在左，自己的在右。保留调用方的列表，追加后调用 notifyDataSetChanged 即可。
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/** 刚发出、尚无服务器时间的消息所带的日期标记。 */
	private static final String JUST_SENT = "2cloovip";

	private Activity act;
	private List<ChatMsgEntity> list;
	private ImageCacheLoader mImageLoader;

	public ChatMsgViewAdapter(Activity act, List<ChatMsgEntity> list) {
		this.act = act;
		this.list = list;
		mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsgEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the left layout and 1 the right, matching the choice in getView; both must
		// stay below getViewTypeCount.
		return list.get(position).isFromOther() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Passing null as root returns the row without parent layout params.
			convertView = View.inflate(act, entity.isFromOther() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sendTime.setText(showDate(entity.getDate()));
		holder.userName.setText(entity.getName());
		holder.content.setText(entity.getMessage());
		// Reset first, so a recycled row shows no earlier sender's avatar while loading or when
		// the logo is empty.
		holder.userHead.setImageResource(R.drawable.usercentericon_nan);
		if (!TextUtils.isEmpty(entity.getLogo())) {
			mImageLoader.loadImage(act, entity.getLogo(), holder.userHead, true, "1");
		}
		return convertView;
	}

	private static String showDate(String date) {
		if (JUST_SENT.equals(date)) {
			return CommonUtils.getTime(System.currentTimeMillis());
		}
		// A numeric date is formatted by CommonUtils.getTime, and any other text is shown
		// unchanged. A null date also returns null, since parseLong throws NumberFormatException
		// for it.
		try {
			return CommonUtils.getTime(Long.parseLong(date));
		} catch (NumberFormatException e) {
			return date;
		}
	}

	static class ViewHolder {
		TextView sendTime;
		TextView userName;
		TextView content;
		ImageView userHead;
	}
}
