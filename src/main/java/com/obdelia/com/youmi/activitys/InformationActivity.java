/*
 * Lists the user's private-message conversations; tapping a row opens a chat, and swiping shows a
 * delete button. onResume starts UserSmallPaperThread for the logged-in uid, and its reply reaches
 * handler, which replaces list and either shows the empty layout or binds the data. Deleting
 * starts DeleteUserInformationThread and drops the row locally straight away, without waiting for
 * a reply. list is shared by the handler, the row click and the delete path, so a row position is
 * always an index into it. With no logged-in user, onCreate opens login and nothing is fetched.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.obdelia.com.adapters.InformationListAdapter;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DeleteUserInformationThread;
import com.obdelia.com.threads.UserSmallPaperThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.SwipeMenu;
import com.obdelia.com.widget.SwipeMenuCreator;
import com.obdelia.com.widget.SwipeMenuItem;
import com.obdelia.com.widget.SwipeMenuListView;

import java.util.ArrayList;

/**
 * 小纸条列表：展示私信会话，支持滑动删除。
 */
public class InformationActivity extends Activity {
	
	private ImageView btn_back;
	
	private RelativeLayout mainLayout;
	private RelativeLayout topLayout;
	private TextView title;
	
	private LinearLayout nonelLayout;	
	private ProgressDialog dialog;
	private SwipeMenuListView mListView;
	private InformationListAdapter mAdapter;
	/**
	 * Replaced as a whole by each fetch result and shrunk in place by a delete.
	 */
	private ArrayList<InformationBean> list = new ArrayList<InformationBean>();
	private String uid;
	private User user;
	private Button all_friend;
	
	private DisplayImageOptions options = null;
	
	private ImageLoader mImageLoader = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		CloseActivity.add(this);
		user=BookApp.getLoginUser();
		// Without a user this activity keeps running with uid null; onResume then skips the fetch.
		if(user!=null){
			uid=user.getUid();
		}else{
			CommonUtils.goToLogin(InformationActivity.this,"LOGINTAG");
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		mImageLoader = ImageLoader.getInstance();
		// The same head picture stands in while loading, for an empty uri and on failure; results
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usercentericon_nan)
				.showImageForEmptyUri(R.drawable.usercentericon_nan)
				.showImageOnFail(R.drawable.usercentericon_nan).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置成RGB565比ARGB8888要少用一半的内存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		setTopBar();
		initview();
		
		// Cancelled at once when there is no network; otherwise the handler cancels it when the
		// list arrives.
		dialog=ViewUtils.progressLoading(InformationActivity.this);
		if(!HttpComm.isNetworkAvalible(InformationActivity.this)) dialog.cancel();
		// Created empty; it is bound to the list only in the handler and after a delete.
		mAdapter = new InformationListAdapter(this,mImageLoader,options);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(InformationActivity.this,
						ChatActivity.class);
				// Opens ChatActivity with the row's user id and nickname and type "2".
				intent.putExtra("touserid", list.get(position).getUserid());
				intent.putExtra("title", list.get(position).getNickname());
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// The button is 90 dp wide, converted to pixels by the adapter.
				deleteItem.setWidth(mAdapter.dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The creator adds a single item, so index 0 is the only case.
				switch (index) {
				case 0:
					// The user id is read before list.remove; removing first would pass the next
					// row's id to the thread.
					new DeleteUserInformationThread(InformationActivity.this, handler, uid, "2",list.get(position).getUserid()).start();
					list.remove(position);
					mAdapter.setData(list);
					// The adapter is set again after setData so the list view redraws without the
					// deleted row.
					mListView.setAdapter(mAdapter);
					break;

				}
			}
		});
		// Image loading pauses while the list is scrolled by touch but keeps running during a
		// fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(
				mImageLoader, true, false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(user!=null){
			// Runs on every resume, so the list refreshes after coming back from a chat.
			new UserSmallPaperThread(InformationActivity.this, handler, uid).start();
		}
			
	}
	

	@Override
	protected void onStop() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onStop();
	}

	public void setTopBar()
	{
		title = (TextView)findViewById(R.id.topbar);
		title.setText("小纸条");
		topLayout=(RelativeLayout) findViewById(R.id.top_bar);
		CommonUtils.setTopBackgroundByDayOrNight(this, topLayout);
	}
	
	private void initview(){
		mainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		mListView = (SwipeMenuListView)findViewById(R.id.listView);	
		btn_back=(ImageView)findViewById(R.id.btn_back);
		all_friend=(Button)findViewById(R.id.all_friend);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		all_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The friend list opens only when a network is present; otherwise a toast
					// shows the network error text.
					if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
						ViewUtils.toastOnUI(InformationActivity.this,getResources().getString(R.string.network_err),Toast.LENGTH_SHORT);
					} else {
						Intent intent=new Intent(InformationActivity.this,AllBookFriendListActivity.class);
						startActivity(intent);
					}
			}
		});
		nonelLayout= (LinearLayout)findViewById(R.id.none);
		CommonUtils.setWhiteBackgroundByDayOrNight(InformationActivity.this, mainLayout);
		int night_mode = LocalStore.getMrnt(InformationActivity.this);
		// Night mode 1 picks the dark divider; any other value picks the light one.
		if(night_mode==1){
			mListView.setDivider(getResources().getDrawable(R.drawable.book_grade_line_black));
		}else{
			mListView.setDivider(getResources().getDrawable(R.drawable.line_q));
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 444 carries the fetch result: msg.obj must be a non-null list, because size is
			// called on it after the cast.
			if(msg.what==444){
				if(dialog.isShowing()) dialog.cancel();
				list = (ArrayList<InformationBean>) msg.obj;
				// An empty result hides the list view and shows the empty layout instead.
				if(list.size()==0){
					nonelLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					nonelLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(list);
					mListView.setAdapter(mAdapter);
				}
			}else if(msg.what==333){
				Toast.makeText(getApplicationContext(),(String)msg.obj, Toast.LENGTH_SHORT).show(); 
			}
		};
	};
}
