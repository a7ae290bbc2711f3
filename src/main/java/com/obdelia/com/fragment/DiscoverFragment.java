/*
 * Shows the discovery feed for one article type as a pull-to-refresh list that loads ten items per
 * page and appends more at the end. Every request is a DiscoverListThread replying to handler with
 * what 999, the items in obj and the total page count in arg1. The field mark, set before each
 * request, decides whether a reply replaces the list as a first load, replaces it after a pull
 * refresh, or is appended. page and total_page gate load-more, and onResume reloads from page 1
 * when LocalStore reports a return from publishing.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.DiscoverAdapter;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.threads.IsHaveSmsThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.BadgeView;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ValidFragment")
public class DiscoverFragment extends Fragment implements View.OnClickListener ,PullToRefreshLayout.OnRefreshListener,PullableListView.OnLoadListener{
	private DiscoverAdapter adapter;
	private RelativeLayout mainlLayout;
	private BadgeView badgeView;
	public LinearLayout contentLayout;
	private User user;
	private String userId;
	private static final int REFRESH = 1;
	private static final int INIT = 3;
	private static final int LOADING = 2;
	private PullToRefreshLayout refreshingLayout;
	private int total_page;
	private PullToRefreshLayout listLayout;
	private View mLoadingView;
	private int lastVisibleIndex;
	public LinearLayout naniuLayout;
	/**
	 * 当前第几页
	 */
	private int page = 1;

	private ArrayList<DiscoverBean> discoverBeans = new ArrayList<DiscoverBean>();
	private PullableListView listView;

	private final String mPageName = "DiscoverFragment";
	/**
	 * REFRESH replaces the list and ends the refresh, LOADING appends a page, INIT replaces the
	 * list as the first load.
	 */
	private int mark = 0;

	/**
	 * Needs the fragment attached, since getActivity supplies the badge's context; the badge is
	 * pinned to the top right of v.
	 */
	public void setBadgeView(View v) {
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(v);
		badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
	}


	public DiscoverFragment() {
	}

	/**
	 * articleType is passed to every DiscoverListThread this fragment starts. It is kept in the
	 * arguments too, so a fragment the framework recreates lists the same type.
	 */
	public DiscoverFragment(int articleType) {
		this.articleType = articleType;
		Bundle args = new Bundle();
		args.putInt("articleType", articleType);
		setArguments(args);
	}


	public View kongbai;
	/**
	 * refresh_view is looked up twice, so refreshView and listLayout are the same layout; this
	 * fragment receives both its pull-refresh and the list's load-more callbacks.
	 */
	public void initView(View view) {
		PullToRefreshLayout refreshView = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshView.setOnRefreshListener(this);
		mLoadingView = view.findViewById(R.id.loading);	
		((TextView) mLoadingView.findViewById(R.id.wellKnowSaying)).setText(Constants.WELL_KNOWN_SAYINGS[new Random().nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);

		mainlLayout = (RelativeLayout) view.findViewById(R.id.mianlayout);	

		listView = (PullableListView)view.findViewById(R.id.list_view_pinglun);
		listLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);

		listView.setOnLoadListener(this);

	}

	/**
	 * The loading placeholder stays visible until the first reply hides it. The adapter takes the
	 * image loader and both option sets, so onCreateView calls this only after building them.
	 */
	public void load() {
		user = BookApp.getLoginUser();

		mLoadingView.setVisibility(View.VISIBLE);

		adapter = new DiscoverAdapter(getActivity(), listView, 0,logoOptions,imageOptions,mImageLoader);
		listView.setAdapter(adapter);

	}

	private int size = 10;
	/**
	 * Every path that sends no request calls loadfinish, so the list does not stay in its loading
	 * state.
	 */
	public void loadMore(PullableListView view) {
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			ViewUtils.toastOnUI(getActivity(),getResources().getString(R.string.network_err),
					Toast.LENGTH_SHORT);
			view.loadfinish();
			return;
		}
		// With page 2 and total_page 3 this requests page 3; once page equals total_page, further
		// pull-ups only finish the load.
		if (page < total_page) {
			mark = LOADING;
			new DiscoverListThread(getActivity(), handler, ++page, size,articleType,0,BookApp.isControlDiscover).start();
		} else {
			view.loadfinish();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
	}
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);

	}
	private ImageLoader mImageLoader;

	private DisplayImageOptions logoOptions;
	private DisplayImageOptions imageOptions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diacover_layout, container, false);
		// Overwrites the field's default of 1 before initView and before the first request, which
		// sends it.
		articleType = getArguments().getInt("articleType");
		initView(view);
		// Clearing the flag here means neither onResume nor the first reply treats a fresh start
		// as a return from publishing.
		LocalStore.setisfromPublish(getActivity(), false);
		mark = INIT;
		mImageLoader = ImageLoader.getInstance();
		// Both option sets cache in memory and on disk and decode as RGB_565 with in-sample
		// scaling; they differ only in the placeholder shown while loading, for an empty URI and
		// on failure.
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan)
				.showImageForEmptyUri(R.drawable.usercentericon_nan).showImageOnFail(R.drawable.usercentericon_nan)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discover_default)
				.showImageForEmptyUri(R.drawable.discover_default).showImageOnFail(R.drawable.discover_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		load();
		// Image loading pauses while the user drags the list and keeps running during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, false));	
		// Runs with mark set to INIT above, so its reply replaces the list and may end load-more
		// at once.
		new DiscoverListThread(getActivity(), handler, page, size,articleType,DiscoverListThread.IS_INIT,BookApp.isControlDiscover).start();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalStore.setisfromPublish(getActivity(), false);
		// Drops queued replies and a pending delayed refresh, so none of them reaches views that
		// no longer exist.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, so it is shared by every instance. While true, onResume keeps the current adapter;
	 * onPause sets it back to false.
	 */
	public static boolean isbackFromThemPlacard=false;
	private int articleType = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi") public void handleMessage(Message msg) {
			// Only what 999 is handled; any other message reaching this handler is ignored.
			if(msg.what == 999){
				DiscoverMainFragment.isLoadedDiscoverOnce = true;
				if (mark == LOADING) {
					if(mLoadingView.getVisibility()==View.VISIBLE){
						mLoadingView.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
					}
					// Appends the new page and takes arg1 as the latest page count before ending
					// the load-more state.
					discoverBeans.addAll((ArrayList<DiscoverBean>) msg.obj);
					total_page = msg.arg1;
					adapter.notifyDataSetChanged();
					listView.finishLoading();
				} else if (mark == INIT) {
					if(mLoadingView.getVisibility()==View.VISIBLE){
						mLoadingView.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
					}
					// Replaces the list; if LocalStore says the user came from publishing, the
					// list also scrolls to the top and the flag is cleared.
					discoverBeans = (ArrayList<DiscoverBean>) msg.obj;
					total_page = msg.arg1;
					adapter.setData(discoverBeans);
					boolean isfromPublish = LocalStore.getisfromPublish(getActivity());
					if (isfromPublish) {
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
						LocalStore.setisfromPublish(getActivity(), false);
					}else{
						adapter.notifyDataSetChanged();
					}

					// A reply with total_page 1 on page 1, or with no items, ends load-more at
					// once, so pulling up starts no request.
					if(total_page==0||page == total_page||discoverBeans.size() == 0){
						listView.loadfinish();
					}

				} else if (mark == REFRESH) {
					if(mLoadingView.getVisibility()==View.VISIBLE){
						mLoadingView.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
					}
					// Same replacement as INIT, but it closes the pull-refresh indicator stored by
					// onRefresh, which always runs before a REFRESH request.
					discoverBeans = (ArrayList<DiscoverBean>) msg.obj;
					total_page = msg.arg1;
					adapter.setData(discoverBeans);
					adapter.notifyDataSetChanged();
					refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}

	};


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isbackFromThemPlacard = false;
		// isControlDiscover is passed to every later DiscoverListThread, so from here on requests
		// carry true.
		BookApp.isControlDiscover = true;

	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			// The refresh indicator is closed at once, because no reply will arrive to close it.
			pullToRefreshLayout.refreshFinish(0);
			Toast.makeText(getActivity(), getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			return;
		}
		this.refreshingLayout = pullToRefreshLayout;
		// mark and page are set inside the runnable, just before the request, so a load-more reply
		// arriving during the 500 ms delay is still handled as LOADING.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				mark = REFRESH;
				page = 1;
				new DiscoverListThread(getActivity(), handler, 1, size,articleType,DiscoverListThread.IS_REFRESH,BookApp.isControlDiscover).start();
			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		if(!isbackFromThemPlacard){
			// Re-attaches the adapter on every resume unless isbackFromThemPlacard is set.
			listView.setAdapter(adapter);
		}
		boolean isfromPublish = LocalStore.getisfromPublish(getActivity());
		// mark is INIT rather than REFRESH, so the reply scrolls to the top and clears the publish
		// flag, and no refresh indicator is needed.
		if (isfromPublish) {
			page = 1;
			mark = INIT;
			new DiscoverListThread(getActivity(), handler, page, size,articleType,DiscoverListThread.IS_REFRESH,BookApp.isControlDiscover).start();

		}
		// user is read in load(); when someone is logged in, a message check is started for that
		// uid.
		if (user != null) {
			userId = user.getUid();
			new IsHaveSmsThread(getActivity(), handler, userId).start();
		}
		CommonUtils.CommenRemindBox(getActivity(), "\u7f51\u7edc\u5f02\u5e38", -26215);
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(),mainlLayout);			
		// A stored value of 1 gives a 2 px divider from book_grade_line_black; any other value
		// gives a 6 px divider from jiange.
		if(LocalStore.getMrnt(getActivity())==1){
			listView.setDivider(getResources().getDrawable(R.drawable.book_grade_line_black));
			listView.setDividerHeight(2);
		}else{
			listView.setDivider(getResources().getDrawable(R.drawable.jiange));
			listView.setDividerHeight(6);
		}
	}




	@Override
	public void onLoad(PullableListView view) {
		loadMore(view);
	}
}
