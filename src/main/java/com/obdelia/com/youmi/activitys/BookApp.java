/*
 * Keeps app-wide state for the running process: a cached login user, two volatile flags, and the
 * double-press exit logic. getLoginUser loads the user from LocalStore only when the cache is
 * empty. setUser and cleanUser keep the cache and the stored login in step. exitApp resets static
 * flags and stored data before closing every activity, because static fields outlive those
 * activities.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.obdelia.base.common.CommonApp;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.HCData;
import com.obdelia.com.common.LocalStore;

import net.slidingmenu.tools.os.slidingboxc;

public class BookApp extends CommonApp
{
	public static volatile boolean
			//判断最近阅读是否已经初始化
			isInit = false,
			//是否控制发现界面的显隐
			isControlDiscover = false;


	private static Dialog dialog = null;
	private static long firstTime = 0;
	private static volatile User user;
	
	public static User getLoginUser()
	{
		// If nothing is stored, user stays null, so each later call reads LocalStore again.
		if(user == null)
		{
			user = LocalStore.getCurLoginUser(getInstance());
		}
		return user;
	}
	/**
	 * A null user clears only the cached user, not the stored login, so the next getLoginUser reloads
	 * it. Use cleanUser to drop both.
	 */
	public static void setUser(User user)
	{
		if(user != null)
		{
			LocalStore.setCurLoginUser(BookApp.getInstance(), user);
		}
		BookApp.user = user;
	}
	
	/**
	 * Unlike setUser(null), this clears the stored login as well, so getLoginUser returns null
	 * until a new setUser.
	 */
	public static void cleanUser()
	{
		LocalStore.setCurLoginUser(BookApp.getInstance(), null);
		user = null;
	}

	public static void exitApp(final Activity activity)
	{
		// 两秒内连按两次才真正退出
		long secondTime = System.currentTimeMillis();
		// firstTime starts at 0, so the first press only toasts. For example, presses at 10000 and
		// 11500 ms differ by 1500 and exit, while 10000 and 12500 ms start a new window.
		if (secondTime - firstTime > 2000) {
			ViewUtils
					.toastOnUI(activity,"再按一次退出程序",Toast.LENGTH_SHORT);
			firstTime = secondTime;
		}else{
			slidingboxc.getInstance(activity).slifgsd();
			AppConnect.getInstance(activity).close();
			//断开书籍补丁连接
			Constants.isCheckBFBook=false;
			//断开升级应用连接
			Constants.isCheckUpInfo=false;
			EditProfileActivity.uploadIconSuccessed = false;
			//退出时清空缓存的渠道
			LocalStore.setRechargeChannleDatas(activity, null);
			//退出时清空单机的最近阅读
			LocalStore.setLastRead(activity, 0);

			// Cached data and flags are reset before CloseActivity.close() ends the activities.
			HCData.clearAll();
			CloseActivity.close();
		}
	}

}
