/*
 * Shows one floor of a discussion thread: the floor's own post sits in a list header, and its
 * replies load page by page in a pull-to-refresh list below it. onCreate starts one worker thread
 * for the floor post and one for the first reply page. Both report back through the shared
 * handler, which fills the header via setdetail or updates the adapter's data. The mark field
 * records whether the pending reply request is an initial load, a refresh or a next-page load, so
 * it must be set before each SonReplyListThread starts. page and tol_page bound paging, and
 * onResume fetches page 1 again after a reply was published.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdelia.com.R;
import com.obdelia.com.adapters.CommonAdapter;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.FloorDetailThread;
import com.obdelia.com.threads.SonReplyListThread;
import com.obdelia.com.threads.SupportArticleDiscoverThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.ViewHolder;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click, refresh and load-more listener, so onClick dispatches by comparing the
 * clicked view with the back, viewTheme and reply fields.
 */
public class FloorDetailActivity extends Activity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * 下拉刷新评论列表
	 */
	private static final int REFRESH = 1;
	/**
	 * 上拉加载评论列表
	 */
	private static final int LOADING = 2;
	/**
	 * 初始加载评论列表
	 */
	private static final int INIT = 3;
	/** Controls */
	private TextView title;
	private DiscoverBean dBean;
	private TextView viewTheme;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private LinearLayout mainlayout;
	private FrameLayout contentLayout;
	private RelativeLayout topLayout;
	/** 头部 */
	private LinearLayout gongnenglayout;
	private ImageView back;
	private ImageView more;
	private ImageView gender;
	private ImageView hostCharacteristics;
	private TextView username;
	private TextView pubTime;
	private TextView caption;
	private TextView content;
	private ImageView image;
	private TextView wellKnowSaying;
	private ImageView replyImageView;
	/** 无评论情况下的LAYOUT */
	private LinearLayout nonLayout;
	/** 固定LAYOUT中控控件 */
	private Button draglayout;
	private Button reportLayout;
	private Button smsLayout;
	private CircleImageView userlogo;
	/** Datas */
	private int mark = 0;
	/**
	 * Holds the floor post list from the last what-888 message; the handler treats it as valid
	 * only when it has exactly one element, and onClick checks that it is non-empty before reading
	 * element 0.
	 */
	private ArrayList<DiscoverBean> louzhuBeans = new ArrayList<DiscoverBean>();
	/**
	 * Reply list backing the adapter; INIT and REFRESH replace it with the message's list, while
	 * LOADING grows it in place.
	 */
	private ArrayList<DiscoverBean> replys = new ArrayList<DiscoverBean>();
	private CommonAdapter<DiscoverBean> commonAdapter;
	/**
	 * Page of replies last requested, starting at 1 with ten replies per request; onLoad advances
	 * it and the refresh paths reset it to 1.
	 */
	private int page = 1;
	private String floorId;
	/**
	 * host and userid are passed only to the floor post request; host is also sent as the username
	 * extra when opening the reply screen.
	 */
	private String host;
	private String userid;
	/** IMAGE */
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions logoOptions;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Total reply pages from the latest reply message; it stays 0 until the first page arrives, so
	 * an earlier load-more attempt ends at once.
	 */
	private int tol_page;

	/**
	 * 开启ADAPTER
	 */
	private void initAdapter() {
		// Binds one reply row per item; the click listeners are created again on each bind, so
		// they capture that row's user id and reply id.
		commonAdapter = new CommonAdapter<DiscoverBean>(getApplicationContext(),
				R.layout.louceng_reply_item) {
			@Override
			public void convert(ViewHolder helper, DiscoverBean item) {
				/** 评论名 */
				String reply_userName = item.getUsername();
				/** 评论内容 */
				String reply_content = item.getContent();
				/** 评论者ID */
				String prop_userid = item.getUserid();
				/** 评论时间 */
				String reply_pubTime = item.getTime();
				/** 评论ID */
				final String reply_id = item.getId();
				/** 评论赋值 */
				helper.setText(R.id.username, reply_userName);
				helper.setText(R.id.content, reply_content);
				/** 点击跳转个人中心 */
				LinearLayout loucengLayout = (LinearLayout) helper
						.getView(R.id.loucenglayout);
				TextView content = (TextView) helper.getView(R.id.content);
				TextView publish_time = (TextView) helper
						.getView(R.id.publish_time);
				TextView username = (TextView) helper.getView(R.id.username);
				username.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FloorDetailActivity.this,
								FriendCenterActivity.class);
						intent.putExtra("userId", prop_userid);
						startActivity(intent);

					}
				});
				/** 评论时间格式转换 */
				if (!TextUtils.isEmpty(item.getTime())) {
					// The time is converted only when present, and it must parse as a long.
					String showTime = CommonUtils.getTime(Long
							.parseLong(reply_pubTime));
					helper.setText(R.id.publish_time, showTime);
				}
				ImageView report = (ImageView) helper.getView(R.id.report);
				report.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ReportDiscoverActivity.class);
						intent.putExtra("id", reply_id);
						startActivity(intent);
					}
				});
				// Colours are applied each time a row is bound, using the activity rather than the
				// application context.
				CommonUtils.setBackgroundByDayOrNight(
						FloorDetailActivity.this, loucengLayout);
				CommonUtils.setDiscoverContentTextColorByDayOrNight(
						FloorDetailActivity.this, content);
				CommonUtils.setDiscoverGongnengTextColorByDayOrNight(
						FloorDetailActivity.this, publish_time);
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		mainlayout = (LinearLayout) findViewById(R.id.floorlayout);
		topLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		listView = (PullableListView) findViewById(R.id.listview);
		/** 上拉加载更多 */
		listView.setOnLoadListener(this);
		// The header is inflated without a parent; its views are looked up in head_view, while
		// toolbar and placeholder views come from the activity layout.
		View head_view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.loucangtie_layout, null);
		gongnenglayout = (LinearLayout) head_view.findViewById(R.id.gongnenglayout);
		hostCharacteristics = (ImageView) head_view
				.findViewById(R.id.characteristics_icon);
		userlogo = (CircleImageView) head_view.findViewById(R.id.userlogo);
		username = (TextView) head_view.findViewById(R.id.username);
		pubTime = (TextView) head_view.findViewById(R.id.publish_time);
		viewTheme = (TextView) findViewById(R.id.viewTheme);
		viewTheme.setOnClickListener(this);
		gender = (ImageView) head_view.findViewById(R.id.sex);
		title = (TextView) findViewById(R.id.bar);
		contentLayout = (FrameLayout) findViewById(R.id.layout);
		more = (ImageView) head_view.findViewById(R.id.more);
		back = (ImageView) findViewById(R.id.btn_back);
		wellKnowSaying = (TextView) findViewById(R.id.wellKnowSaying);
		// Picks a random saying for the empty-state view; the handler replaces it when the post
		// turns out to be deleted.
		wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[new Random()
				.nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);
		replyImageView = (ImageView) findViewById(R.id.reply);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
		replyImageView.setOnClickListener(this);
		/** 显示内容的组件初始化 */
		caption = (TextView) head_view.findViewById(R.id.title);
		content = (TextView) head_view.findViewById(R.id.content);
		nonLayout = (LinearLayout) findViewById(R.id.nonelayout);
		image = (ImageView) head_view.findViewById(R.id.image);
		/** 固定LAYOUT中控控件 */
		draglayout = (Button) head_view.findViewById(R.id.drag);
		reportLayout = (Button) head_view.findViewById(R.id.report);
		smsLayout = (Button) head_view.findViewById(R.id.sms);
		// The adapter must exist before setAdapter, and the header is added before setAdapter,
		// which older ListView versions require. SetData gets an empty list so the list has data
		// before any reply arrives.
		initAdapter();
		listView.addHeaderView(head_view);
		commonAdapter.SetData(new ArrayList<DiscoverBean>());
		listView.setAdapter(commonAdapter);
		/** 日夜间模式设置 */
		CommonUtils.setBackgroundByDayOrNightWithDrawable(this, gongnenglayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topLayout);
		CommonUtils.setDiscoverContentTextColorByDayOrNight(this, content);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this, username);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this, pubTime);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this, smsLayout);
		CommonUtils.setDiscoverGongnengTextColorByDayOrNight(this,
				reportLayout);
		// A stored value of 1 selects the dark divider; any other value selects the light one.
		if (LocalStore.getMrnt(this) == 1) {
			listView.setDivider(getResources().getDrawable(
					R.drawable.book_grade_line_black));
		} else {
			listView.setDivider(getResources().getDrawable(
					R.drawable.line_light));
		}
	}

	/**
	 * 显示楼主帖内容
	 */
	private void setdetail(final ArrayList<DiscoverBean> list) {
		/** 楼主帖实体类 */
		dBean = list.get(0);
		/** 隐藏MORE */
		more.setVisibility(View.GONE);
		// The list must hold at least one element; the handler calls this only when it has exactly
		// one.
		username.setText(dBean.getUsername());
		/** 设置楼主头像用户名配置 */
		String publishTime = CommonUtils.getTime(Long.parseLong(dBean
				.getTime()));
		pubTime.setText(publishTime);
		caption.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(dBean.getTitle())) {
			caption.setVisibility(View.VISIBLE);
			caption.setText(dBean.getTitle());
		}
		/** 显示楼主帖内容 */
		content.setText(dBean.getContent());
		/** 设置楼主头像等 */
		String sex = dBean.getGender();
		// Gender "1" or "2" picks an icon, and any other value hides it; all three branches set
		// the same placeholder avatar, which the displayImage call at the end replaces with the
		// user's logo.
		if ("1".equals(sex)) {
			gender.setImageResource(R.drawable.boy);
			userlogo.setImageResource(R.drawable.usercentericon_nan);
		} else if ("2".equals(sex)) {
			gender.setImageResource(R.drawable.gril);
			userlogo.setImageResource(R.drawable.usercentericon_nan);
		} else {
			gender.setVisibility(View.GONE);
			userlogo.setImageResource(R.drawable.usercentericon_nan);
		}
		/** 用户特点 */
		CommonUtils.setCharacteristics(hostCharacteristics,
				dBean.getUsermark(), R.drawable.official_mark,
				R.drawable.author_mark, R.drawable.transparent);
		/** 点击用户头像跳转个人中心 */
		userlogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloorDetailActivity.this,
						FriendCenterActivity.class);
				intent.putExtra("userId", list.get(0).getUserid());
				startActivity(intent);

			}
		});
		/** 固定LAYOUT中点赞数量 */
		draglayout.setText("  " + list.get(0).getDragCount() + "  ");
		draglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a logged-in user the tap is ignored.
				if (BookApp.getLoginUser() == null) {
					return;
				} else {
					// The liked flag is stored per floor and logged-in user. For example, id "12"
					// and uid "34" give the key "supportCount12_theme34", which defaults to "0".
					String value = MySharedPreferences
							.getMySharedPreferences(getApplicationContext())
							.getValue(
									"supportCount" + list.get(0).getId()
											+ "_theme" + BookApp.getLoginUser().getUid(),
									"0");
					// "1" means this user already liked it on this device, so no request is sent.
					if ("1".equals(value)) {
						Toast.makeText(getApplicationContext(), "亲，你已经赞过此条评论。",
								Toast.LENGTH_SHORT).show();
					} else {
						// With no network the tap does nothing and no flag is written.
						if (!NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
							// The new count is the post's stored count plus one, so "5" shows 6;
							// it is not read back from the button text. The flag written next
							// turns every later tap into the toast.
							int count = Integer.parseInt(list.get(0)
									.getDragCount());
							count++;
							draglayout.setText("  " + count + "  ");
							MySharedPreferences
									.getMySharedPreferences(
											getApplicationContext())
									.setValue(
											"supportCount" + list.get(0).getId()
													+ "_theme"
													+ BookApp.getLoginUser().getUid(),
											"1");
							// Sends the new count with the post's id, order number and parent post
							// id. The thread receives the shared handler, which acts only on what
							// 888 and 999.
							new SupportArticleDiscoverThread(
									getApplicationContext(), handler,
									BookApp.getLoginUser().getUid(),
									list.get(0).getId(), list.get(0)
											.getOrderNum(), list.get(0)
											.getPostdId(), count, "7").start();
							Toast.makeText(getApplicationContext(), "点赞成功",
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			}
		});
		/** 固定LAYOUT中评论数量 */
		smsLayout.setText("  " + list.get(0).getRepCount() + "  ");
		// This button and the reply icon in onClick open the reply screen with the same extras:
		// landnum "1" and the floor author as touserid.
		smsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PublishDiscoverActivity.class);
				intent.putExtra("type", "sonreply");
				intent.putExtra("id", list.get(0).getId());
				intent.putExtra("username", host);
				intent.putExtra("landnum", "1");
				intent.putExtra("touserid", list.get(0).getUserid());
				startActivity(intent);

			}
		});
		reportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ReportDiscoverActivity.class);
				intent.putExtra("id", list.get(0).getId());
				startActivity(intent);
			}
		});
		/** image */
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// The main image URL may embed the original size as name_width_height.ext; for
		// "pic_640_480.jpg" the groups give 640 and 480. Without a match both values stay 0 and
		// the layout params are left unchanged.
		String image_url = dBean.getMainImage();
		String regexStr = "^(.*)_([0-9]+)_([0-9]+)\\.([^\\.]*)$";
		int realWidth = 0;
		int realHeight = 0;
		int itemW, itemH;
		// 图片地址中带有原始宽高
		Pattern p = Pattern.compile(regexStr);
		Matcher matcher = p.matcher(image_url);
		if (matcher.find()) {
			realWidth = Integer.parseInt(matcher.group(2));
			realHeight = Integer.parseInt(matcher.group(3));
		}
		int screenWidth = Util.getScreenWidth(this);
		int screenHeigh = Util.getScreenHeigh(this);
		if (!(realWidth == 0) && !(realHeight == 0)) {
			// Narrower images are scaled up to the screen width. For example, 400x300 on a 1080
			// screen gives per 2.7, height 810, and width 1020 after the 60-pixel margin. Height
			// is not capped in this branch.
			if (realWidth < screenWidth) {
				itemW = screenWidth;
				double per = 1.0 * screenWidth / realWidth;
				itemH = (int) (realHeight * per);
				params.width = itemW - 60;
				params.height = itemH;
				image.setLayoutParams(params);
			} else if (realWidth >= screenWidth) {
				// An image exactly as wide as the screen keeps its own height, capped at the
				// screen height minus 100.
				if (realWidth == screenWidth) {
					params.width = realWidth - 60;
					params.height = realHeight;
					
					if(params.height>screenHeigh){
						params.height = screenHeigh-100;
					}
					image.setLayoutParams(params);
				} else {
					// Wider images scale down. For example, 2160x4000 on a 1080x1920 screen gives
					// per 0.5 and height 2000, which exceeds 1920 and becomes 1820; the width is
					// 1020.
					double per = 1.0 * screenWidth / realWidth;
					itemH = (int) (realHeight * per);
					params.width = screenWidth-60;
					params.height = itemH;
					if(params.height>screenHeigh){
						params.height = screenHeigh-100;
					}
					image.setLayoutParams(params);
				}
			}
		}
		/** 加载主图 */
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY stretches the bitmap into the computed box. An empty URL hides the image;
		// otherwise it loads with the discover placeholder shown while loading and on failure.
		if (!TextUtils.isEmpty(dBean.getMainImage())) {
			image.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(dBean.getMainImage(), image, imageOptions,
					animateFirstListener);
		} else {
			image.setVisibility(View.GONE);
		}
		/** 跳转图片浏览 */
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(FloorDetailActivity.this,ImageActivity.class);
				 intent.putExtra("url", dBean.getMainImage());
				 startActivity(intent);
				
			}
		});
		// Loads the author avatar over the placeholder set above, using the logo options.
		mImageLoader.displayImage(dBean.getUserlogo(), userlogo, logoOptions,
				animateFirstListener);

	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		} else if(v==viewTheme && !louzhuBeans.isEmpty()){
			Intent intent = new Intent(FloorDetailActivity.this,
					ThemePlacardActivity.class);
			// A tap before the floor post has arrived does nothing. The button is hidden when the
			// post is deleted.
			intent.putExtra("id", louzhuBeans.get(0).getPostdId());
			intent.putExtra("userid", louzhuBeans.get(0).getUserid());
			intent.putExtra("characteristic", louzhuBeans.get(0).getUsermark());
			startActivity(intent);
		}else if (v == replyImageView && dBean != null) {
			// Needs dBean, which only setdetail sets, so taps before the floor post is shown are
			// ignored.
			Intent intent = new Intent(
					getApplicationContext(),
					PublishDiscoverActivity.class);
			intent.putExtra("type",
					"sonreply");
			intent.putExtra("id",
					dBean.getId());
			intent.putExtra("username",
					host);
			intent.putExtra("landnum",
					"1");
			intent.putExtra("touserid",
					dBean.getUserid());
			startActivity(intent);

		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages from the
	 * worker threads run on the UI thread. A what-888 message carries the floor post list; a
	 * what-999 message carries a page of replies, with the total page count in arg2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 888) {
				louzhuBeans = (ArrayList<DiscoverBean>) msg.obj;
				// Any size other than one, including an empty list, is treated as a deleted post:
				// the content is swapped for the placeholder and the theme link is hidden.
				if (louzhuBeans.size() != 1) {
					contentLayout.setVisibility(View.GONE);
					nonLayout.setVisibility(View.VISIBLE);
					/** 楼主被删文字修改 */
					viewTheme.setVisibility(View.GONE);
					wellKnowSaying.setText("该主题贴已经被删除，快去其他地方看看吧~");
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					nonLayout.setVisibility(View.GONE);
					// The title shows orderNum plus one, so "2" becomes "3楼".
					int orderNum = Integer.parseInt(louzhuBeans.get(0)
							.getOrderNum()) + 1;
					title.setText(new StringBuilder(String.valueOf(orderNum))
							.append("楼").toString());
					setdetail(louzhuBeans);
				}
			} else if (msg.what == 999) {
				// mark was set just before the request started; REFRESH and INIT replace the list,
				// and only REFRESH ends the pull animation.
				if (mark == REFRESH) {
					replys = (ArrayList<DiscoverBean>) msg.obj;
					tol_page = msg.arg2;
					commonAdapter.SetData(replys);
					commonAdapter.notifyDataSetChanged();
					refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else if (mark == LOADING) {
					// Appends to the list object that INIT or REFRESH last passed to SetData. arg2
					// holds the total page count that bounds onLoad.
					replys.addAll((ArrayList<DiscoverBean>) msg.obj);
					tol_page = msg.arg2;
					commonAdapter.notifyDataSetChanged();
					listView.finishLoading();
				}else if(mark==INIT){
					// The initial page is applied like a refresh, but there is no pull animation
					// to finish.
					replys = (ArrayList<DiscoverBean>) msg.obj;
					tol_page = msg.arg2;
					commonAdapter.SetData(replys);
					commonAdapter.notifyDataSetChanged();
				}

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		this.setContentView(R.layout.floor_detail);
		// The floor id keys both requests.
		floorId = getIntent().getStringExtra("id");
		host = getIntent().getStringExtra("host");
		userid = getIntent().getStringExtra("userid");
		/** 初始化控件 */
		initview();
		/** 从主题帖进入时不显示查看主题帖 */
		String type = getIntent().getStringExtra("type");
		// When the screen is opened with type "theme", the link to the theme post is hidden.
		if ("theme".equals(type)) {
			viewTheme.setVisibility(View.GONE);
		}
		// refreshLayout is bound only here, after initview, so nothing that runs earlier may use
		// it.
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		/** 设置楼主帖 */
		new FloorDetailThread(this, handler, floorId,
				host, userid).start();
		// mark must be INIT before the reply thread starts, so the first page replaces the empty
		// list without touching the refresh layout.
		mark = INIT;
		/** 获取楼层 */
		 new SonReplyListThread(this, handler, page, 10, floorId).start();
		// The loader, options and listener are created after both threads start. setdetail uses
		// them, and the handler cannot run it before onCreate returns, because messages are
		// processed on the main thread afterwards.
		animateFirstListener = new AnimateFirstDisplayListener();
		/** ImageLoader */
		mImageLoader = ImageLoader.getInstance();
		// RGB_565 and IN_SAMPLE_INT reduce bitmap memory; the avatar placeholder shows while
		// loading, for an empty URI and on failure.
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan)
		.showImageForEmptyUri(R.drawable.usercentericon_nan)
		.showImageOnFail(R.drawable.usercentericon_nan)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.discover_default)
				.showImageForEmptyUri(R.drawable.discover_default)
				.showImageOnFail(R.drawable.discover_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

	}

	/** 首次显示的图片淡入 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and synchronized and is shared by every listener in the process, so
		 * each URI fades in only on its first successful load until the process ends.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Null bitmaps skip the fade; the 500 ms fade runs only when the URI is not yet in the
			// list.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoad(PullableListView view) {
		// When offline, the loading footer is closed and page and mark are left unchanged.
		if (!HttpComm.isNetworkAvalible(this)) {
			listView.finishLoading();
			return;
		}
		// With tol_page 3, pages 2 and 3 are loaded, and at page 3 loadfinish ends paging. mark
		// and page change before the thread starts, so the handler appends the result.
		if (page < tol_page) {
			mark = LOADING;
			page++;
			new SonReplyListThread(this, handler, page, 10, floorId).start();
		} else {
			view.loadfinish();
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// When offline, the refresh ends with code 1 and no request is made.
		if (!HttpComm.isNetworkAvalible(this)) {
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		// Resets to page 1; the result replaces the list and resets tol_page.
		mark = REFRESH;
		page = 1;
		new SonReplyListThread(this, handler, page, 10, floorId).start();
	}


		@Override
		protected void onPause() {
			super.onPause();
			// Sets the exit animation when the activity pauses, matching the entry animation set
			// in onCreate.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		@Override
		protected void onResume() {
			// After a reply was published, page 1 is fetched again as a refresh, which replaces
			// the displayed list and lets later pages load again.
			if (LocalStore.getisReplySuccess(
					getApplicationContext())) {
				// refreshLayout exists by now because onCreate runs first, and the handler's
				// REFRESH branch calls refreshFinish on it.
				mark = REFRESH;
				page = 1;
				/** 获取楼层 */
				new SonReplyListThread(this, handler, page, 10, floorId).start();
			}
			super.onResume();
		}

}
