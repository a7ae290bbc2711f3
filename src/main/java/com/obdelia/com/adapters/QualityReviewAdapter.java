/*
 * Backs a list of book reviews: BindData supplies QualityReviewBean items, and getView binds each
 * to a recycled row, setting typeface, texts, counts, a sex icon, the avatar (via Universal Image
 * Loader, faded in the first time a URI is shown) and day/night colours. Tapping parts of the row
 * opens the share screen, the poster's profile, the book detail, the author's works, or the reply
 * screen, which is reached from both the comment button and the row itself. The like button
 * records the like per review and user in MySharedPreferences, shows the incremented count and
 * starts a SupportThread. Once any like happens, isSupport makes every later bind read counts from
 * preferences.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.SupportThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.TextTypeFactory;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.AuthorWorksActivity;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;
import com.obdelia.com.youmi.activitys.NovelDetailedActivity;
import com.obdelia.com.youmi.activitys.ShareBottomActivity;
import com.obdelia.com.youmi.activitys.ShupingReplyActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QualityReviewAdapter extends BaseAdapter {

    private Activity context;

    /**
     * Starts empty so getCount returns 0 until BindData is called.
     */
    private ArrayList<QualityReviewBean> list = new ArrayList<QualityReviewBean>();
    private DisplayImageOptions mOptions = null;
    private ImageLoader mImageLoader = null;
    /**
     * Read once from the logged-in user at construction; if nobody was logged in then, both stay
     * null, and string concatenation in the like key inserts the text "null".
     */
    private String uid, token;
    /**
     * Public and shared by all rows: after the first like, every bind looks up the count stored
     * under "supportTotalCount" plus the review's pid, falling back to the bean's own count.
     */
    public boolean isSupport = false;

    /**
     * One listener instance is shared by all rows; its record of shown URIs is static, so it spans
     * adapters too.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public QualityReviewAdapter(Activity context, DisplayImageOptions mOptions, ImageLoader mImageLoader) {
        this.context = context;
        this.mOptions = mOptions;
        this.mImageLoader = mImageLoader;
        if (BookApp.getLoginUser() != null) {
            uid = BookApp.getLoginUser().getUid();
            token = BookApp.getLoginUser().getToken();
        }
    }
    /**
     * Replaces the list reference without notifying the view; the caller must refresh it.
     */
    public void BindData(ArrayList<QualityReviewBean> list) {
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
    public View getView(final int position, View v, ViewGroup vg) {
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.qualityreview_item, null);
            holder.author = (TextView) v.findViewById(R.id.author);
            holder.bookname = (TextView) v.findViewById(R.id.bookname);
            holder.content = (TextView) v.findViewById(R.id.content);
            holder.drag = (LinearLayout) v.findViewById(R.id.drag);
            holder.logo = (CircleImageView) v
                    .findViewById(R.id.logo);
            holder.sex = (ImageView) v.findViewById(R.id.sex);
            holder.share = (LinearLayout) v.findViewById(R.id.share);
            holder.sms = (LinearLayout) v.findViewById(R.id.sms);
            holder.time = (TextView) v.findViewById(R.id.time);
            holder.username = (TextView) v.findViewById(R.id.username);
            holder.dragImg = (ImageView) v.findViewById(R.id.img_drag);
            holder.txt_drag = (TextView) v.findViewById(R.id.txt_drag);
            holder.txt_share = (TextView) v.findViewById(R.id.txt_share);
            holder.txt_sms = (TextView) v.findViewById(R.id.txt_sms);
            holder.contentLayout = (LinearLayout) v
                    .findViewById(R.id.content_layout);
            holder.user = (RelativeLayout) v.findViewById(R.id.user);
            holder.naniuLayout = (LinearLayout) v.findViewById(R.id.anniu);
            holder.characteristicsIcon = (ImageView) v.findViewById(R.id.characteristics_icon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Fallback avatar used when the bean has no logo; both sex branches assign the same
        // drawable, so the fallback never differs by sex.
        int def = R.drawable.usercentericon_nan;

        final QualityReviewBean dBean = list.get(position);

        Typeface textType = TextTypeFactory.getTextType(context);
        holder.author.setTypeface(textType);
        holder.username.setTypeface(textType);
        holder.bookname.setTypeface(textType);
        holder.time.setTypeface(textType);
        holder.content.setTypeface(textType);

        holder.author.setText(dBean.getAuthor());
        holder.bookname.setText(dBean.getBookname());
        holder.content.setText(dBean.getContent());
        holder.txt_share.setText(dBean.getShareCount());
        holder.txt_sms.setText(dBean.getSmsCount());
        String supportCount;
        if (!isSupport) {
            supportCount = dBean.getDragCount();
        } else {
            supportCount = MySharedPreferences.getMySharedPreferences(context)
                    .getValue(
                            "supportTotalCount" + dBean.getPid(),
                            dBean.getDragCount());
        }
        holder.txt_drag.setText(supportCount);
        // Names longer than 8 characters are cut to their first 8; a 10-character name shows only
        // characters 0 through 7.
        if (dBean.getUsername().length() > 8) {
            holder.username.setText(dBean.getUsername().substring(0, 8));
        } else {
            holder.username.setText(dBean.getUsername());
        }

        String characteristic = dBean.getUsermark();
        CommonUtils.setCharacteristics(holder.characteristicsIcon,characteristic,R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
        String sex = dBean.getSex();
        // The bean time must be a numeric string, since Long.parseLong throws
        // NumberFormatException otherwise and the bind fails.
        String time = CommonUtils.getTime(Long.parseLong(dBean.getTime()));
        holder.time.setText(time);
        // Sex "1" shows the boy icon, "2" the girl icon; an empty or any other value shows a
        // transparent image.
        if (!TextUtils.isEmpty(sex)) {
            if ("1".equals(sex)) {
                holder.sex.setVisibility(View.VISIBLE);
                def = R.drawable.usercentericon_nan;
                holder.sex.setImageResource(R.drawable.boy);
            } else if ("2".equals(sex)) {
                holder.sex.setVisibility(View.VISIBLE);
                def = R.drawable.usercentericon_nan;
                holder.sex.setImageResource(R.drawable.gril);
            } else {
                holder.sex.setImageResource(R.drawable.transparent);
            }
        } else {
            holder.sex.setImageResource(R.drawable.transparent);
        }
        // An empty or null logo URL skips the network load and shows the fallback drawable
        // directly.
        if (!TextUtils.isEmpty(dBean.getLogo())) {
            mImageLoader.displayImage(dBean.getLogo(), holder.logo, mOptions,
                    animateFirstListener);
        } else {
            holder.logo.setImageResource(def);
        }

        // Effectively final copies so the anonymous listeners below can capture this bind's
        // holder, count and mark; dragCount is the count shown at bind time.
        final ViewHolder dragHolder = holder;
        final String dragCount = supportCount;
        final String characteristics = characteristic;
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline taps show a network-error toast instead of opening the share screen.
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(context, context.getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent gotoShare = new Intent(context,
                            ShareBottomActivity.class);
                    gotoShare.putExtra("aid", dBean.getArticleId());
                    gotoShare.putExtra("tid", dBean.getPid());
                    gotoShare.putExtra("message", dBean.getContent());
                    gotoShare.putExtra("title", dBean.getBookname());
                    gotoShare.putExtra("bookcover", dBean.getBookcover());
                    gotoShare.putExtra("type", "1");
                    context.startActivity(gotoShare);
                }
            }
        });
        holder.drag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The like flag key joins tid, uid and article id as text; with tid "12", uid "7"
                // and article id "300" it is "supportCount127300", and a stored "1" means already
                // liked.
                String isSupportStr = MySharedPreferences.getMySharedPreferences(
                        context).getValue(
                        "supportCount" + dBean.getTid() + uid
                                + dBean.getArticleId(), "0");
                if ("1".equals(isSupportStr)) {
                    ViewUtils.toastOnUI(context,
                            "亲，你已经赞过此条评论。", Toast.LENGTH_SHORT);
                } else {

                    // Offline, the tap returns silently: no toast, no count change and no flag is
                    // stored.
                    if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                        return;
                    }
                    // Setting this flag changes how every row reads its count from the next bind
                    // on.
                    isSupport = true;
                    // The new count comes from the bean's original count, so "5" becomes 6; the
                    // bean itself keeps "5".
                    int supportCount = Integer.parseInt(dBean.getDragCount()) + 1;
                    dragHolder.txt_drag.setText(supportCount + "");
                    // The liked flag is saved before the request thread starts, so a second tap is
                    // refused even if the request later fails.
                    MySharedPreferences.getMySharedPreferences(context)
                            .setValue(
                                    "supportCount" + dBean.getTid() + uid
                                            + dBean.getArticleId(), "1");
                    // tid and pid must parse as integers; the thread receives the already
                    // incremented count.
                    new SupportThread(
                            context,
                            uid,
                            token,
                            Integer.parseInt(dBean.getTid()),
                            Integer.parseInt(dBean.getPid()),
                            supportCount).start();
                }

            }

        });

        holder.logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the poster's profile; unlike the notice list, no mark extra is passed
                // here.
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(context, context.getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(context,
                            FriendCenterActivity.class);
                    intent.putExtra("userId", dBean.getUserid());
                    context.startActivity(intent);
                }

            }
        });
        holder.bookname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(context, context.getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(context,
                            NovelDetailedActivity.class);
                    // The book detail screen takes its arguments in a Bundle under "newbook", with
                    // flag 1 and the cover URL.
                    Bundle b = new Bundle();
                    b.putString("Articleid", dBean.getArticleId());
                    b.putInt("flag", 1);
                    b.putString("bookLogo", dBean.getBookcover());
                    intent.putExtra("newbook", b);
                    context.startActivity(intent);
                }
            }
        });
        holder.author.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(context, context.getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent gotoAuthorWorks = new Intent(context,
                            AuthorWorksActivity.class);
                    gotoAuthorWorks.putExtra("authorid",
                            dBean.getAuthorId());
                    gotoAuthorWorks.putExtra("title", dBean.getAuthor());
                    context.startActivity(gotoAuthorWorks);
                }

            }
        });
        holder.sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button and the row click check connectivity through HttpComm and show a
                // Toast directly, whereas the other buttons use NetUtils and ViewUtils.
                if (!HttpComm.isNetworkAvalible(context)) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.network_err),Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent in = new Intent(context,ShupingReplyActivity.class);
                Bundle bu = new Bundle();
                bu.putString("author", dBean.getUsername());
                bu.putString("time", CommonUtils.getTime(Long.parseLong(dBean.getTime())));
                bu.putString("content", dBean.getContent());
                bu.putString("userid", dBean.getUserid());
                bu.putString("aid", dBean.getArticleId());
                bu.putInt("tid", Integer.parseInt(dBean.getTid()));
                bu.putInt("pid", Integer.parseInt(dBean.getPid()));
                // Reply count, tid and pid must be numeric strings or Integer.parseInt throws
                // before the reply screen opens.
                bu.putInt("replies", Integer.parseInt(dBean.getSmsCount()));
                // Passes the count captured at bind time, so a like made in this same bind is not
                // reflected until the row is rebound.
                bu.putInt("supportcount", Integer.parseInt(dragCount));
                bu.putString("icon", dBean.getLogo());
                bu.putString("characteristics", characteristics);
                in.putExtra("replytopicinfo", bu);
                context.startActivity(in);
            }
        });
        // A tap anywhere else on the row opens the same reply screen with the same bundle as the
        // comment button.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!HttpComm.isNetworkAvalible(context)) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.network_err),Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent in = new Intent(context,ShupingReplyActivity.class);
                Bundle bu = new Bundle();
                bu.putString("author", dBean.getUsername());
                bu.putString("userid", dBean.getUserid());
                bu.putString("time", CommonUtils.getTime(Long.parseLong(dBean.getTime())));
                bu.putString("content", dBean.getContent());
                bu.putString("aid", dBean.getArticleId());
                bu.putInt("tid", Integer.parseInt(dBean.getTid()));
                bu.putInt("pid", Integer.parseInt(dBean.getPid()));
                bu.putInt("replies", Integer.parseInt(dBean.getSmsCount()));
                bu.putInt("supportcount", Integer.parseInt(dragCount));
                bu.putString("icon", dBean.getLogo());
                bu.putString("characteristics", characteristics);
                in.putExtra("replytopicinfo", bu);
                context.startActivity(in);
            }
        });

        // Day/night backgrounds and text colours are reapplied on every bind, so recycled rows
        // pick up the current mode.
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, v);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.user);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.contentLayout);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.naniuLayout);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.bookname);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.author);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.sms);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.drag);
        CommonUtils.setDisacoverBackgroundByDayOrNight(context, holder.share);

        CommonUtils.setDiscoverContentTextColorByDayOrNight(context, holder.content);
        CommonUtils.setDiscoverTitleTextColorByDayOrNight(context, holder.username);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight(context, holder.time);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight(context, holder.txt_drag);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight(context, holder.txt_share);
        CommonUtils.setDiscoverGongnengTextColorByDayOrNight(context, holder.txt_sms);

        return v;
    }

    public static class ViewHolder {
        public TextView author;// 作者
        public TextView bookname;// 书名
        public TextView content;// 内容
        public LinearLayout drag;// 点赞
        public CircleImageView logo;// logo
        public ImageView sex;// 性别
        public LinearLayout share;// 分享
        public LinearLayout sms;// 评论
        public TextView time;// 时间
        public TextView username;// 用户名
        public ImageView dragImg;
        public TextView txt_drag;
        public TextView txt_share;
        public TextView txt_sms;
        public LinearLayout contentLayout;
        public RelativeLayout user;
        public LinearLayout naniuLayout;
        public ImageView characteristicsIcon;
    }

    /**
     * Fades an avatar in over 500 ms only the first time its URI finishes loading in this process;
     * later loads of the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, synchronized list of shown URIs; it grows by one entry per distinct URI and is
         * not cleared here, and contains scans it linearly.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap is ignored and not recorded, so the next successful load of that URI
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
