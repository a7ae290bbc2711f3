/*
 * Shows a paged list of users tied to one post, whose id arrives in the intent extra "id".
 * onCreate fetches page 1 on a DragDiscoverListThread in INIT mode, and each pull from the list's
 * end fetches the next page in LOADING mode while page is below tol_page. Results come back
 * through the handler, which either replaces the list and fills the header texts or appends to it,
 * recording the total page count from arg2. When the network is available, tapping the header
 * opens ThemePlacardActivity for the same post.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.DragUserListAdapter;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DragDiscoverListThread;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

public class ThemeDragListActivity extends Activity {

	private RelativeLayout topbarLayout, mainlayout,headerLayout;
	private PullToRefreshListView listView;
	private DragUserListAdapter adapter;
	private ImageView btn_back;
	private TextView title,text;
	private ArrayList<BookFriendBean> list = new ArrayList<BookFriendBean>();
	private int page = 1;
	/**
	 * Tells the handler which request the next result answers; it is set just before each thread
	 * starts, so the handler knows whether to replace or append.
	 */
	private int mark =0;
	private String postId;
	private View line;
	private static final int REFRESH = 1;
	private static final int LOADING = 2;
	private static final int INIT = 3;
	/**
	 * Stays 0 until a non-empty first page arrives, which keeps paging turned off.
	 */
	private int tol_page;
	/**
	 * Created as a field on the UI thread, so its callbacks may update the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 222 carries a list of BookFriendBean in obj and the total page count in
			// arg2.
			if (msg.what == 222) {
				if (mark == LOADING) {
					list.addAll((ArrayList<BookFriendBean>) msg.obj);
					tol_page = msg.arg2;
					adapter.bindData(list);
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				} else if (mark==INIT) {
					// On an empty first page the header texts, the adapter and tol_page are all
					// left untouched.
					list = (ArrayList<BookFriendBean>) msg.obj;

					if (list.size()!=0) {
						tol_page = msg.arg2;
						// Both header texts are read from the first item only.
						title.setText("有"+list.get(0).getCount()+"个人觉得这个贴子很赞");
						text.setText("【记录贴】  "+list.get(0).getText());
						adapter.bindData(list);
						adapter.notifyDataSetChanged();
					}

				}
			}else if(msg.what == 999){
				listView.onRefreshComplete();
			}
		};
	};
	/**
	 * Page size passed with every request.
	 */
	private int size = 10;

	private void initview() {
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainlayout = (RelativeLayout) findViewById(R.id.mainLayout);
		listView = (PullToRefreshListView) findViewById(R.id.playing_listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		text = (TextView) findViewById(R.id.text);	
		headerLayout =(RelativeLayout) findViewById(R.id.layout);
		line = findViewById(R.id.line);

		
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!HttpComm.isNetworkAvalible(ThemeDragListActivity.this)) {
					ViewUtils.toastOnUI(
							ThemeDragListActivity.this,
							getResources().getString(
									R.string.network_err),
							Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(
							ThemeDragListActivity.this,
							ThemePlacardActivity.class);
					intent.putExtra("id", postId);
					startActivity(intent);

				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline, a pull just ends the refresh and leaves page unchanged.
				if (!HttpComm
						.isNetworkAvalible(ThemeDragListActivity.this)) {

					listView.onRefreshComplete();
					
				} else if (page < tol_page) {
					mark =LOADING;
					// page is incremented before the thread starts, so it holds the page being
					// fetched.
					new DragDiscoverListThread(ThemeDragListActivity.this, postId, handler, ++page, size).start();
					
				} else {
					
					handler.sendEmptyMessage(999);
				}
			}

		});
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, headerLayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		CommonUtils.setFengexianBackgroundByDayOrNight(this, line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_theme_drag_list);
		initview();
		// The listeners read postId only when used, so reading it after initview is enough.
		postId = getIntent().getStringExtra("id");
		adapter = new DragUserListAdapter(this);
		// Only pulling from the end is enabled, because a pull loads the next page rather than
		// reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setAdapter(adapter);
		mark=INIT;
		// The first page is always 1, and its result is handled in INIT mode.
		new DragDiscoverListThread(ThemeDragListActivity.this, postId, handler, 1,
				size).start();

	}

	@Override
	protected void onPause() {
		// Sets the right-push transition on pause, mirroring the left-push one applied in
		// onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
