/*
 * Binds a list of DiscoverBean posts to rows of a ListView. Each row shows a title, text, author
 * avatar, counts, a wide header image and a strip of thumbnails. getView reuses or creates a
 * ViewHolder, then rewires every click listener for the bean at that position. The favorite button
 * toggles a per-user preference and starts a love or stop-love thread with the shared MainHandler.
 * The avatar opens the author's page, a thumbnail opens a full-screen pager, the row opens the
 * post, and the menu opens a share sheet. The context must be an Activity, because many calls cast
 * it.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.LoveArticleThread;
import com.obdelia.com.threads.StopLoveArticleThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.TextTypeFactory;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;
import com.obdelia.com.youmi.activitys.ImageViewPagerActivity;
import com.obdelia.com.youmi.activitys.ShareBottomActivity;
import com.obdelia.com.youmi.activitys.ThemePlacardActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiscoverAdapter extends BaseAdapter {

    private Context context;
    /**
     * List mode chosen by the caller; with the value 1, un-favoriting a post also removes it from
     * this list at once.
     */
    private int fromType;
    /**
     * Options used only for author avatars; options below is used for the header image and the
     * thumbnails.
     */
    DisplayImageOptions mLogoOptions;
    DisplayImageOptions options;
    /**
     * Injected loader used for thumbnails and avatars; the header image is loaded through
     * ImageLoader.getInstance() instead.
     */
    private ImageLoader mImageLoader = null;
    /**
     * Starts empty, so getCount returns 0 before setData. setData swaps in the caller's list by
     * reference, so the removal in the favorite click also changes the caller's list.
     */
    private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();

    /**
     * One listener is shared by every load in this adapter. Its seen-URI list is static, so each
     * URI fades in once across all DiscoverAdapter instances.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private ListView listView;

    public DiscoverAdapter(Context mContext, ListView listView, int type, DisplayImageOptions logoOptions, DisplayImageOptions options,
                           ImageLoader mImageLoader) {
        // Built from the same context and passed to the favorite threads; it holds that context
        // only through a weak reference.
        this.handler = new MainHandler(mContext);
        this.context = mContext;
        this.fromType = type;
        this.mLogoOptions = logoOptions;
        this.options = options;
        this.mImageLoader = mImageLoader;
        this.listView = listView;
    }

    /**
     * Replaces the backing list without notifying the view; call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<DiscoverBean> list) {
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
        // The id is the position, so ids shift when the fromType 1 click removes an item.
        return position;
    }

    /**
     * Rows are recycled, so each call must reset every child view and listener for the bean at
     * this position. Anything left unset would keep the previous bean's value.
     */
    @Override

    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder holderRef;
        // Child views are looked up only when a row is first inflated; later calls read the holder
        // back from the view's tag.
        if (view == null) {
            holderRef = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.diacover_item, null);
            holderRef.content = (TextView) view.findViewById(R.id.content);
            holderRef.title = (TextView) view.findViewById(R.id.title);
            holderRef.userlogo = (CircleImageView) view.findViewById(R.id.userlogo);
            holderRef.username = (TextView) view.findViewById(R.id.username);
            holderRef.imageLayout = (LinearLayout) view.findViewById(R.id.image);
            holderRef.characteristicsIcon = (ImageView) view.findViewById(R.id.characteristics_icon);
            holderRef.menu = (ImageView) view.findViewById(R.id.shareMenu);
            holderRef.mainImage = (ImageView) view.findViewById(R.id.mainImage);
            holderRef.collection = (Button) view.findViewById(R.id.collection);
            holderRef.countsText = (TextView) view.findViewById(R.id.dingtext);
            view.setTag(holderRef);
        } else {
            holderRef = (ViewHolder) view.getTag();
        }
        final DiscoverBean bean = list.get(position);

        final String content = bean.getContent();
        String gender = bean.getGender();
        holderRef.content.setText(content);
        holderRef.username.setText(bean.getUsername());

        // The shared typeface is applied on every bind, so recycled rows always use it.
        Typeface textType = TextTypeFactory.getTextType(context);
        holderRef.title.setTypeface(textType);
        holderRef.content.setTypeface(textType);
        holderRef.username.setTypeface(textType);
        holderRef.collection.setTypeface(textType);
        holderRef.countsText.setTypeface(textType);

        holderRef.title.getPaint().setFakeBoldText(true);

        // A null or empty title falls back to a fixed default heading, so the title line is never
        // blank.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holderRef.title.setVisibility(View.VISIBLE);
            holderRef.title.setText(bean.getTitle());
        } else {
            holderRef.title.setText("云麓文苑精选直播贴");
        }

        // The initial icon comes from the bean. Clicks decide from the logged-in user's stored
        // "islove_<id>_<uid>" preference instead, which defaults to the bean's state.
        if (bean.isLove()) {
            holderRef.collection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_aly, 0, 0, 0);
        } else {
            holderRef.collection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_gray, 0, 0, 0);
        }

        holderRef.collection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless a user is logged in and some network is present; no message
                // is shown otherwise.
                if (BookApp.getLoginUser() != null && !NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    // The key joins post id and user id, e.g. post 42 and user 7 give
                    // "islove_42_7". When nothing is stored, the bean's flag supplies "1" or "0".
                    String islove = MySharedPreferences.getMySharedPreferences(context).getValue("islove_" + bean.getId() + "_" + BookApp.getLoginUser().getUid(), bean.isLove() ? "1" : "0");
                    if ("0".equals(islove)) {// 未收藏
                        holderRef.collection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_aly, 0, 0, 0);
                        // The icon and the stored flag change right away, without waiting for the
                        // request thread to finish.
                        new LoveArticleThread((Activity) context, handler, BookApp.getLoginUser().getUid(), bean.getId()).start();
                        MySharedPreferences.getMySharedPreferences(context).setValue("islove_" + bean.getId() + "_" + BookApp.getLoginUser().getUid(), "1");
                    } else if ("1".equals(islove)) {// 已收藏
                        holderRef.collection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_gray, 0, 0, 0);
                        new StopLoveArticleThread((Activity) context, handler, BookApp.getLoginUser().getUid(), bean.getId()).start();
                        MySharedPreferences.getMySharedPreferences(context).setValue("islove_" + bean.getId() + "_" + BookApp.getLoginUser().getUid(), "0");
                        // In mode 1, un-favoriting removes the post from the shared list and
                        // refreshes, so the row disappears. The position used is the one captured
                        // when this row was bound.
                        if (fromType == 1) {
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }

            }
        });

        // Builds one line from hostmax, drag count and love count, each followed by its own label,
        // separated by spaces.
        holderRef.countsText.setText(bean.getHostmax() + "楼" + " " + bean.getDragCount() + "顶" + " " + bean.getLoveCount() + "收藏");
        LinearLayout.LayoutParams param;
        // With a header image, the view spans the screen width at half that height, e.g. 1080 px
        // wide gives 1080 x 540. The top margin is set on the same params object after it is
        // assigned.
        if (!TextUtils.isEmpty(bean.getNewImage())) {
            param = new LinearLayout.LayoutParams(Util.getScreenWidth((Activity) context), Util.getScreenWidth((Activity) context) / 2);
            holderRef.mainImage.setLayoutParams(param);
            param.setMargins(0, 60, 0, 0);
            holderRef.mainImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getNewImage(), holderRef.mainImage, options, animateFirstListener);
        } else {
            // Without a header image, the view collapses to 0 x 0 and gets a transparent drawable,
            // so a recycled row shows no stale picture.
            param = new LinearLayout.LayoutParams(0, 0);
            holderRef.mainImage.setLayoutParams(param);
            holderRef.mainImage.setImageResource(R.drawable.transparent);
        }
        // 帖子配图：小图一排，点开全屏左右翻看大图
        holderRef.imageLayout.removeAllViews();
        // Only non-empty full-size URLs go into urls, so index counts within urls, not within
        // images. E.g. images {a, "", c} gives urls {a, c}, and c's tile opens the pager at 1.
        final ArrayList<String> urls = new ArrayList<String>();
        String[] images = bean.getImage();
        String[] smalls = bean.getSmallImages();
        for (int i = 0; images != null && i < images.length; i++) {
            if (TextUtils.isEmpty(images[i])) continue;
            final int index = urls.size();
            urls.add(images[i]);
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Three tiles fit per screen width, each 20 px narrower, plus 5 px margins on every
            // side. E.g. a 1080 px screen gives 340 px squares.
            int side = Util.getScreenWidth((Activity) context) / 3 - 20;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.setMargins(5, 5, 5, 5);
            holderRef.imageLayout.addView(iv, lp);
            // The tile shows the small image at the same index when there is one, and the full
            // image otherwise.
            String small = smalls != null && i < smalls.length && !TextUtils.isEmpty(smalls[i]) ? smalls[i] : images[i];
            mImageLoader.displayImage(small, iv, options, animateFirstListener);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewPagerActivity.class);
                    // Every tile passes the same full-size list, so the pager can swipe through
                    // all the images, starting from the tapped one.
                    intent.putStringArrayListExtra("images", urls);
                    intent.putExtra("position", index);
                    context.startActivity(intent);
                }
            });
        }
        // The strip is hidden when no usable URL was found, so an empty layout takes no space.
        holderRef.imageLayout.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        final String characteristics = bean.getUsermark();
        // Passes the user mark to CommonUtils together with the official, author and transparent
        // drawables to pick the badge.
        CommonUtils.setCharacteristics(holderRef.characteristicsIcon, characteristics, R.drawable.official_mark, R.drawable.author_mark,
                R.drawable.transparent);
        holderRef.userlogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI((Activity) context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(context, FriendCenterActivity.class);
                    intent.putExtra("userId", bean.getUserid());
                    // Adds FLAG_ACTIVITY_NEW_TASK and passes the user mark along with the user id.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("characteristic", characteristics);
                    context.startActivity(intent);
                }

            }

        });
        // Without a logo URL, a local default avatar is set, so the recycled view does not keep
        // another author's picture.
        if (!TextUtils.isEmpty(bean.getUserlogo())) {
            mImageLoader.displayImage(bean.getUserlogo(), holderRef.userlogo, mLogoOptions, animateFirstListener);
        } else {
            if ("1".equals(gender)) {
                holderRef.userlogo.setImageResource(R.drawable.usercentericon_nan);
            } else if ("2".equals(gender)) {

                holderRef.userlogo.setImageResource(R.drawable.usercentericon_nan);
            } else {
                holderRef.userlogo.setImageResource(R.drawable.usercentericon_nan);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row click checks the network through HttpComm, while the other listeners use
                // NetUtils.checkNet.
                if (!HttpComm.isNetworkAvalible(context)) {
                    Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ThemePlacardActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("userid", bean.getUserid());
                    intent.putExtra("characteristic", bean.getUsermark());
                    context.startActivity(intent);
                }

            }
        });

        holderRef.menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI((Activity) context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(context, ShareBottomActivity.class);
                    // The share title, message and cover fall back to fixed defaults when the post
                    // lacks them. The cover comes from getMainImage, not from the getNewImage
                    // shown in the row.
                    String title = "云麓文苑火热直播";
                    String message = "云麓文苑主题贴";
                    String bookcover = "";
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        title = bean.getTitle();
                    }
                    if (!TextUtils.isEmpty(bean.getContent())) {
                        message = bean.getContent();
                    }

                    if (!TextUtils.isEmpty(bean.getMainImage())) {
                        bookcover = bean.getMainImage();
                    } else {
                        bookcover = "http://appcdn.example/images/android_tj/share_posts.png";
                    }
                    intent.putExtra("message", message);
                    intent.putExtra("title", title);
                    intent.putExtra("bookcover", bookcover);
                    intent.putExtra("type", "discover");
                    intent.putExtra("id", bean.getId());
                    // The share link carries the post id as a query parameter, so it matches the
                    // id extra above.
                    intent.putExtra("url", "http://app.example/posts-user_posts_share?appid=1&id=" + bean.getId());
                    context.startActivity(intent);
                }
            }
        });
        // Text colors are set last, after all content, to follow the current day or night setting.
        CommonUtils.setDiscoverTitleTextColorByDayOrNight((Activity) context, holderRef.title);
        CommonUtils.setDiscoverContentTextColorByDayOrNight((Activity) context, holderRef.content);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight((Activity) context, holderRef.username);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight((Activity) context, holderRef.countsText);
        return view;
    }

    private MainHandler handler;

    /**
     * Holds the context only weakly, so a pending message does not keep it alive. handleMessage
     * returns early once the context has been collected.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<Context> mActivity;

        public MainHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Context theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }

        }
    }

    /**
     * Caches the child views of one inflated row, so findViewById runs only when the row is
     * created.
     */
    private static class ViewHolder {

        public ImageView characteristicsIcon;
        public ImageView menu;
        public LinearLayout imageLayout;
        public CircleImageView userlogo;
        public TextView title;
        public TextView username;
        public TextView content;
        public ImageView mainImage;
        public Button collection;
        public TextView countsText;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
     * the same URI, such as after scrolling back, appear without animation. The list is static and
     * synchronized, and it is shared by every instance of this listener.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the list unchanged, so a later successful load of that URI
            // still fades in.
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
