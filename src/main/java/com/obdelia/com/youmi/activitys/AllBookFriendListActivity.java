/*
 * Shows a ranking of book friends: a header podium with the top three users and, below it, a paged
 * list of everyone else, with a footer that loads further pages on tap. onCreate builds the views
 * and image options and starts AllBookFriendPaiMingThread for page 1. The thread answers through
 * handler with what 666 (a page of users in obj, total page count in arg1) or 333 (an error text
 * in obj). The handler fills threeBeans and listBeans and updates the footer, while onClick and
 * the row listener read those lists to open FriendCenterActivity with a userId. The fields page
 * and pageCount are shared by the footer click and the handler, and both run on the main thread.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.AllBookFriendListViewAdapter;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.threads.AllBookFriendPaiMingThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AllBookFriendListActivity extends Activity implements
		View.OnClickListener {

	private ListView listView;
	private View footerview;
	private LinearLayout mainlayout;
	private LruCache<String, Bitmap> lruCache;
	private int pageCount;// 总页数
	private RelativeLayout loadingLayout, topbarLayout; // 加载更多 对应的layout
	private TextView loadMoreBtn; // 加载更多按钮
	private ProgressDialog dialog;
	private static final String mPageName = "AllBookFriendListActivity";
	private AllBookFriendListViewAdapter adapter;
	private HashMap<String, ArrayList<BookFriendBean>> map;
	/**
	 * The most recent page delivered by the loader thread, kept as received before being split or
	 * appended.
	 */
	private ArrayList<BookFriendBean> list;
	private ImageView btn_back;
	private CircleImageView bookfriend1, bookfriend2, bookfriend3;
	private TextView name1, name2, name3;
	private ImageView characteristicsIcon1, characteristicsIcon2,
			characteristicsIcon3;
	/**
	 * Last page requested: raised before a load-more request is sent and lowered again by the
	 * error branch of handler.
	 */
	private int page = 1;
	private String uid;
	private int currentpage = 1;
	private TextView likeCount1, likeCount2, likeCount3;
	/**
	 * Filled from page 1 only, index 0 to 2 holding ranks one to three; setThreeUser and onClick
	 * read exactly these three indices.
	 */
	private ArrayList<BookFriendBean> threeBeans = new ArrayList<BookFriendBean>();
	/**
	 * Ranks from four onward; the adapter is handed this same list, so appending here and
	 * notifying is enough to show new rows.
	 */
	private ArrayList<BookFriendBean> listBeans = new ArrayList<BookFriendBean>();

	/**
	 * Must run after setContentView, since most lookups go through the activity layout; the header
	 * and footer are inflated separately and attached to the list.
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.drag_pullToRefreshListView);
		View	headerview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.shuyou_paiming, null, false);


		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		CommonUtils.setBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setBackgroundByDayOrNight(this, headerview);
		topbarLayout = (RelativeLayout)findViewById(R.id.topbar_layout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		bookfriend1 = (CircleImageView) headerview.findViewById(R.id.shuyou1);
		bookfriend2 = (CircleImageView) headerview.findViewById(R.id.shuyou2);
		bookfriend3 = (CircleImageView) headerview.findViewById(R.id.shuyou3);

		likeCount1 = (TextView)headerview. findViewById(R.id.shuzi1);
		likeCount2 = (TextView) headerview.findViewById(R.id.shuzi2);
		likeCount3 =(TextView) headerview.findViewById(R.id.shuzi3);
		name1 = (TextView) headerview.findViewById(R.id.user1);
		name2 = (TextView) headerview.findViewById(R.id.user2);
		name3 = (TextView) headerview.findViewById(R.id.user3);
		characteristicsIcon1=(ImageView)headerview.findViewById(R.id.characteristics_icon1);
		characteristicsIcon2=(ImageView)headerview.findViewById(R.id.characteristics_icon2);
		characteristicsIcon3=(ImageView)headerview.findViewById(R.id.characteristics_icon3);
		name1.setOnClickListener(this);
		name2.setOnClickListener(this);
		name3.setOnClickListener(this);
		bookfriend1.setOnClickListener(this);
		bookfriend2.setOnClickListener(this);
		bookfriend3.setOnClickListener(this);
		// Added before onCreate calls setAdapter, and it takes list position 0, which the row
		// listener subtracts out.
		listView.addHeaderView(headerview);
		footerview = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.load_more_footer, null);
		loadingLayout = (RelativeLayout) footerview
				.findViewById(R.id.loadinglayout); // 获取底部布局对象
		loadMoreBtn = (TextView) footerview.findViewById(R.id.loadingtv);
		loadingLayout.setOnClickListener(this);
		// Initial footer text means load more; handler later switches it to the no-more text once
		// the last page is in.
		loadMoreBtn.setText("加载更多");
		listView.addFooterView(footerview);

	}

	@Override
	public void onClick(View v) {
		// Slot 1 holds rank two, hence index 1, while slot 2 holds rank one. Keep these indices in
		// step with setThreeUser. Until the first page has arrived the podium is empty and a tap
		// does nothing.
		if ((v == bookfriend1 || v == name1) && !threeBeans.isEmpty()) {
			Intent intent = new Intent(AllBookFriendListActivity.this,
					FriendCenterActivity.class);
			intent.putExtra("userId", threeBeans.get(1).getUserId());
			startActivity(intent);
		}
		if ((v == bookfriend2 || v == name2) && !threeBeans.isEmpty()) {
			Intent intent = new Intent(AllBookFriendListActivity.this,
					FriendCenterActivity.class);
			intent.putExtra("userId", threeBeans.get(0).getUserId());
			startActivity(intent);
		}
		if ((v == bookfriend3||v==name3) && !threeBeans.isEmpty()) {
			Intent intent = new Intent(AllBookFriendListActivity.this,
					FriendCenterActivity.class);
			intent.putExtra("userId", threeBeans.get(2).getUserId());
			startActivity(intent);
		}
		if (v == loadingLayout) {
			String netType = NetUtils.checkNet();
			if (netType.equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(AllBookFriendListActivity.this,
						getResources().getString(R.string.network_err),
						Toast.LENGTH_SHORT);
			} else {
				// pageCount stays 0 until the first page arrives, so the footer does nothing
				// before then. Example: page 1 of 3 → tap requests page 2, a later tap page 3,
				// after which page equals pageCount and taps stop requesting.
				if (page < pageCount) {
					loadMoreBtn.setText("载入中...");
					new AllBookFriendPaiMingThread(AllBookFriendListActivity.this,
							handler, ++page, size).start();
				}
			}

		}
		if (v == btn_back)
			finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_all_book_friend_list);
		CloseActivity.add(this);
		initView();

		// Assigned before the thread starts because handler's setThreeUser uses mImageLoader and
		// logoOptions.
		mImageLoader = ImageLoader.getInstance();
		logoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usercentericon_nan)
				.showImageForEmptyUri(R.drawable.usercentericon_nan)
				.showImageOnFail(R.drawable.usercentericon_nan)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Started before the adapter exists; this works because handler messages run on the main
		// looper only after onCreate has returned.
		new AllBookFriendPaiMingThread(AllBookFriendListActivity.this, handler,
				page, size).start();
		adapter = new AllBookFriendListViewAdapter(AllBookFriendListActivity.this,
				logoOptions, mImageLoader);

		// The adapter holds listBeans itself, which is still empty here and grows as pages arrive.
		adapter.setData(listBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header with the top three users
				if (position > 0) {
					if (BookApp.getLoginUser() != null) {
						Intent intent = new Intent(AllBookFriendListActivity.this,
								FriendCenterActivity.class);
						// The header takes position 0, so list row n maps to listBeans index n -
						// 1.
						intent.putExtra("userId", listBeans.get(position - 1)
								.getUserId());
						startActivity(intent);
					} else {
						CommonUtils
								.goToLogin(AllBookFriendListActivity.this, "LOGINTAG");
					}
				}

			}
		});
		// Pauses image loading while the user drags the list but not during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, false));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the CloseActivity.add made in onCreate.
		CloseActivity.remove(this);
	}

	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd(mPageName);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	protected void onStop() {
		super.onStop();
		// Uses the right-push animation pair, the reverse of the left-push pair applied on entry
		// in onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and its
	 * messages may touch views; codes other than 666 and 333 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 666: // ranking page loaded
				list=(ArrayList<BookFriendBean>) msg.obj;
				// Page 1 must hold at least three users. Example: 20 users on page 1 → 3 go to the
				// podium and 17 to listBeans; a 20-user page 2 then brings listBeans to 37.
				if(page==1){
					threeBeans.add(list.get(0));
					threeBeans.add(list.get(1));
					threeBeans.add(list.get(2));
					setThreeUser();
					for(int i=3;i<list.size();i++){
						listBeans.add(list.get(i));
					}
				}else{
					listBeans.addAll((ArrayList<BookFriendBean>)msg.obj);
				}
				// arg1 carries the total page count, which the footer check in onClick reads as
				// well.
				pageCount = msg.arg1;
				if (page < pageCount) {
					loadMoreBtn.setText("加载更多");
				} else {
					loadMoreBtn.setText("已无更多");
				}
				// Passes the same list again and then notifies, so the list view rebuilds its rows
				// from the appended data.
				adapter.setData(listBeans);
				adapter.notifyDataSetChanged();
				break;
			case 333: // error message
				// A failed load-more gives its page back and offers it again.
				if (page > 1) {
					page--;
				}
				loadMoreBtn.setText("加载更多");
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	private ImageLoader mImageLoader = null;
	private DisplayImageOptions logoOptions;
	/**
	 * One shared listener instance for the three podium avatars.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI show it without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance and keeps each distinct URI
		 * seen for as long as the process lives, with no clearing.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * Users per page, sent with every page request.
	 */
	private int size = 20;



	/**
	 * Requires threeBeans to hold three entries. Rank one (index 0) goes to the middle slot 2,
	 * rank two (index 1) to slot 1 and rank three (index 2) to slot 3, matching the indices used
	 * in onClick.
	 */
	public void setThreeUser() {
		mImageLoader.displayImage(threeBeans.get(0).getLogo(),bookfriend2, logoOptions,
				animateFirstListener);
		mImageLoader.displayImage(threeBeans.get(1).getLogo(),bookfriend1, logoOptions,
				animateFirstListener);
		mImageLoader.displayImage(threeBeans.get(2).getLogo(), bookfriend3,logoOptions,
				animateFirstListener);
		CommonUtils.setCharacteristics(characteristicsIcon1, threeBeans.get(1).getUsermark(),R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
		CommonUtils.setCharacteristics(characteristicsIcon2, threeBeans.get(0).getUsermark(),R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
		CommonUtils.setCharacteristics(characteristicsIcon3, threeBeans.get(2).getUsermark(),R.drawable.official_mark,R.drawable.author_mark,R.drawable.transparent);
		name1.setText(threeBeans.get(1).getUsername());
		name2.setText(threeBeans.get(0).getUsername());
		name3.setText(threeBeans.get(2).getUsername());
		likeCount1.setText(threeBeans.get(1).getSupportCount());
		likeCount2.setText(threeBeans.get(0).getSupportCount());
		likeCount3.setText(threeBeans.get(2).getSupportCount());

	}



}
