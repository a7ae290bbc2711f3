/*
 * Side menu of the main screen. Each item id in ITEMS opens the activity at the same index in
 * SCREENS. Account, collection and notice instead send a user with no uid to the login screen.
 * After any click the menu closes through MainActivity.showContent, so the hosting activity must
 * be a MainActivity.
 */
package com.obdelia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.AboutUsActivity;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FeedbackActivity;
import com.obdelia.com.youmi.activitys.InformationNoticeActivity;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.MoreSetActivity;
import com.obdelia.com.youmi.activitys.MyCollectionCenterActivity;
import com.obdelia.com.youmi.activitys.MyaccountActivity;
import com.obdelia.com.youmi.activitys.RechargeWayActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 主界面侧滑菜单：各项打开对应的页面并收起菜单
 */
public class MainSlidingMenu extends Fragment implements View.OnClickListener {

	/**
	 * ITEMS and SCREENS are matched by index, so adding an item means adding its activity at the
	 * same position in both arrays.
	 */
	private static final int[] ITEMS = { R.id.menu_account, R.id.menu_recharge, R.id.menu_collection,
			R.id.menu_notice, R.id.menu_feedback, R.id.menu_setting, R.id.menu_about };
	private static final Class<?>[] SCREENS = { MyaccountActivity.class, RechargeWayActivity.class,
			MyCollectionCenterActivity.class, InformationNoticeActivity.class, FeedbackActivity.class,
			MoreSetActivity.class, AboutUsActivity.class };
	/** 我的账户、我的收藏、消息通知 need a user: a guest goes to the login screen */
	private static final List<Integer> NEED_USER = Arrays.asList(R.id.menu_account, R.id.menu_collection, R.id.menu_notice);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_sliding_menu_content, container, false);
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		User u = BookApp.getLoginUser();
		// A logged-in user object with an empty uid also counts as a guest.
		boolean guest = u == null || TextUtils.isEmpty(u.getUid());
		// The loop scans every item, but only the one whose id matches the clicked view acts.
		// Since the ids are distinct, one click starts at most one screen or one login.
		for (int i = 0; i < ITEMS.length; i++) {
			if (v.getId() == ITEMS[i] && guest && NEED_USER.contains(ITEMS[i])) {
				CommonUtils.goToLogin(getActivity(), "LOGINTAG");
			} else if (v.getId() == ITEMS[i]) {
				startActivity(new Intent(getActivity(), SCREENS[i]));
			}
		}
		((MainActivity) getActivity()).showContent();
	}
}
