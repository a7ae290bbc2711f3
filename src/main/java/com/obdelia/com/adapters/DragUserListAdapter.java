/*
 * Shows a list of BookFriendBean users. Each row has a formatted time, a name, a gender icon, a
 * divider and a round avatar that opens the user's page. Data comes in through bindData. Avatars
 * load through ImageCacheLoader above SDK 11 and through LoadImgProvider otherwise. The
 * constructor and getView use the same version test, so mImageLoader is used only when it was
 * created.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;

import java.util.ArrayList;

public class DragUserListAdapter extends BaseAdapter {
    private ArrayList<BookFriendBean> list = new ArrayList<BookFriendBean>();
    private Context context;
    private ImageCacheLoader mImageLoader;

    public DragUserListAdapter(Context context) {
        this.context = context;
        // Created only above API 11; on older devices it stays null, and getView takes the
        // LoadImgProvider branch instead.
        if (Build.VERSION.SDK_INT > 11) {
            mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
        }
    }

    /**
     * Replaces the list by reference without notifying the view; call notifyDataSetChanged
     * afterwards.
     */
    public void bindData(ArrayList<BookFriendBean> list) {
        this.list = list;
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
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holderRef;

        if (view == null) {
            holderRef = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dragsuer_list_item, null);
            holderRef.gender = (ImageView) view.findViewById(R.id.sex);
            holderRef.time = (TextView) view.findViewById(R.id.time);
            holderRef.userlogo = (CircleImageView) view.findViewById(R.id.userlogo);
            holderRef.username = (TextView) view.findViewById(R.id.username);
            holderRef.mainlLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            holderRef.line = view.findViewById(R.id.line);
            view.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) view.getTag();
        }
        // The stored time must parse as a long. A non-numeric, empty or null value throws
        // NumberFormatException here, e.g. "1500000000" parses but "" does not.
        holderRef.time.setText(CommonUtils.getTime(Long.parseLong(list.get(position).getTime())));
        holderRef.username.setText(list.get(position).getUsername());
        String sex = list.get(position).getSex();
        // Sex "1" and "2" pick their icons; any other value sets a transparent drawable, so a
        // recycled row drops the old icon.
        if ("1".equals(sex)) {
            holderRef.gender.setImageResource(R.drawable.boy);
        } else if ("2".equals(sex)) {
            holderRef.gender.setImageResource(R.drawable.gril);
        } else {
            holderRef.gender.setImageResource(R.drawable.transparent);
        }

        if (!TextUtils.isEmpty(list.get(position).getLogo())) {
            if (Build.VERSION.SDK_INT > 11) {
                // The default avatar is set before the async load starts, so the recycled view
                // does not show the previous user's picture while it waits.
                holderRef.userlogo.setImageResource(R.drawable.usercentericon_nan);
                mImageLoader.loadImage((Activity) context, list.get(position).getLogo(), holderRef.userlogo, true, "1");
            } else {
                LoadImgProvider.getInstance("2cloo/").load(list.get(position).getLogo(), holderRef.userlogo, true, ImageView.ScaleType.FIT_XY, false);
            }
        } else {
            holderRef.userlogo.setImageResource(R.drawable.usercentericon_nan);
        }

        holderRef.userlogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!HttpComm.isNetworkAvalible(context)) {
                    ViewUtils.toastOnUI((Activity) context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(context, FriendCenterActivity.class);
                    // Reads the list at click time through the captured position, so the id comes
                    // from whichever list is bound then.
                    intent.putExtra("userId", list.get(position).getUserId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            }
        });
        // The divider background follows the current day or night setting and is reapplied on
        // every bind.
        CommonUtils.setFengexianBackgroundByDayOrNight((Activity) context, holderRef.line);
        return view;
    }

    /**
     * Caches the child views of one inflated row, so lookups happen only on inflation.
     */
    private static class ViewHolder {
        public ImageView gender;
        public TextView time;
        public CircleImageView userlogo;
        public TextView username;
        public RelativeLayout mainlLayout;
        public View line;
    }
}
