/*
 * Renders a list of InformationBean entries as rows. Each row shows a nickname, a message, a round
 * avatar, a user-mark badge and a count badge that is hidden when the count is "0". list has no
 * initial value, so setData must be called before the adapter is attached or counted. Avatars go
 * through the injected ImageLoader with a fade-in-once listener, and tapping one opens
 * FriendCenterActivity for that user.
 */
package com.obdelia.com.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.com.R;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InformationListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader mImageLoader = null; // ImageLoader
    private DisplayImageOptions options = null; // ImageLoader设置
    /**
     * Null until setData; getCount and getView both read it.
     */
    private ArrayList<InformationBean> list;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public InformationListAdapter(Context context, ImageLoader mImageLoader, DisplayImageOptions options) {
        this.context = context;
        this.mImageLoader = mImageLoader;
        this.options = options;
    }

    /**
     * Converts dp to pixels using the display density, e.g. 10 dp at density 3.0 gives 30 px. The
     * float result is truncated toward zero.
     */
    public int dp2px(int dp) { // 根据手机的分辨率从 dp 转成 px(像素)
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setData(ArrayList<InformationBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Narrows the return type to InformationBean, so callers need no cast.
     */
    @Override
    public InformationBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holderRef;
        if (view == null) {
            holderRef = new ViewHolder();
            // Inflated with no parent, so the row's root layout params come from the ListView
            // rather than the XML root.
            view = View.inflate(context, R.layout.item_list_information, null);
            holderRef.username = (TextView) view.findViewById(R.id.username);
            holderRef.userlogo = (CircleImageView) view.findViewById(R.id.userlogo);
            holderRef.sms = (TextView) view.findViewById(R.id.sms);
            holderRef.count = (TextView) view.findViewById(R.id.count);
            holderRef.characteristicIcon = (ImageView) view.findViewById(R.id.characteristics_icon);
            holderRef.mainlLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            view.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) view.getTag();
        }

        // The count is compared as a string. Exactly "0" hides the badge, and any other value is
        // shown as its text.
        if ("0".equals(list.get(position).getCount())) {
            holderRef.count.setVisibility(View.GONE);
        } else {
            holderRef.count.setVisibility(View.VISIBLE);
            holderRef.count.setText(new StringBuilder().append(list.get(position).getCount()).toString());
        }
        holderRef.username.setText(list.get(position).getNickname());
        holderRef.sms.setText(list.get(position).getMessage());
        // The loader is called for every row, even when the logo URL is empty; the options decide
        // what an empty URI shows.
        mImageLoader.displayImage(list.get(position).getLogo(), holderRef.userlogo, options, animateFirstListener);

        final String characteristics = list.get(position).getUsermark();
        // Passes the user mark to CommonUtils with the official, author and transparent drawables;
        // the same mark is also sent with the avatar click.
        CommonUtils.setCharacteristics(holderRef.characteristicIcon, characteristics, R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);

        holderRef.userlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, FriendCenterActivity.class);
                // Reads the user id at click time through the captured position, so it follows the
                // list bound at that moment.
                intent.putExtra("userId", list.get(position).getUserid());
                intent.putExtra("characteristic", characteristics);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches one row's child views; mainlLayout is looked up but not bound to anything in getView.
     */
    public static class ViewHolder {
        public TextView username;
        public TextView sms;
        public CircleImageView userlogo;
        public ImageView characteristicIcon;
        public TextView count;
        private RelativeLayout mainlLayout;
    }

    /**
     * Fades an avatar in over 500 ms only on the first successful load of its URI. Its static list
     * is separate from the one in DiscoverAdapter, because each nested class has its own.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
