package com.obdelia.com.fragment;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.smallPaperListAdapter;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DeleteUserInformationThread;
import com.obdelia.com.threads.UserInformationThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.SwipeMenu;
import com.obdelia.com.widget.SwipeMenuCreator;
import com.obdelia.com.widget.SwipeMenuItem;
import com.obdelia.com.widget.SwipeMenuListView;
import com.obdelia.com.youmi.activitys.AllBookFriendListActivity;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.ChatActivity;
import com.obdelia.com.youmi.activitys.InformationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//消息界面
public class InformationFragment extends Fragment{
	private User user;
	private ProgressDialog dialog;
	private Button allFriend;
	private Button suijiFriendButton;
	private LinearLayout nontLayout;
	private final String mPageName = "InformationFragment";
	private ArrayList<InformationBean> list = new ArrayList<InformationBean>();
	private SwipeMenuListView mListView;
	private smallPaperListAdapter mAdapter;
	private String uid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.information_fragment, container, false);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		nontLayout =(LinearLayout)view.findViewById(R.id.none);
		user = BookApp.getLoginUser();
		allFriend=(Button)view.findViewById(R.id.all_friend);
		dialog = ViewUtils.progressLoading(getActivity());
		if (!HttpComm.isNetworkAvalible(getActivity())) {

			dialog.cancel();
		}
		if (null != user) {
			uid = user.getUid();
		} else {
			CommonUtils.goToLogin(getActivity(), "LOGINTAG");
		}
		allFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
					ViewUtils.toastOnUI(getActivity(), getResources()
							.getString(R.string.network_err),Toast.LENGTH_LONG);
				} else {

					startActivity(new Intent(getActivity(),AllBookFriendListActivity.class));
				}

			}
		});
		mAdapter=new smallPaperListAdapter(getActivity());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
					ViewUtils.toastOnUI(getActivity(), getResources()
							.getString(R.string.network_err),Toast.LENGTH_LONG);
				} else {
					if ("小纸条".equals(list.get(position).getNickname())) {
						startActivity(new Intent(getActivity(),
								InformationActivity.class));
					} else {
						Intent intent = new Intent(getActivity(),
								ChatActivity.class);
						intent.putExtra("touserid", list.get(position)
								.getUserid());
						intent.putExtra("title", list.get(position)
								.getNickname());
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				}
			}
		});
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create delete item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(mAdapter.dp2px(90));
				// add to menu
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		
		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					new DeleteUserInformationThread(getActivity(), handler, uid,list.get(position).getAppid(),list.get(position).getUserid()).start();
					list.remove(position);
					mAdapter.setData(list);
					mListView.setAdapter(mAdapter);
					break;
				}
			}
		});

		return view;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 444) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				list = (ArrayList<InformationBean>) msg.obj;
				if (list.size()==0) {
					nontLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					nontLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				
				mAdapter.setData(list);
				mListView.setAdapter(mAdapter);
			
			} else if (msg.what == 333) {
				Toast.makeText(getActivity(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			
			} else if (msg.what == 666) {
				String isDeleteMessage = (String) msg.obj;
				if ("1".equals(isDeleteMessage)) {
					Toast.makeText(getActivity(), "删除成功",
							Toast.LENGTH_SHORT).show();
				} else if ("0".equals(isDeleteMessage)) {
					Toast.makeText(getActivity(), "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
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
		new UserInformationThread(getActivity(), handler, uid).start();
		if (LocalStore.getMrnt(getActivity()) ==1) {
			mListView.setDivider(getResources().getDrawable(
					R.drawable.line_black));
		} else {
			mListView.setDivider(getResources().getDrawable(
					R.drawable.line_q));
		}
	}

}
