/*
 * Binds a list of DiscoverBean entries to thread-floor rows inflated from theme_placard_item,
 * reusing recycled rows through a ViewHoder stored as the view tag. Each getView call fills text,
 * gender and avatar, sizes the main image from the pixel size encoded in its URL, and attaches
 * fresh click listeners that open the floor detail, profile, full image, reply and report screens
 * after a network check. A like tap records a per-user flag in MySharedPreferences, raises the
 * shown count at once and starts a SupportArticleDiscoverThread that answers through the adapter's
 * Handler. The isSupport field is shared by every row, and setdata swaps the backing list without
 * redrawing it.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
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
import com.obdelia.com.threads.SupportArticleDiscoverThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.TextTypeFactory;
import com.obdelia.com.utils.UIThreadHandler;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FloorDetailActivity;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;
import com.obdelia.com.youmi.activitys.ImageActivity;
import com.obdelia.com.youmi.activitys.PublishDiscoverActivity;
import com.obdelia.com.youmi.activitys.ReportDiscoverActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子adapter
 */

public class ThemeAdapter extends BaseAdapter {

	/**
	 * Supplied by the caller and used for both the main image and the avatar of every row.
	 */
	private ImageLoader mImageLoader = null;
	/**
	 * One listener instance serves all rows; its record of already faded-in URIs is static, so it
	 * is also shared with any other adapter in the process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * setdata stores the caller's list reference here, so size and positions follow that list.
	 */
	private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();
	private Activity context;
	DisplayImageOptions options;
	DisplayImageOptions mLogoOptions;
	/**
	 * Set to true by the first like tap that passes its checks and never reset; from then on every
	 * row's like count is read from the "supportFloorCount_" preference, with the bean's count as
	 * the fallback.
	 */
	private boolean isSupport = false;

	public ThemeAdapter(Activity c, DisplayImageOptions options,DisplayImageOptions mLogoOptions,ImageLoader mImageLoader) {
		this.context = c;
		this.options = options;
		this.mLogoOptions = mLogoOptions;
		this.mImageLoader = mImageLoader;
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
		// The id is just the position, so it changes whenever setdata installs a list in a
		// different order.
		return position;
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * toasts run on that thread.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Only what 444 is handled, and its obj must be a String; result "1" and "3" each show
    		// a toast, any other result is ignored silently.
    		if (msg.what == 444) {
    			String result = (String)msg.obj;
    			if ("1".equals(result)) {
    				Toast.makeText(context,"举报成功", Toast.LENGTH_SHORT).show();
    			}else if ("3".equals(result)) {
    				Toast.makeText(context,"亲，您已经举报过了哦~", Toast.LENGTH_SHORT).show();
    			}
    		}
    	};
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder = null;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder
		// saved as their tag.
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.theme_placard_item, null);

			hoder.content = (TextView) convertView.findViewById(R.id.content);
			hoder.floor = (TextView) convertView.findViewById(R.id.floorCount);
			hoder.image = (ImageView) convertView.findViewById(R.id.image);
			hoder.time = (TextView) convertView.findViewById(R.id.publish_time);
			hoder.userlogo = (CircleImageView) convertView.findViewById(R.id.userlogo);
			hoder.username = (TextView) convertView.findViewById(R.id.username);
			hoder.louzhu = (TextView) convertView.findViewById(R.id.louzhu);
			hoder.gender = (ImageView) convertView.findViewById(R.id.sex);
			hoder.characteristicsIcon = (ImageView) convertView.findViewById(R.id.characteristics_icon);
			hoder.draglayout = (Button) convertView.findViewById(R.id.drag);
			hoder.reportLayout = (Button) convertView.findViewById(R.id.report);
			hoder.smsLayout = (Button) convertView.findViewById(R.id.sms);
			hoder.fenge = convertView.findViewById(R.id.fenge);

			convertView.setTag(hoder);
			
		}else{
			hoder = (ViewHoder) convertView.getTag();
		}
		
		// Every listener below captures this bean, and all of them are reattached on each bind, so
		// a recycled row never acts on the bean it showed before.
		final DiscoverBean dBean = list.get(position);
		String usermark = dBean.getUsermark();
		CommonUtils.setCharacteristics(hoder.characteristicsIcon, usermark, R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		Typeface face = TextTypeFactory.getTextType(context);
		hoder.content.setTypeface(face);
		hoder.username.setTypeface(face);
		hoder.time.setTypeface(face);
		hoder.floor.setTypeface(face);
		hoder.floor.setText(dBean.getOrderNum() + "楼");
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(context,FloorDetailActivity.class);
					intent.putExtra("id", dBean.getId());
					intent.putExtra("host", dBean.getUsername());
					intent.putExtra("userid",dBean.getUserid());
					intent.putExtra("type","theme");
					context.startActivity(intent);
				}
			}
		});
		hoder.userlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(context,FriendCenterActivity.class);
					intent.putExtra("userId", dBean.getUserid());
					context.startActivity(intent);
				}
			}
		});

		hoder.username.setText(dBean.getUsername());
		hoder.time.setText(dBean.getTime());
		hoder.content.setText(dBean.getContent());
		
		// The badge, gender icon and main image change visibility through posted runnables, so
		// those changes land after getView returns, while text and images are set at once.
		if (dBean.isHost()) {
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.louzhu.setVisibility(View.VISIBLE);
				}
			});
		}else{
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.louzhu.setVisibility(View.GONE);
				}
			});
		}
		
		String gender = dBean.getGender();
		// Gender "1" and "2" make the icon visible with the matching drawable; any other value
		// only sets a transparent drawable and leaves visibility as the recycled row had it.
		if("1".equals(gender)){
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.gender.setVisibility(View.VISIBLE);
				}
			});
			hoder.gender.setImageResource(R.drawable.boy);
		}else if("2".equals(gender)){
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.gender.setVisibility(View.VISIBLE);
				}
			});
			hoder.gender.setImageResource(R.drawable.gril);
		}else{
			hoder.gender.setImageResource(R.drawable.transparent);
			// This placeholder is replaced once the avatar request further down completes.
			hoder.userlogo.setImageResource(R.drawable.usercentericon_nan);
		}
		
		//根据图片地址中的宽高设置图片显示尺寸
		int mimageWidth = 0;
		int mimageHeight = 0;
		ViewGroup.LayoutParams para;  
        para = hoder.image.getLayoutParams();
        final String url = dBean.getMainImage();
        if (!TextUtils.isEmpty(url)) {
        	// Takes the pixel size from a URL ending in "_<width>_<height>.<ext>". For
        	// "pic_640_480.jpg", group 2 is 640 and group 3 is 480. The first group is greedy, so
        	// only the last two number runs before the extension count. A URL that does not match
        	// leaves both at 0, and the view goes back to the layout's wrap_content size.
        	Pattern p =Pattern.compile("^(.*)_([0-9]+)_([0-9]+)\\.([^\\.]*)$");
    		Matcher m = p.matcher(url);
            if(m.find())
            {
            	mimageWidth = Integer.parseInt(m.group(2));
            	mimageHeight = Integer.parseInt(m.group(3));
            } 
            // Three cases: a narrower image is scaled up to screen width, as 640x480 on a
            // 1080x1920 screen gives 480*1080/640 = 810 high and 1020 wide, with no height cap; an
            // equal width keeps its height; a wider one is scaled down, as 2160x1000 gives 500.
            // The last two cap height at screen height minus 100, so 1080x2400 becomes 1020x1820.
            int screenWidth = Util.getScreenWidth(context);
            int screenHeigh = Util.getScreenHeigh(context);
            if (mimageWidth != 0 && mimageHeight != 0) {
            	if (mimageWidth < screenWidth) {
            		// mimageWidth is non-zero here, which the enclosing check guarantees, so the
            		// division is defined.
            		int newHeight =(int)(mimageHeight*(((double)screenWidth)/mimageWidth));
            		para.width = screenWidth-60;
            		para.height = newHeight;
            		hoder.image.setLayoutParams(para);
            	}else if(mimageWidth >= screenWidth){
            		if (mimageWidth == screenWidth) {
            			int newHeight = mimageHeight;
						para.width = mimageWidth-60;
						para.height = newHeight;
						if (newHeight > screenHeigh) {
							para.height = screenHeigh-100;
						}
						hoder.image.setLayoutParams(para);
					} else {
						int newHeight = (int) (mimageHeight*(((double)screenWidth)/mimageWidth));
						para.width = screenWidth-60;
						para.height = newHeight;
						if (newHeight > screenHeigh) {
							para.height = screenHeigh-100;
						}
						hoder.image.setLayoutParams(para);
					}
            	}
            } else {
            	// Without a usable size the view falls back to wrapping its content.
            	para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            	para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            	hoder.image.setLayoutParams(para);
            }
            // The box is 60 pixels narrower than the scaled height assumes, so FIT_CENTER keeps
            // the picture's aspect ratio inside it.
            hoder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		
		if (!TextUtils.isEmpty(dBean.getMainImage())) {
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.image.setVisibility(View.VISIBLE);
				}
			});
			mImageLoader.displayImage(dBean.getMainImage(), hoder.image, options,animateFirstListener);
		}else{
			final ViewHoder mhoder = hoder;
			UIThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mhoder.image.setVisibility(View.GONE);
				}
			});
		}
		// Rows without an image also get this listener, but their image view is hidden.
		hoder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImageActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		// The avatar is requested on every bind whatever the gender branch did.
		mImageLoader.displayImage(dBean.getUserlogo(), hoder.userlogo, mLogoOptions,animateFirstListener);
		
		// After any like on this adapter, every row takes its count from the preference keyed by
		// floor id.
		if (isSupport) {
			hoder.draglayout.setText("  " + MySharedPreferences.getMySharedPreferences(context).getValue("supportFloorCount_" + dBean.getId(), dBean.getDragCount()) + " ");
		} else {
			hoder.draglayout.setText("  " + dBean.getDragCount() + " ");
		}
		final ViewHoder mhoder = hoder;
		hoder.draglayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user the tap does nothing.
				if(BookApp.getLoginUser() != null){
					// A stored value of "1" under this floor's and the logged-in user's key marks
					// the row as liked by that user on this device. The check runs before any
					// network call, so a second tap shows only the toast.
					String value = MySharedPreferences.getMySharedPreferences(context).getValue("supportCount"+dBean.getId()+"_theme"+BookApp.getLoginUser().getUid(), "0");
					if ("1".equals(value)) {
						Toast.makeText(context,"亲，你已经赞过此条评论。", Toast.LENGTH_SHORT).show();
					}else{
						// When offline the tap is ignored with no message, and nothing is stored.
						if (!NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
							//只更新当前条目的点赞数，不刷新整个列表
							isSupport = true;
							// The new count comes from the bean's count string plus one; a
							// non-numeric count makes parseInt throw here. The bean itself is not
							// updated.
							int count = Integer.parseInt(dBean.getDragCount()) + 1;
							mhoder.draglayout.setText("  " + count + " ");
							// The flag is saved before the request starts, so the row counts as
							// liked even if the background request later fails.
							MySharedPreferences.getMySharedPreferences(context).setValue("supportCount"+dBean.getId()+"_theme"+BookApp.getLoginUser().getUid(), "1");
							// The thread gets the adapter's handler, which shows a toast only for
							// result "1" or "3" sent under what 444.
							new SupportArticleDiscoverThread(context, handler, BookApp.getLoginUser().getUid(), dBean.getId(), dBean.getOrderNum(),dBean.getPostdId(),count,"7").start();
							Toast.makeText(context,"点赞成功", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		// The reply count is shown as-is, padded with spaces like the like count.
		hoder.smsLayout.setText(" " + dBean.getRepCount() + " ");
		hoder.smsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(context,PublishDiscoverActivity.class);
					intent.putExtra("type","sonreply");
					intent.putExtra("id",dBean.getId());
					// landnum is the floor's own number, whatever the list's order.
					intent.putExtra("landnum",dBean.getOrderNum());
					intent.putExtra("username", dBean.getUsername());
					intent.putExtra("touserid", dBean.getUserid());
					context.startActivity(intent);
				}
			}
		});
		hoder.reportLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(context,ReportDiscoverActivity.class);
					intent.putExtra("id",dBean.getId());
					context.startActivity(intent);
				}
			}
		});
		
		// Day or night text colours are applied last, over the typeface and text set above.
		CommonUtils.setDiscoverContentTextColorByDayOrNight(context, hoder.content);
		CommonUtils.setDiscoverTitleTextColorByDayOrNight(context, hoder.username);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(context, hoder.time);
		
		return convertView;
	}

	/**
	 * Only the reference is stored; nothing here calls notifyDataSetChanged, so the caller must do
	 * that to redraw.
	 */
	public void setdata(ArrayList<DiscoverBean> list) {
		this.list = list;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this process;
	 * later loads of the same URI show without animation. The synchronized list keeps every URI it
	 * records.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the views of one inflated row so a recycled row skips findViewById; getView fills
	 * these fields once, when it inflates the row.
	 */
	private static class ViewHoder {
		
		public TextView title;
		public TextView username;
		public TextView time;
		public TextView content;
		public TextView louzhu;
		public TextView floor;
		public ImageView image;
		public CircleImageView userlogo;
		public ImageView characteristicsIcon;
		public ImageView gender;
		public Button draglayout;
		public Button smsLayout;
		public Button reportLayout;
		public ImageView jubao;
		public View fenge;
		
	}
}
