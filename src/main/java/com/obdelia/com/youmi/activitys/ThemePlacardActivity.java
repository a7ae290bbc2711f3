/*
 * Shows one discussion post: the opening post sits in the list header and the replies are paged
 * into the ListView below it, with a row of liker avatars and a bottom bar for reply, like,
 * favourite and share. onCreate starts three background threads, for the opening post, the first
 * 10 likers and the first page of replies, and each reports back through the single Handler with
 * its own message code. The handler writes the shared fields landlord, themes, drags, pageCount
 * and the counts, and the click and scroll handlers read them back. Which reply list is requested
 * depends on two flags, isSequence and isViewLand, which choose one of four mode codes. Every mode
 * change resets page to 1, so the next reply replaces the list, while scrolling to the end appends
 * further pages.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.ThemeAdapter;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.fragment.DiscoverFragment;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.UserAuthorityVerifyTask;
import com.obdelia.com.threads.DragDiscoverListThread;
import com.obdelia.com.threads.LandlordArticleThread;
import com.obdelia.com.threads.LoveArticleThread;
import com.obdelia.com.threads.StopLoveArticleThread;
import com.obdelia.com.threads.SupportArticleDiscoverThread;
import com.obdelia.com.threads.ThemeArticleThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.TextTypeFactory;
import com.obdelia.com.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click and scroll listener. onClick tells views apart by reference, so
 * each clickable view must be stored in a field that it compares against.
 */
public class ThemePlacardActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener {

	private ImageView btn_back;
	private RelativeLayout mianlayout ;
	private RelativeLayout draglist;
	private RelativeLayout topbarLayout;
	
	/**
	 * Post id taken from the "id" intent extra. Every thread keys its request on it.
	 */
	private String postId;
	/**
	 * Taken from the "userid" extra. It is passed to the unfiltered reply requests, to the reply
	 * screen and into the local like key.
	 */
	private String touserid;
	private ListView listView;
	private View landView;
	private ThemeAdapter adapter;
	private View footerview;
	private int lastItem;
	/**
	 * 1-based number of the newest reply page requested. The 888 handler compares it against 1 to
	 * decide between replacing and appending, so it must be set before the request is started.
	 */
	private int page = 1;
	/**
	 * Number of replies asked for per page.
	 */
	private int size = 5;
	/**
	 * isViewLand limits replies to the opening poster. isLove mirrors the favourite state shown by
	 * the heart icon.
	 */
	private boolean isViewLand,isLove;
	/**
	 * True for ascending order, false for reversed.
	 */
	private boolean isSequence = true;
	/**
	 * Holds the opening post at index 0. It stays empty until message 999 arrives.
	 */
	private ArrayList<DiscoverBean> landlord = new ArrayList<DiscoverBean>();
	/**
	 * Reply list that is handed to the adapter when page 1 arrives. Later pages are appended to
	 * this same list.
	 */
	private ArrayList<DiscoverBean> themes = new ArrayList<DiscoverBean>();
	/**
	 * Likers from message 222. The avatar clicks index into it by position 0 to 5.
	 */
	ArrayList<BookFriendBean> drags = new ArrayList<BookFriendBean>();
	/**
	 * Mode codes sent to ThemeArticleThread. They are chosen from isSequence and isViewLand: both
	 * true gives 4, ascending with no filter gives 1, reversed with the filter gives 5, and
	 * reversed with no filter gives 2.
	 */
	private static final int SQQUENCE = 1;
	private static final int REVERSE = 2;
	private static final int ONLY_VEW_LAND = 3;
	private static final int SQQUENCE_AND_ONLY_VIEW_LAND = 4;
	private static final int REVERSE_AND_ONLY_VIEW_LAND = 5;
	/**
	 * Total number of reply pages, taken from msg.arg1 of the latest 888 message. Zero means
	 * unknown, and the footer is then left as it is.
	 */
	private int pageCount;
	private ImageView more;
	private LinearLayout bottomlayout;
	private TextView supportext;
	private TextView lovetext;
	
	/**
	 * loveCount is the shown favourite count, changed by one on each confirmed add or remove.
	 * dragCount is the total liker count from message 222.
	 */
	private int loveCount,dragCount;
	private ImageView reply;
	private LinearLayout loveLayout;
	private ImageView love;
	private LinearLayout replyLayout;
	private LinearLayout zanLayout;
	private AnimationDrawable mLoadAnim;
	private ImageView mLoadingView;
	private TextView mStateTextView;
	private TextView dragCountView;
	private ImageView mainImage;
	private View line1;
	private View line2;
	private TextView caption;
	private TextView content;
	private TextView pubTime;
	private CircleImageView friend1,friend2,friend3,friend4,friend5,friend6;
	private TextView username;
	private CircleImageView userlogo;
	private ImageView support;
	private ImageView hostCharacteristics;
	private ImageView shareBtn;
	private ImageView gender;
	
	/**
	 * Progress dialog shown when the order or filter changes, and cancelled by the next 888
	 * message.
	 */
	private Dialog loading = null;
	DisplayImageOptions imageOptions;
	DisplayImageOptions logoOptions;
	private ImageCacheLoader mImageLoader;
	private ImageLoader imageLoader = null;
	private PopupWindow pop;
	
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "ThemePlacardActivity";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 999){
				// obj replaces the landlord list, and the header is shown only when it is
				// non-null. Most click handlers below read landlord.get(0), so they do nothing
				// until this message has arrived with at least one post.
				landlord = (ArrayList<DiscoverBean>) msg.obj;
				if(landlord != null){
					landView.setVisibility(View.VISIBLE);
					setlandlordInfo(landlord);
				}
			}else if(msg.what == 888){
				
				if(loading.isShowing()){
					loading.cancel();
				}
				// Copied on every page, so a changed total after a mode switch takes effect at
				// once.
				pageCount = msg.arg1;
				// Page 1 means a fresh load or a mode switch, so the list object itself is
				// replaced. For example, page 1 with 5 items shows 5 rows, and page 2 then adds 5
				// more to the same list.
				if(page == 1){
					themes = (ArrayList<DiscoverBean>) msg.obj;
					adapter.setdata(themes);
					// An empty first page leaves nothing to scroll to, so the loading footer is
					// dropped.
					if(themes.size() == 0){
						listView.removeFooterView(footerview);
					}
				}else{
					themes.addAll((ArrayList<DiscoverBean>)msg.obj);
				}
				
				adapter.notifyDataSetChanged();
				// The footer is only ever made visible here, when more pages remain. For example,
				// page 1 of 3 shows it.
				if(pageCount != 0){
					if(page < pageCount ){
						footerview.setVisibility(View.VISIBLE);
					}
				}
			
			}else if(msg.what == 444){
				// String result code. "1" and "3" each show a toast, and any other value is
				// ignored.
				String str = (String) msg.obj;
				 if("1".equals(str)){
					Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
				}else if("3".equals(str)){
					Toast.makeText(getApplicationContext(), "亲，您已经举报过了哦~", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == 777){
				// "1" is the server confirming a new like, and "3" means the user had already
				// liked the post.
				String str = (String) msg.obj;
				 if("1".equals(str)){
					Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
					// The first 10 likers are reloaded once the like is stored, so the avatar row
					// includes this user.
					new DragDiscoverListThread(ThemePlacardActivity.this, postId, handler, 1, 10).start();
				}else if("3".equals(str)){
					Toast.makeText(getApplicationContext(), "亲，您已经点过赞了哦~", Toast.LENGTH_SHORT).show();
					// Liked before elsewhere: the count shown goes back to the server's.
					supportext.setText(landlord.get(0).getDragCount()+" 赞");
				}
			}else if(msg.what == 222){
				// arg1 is the total number of likers, while obj holds at most the 10 that were
				// requested. setDragList reads both.
				dragCount =  msg.arg1;
				drags = (ArrayList<BookFriendBean>) msg.obj;
				setDragList(drags);
			}else if(msg.what == 111){
				// The favourite is only marked, and the count only raised, once the server answers
				// "1". The icon was already switched by the click.
				String str = (String) msg.obj;
				if("1".equals(str)){
					isLove = true;
					lovetext.setText(++loveCount +" 收藏");
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == 666){
				// Mirror of 111. A confirmed removal clears isLove and lowers the count by one.
				String str = (String) msg.obj;
				if("1".equals(str)){
					isLove = false;
					lovetext.setText(--loveCount +" 收藏");
					Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
	};

	/**
	 * One listener is shared by every image load, so the fade-in history covers header and avatar
	 * images alike.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * @Description
	 * 初始化控件
	 */
	private void initview() {
		bottomlayout = (LinearLayout) findViewById(R.id.suLayout);
		mianlayout = (RelativeLayout) findViewById(R.id.mianlayout);
		listView = (ListView) findViewById(R.id.listview);
		// Footer showing the loading animation. It starts hidden and only appears once the 888
		// handler knows more pages exist.
		footerview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_more, null);
		footerview.setVisibility(View.GONE);
		mLoadingView = (ImageView) footerview.findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		mStateTextView = (TextView)footerview.findViewById(R.id.loadstate_tv);
		mStateTextView.setText("正在加载...");
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
		mLoadAnim.start();
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(this);
		reply = (ImageView) findViewById(R.id.reply);
		replyLayout = (LinearLayout) findViewById(R.id.replylayout);
		replyLayout.setOnClickListener(this);
		loveLayout = (LinearLayout) findViewById(R.id.lovelayout);
		loveLayout.setOnClickListener(this);
		zanLayout = (LinearLayout) findViewById(R.id.zanlayout);
		zanLayout.setOnClickListener(this);
		supportext = (TextView) findViewById(R.id.support_txt);
		love = (ImageView) findViewById(R.id.love);
		lovetext = (TextView) findViewById(R.id.love_txt);
		support = (ImageView) findViewById(R.id.support);
		// Header holding the opening post. It stays hidden until message 999 fills it.
		landView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.landlord_vew, null);
		landView.setVisibility(View.GONE);
		listView.addHeaderView(landView);
		hostCharacteristics = (ImageView) landView.findViewById(R.id.characteristics_icon);
		dragCountView = (TextView) landView.findViewById(R.id.dragCount);
		userlogo = (CircleImageView) landView.findViewById(R.id.userlogo);
		username = (TextView) landView.findViewById(R.id.username);
		pubTime = (TextView) landView.findViewById(R.id.publish_time);
		gender = (ImageView) landView.findViewById(R.id.sex);
		caption = (TextView) landView.findViewById(R.id.title);
		content = (TextView) landView.findViewById(R.id.content);
		mainImage = (ImageView) landView.findViewById(R.id.image);
		View view=landView.findViewById(R.id.view);
		landView.setOnClickListener(this);
		mainImage.setOnClickListener(this);
		listView.setOnScrollListener(this);
		shareBtn = (ImageView) findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
		// The header is added before this footer, so list positions run header, replies, footer.
		listView.addFooterView(footerview);
		draglist = (RelativeLayout) landView.findViewById(R.id.draglist);
		friend1 = (CircleImageView) landView.findViewById(R.id.user1);
		friend1.setOnClickListener(this);
	 	friend2 = (CircleImageView) landView.findViewById(R.id.user2);
	 	friend2.setOnClickListener(this);
	 	friend3 = (CircleImageView) landView.findViewById(R.id.user3);
	 	friend3.setOnClickListener(this);
		friend4 = (CircleImageView) landView.findViewById(R.id.user4);
		friend4.setOnClickListener(this);
		friend5 = (CircleImageView) landView.findViewById(R.id.user5);
		friend5.setOnClickListener(this);
		friend6 = (CircleImageView) landView.findViewById(R.id.user6);
		friend6.setOnClickListener(this);
		//昼夜切换
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mianlayout);
		CommonUtils.setBackgroundByDayOrNight(this, draglist);
		CommonUtils.setFengexianBackgroundByDayOrNight(this, view);
		CommonUtils.setBackgroundByDayOrNightWithDrawable(this, bottomlayout);
		CommonUtils.setDiscoverContentTextColorByDayOrNight(this, content);
		CommonUtils.setDiscoverTitleTextColorByDayOrNight(this, caption);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this, username);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this, pubTime);
		CommonUtils.setFengexianBackgroundByDayOrNight(this, line1);
        CommonUtils.setFengexianBackgroundByDayOrNight(this, line2);
        
		// A value of 1 selects the darker divider, the night_mode_bg colour and the
		// usercenter_text caption colour. Any other value uses the day resources.
		if(LocalStore.getMrnt(ThemePlacardActivity.this) == 1){
			listView.setDivider(getResources().getDrawable(R.drawable.book_grade_line_black));
			draglist.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
			caption.setTextColor(getResources().getColor(R.color.usercenter_text));
		}else{
			listView.setDivider(getResources().getDrawable(R.drawable.disco_fenge));
			draglist.setBackgroundResource(R.drawable.drag_bg);
			caption.setTextColor(getResources().getColor(R.color.black_text));
		}
		
	}

	/**
	 * An empty URL sets the default avatar directly, without going through the image loader.
	 */
	private void setUserLogo(CircleImageView userlogo,String url) {
		if(!TextUtils.isEmpty(url))
			imageLoader.displayImage(url,
				 userlogo, logoOptions, animateFirstListener);
		 else{
			 userlogo.setImageResource(R.drawable.usercentericon_nan);
		 }
		
	}

	/**
	 * A new full-screen popup is built on each press of "more". Its labels are worked out from the
	 * flags at that moment, so they always offer the opposite of the current order and filter.
	 */
	public PopupWindow initMorePop(){
	View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_theme_more_set, null, false);
	final PopupWindow popwin = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
	TextView landText = (TextView) popView.findViewById(R.id.viewland);
	TextView reverseText = (TextView) popView.findViewById(R.id.revrseView);
	TextView reportText = (TextView) popView.findViewById(R.id.report);
	TextView cancelText = (TextView) popView.findViewById(R.id.cancle);
	landText.setTextColor(CommonUtils.getMainColor(this));
	reverseText.setTextColor(CommonUtils.getMainColor(this));
	reportText.setTextColor(CommonUtils.getMainColor(this));
	cancelText.setTextColor(CommonUtils.getMainColor(this));
	// The label names the action the tap will take, which is the reverse of the current order.
	if(isSequence){
		reverseText.setText("倒序查看");
	}else{
		reverseText.setText("顺序查看");
	}
	if(isViewLand){
		landText.setText("查看全部");
	}else{
		landText.setText("只看楼主");
	}
	cancelText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popwin.dismiss();
		}
	});
	
	reportText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Reporting needs the opening post's id, so nothing happens until landlord is filled.
			popwin.dismiss();
			if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else if(!landlord.isEmpty()){
				Intent reportIntent = new Intent(getApplicationContext(),ReportDiscoverActivity.class);

				reportIntent.putExtra("id",landlord.get(0).getId());
				startActivity(reportIntent);
				popwin.dismiss();
			}
		}
	});
	
	// Toggles the opening-poster filter while keeping the current order. Filtered requests pass
	// the opening poster's user id, and unfiltered ones pass touserid.
	landText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else if(!landlord.isEmpty()){
				// Turning the filter on: for example, ascending order requests mode 4 from page 1.
				if(!isViewLand){
					loading.show();
					
					isViewLand = true;
					if(isSequence){
						page =1;
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, SQQUENCE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
					}else{
						page = 1;
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, REVERSE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
					}
				}else{
					// Turning the filter off goes back to mode 1 or 2. The flag is cleared after
					// the request starts, which is harmless because the handler only reads page.
					loading.show();
					if(isSequence){
						page = 1;
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, SQQUENCE,touserid).start();	
					}else{
						page = 1;
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, REVERSE,touserid).start();
					}
					isViewLand = false;
				}
				
				popwin.dismiss();
			}
		}
	});
	// Flips the order while keeping the filter, and always starts again from page 1.
	reverseText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				// For example, ascending with no filter requests mode 2. With the filter it
				// requests mode 5 and passes the opening poster's id.
				if(isSequence){
					page = 1;
					loading.show();
					if(isViewLand){
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, REVERSE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
					}else{
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, REVERSE,touserid).start();
					}
					
					isSequence = false;
				}else{
					page = 1;
					loading.show();
					if(isViewLand){
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, SQQUENCE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
					}else{
						new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, SQQUENCE,touserid).start();
					}
					
					isSequence = true;
				}
				popwin.dismiss();
			}
			
		}
	});
	// ARGB 0x60000000 is black at alpha 0x60 out of 0xFF, which dims the screen behind the menu by
	// about 38 percent.
	popwin.setBackgroundDrawable(new ColorDrawable(0x60000000));
	popView.setFocusable(true);
	return popwin;
	}



	/**
	 * Every action that needs the post, reply through share, also requires landlord to be
	 * non-empty, so those taps do nothing until message 999 has arrived.
	 */
	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v == more){
			pop=initMorePop();
			// Anchored to the bottom centre of the window. Because the popup is full-screen, that
			// covers the whole screen.
			pop.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	      	 
		}
		else if(v == replyLayout && !landlord.isEmpty()){
			if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
				ViewUtils.toastOnUI(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				// A user who is not logged in is sent to login instead of the reply screen.
				if(BookApp.getLoginUser() == null){
					CommonUtils.goToLogin(this, "LOGINTAG");
				}else{
					Intent putIntent = new Intent(this,PublishDiscoverActivity.class);
					putIntent.putExtra("type","reply");
					putIntent.putExtra("id",landlord.get(0).getId());
					putIntent.putExtra("touserid",touserid);
					startActivity(putIntent);
				}
			}
			
		}else if(v == zanLayout && !landlord.isEmpty()){
			if(BookApp.getLoginUser() == null){
				CommonUtils.goToLogin(this, "LOGINTAG");
			}else{
				if(BookApp.getLoginUser() != null){
					// The like is remembered on the device under "supportCount" + post id + "_" +
					// touserid + "_" + uid. For example, post 42, touserid 7 and uid 9 give the
					// key supportCount42_7_9, and the value "1" blocks a second like.
					if("1".equals(MySharedPreferences.getMySharedPreferences(
							getApplicationContext()).getValue("supportCount"+landlord.get(0).getId()+"_"+touserid+"_"+BookApp.getLoginUser().getUid(), "0"))){
						Toast.makeText(getApplicationContext(), "亲，你已经赞过此条评论。", Toast.LENGTH_SHORT).show();
					}else{ 
						if(!NetUtils.checkNet().equals(NetType.TYPE_NONE)){
							// The key is written before the request is sent, so a quick second tap
							// hits the branch above.
							MySharedPreferences.getMySharedPreferences(getApplicationContext())
							.setValue("supportCount"+landlord.get(0).getId()+"_"+touserid+"_"+BookApp.getLoginUser().getUid(), "1");
							// The shown count is the stored like count plus one. For example, "12"
							// shows "13 赞", and that number is also sent to the thread.
							int dCount = 0;
							if(!TextUtils.isEmpty(landlord.get(0).getDragCount())){
								String count = landlord.get(0).getDragCount();
								dCount = Integer.parseInt(count) + 1;
								
							}
							supportext.setText(dCount+" 赞");
							// Type "4" and the post id, given twice, go to the like request. Its
							// reply arrives as message 777.
							new SupportArticleDiscoverThread(this, handler, BookApp.getLoginUser().getUid(), landlord.get(0).getId(), "", landlord.get(0).getId(), dCount, "4").start();
							support.setImageResource(R.drawable.zan_aly);
						}	
					}
				}
			}
		}
		else if(v == loveLayout && !landlord.isEmpty()){
			if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				if(BookApp.getLoginUser() == null){
					CommonUtils.goToLogin(this, "LOGINTAG");
				}else{
					// The icon is switched at once for feedback. isLove and loveCount only change
					// when message 111 or 666 confirms.
					if(isLove){
						love.setImageResource(R.drawable.collection_gray);
						new StopLoveArticleThread(ThemePlacardActivity.this, handler, BookApp.getLoginUser().getUid(), landlord.get(0).getId()).start();
					}else{
						love.setImageResource(R.drawable.collection_aly);
						new LoveArticleThread(ThemePlacardActivity.this, handler,BookApp.getLoginUser().getUid(),  landlord.get(0).getId()).start();
					}
				} 
			}
		
		}else if(v == shareBtn && !landlord.isEmpty()){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				
				Intent intent = new Intent(ThemePlacardActivity.this,ShareBottomActivity.class);
				// Fallback title, text and image, used where the opening post leaves a field
				// empty.
				String title = "墨香阁火热直播";
				String content = "墨香阁主题贴";
				String img = "http://appcdn.storyhall.example/images/android_tj/share_posts.png";
				if(!TextUtils.isEmpty(landlord.get(0).getTitle())){
					 title = landlord.get(0).getTitle();
				}
				if(!TextUtils.isEmpty(landlord.get(0).getContent())){
					content = landlord.get(0).getContent();
				}
				if(!TextUtils.isEmpty(landlord.get(0).getMainImage())){
					img = landlord.get(0).getMainImage();
				}
				intent.putExtra("message", content);
				intent.putExtra("title", title);
				intent.putExtra("bookcover",img);
				intent.putExtra("type", "discover");
				intent.putExtra("isfromthemedetail", true);
				// The shared link carries the opening post's id as its query parameter.
				intent.putExtra("url","http://app.storyhall.example/posts-user_posts_share?appid=1&id="+landlord.get(0).getId());
				startActivity(intent);
			}
			
		}else if(v == friend1){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(0).getUserId());
				startActivity(intent);
			}
		
		}else if(v == friend2){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(1).getUserId());
				startActivity(intent);
			}
		
		}else if(v == friend3){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(2).getUserId());
				startActivity(intent);
			}
		
		}else if(v == friend4){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(3).getUserId());
				startActivity(intent);
			}
		
		}else if(v == friend5){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(4).getUserId());
				startActivity(intent);
			}
		
		}else if(v == friend6){
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
				intent.putExtra("userId", drags.get(5).getUserId());
				startActivity(intent);
			}
		
		}
	
	}


	/**
	 * Order matters here: initview must run before the adapter is set, and the loading dialog must
	 * exist before any handler message or menu action uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_theme_placard);
		CloseActivity.add(this);
		// Static flag read by DiscoverFragment. It is set on every entry to this screen.
		DiscoverFragment.isbackFromThemPlacard = true;
		//初始化控件
		initview();
		imageLoader = ImageLoader.getInstance();
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan)
				.showImageForEmptyUri(R.drawable.usercentericon_nan).showImageOnFail(R.drawable.usercentericon_nan)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discover_default)
				.showImageForEmptyUri(R.drawable.discover_default).showImageOnFail(R.drawable.discover_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		Intent intent = getIntent();
		postId = intent.getStringExtra("id");
		touserid = intent.getStringExtra("userid");
		// Cleared on entry so that onResume only reloads after a reply is published from this
		// screen.
		LocalStore.setisReplySuccess(getApplicationContext(), false);
		// The verification values come from the intent and may later be replaced by the callback
		// field below.
		verifyCode = intent.getStringExtra("verifycode");
		verifyMessage = intent.getStringExtra("verifymessage");
		verify_pass = intent.getBooleanExtra("verifypass", false);
		String characteristic = intent.getStringExtra("characteristic");
		CommonUtils.setCharacteristics(hostCharacteristics, characteristic, R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		loading = ViewUtils.progressLoading(this);
		// With no network the dialog is cancelled at once, yet the three threads below are still
		// started.
		if(!HttpComm.isNetworkAvalible(this)) {
			loading.cancel();
		}
		adapter = new ThemeAdapter(this, imageOptions, logoOptions, imageLoader);
		listView.setAdapter(adapter);
		// The three requests run in parallel, and their messages may arrive in any order. The
		// handler treats each code on its own.
		new LandlordArticleThread(ThemePlacardActivity.this, handler, postId).start();//楼主的线程
		new DragDiscoverListThread(ThemePlacardActivity.this,postId,handler,1,10).start();
		page = 1;
		new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size, SQQUENCE,touserid).start();
	}
	
	/**
	 * Pending messages are dropped so that no late thread reply updates views after the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}

	@Override
	protected void onPause() {
		// Plays the right-hand exit animation and ends the analytics page that onResume started.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// After a reply is published, replies reload from page 1 in sequence order, whatever order
		// or filter was chosen, so both go back to it; the flag is cleared so it fires once.
		if(LocalStore.getisReplySuccess(getApplicationContext())){
			page = 1;
			isSequence = true;
			isViewLand = false;
	    	 new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, page, size,SQQUENCE,touserid).start();
	    	 LocalStore.setisReplySuccess(getApplicationContext(), false);
		}
		// Started here and ended in onPause, so each visit is counted once.
		MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this); 
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen, header and footer included.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Loads more only once scrolling stops with the final row in view. For example, a header, 5
	 * replies and a footer make a count of 7, so the last position is 6.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() ==
                view.getCount() - 1){
		
			if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
				ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			}else{
				// For example, with page 2 of 3 loaded, page 3 is requested in the current mode.
				// Once page reaches pageCount, the footer is removed and the user is told there is
				// nothing more.
				if(page<pageCount){
					if(isViewLand){
						if(isSequence){
							// page is pre-incremented, so the field already holds the requested
							// page when the reply arrives.
							new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, ++page, size,SQQUENCE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
						}else{
							new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, ++page, size,REVERSE_AND_ONLY_VIEW_LAND,landlord.get(0).getUserid()).start();
						}
					}else{
						if(isSequence){
							new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, ++page, size,SQQUENCE,touserid).start();
						}else{
							new ThemeArticleThread(ThemePlacardActivity.this, handler, postId, ++page, size,REVERSE,touserid).start();
						}
					}
				}else{
					// After removal the footer is not added back by this activity, even when a
					// later mode switch brings more pages.
					listView.removeFooterView(footerview);
					Toast.makeText(getApplicationContext(), "已无更多" , Toast.LENGTH_SHORT).show();
				}
			
			}
		}
	}
	

	@Override
	protected void onStop() {
		// Plays the same exit animation as onPause.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onStop();
	}
	/**
	 * Verification state: initial values come from intent extras in onCreate and can be
	 * overwritten by the callback.
	 */
	private boolean verify_pass=false;
	private String verifyCode=null;
	private String verifyMessage=null;
	/**
	 * Fades an image in over 500 ms only the first time its URI loads. Because the list is static,
	 * the history lasts across every instance of this activity, and a synchronized list is used
	 * for it.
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
	/**
	 * Code "1" sets verify_pass. Any other code keeps verify_pass as it was and stores the code
	 * and message instead.
	 */
	DataCallBack<UserAuthorityVerifyTask.UserVerify> callback = new DataCallBack<UserAuthorityVerifyTask.UserVerify>() {
		@Override
		public void callBack(UserAuthorityVerifyTask.UserVerify userVerify) {
			if(userVerify.getCode().equals("1")){
				verify_pass=true;
			}
			else{
				verifyMessage=userVerify.getMessage();
				verifyCode=userVerify.getCode();
			}
		}
	};
	/**
	 * Sets the "liked by N" label from dragCount and shows up to six avatars, one per liker. For
	 * example, a dragCount of 3 fills friend1 to friend3 from drags 0 to 2, and 0 hides the whole
	 * row. dragBeans must hold at least min(dragCount, 6) entries.
	 */
	public void setDragList(ArrayList<BookFriendBean> dragBeans){
		dragCountView.setText("等"+dragCount+"人赞过  >");
		if(dragCount == 0){
			draglist.setVisibility(View.GONE);
		}else if(dragCount == 1){
			draglist.setVisibility(View.VISIBLE);
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
		}else if(dragCount == 2){
			draglist.setVisibility(View.VISIBLE);
			friend2.setVisibility(View.VISIBLE);
			setUserLogo(friend2, dragBeans.get(1).getLogo());
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
		}else if(dragCount == 3){
			draglist.setVisibility(View.VISIBLE);
			friend2.setVisibility(View.VISIBLE);
			setUserLogo(friend2, dragBeans.get(1).getLogo());
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
			friend3.setVisibility(View.VISIBLE);
			setUserLogo(friend3, dragBeans.get(2).getLogo());
		}else if(dragCount == 4){
			draglist.setVisibility(View.VISIBLE);
			friend2.setVisibility(View.VISIBLE);
			setUserLogo(friend2, dragBeans.get(1).getLogo());
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
			friend3.setVisibility(View.VISIBLE);
			setUserLogo(friend3, dragBeans.get(2).getLogo());
			friend4.setVisibility(View.VISIBLE);
			setUserLogo(friend4, dragBeans.get(3).getLogo());
		}else if(dragCount == 5){
			draglist.setVisibility(View.VISIBLE);
			friend2.setVisibility(View.VISIBLE);
			setUserLogo(friend2, dragBeans.get(1).getLogo());
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
			friend3.setVisibility(View.VISIBLE);
			setUserLogo(friend3, dragBeans.get(2).getLogo());
			friend4.setVisibility(View.VISIBLE);
			setUserLogo(friend4, dragBeans.get(3).getLogo());
			friend5.setVisibility(View.VISIBLE);
			setUserLogo(friend5, dragBeans.get(4).getLogo());
		}else if(dragCount >= 6){
			draglist.setVisibility(View.VISIBLE);
			friend2.setVisibility(View.VISIBLE);
			setUserLogo(friend2, dragBeans.get(1).getLogo());
			friend1.setVisibility(View.VISIBLE);
			setUserLogo(friend1, dragBeans.get(0).getLogo());
			friend3.setVisibility(View.VISIBLE);
			setUserLogo(friend3, dragBeans.get(2).getLogo());
			friend4.setVisibility(View.VISIBLE);
			setUserLogo(friend4, dragBeans.get(3).getLogo());
			friend5.setVisibility(View.VISIBLE);
			setUserLogo(friend5, dragBeans.get(4).getLogo());
			friend6.setVisibility(View.VISIBLE);
			setUserLogo(friend6, dragBeans.get(5).getLogo());
		}
		
	}
	
	
		/**
		 * Fills the header from the first entry of lists. When called from the handler, lists is
		 * the same object as landlord, which is why the count can be parsed from either.
		 */
		public void setlandlordInfo(ArrayList<DiscoverBean> lists){
		final DiscoverBean dBean = lists.get(0);
		// loveCount is parsed from the stored string, so the ±1 updates from messages 111 and 666
		// start from the server's number.
		loveCount = Integer.parseInt(landlord.get(0).getLoveCount());
		Typeface fontFace = TextTypeFactory.getTextType(this);
		TextPaint tp = caption.getPaint();
		lovetext.setText(dBean.getLoveCount() + " 收藏");
		supportext.setText(dBean.getDragCount()+" 赞");
		// Tapping the liker row opens the full liker list for this post.
		draglist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(ThemePlacardActivity.this,ThemeDragListActivity.class);
					intent.putExtra("id", dBean.getId());
					ThemePlacardActivity.this.startActivity(intent);
				}
			}
		});
        tp.setFakeBoldText(true);
        content.setTypeface(fontFace);
        username.setTypeface(fontFace);
        pubTime.setTypeface(fontFace);
        caption.setTypeface(fontFace);
        username.setText(dBean.getUsername());
       
        // Syncs isLove with the server, so the first favourite tap chooses between adding and
        // removing correctly.
        if(dBean.isLove()){
        	isLove = true;
	        love.setImageResource(R.drawable.collection_aly);
	    }else{
	    	isLove = false;
        	love.setImageResource(R.drawable.collection_gray);
	    }
        if(!TextUtils.isEmpty(dBean.getTime())){
        	pubTime.setText(dBean.getTime());
        }
        // An empty title hides the caption instead of leaving a blank line.
        if(!TextUtils.isEmpty(dBean.getTitle())){
            caption.setText(dBean.getTitle());
        }else{
        	caption.setVisibility(View.GONE);
        }
        content.setText(dBean.getContent());
		String genderCode = dBean.getGender();
		// genderCode "1" and "2" pick an icon. Any other value hides it.
		if("1".equals(genderCode)){
			gender.setImageResource(R.drawable.boy);
		}else if("2".equals(genderCode)){
			gender.setImageResource(R.drawable.gril);
		}else{
			gender.setVisibility(View.GONE);
		}
		// The badge from the post replaces the one set in onCreate from the intent's
		// "characteristic" extra.
		CommonUtils.setCharacteristics(hostCharacteristics, dBean.getUsermark(), R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		userlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(ThemePlacardActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(ThemePlacardActivity.this,FriendCenterActivity.class);
					intent.putExtra("userId", landlord.get(0).getUserid());
					intent.putExtra("characteristic", dBean.getUsermark());
					ThemePlacardActivity.this.startActivity(intent);
				}
				
			}
		});

		// Sizes the image from the width and height written in its file name. If the name carries
		// no size, the layout params are left unchanged.
		ViewGroup.LayoutParams olp = mainImage.getLayoutParams();
		String image_file = dBean.getMainImage();
		int img_w = 0,img_h = 0;
		double scale = 1.0;
		if(!TextUtils.isEmpty(image_file)) {
			// 文件名末尾带有图片宽高：xxx_宽_高.后缀
			Pattern p = Pattern.compile("^(.*)_([0-9]+)_([0-9]+)\\.([^\\.]*)$");
			Matcher m = p.matcher(image_file);
			// For example, "pic_640_960.jpg" gives a width of 640 and a height of 960.
			if(m.find()) {
				img_w = Integer.parseInt(m.group(2));
				img_h = Integer.parseInt(m.group(3));
			}
			int width = Util.getScreenWidth(this);
			int heigh = Util.getScreenHeigh(this);
			if(img_w != 0 && img_h != 0) {
				// The height is scaled to the full screen width while the view is 60 pixels
				// narrower. For example, 640×960 on a 1080 screen gives a width of 1020 and a
				// height of 1080/640 × 960 = 1620.
				if(img_w < width) {
					olp.width = width -60;
					olp.height = (int) ((width / (1.0 * img_w)) * img_h);
					mainImage.setLayoutParams(olp);
				}else if(img_w >= width) {
					// An image exactly as wide as the screen keeps its own height, capped at the
					// screen height minus 100.
					if(img_w == width) {
						scale = 1;
						int imgHeight = (int)(scale * img_h);
						olp.width = width -60;
						olp.height = imgHeight;

						if(imgHeight > heigh) {
							// 超过屏幕高度
							olp.height = heigh-100;
						}
						mainImage.setLayoutParams(olp);
					}else {
						// Wider images are scaled down. For example, 1440×900 on a 1080 screen
						// gives 1080/1440 × 900 = 675, and a height taller than the screen is
						// capped at the screen height minus 100.
						int imgHeight = (int) ((width / (1.0 * img_w)) * img_h);
						olp.width = width -60;
						olp.height = imgHeight;
						if(imgHeight > heigh) {
							// 超过屏幕高度
							olp.height = heigh-100;
						}
						mainImage.setLayoutParams(olp);
					}
				}
			}
			// FIT_XY stretches the bitmap to the params set above, ignoring its aspect ratio.
			mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		if(!TextUtils.isEmpty(dBean.getMainImage())){
			mainImage.setVisibility(View.VISIBLE);

				imageLoader.displayImage(dBean.getMainImage(),
						mainImage, imageOptions, animateFirstListener);
		}
		mainImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(ThemePlacardActivity.this, ImageActivity.class);
				intent.putExtra("url",dBean.getMainImage());
				startActivity(intent);
			}
		});

		// An empty logo URL falls back to the default avatar, and every gender value leads to the
		// same drawable.
		if (!TextUtils.isEmpty(dBean.getUserlogo())) {
			imageLoader.displayImage(dBean.getUserlogo(), userlogo, logoOptions, animateFirstListener);
		} else {
			if("1".equals(genderCode)){
				userlogo.setImageResource(R.drawable.usercentericon_nan);
			}else if("2".equals(genderCode)){
				userlogo.setImageResource(R.drawable.usercentericon_nan);
			}else{
				userlogo.setImageResource(R.drawable.usercentericon_nan);
			}
		}
	
    }



}
