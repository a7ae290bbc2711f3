/*
 * Shows the user's collected topic posts in a pull-to-refresh list that loads more pages on
 * pull-up. onResume builds the adapter and starts a DiscoverListThread for page 1 in INIT mode.
 * onRefresh reloads page 1, and onLoad asks for the next page while one remains. Each thread
 * replies through the shared handler with a what-999 message, whose obj the handler reads as that
 * page's list and whose arg1 it reads as the total page count. The mark field is set just before
 * each request and decides whether the handler replaces or appends to themeList, which row clicks
 * also index into.
 */
package com.obdelia.com.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.DiscoverAdapter;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.ThemePlacardActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * 我的收藏主题贴
 */
public class MyCollectionFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private PullToRefreshLayout refreshingLayout;
	/**
	 * collection_page starts at 1. collection_total_page stays 0 until the first reply sets it
	 * from msg.arg1, so any onLoad before then goes straight to loadfinish.
	 */
	private int collection_page = 1, collection_total_page; // 分页 总页数
	private static final int REFRESH = 1; // 下拉刷行
	private static final int LOADING = 2; // 上拉加载
	private static final int INIT = 3; // 初始状态
	/**
	 * Records which request the next 999 message answers: REFRESH, LOADING or INIT.
	 */
	private int mark = 0;
	private PullableListView mListView;
	private DiscoverAdapter discoverAdapter;
	private ArrayList<DiscoverBean> themeList = new ArrayList<DiscoverBean>();

	/**
	 * Built once in onCreateView and handed to a new adapter on every onResume; logo requests fall
	 * back to the user-icon drawable and content images to discover_default.
	 */
	DisplayImageOptions logoOptions = null;
	DisplayImageOptions imageOptions = null;
	private ImageLoader mImageLoader = null;
	private PullToRefreshLayout listLayout;
	
	private TextView wellKnowSaying;
	private LinearLayout nonLayout;
	private LinearLayout mainlayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		mainlayout=(LinearLayout) view.findViewById(R.id.mainlayout);
		mListView = (PullableListView) view
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		wellKnowSaying = (TextView) view.findViewById(R.id.wellKnowSaying);
		listLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		Random r=new Random();
		// The bound is the array length, so the index is always in range. Random.nextInt throws if
		// WELL_KNOWN_SAYINGS is empty.
		wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[r.nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);
		nonLayout = (LinearLayout) view.findViewById(R.id.nonelayout);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		logoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usercentericon_nan) // resource or drawable
				.showImageForEmptyUri(R.drawable.usercentericon_nan) // resource or
																				// drawable
				.showImageOnFail(R.drawable.usercentericon_nan) // resource or
																			// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();


		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.discover_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.discover_default) // resource or
				// drawable
				.showImageOnFail(R.drawable.discover_default) // resource or
				// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		mImageLoader = ImageLoader.getInstance();
		// With these flags the image loader pauses while the list is scrolled by touch but keeps
		// loading during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
		return view;
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		// Without a network the pull-up spinner is closed and collection_page is left as it was,
		// so the same next page is asked for on the next try.
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			pullableListView.finishLoading();
		} else {
			// 一页的数据加载完成后，进行刷新ListView
			if (collection_page < collection_total_page) {
				mark = LOADING;
				collection_page += 1;
				// The reply comes back on handler, and the mark set above sends it to the LOADING
				// branch.
				new DiscoverListThread(getActivity(), handler, collection_page, 10, DiscoverListThread.MY_CLLLECTION_ARTICLE, 0,
						false).start();
			} else {
				pullableListView.loadfinish();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The REFRESH branch of the handler calls refreshFinish on the layout stored here, so this
		// must be set before a reply arrives with mark at REFRESH.
		refreshingLayout = pullToRefreshLayout;
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			// Ends the pull with code 1 and returns, leaving mark and collection_page unchanged.
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		mark = REFRESH;
		// Resetting the page makes a later pull-up continue from page 2 of the refreshed list.
		collection_page = 1;
		new DiscoverListThread(getActivity(), handler, collection_page, 10, DiscoverListThread.MY_CLLLECTION_ARTICLE, 0,
				false).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 999 is handled, and any other message is ignored.
			case 999:
				// 更新列表
				if (mark == REFRESH) {
					// The list reference is replaced rather than refilled, so later LOADING
					// appends go into the message's list. This branch keeps the old
					// collection_total_page.
					themeList = (ArrayList<DiscoverBean>) msg.obj;
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
					refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else if (mark == LOADING) {
					// Appends keep row positions matching themeList indexes, for example 10 rows
					// plus a 10-row page 2 give positions 0 to 19, which the click listener relies
					// on.
					themeList.addAll((ArrayList<DiscoverBean>) msg.obj);
					collection_total_page = msg.arg1;
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
					mListView.finishLoading();
				}else if (mark == INIT) {
					themeList = (ArrayList<DiscoverBean>) msg.obj;
					// The list is shown and the empty panel hidden only when there is at least one
					// item. Otherwise the random saying is replaced by a prompt to collect posts.
					if (themeList.size() > 0) {
						listLayout.setVisibility(View.VISIBLE);
						nonLayout.setVisibility(View.GONE);
					}else{
						wellKnowSaying.setText("您还没有收藏过主题贴，赶快去收藏吧~");
					}
					collection_total_page = msg.arg1;
					discoverAdapter.setData(themeList);
					discoverAdapter.notifyDataSetChanged();
					// A total of 0 disables pull-up and returns early, skipping the page
					// comparison below.
					if (collection_total_page == 0) {
						mListView.loadfinish();
						return;
					}
					// For example, a reply with total 1 while on page 1 disables pull-up at once,
					// while a total of 3 leaves it enabled.
					if (collection_page == collection_total_page) {
						mListView.loadfinish();
					}
				}
				break;
			}
		};
	};


	@Override
	public void onResume() {
		// The adapter and the first request are rebuilt on every resume, from page 1.
		collection_page = 1;
		// A fresh adapter is made on each resume, so rows are empty until the INIT reply below
		// fills them.
		discoverAdapter = new DiscoverAdapter(getActivity(),
				mListView,
				1,logoOptions,imageOptions,mImageLoader);

		mListView.setOnLoadListener(this);
		mListView.setAdapter(discoverAdapter);
		/**
		 * 已收藏
		 */
		mark = INIT;
		// mark is set to INIT before the thread starts, so its reply takes the INIT branch.
		new DiscoverListThread(getActivity(), handler, collection_page, 10, DiscoverListThread.MY_CLLLECTION_ARTICLE, 0,
				false).start();
		mListView.setReresh(false);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The network is checked again at tap time, and with none only a toast is
						// shown and nothing is opened.
						String net = NetUtils.checkNet();
						if (NetType.TYPE_NONE.equals(net)) {
							ViewUtils
									.toastOnUI(
											getActivity(),
											getResources()
													.getString(
															R.string.network_err),
											Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent(getActivity(),
									ThemePlacardActivity.class);

							// position indexes themeList directly, the same list the handler gave
							// the adapter.
							intent.putExtra("id",
									themeList.get(position).getId());
							intent.putExtra("userid",
									themeList.get(position).getUserid());
							intent.putExtra("characteristic",
									themeList.get(position).getUsermark());
							startActivity(intent);
						}
					}
				});
		// Background and divider are reapplied on every resume, so a changed day/night setting
		// shows when the screen comes back.
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainlayout);
		if (LocalStore.getMrnt(getActivity()) == 1) {
			mListView.setDivider(getResources().getDrawable(
					R.drawable.book_grade_line_black));
		} else {
			mListView.setDivider(getResources()
					.getDrawable(R.drawable.jiange));
		}
		super.onResume();
	}

}
