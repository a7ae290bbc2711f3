/*
 * Lists the logged-in user's notifications, five per page, with a tap-to-load footer and a
 * swipe-to-delete action. onCreateView resolves the user id, builds the list and footer, and
 * starts UserNotifyThread for page 1. Results reach handler with what 444, the page's items in obj
 * and the page count in arg1, and are appended to list. Footer clicks ask for the next page while
 * page is below pageCount. Tapping a row opens a screen chosen by its type, and the swipe menu
 * starts DeleteUserNotifyThread, whose outcome returns as what 666.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.NoticeListAdapter;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DeleteUserNotifyThread;
import com.obdelia.com.threads.UserNotifyThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.SwipeMenu;
import com.obdelia.com.widget.SwipeMenuCreator;
import com.obdelia.com.widget.SwipeMenuItem;
import com.obdelia.com.widget.SwipeMenuListView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FloorDetailActivity;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;
import com.obdelia.com.youmi.activitys.ShupingReplyActivity;
import com.obdelia.com.youmi.activitys.ThemeDragListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoticeFragment extends Fragment implements View.OnClickListener {
	/**
	 * The same name goes to MobclickAgent in onResume and onPause, so page start and end calls
	 * pair up.
	 */
	private final String mPageName = "NoticeFragment";

	private View footerview;
	// 加载更多
	private RelativeLayout loadingLayout;
	private TextView loadMoreBtn;

	private SwipeMenuListView mListView;
	/**
	 * Accumulates every page loaded so far; the adapter, the click handler and the delete action
	 * all index into it by position.
	 */
	private ArrayList<NotifyBean> list = new ArrayList<NotifyBean>();
	private ProgressDialog dialog;
	private User user;
	private String uid;
	// 当前页码
	private int page = 1;
	// 总页码
	private int pageCount;
	// 每页条数
	private int size = 5;

	private LinearLayout mainLayout;
	private NoticeListAdapter mAdapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 444) {/**用户通知列表***/
				// The loading dialog created in onCreateView closes on the first list result; on
				// later pages it is already closed.
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				list.addAll((ArrayList<NotifyBean>) msg.obj);
				pageCount = msg.arg1;
				// Example: page 1 with pageCount 3 shows the footer text "加载更多"; on page 3 the
				// text is hidden.
				if (page < pageCount) {
					loadMoreBtn.setVisibility(View.VISIBLE);
					loadMoreBtn.setText("加载更多");
				} else {
					loadMoreBtn.setText("已无更多");
					loadMoreBtn.setVisibility(View.GONE);
				}
				mAdapter.setData(list);
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 333) {
				// what 333 carries a ready-made message string in obj, which is shown as a toast.
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 666) {
				// The delete result arrives in obj and only "1" counts as success; the row was
				// already removed locally by the swipe handler either way.
				if ("1".equals(msg.obj)) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notice_fragment, container, false);
		// With no network the loading dialog is dismissed straight away.
		dialog = ViewUtils.progressLoading(getActivity());
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			dialog.cancel();
		}
		// With no logged-in user the login screen is opened, uid stays null, and the rest of the
		// setup still runs.
		user = BookApp.getLoginUser();
		if (user != null) {
			uid = user.getUid();
		} else {
			CommonUtils.goToLogin(getActivity(), "LOGINTAG");
		}

		mainLayout = (LinearLayout) v.findViewById(R.id.mainLaoyut);
		mListView = (SwipeMenuListView) v.findViewById(R.id.listView);
		mAdapter = new NoticeListAdapter(getActivity());
		mAdapter.setData(list);
		mListView.setAdapter(mAdapter);

		// 点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
					ViewUtils.toastOnUI(getActivity(), getActivity().getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				} else {

					// The type string chooses the target screen; type values not listed here open
					// nothing.
					String type = list.get(position).getType();
					if ("1".equals(type)) {
						Intent intent = new Intent(getActivity(), FriendCenterActivity.class);
						intent.putExtra("userId", list.get(position).getUserid());
						startActivity(intent);
					} else if ("3".equals(type) || "2".equals(type) || "8".equals(type)) {/**书评回复***/
						Intent intent = new Intent(getActivity(), ShupingReplyActivity.class);
						intent.putExtra("pid", list.get(position).getBookid());
						startActivity(intent);
					} else if ("4".equals(type)) {
						Intent intent = new Intent(getActivity(), ThemeDragListActivity.class);
						intent.putExtra("id", list.get(position).getPostid());
						startActivity(intent);
					} else if ("5".equals(type) || "6".equals(type) || "7".equals(type)) {/**楼层***/
						Intent intent = new Intent(getActivity(), FloorDetailActivity.class);
						intent.putExtra("id",list.get(position).getPostid());
						intent.putExtra("host",list.get(position).getName());
						intent.putExtra("userid",list.get(position).getUserid());						
						startActivity(intent);
					}

				}
			}
		});
		
		// addFootView creates loadMoreBtn, which handler uses, so it must run before the first
		// UserNotifyThread is started.
		addFootView();
		new UserNotifyThread(getActivity(), handler, uid, page, size).start();
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// This is the only menu item, so it arrives as index 0 in onMenuItemClick.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 90 dp is converted to pixels through the adapter's dp2px.
				deleteItem.setWidth(mAdapter.dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The app id and id are read before list.remove(position) shifts every later
					// row down by one place.
					new DeleteUserNotifyThread(getActivity(),handler, uid, list.get(position).getApp_id(),list.get(position).getId()).start();
					list.remove(position);
					mAdapter.setData(list);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}

		});
		return v;
	}

	/**
	 * The footer starts hidden and handler shows it only when more pages exist; clicks on
	 * loadingLayout go to onClick.
	 */
	public void addFootView() {
		footerview = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null);
		loadingLayout = (RelativeLayout) footerview.findViewById(R.id.loadinglayout);
		loadMoreBtn = (TextView) footerview.findViewById(R.id.loadingtv);

		loadingLayout.setOnClickListener(this);

		loadMoreBtn.setText("加载更多");
		loadMoreBtn.setVisibility(View.GONE);
		mListView.addFooterView(footerview);
	}

	@Override
	public void onClick(View v) {
		// 底部
		if (v == loadingLayout) {
			if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(getActivity(), getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			} else {
				// page is incremented before the request, and handler then replaces the "载入中..."
				// text with the result.
				if (page < pageCount) {
					loadMoreBtn.setText("载入中...");
					new UserNotifyThread(getActivity(), handler, uid, ++page, size).start();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Background and divider are reapplied on every resume, so a mode change made elsewhere
		// shows on return; getMrnt returning 1 selects the black line.
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainLayout);
		if (LocalStore.getMrnt(getActivity()) == 1) {
			mListView.setDivider(getResources().getDrawable(R.drawable.line_black));
		} else {
			mListView.setDivider(getResources().getDrawable(R.drawable.line_q));
		}
	}
}
