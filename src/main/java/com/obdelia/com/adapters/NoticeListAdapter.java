/*
 * Backs a notification list: setData hands in the NotifyBean list, and getView fills a recycled
 * row with the sender's name, an action message picked from the notification type, a user-mark
 * icon and the avatar. Avatars load through ImageCacheLoader when SDK_INT is above 11 and through
 * LoadImgProvider otherwise. Tapping an avatar opens FriendCenterActivity with that row's user id
 * and mark. setData must be called before the list view asks for rows, because getCount reads the
 * list's size directly.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.com.R;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotifyBean> list ;
    private ImageCacheLoader mImageLoader;


    public NoticeListAdapter(Context context) {
        this.context = context;
        // The loader is created only under this SDK check, and getView calls it only under the
        // same check, so the two conditions must stay identical.
        if (Build.VERSION.SDK_INT > 11)
            mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
    }

    /**
     * Converts dp to pixels with the context's display density, truncating toward zero; for
     * example, 10 dp at density 1.5 gives 15 px.
     */
    public int dp2px(int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NotifyBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holder pattern: the row's child views are looked up once at inflation and cached in the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_notice, null);

            holder.username = (TextView) convertView
                    .findViewById(R.id.username);
            holder.userlogo = (CircleImageView) convertView
                    .findViewById(R.id.userlogo);
            holder.sms = (TextView) convertView.findViewById(R.id.sms);

            holder.characteristicsIcon = (ImageView) convertView.findViewById(R.id.characteristics_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.username.setText(list.get(position).getName());

        String type = list.get(position).getType();
        // Comparing with the literal first means a null type falls through to the empty-text
        // branch; codes 1 through 8 each map to a fixed message.
        if("1".equals(type)) {
            holder.sms.setText("赞了你的主页");
        } else if("3".equals(type)) {
            holder.sms.setText("评论了你的书评");
        } else if("2".equals(type)) {
            holder.sms.setText("转发了你的书评");
        } else if("4".equals(type)) {
            holder.sms.setText("赞了你的主题贴");
        } else if("5".equals(type)) {
            holder.sms.setText("回复了你的主题贴");
        } else if("6".equals(type)) {
            holder.sms.setText("在主题贴中@了你");
        } else if("7".equals(type)) {
            holder.sms.setText("赞了你的主题贴评论");
        } else if("8".equals(type)) {
            holder.sms.setText("赞了你的书评");
        } else {
            holder.sms.setText("" );
        }


        String characteristics = list.get(position).getUsermark();
        CommonUtils.setCharacteristics(holder.characteristicsIcon,characteristics,R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
        if(!TextUtils.isEmpty(list.get(position).getLogo())){
            // The logo URL is stored as the view's tag before loading starts.
            holder.userlogo.setTag(list.get(position).getLogo());
            if(Build.VERSION.SDK_INT > 11){
                // The placeholder is set first, so a recycled row does not keep showing the
                // previous user's avatar while the new one loads.
                holder.userlogo.setImageResource(R.drawable.usercentericon_nan);
                // The cast requires this adapter to have been built with an Activity as its
                // context.
                mImageLoader.loadImage((Activity) context,
                        list.get(position).getLogo(), holder.userlogo,
                        true,"1");
            }else {
                LoadImgProvider.getInstance("2cloo/").load(list.get(position).getLogo(), holder.userlogo, true, ImageView.ScaleType.FIT_XY, false);
            }
        }else{
            holder.userlogo.setImageResource(R.drawable.usercentericon_nan);
        }

        // The listener is rebuilt on every bind so it reads the current position's entry at click
        // time.
        holder.userlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        FriendCenterActivity.class);
                intent.putExtra("userId", list.get(position)
                        .getUserid());
                intent.putExtra("characteristic", characteristics);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged itself for the list
     * to redraw.
     */
    public void setData(ArrayList<NotifyBean> list) {
        this.list = list;
    }

    public static class ViewHolder {

        public TextView username;
        public CircleImageView userlogo;
        public TextView sms;
        public ImageView characteristicsIcon;
    }

}
