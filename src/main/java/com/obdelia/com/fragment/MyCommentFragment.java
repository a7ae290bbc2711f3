/*
 * Lists the logged-in user's book reviews with pull-down refresh and pull-up paging. Unlike the
 * collection screen, the adapter and the first page-1 request are set up once in onCreateView.
 * QualityReviewThread answers through the shared handler with a what-444 message, whose obj the
 * handler reads as the page's list and whose arg2 it reads as the total page count. The mark
 * field, set around each request, decides whether the handler replaces or appends to commentsList.
 */
package com.obdelia.com.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.com.R;
import com.obdelia.com.adapters.QualityReviewAdapter;
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.QualityReviewThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;
import java.util.Random;

/**
 * 我的书评
 */
public class MyCommentFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private PullToRefreshLayout refreshingLayout;
	private int comment_page = 1, comment_total_page; // 分页 总页数
	private static final int REFRESH = 1; // 下拉刷行
	private static final int LOADING = 2; // 上拉加载
	private static final int INIT = 3; // 初始状态
	private int mark = 0;
	private PullableListView mListView;
	private QualityReviewAdapter qualityReviewAdapter;
	private ArrayList<QualityReviewBean> commentsList = new ArrayList<QualityReviewBean>();
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options;
	private PullToRefreshLayout listLayout;

	private TextView wellKnowSaying;
	private LinearLayout nonLayout;
	private LinearLayout mainlayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		mainlayout=(LinearLayout) view.findViewById(R.id.mainlayout);
		mListView = (PullableListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usercentericon_nan) // resource or drawable
				.showImageForEmptyUri(R.drawable.usercentericon_nan) // resource or
				// drawable
				.showImageOnFail(R.drawable.usercentericon_nan) // resource or
				// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		qualityReviewAdapter = new QualityReviewAdapter(getActivity(), options,  mImageLoader);
		mListView.setOnLoadListener(this);
		mListView.setAdapter(qualityReviewAdapter);

		// getLoginUser must return a user here, since getUid is called on it directly. mark is set
		// on the next line, and the reply is handled on the handler's thread, so the order holds
		// as long as that is this same thread.
		new QualityReviewThread(getActivity(), BookApp.getLoginUser().getUid(), handler, 1,
				10, 3, 0, false).start();
		mark = INIT;
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		mListView.setReresh(false);
		wellKnowSaying = (TextView) view.findViewById(R.id.wellKnowSaying);
		listLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		Random r=new Random();
		wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[r.nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);
		nonLayout = (LinearLayout) view.findViewById(R.id.nonelayout);
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,true,false));
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(),mainlayout);
		if (LocalStore.getMrnt(getActivity()) == 1) {
			mListView.setDivider(getResources().getDrawable(
					R.drawable.book_grade_line_black));
		} else {
			mListView.setDivider(getResources()
					.getDrawable(R.drawable.jiange));
		}
		return view;
	}
	@Override
	public void onLoad(PullableListView pullableListView) {
		// Without a network the spinner is closed and comment_page is left unchanged.
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			pullableListView.finishLoading();
		} else {
			// 一页的数据加载完成后，进行刷新ListView
			if (comment_page < comment_total_page) {
				mark = LOADING;
				comment_page += 1;
				new QualityReviewThread(getActivity(), BookApp.getLoginUser().getUid(), handler,
						comment_page, 10, 3, 0, false).start();
			} else {
				pullableListView.loadfinish();
			}
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		refreshingLayout = pullToRefreshLayout;
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			// Ends the pull with code 1 and returns before mark or comment_page change.
			pullToRefreshLayout.refreshFinish(1);
			return;
		}
		mark = REFRESH;
		// The request below passes a literal 1, matching this reset, so the next pull-up asks for
		// page 2.
		comment_page = 1;
		new QualityReviewThread(getActivity(), BookApp.getLoginUser().getUid(), handler, 1,
				10, 3, 0, false).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 444 is handled.
			case 444:
				// 更新列表
				if (mark == REFRESH) {
					// A refresh replaces the list reference and keeps the earlier
					// comment_total_page.
					commentsList = (ArrayList<QualityReviewBean>)msg.obj;
					qualityReviewAdapter.BindData(commentsList);
					qualityReviewAdapter.notifyDataSetChanged();
					refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				} else if (mark == LOADING) {
					// New rows are appended after the existing ones, and the total page count is
					// taken again from the reply.
					commentsList.addAll((ArrayList<QualityReviewBean>) msg.obj);
					// 更新总页数
					comment_total_page = msg.arg2;
					qualityReviewAdapter.BindData(commentsList);
					qualityReviewAdapter.notifyDataSetChanged();
					mListView.finishLoading();

				}else if (mark == INIT) {
					commentsList = (ArrayList<QualityReviewBean>) msg.obj;
					// The list is shown only when non-empty. An empty reply keeps the empty panel
					// and swaps the saying for a prompt to write a review.
					if (commentsList.size() > 0) {
						listLayout.setVisibility(View.VISIBLE);
						nonLayout.setVisibility(View.GONE);
					}else{
					wellKnowSaying.setText("您还没有发表过书评，赶快去发表吧~");
					}
					qualityReviewAdapter.BindData(commentsList);
					qualityReviewAdapter.notifyDataSetChanged();
					comment_total_page = msg.arg2;
					// A total of 0 disables pull-up and skips the page comparison.
					if (comment_total_page == 0) {
						mListView.loadfinish();
						return;
					}
					// For example, total 1 on page 1 disables pull-up, while a total of 2 leaves
					// it enabled for page 2.
					if (comment_page == comment_total_page) {
						mListView.loadfinish();
					}
				}

				break;
			}
		};
	};
}
