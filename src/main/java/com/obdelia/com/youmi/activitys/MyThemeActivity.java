/*
 * Lists one user's theme posts, with pull-to-refresh and load-more paging at 10 items per page.
 * The user id and display name come from the "id" and "title" intent extras. Every request runs on
 * a DiscoverListThread, and each reply arrives on the handler as message 999. The field mark
 * records which kind of request is pending (first load, refresh or load more), and the handler
 * uses it to choose whether to replace or append the list. onCreate relies on initView having set
 * mListView, userId and mark = INIT before it attaches the adapter and starts the first request.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdelia.com.R;
import com.obdelia.com.adapters.DiscoverAdapter;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class MyThemeActivity extends BaseActivity implements  PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	/**
	 * Total page count from the server, taken from msg.arg1 on the first load and on load-more
	 * replies. It stays 0 until the first reply, so an earlier onLoad requests nothing.
	 */
	private int theme_total_page;
	/**
	 * 1-based page number of the last page requested.
	 */
	private int theme_page = 1;
	private int mark = 0;
	private ArrayList<DiscoverBean> themeList = new ArrayList<DiscoverBean>();
	private ImageView back;
	private DiscoverAdapter discoverAdapter;
	private LinearLayout mainlayout;

	private PullToRefreshLayout refreshingLayout;
	private PullableListView mListView;
	private final static int REFRESH = 1;
	private final static int LOADING = 2;
	private final static int INIT = 3;
	private PullToRefreshLayout listLayout;
	private RelativeLayout topLayout;

	private String userId;
	private TextView titleView;
	private TextView wellKnowSaying;
	private LinearLayout nonLayout;
	private String title;

	// show the image and process it
	DisplayImageOptions logoOptions = null;
	DisplayImageOptions options = null;
	private ImageLoader mImageLoader = null;

	private static final String mPageName = "MyThemeActivity";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 999 is handled; any other message is ignored.
			if (msg.what == 999) {
				if (mark == REFRESH) {// 等于1的时候是下拉刷新
					// A refresh replaces the whole list with page 1. arg1 is not read here, so
					// theme_total_page keeps its earlier value.
					themeList = (ArrayList<DiscoverBean>) msg.obj;
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
					refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else if (mark == LOADING) {// 等于2的时候是加载更多

					// Load more appends the new page to the existing list instead of replacing it.
					themeList.addAll((ArrayList<DiscoverBean>) msg.obj);
					theme_total_page = msg.arg1;
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
					mListView.finishLoading();
				} else if (mark == INIT) {//首次加载
					themeList = (ArrayList<DiscoverBean>) msg.obj;
					theme_total_page = msg.arg1;
					// With no posts, the list stays in its layout-defined visibility and the
					// placeholder text is swapped from the random saying to a prompt to post.
					if(themeList.size()>0){
						listLayout.setVisibility(View.VISIBLE);
						nonLayout.setVisibility(View.GONE);
					}else{
						wellKnowSaying.setText("您还没有发表过主题贴，赶快去发表吧~");
					}
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.my_theme_activity);
		title = getIntent().getStringExtra("title");
		userId = getIntent().getStringExtra("id");
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		wellKnowSaying = (TextView) findViewById(R.id.wellKnowSaying);
		mListView = (PullableListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		listLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title + "的主题贴");
		topLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mark = INIT;
		back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// nextInt gives an index in [0, length), so any entry of the sayings array can be picked.
		int wellKnowSayingIndex = new Random().nextInt(Constants.WELL_KNOWN_SAYINGS.length);
		wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[wellKnowSayingIndex]);
		nonLayout = (LinearLayout) findViewById(R.id.nonelayout);
		listLayout.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent postssinfoIntent = new Intent(getApplicationContext(), ThemePlacardActivity.class);
				// position indexes themeList directly, so list rows and themeList must stay in the
				// same order as the adapter data.
				postssinfoIntent.putExtra("id", themeList.get(position).getId());
				postssinfoIntent.putExtra("userid", themeList.get(position).getUserid());
				postssinfoIntent.putExtra("characteristic", themeList.get(position).getUsermark());
				switchTo(MyThemeActivity.this, postssinfoIntent);
			}
		});
		CommonUtils.setTopBackgroundByDayOrNight(this, topLayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		// A stored value of 1 selects the black divider; any other value uses the default line.
		if (LocalStore.getMrnt(this) == 1) {
			mListView.setDivider(getResources().getDrawable(R.drawable.book_grade_line_black));
		} else {
			mListView.setDivider(getResources().getDrawable(R.drawable.line_q));
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivity.add(this);
		mImageLoader = ImageLoader.getInstance();
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan) // 在图片加载过程中显示默认图片
				.showImageForEmptyUri(R.drawable.usercentericon_nan) // 如果地址为空时显示默认图片
				.showImageOnFail(R.drawable.usercentericon_nan) // 加载出现失败的时候显示默认图片
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
						// 以像素及压缩方式等比例减少显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						// 以动画方式逐渐显示图片
				.displayer(new FadeInBitmapDisplayer(300)).build();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discover_default) // 在图片加载过程中显示默认图片
				.showImageForEmptyUri(R.drawable.discover_default) // 如果地址为空时显示默认图片
				.showImageOnFail(R.drawable.discover_default) // 加载出现失败的时候显示默认图片
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
						// 以像素及压缩方式等比例减少显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		discoverAdapter = new DiscoverAdapter(this, mListView, 0, logoOptions, options, mImageLoader);
		mListView.setAdapter(discoverAdapter);
		// Turns off the list view's own refresh; pull-to-refresh is handled by the
		// PullToRefreshLayout listener set in initView.
		mListView.setReresh(false);
		mListView.setOnLoadListener(this);

		// Requests the first page for userId; the reply comes back through handler.
		new DiscoverListThread(this, handler, theme_page, 10, DiscoverListThread.MY_ARTICLE, userId, 0, false).start();

	}

	@Override
	protected void onDestroy() {
		// Drops any queued list replies so the handler never touches views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
		super.onDestroy();
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		if (!HttpComm.isNetworkAvalible(this)) {
			pullableListView.finishLoading();
		}
		// Example: with 3 total pages and theme_page 2, page 3 is requested; once theme_page
		// reaches 3, the list is told loading is finished.
		if (theme_page < theme_total_page) {
			new DiscoverListThread(this, handler, ++theme_page, 10, DiscoverListThread.MY_ARTICLE, userId, 0, false).start();
			mark = LOADING;
		} else {
			mListView.loadfinish();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so the handler can end this refresh when the reply arrives.
		refreshingLayout = pullToRefreshLayout;
		// Without a network, the refresh ends at once and no request is made.
		if (!HttpComm.isNetworkAvalible(this)) {
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		mark = REFRESH;
		// Resets paging so a later load-more continues from page 2 after the refreshed first page.
		theme_page = 1;
		new DiscoverListThread(this, handler, theme_page, 10, DiscoverListThread.MY_ARTICLE, userId, 0, false).start();
	}

	@Override
	protected void onResume() {
		// Starts Umeng page tracking, which onPause ends.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Reapplies the top bar background on every resume, so a day/night switch made elsewhere
		// shows on return.
		CommonUtils.setTopBackgroundByDayOrNight(this, topLayout);
		super.onResume();

	}
}
