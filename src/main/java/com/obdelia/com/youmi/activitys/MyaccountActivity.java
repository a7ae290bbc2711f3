/*
 * Shows the logged-in user's account page: name, id, avatar, three balance counters and entries
 * that open recharge, record, sign-in, monthly, offer-wall and subscription screens. Each onResume
 * re-reads the login user from BookApp, fills the header from it and from a cached avatar file,
 * then getInfo starts a SyncUserInfoThread. The handler treats message 1 as fetched info read from
 * syncThread.userinfo and message 0 as failure. On success it fills the counters and loads the
 * avatar from the cache file, or fetches it on a worker thread and posts the view update and cache
 * write back through the handler. onClick routes taps, sending several entries to login when no
 * user is set.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.SyncUserInfoThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyaccountActivity extends Activity implements View.OnClickListener {
	private CircleImageView photo;
	private TextView username, userIdTextView;
	/**
	 * Replaced on every getInfo call; the handler reads userinfo from whichever thread is stored
	 * here, so a message 1 is only meaningful after getInfo has created one.
	 */
	private SyncUserInfoThread syncThread;
	private LinearLayout mainLayout;
	private UserCenterNewbean userbean;
	private ImageView btn_back;
	private RelativeLayout xiaofeiLayout;
	private RelativeLayout baoyueLayout, topLayout, chongzhi;
	private RelativeLayout huodongLayout, qiandaoLayout;
	private RelativeLayout dianquanLayout, chongzhiLayout;
	private RelativeLayout renwuLayout, yuepiaoLayout;
	private View orderHistoryLayout;
	private UserInfo mInfo;
	private TextView yuepiaoTextView, dianquanTextView, shuquanTextView;
	private Button btn_chongzhi;
	private User user;
	/**
	 * Copied from user in getInfo; uid also names the avatar cache file the handler reads and
	 * writes.
	 */
	private String uid;
	private String token;
	private View line1, line, line2, line3, line4, line5, line6, line7, line8,
			line0, line9, line10;// 分割线
	/**
	 * Passed to both onPageStart and onPageEnd so the analytics page start and end calls use the
	 * same name.
	 */
	private final String mPageName = "MyaccountActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_activity);
		// initView must run before anything below, since every view field is null until it has.
		CloseActivity.add(MyaccountActivity.this);
		initView();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); // 打开动画
		// Task and monthly-ticket rows are hidden on every create, and their onClick branches do
		// nothing.
		renwuLayout.setVisibility(View.GONE);
		yuepiaoLayout.setVisibility(View.GONE);
		// The top bar colour set here can be replaced in onResume, because setDayOrNightMode also
		// restyles topLayout and runs later.
		setTopLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取用户信息
	 */
	private void getInfo() {
		// With no user nothing is started and no message arrives, so the counters keep their
		// previous text.
		if (user != null) {
			uid = user.getUid();
			token = user.getToken();
			// No thread is started without a context, a uid or a network connection.
			if (getApplicationContext() == null || TextUtils.isEmpty(uid)
					|| !HttpComm.isNetworkAvalible(getApplicationContext())) {
				return;
			}
			syncThread = new SyncUserInfoThread(MyaccountActivity.this, handler,
					uid, token);
			syncThread.start();
		}
	}

	private Bitmap bitmap = null;
	private int sex = 0;
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the activity, so its view updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 取得用户信息
				userbean = syncThread.userinfo;
				if (userbean != null) {
					dianquanTextView.setText(userbean.getYuedubi_count());
					yuepiaoTextView.setText(userbean.getYuepiao_count());
					shuquanTextView.setText(userbean.getShuquan_count());
					// Same uid_ plus fixed suffix pattern as in onResume; both must stay in step
					// or the cached avatar is never found.
					final String fileName = uid + "_" + "2clooicon" + ".cach";
					File f = new File(Constants.OBDELIA_USER_ICON_IMGCACHE,
							fileName);
					// Once this file exists the logo URL is not fetched again here; the avatar
					// comes from disk on every later success.
					if (!f.exists()) {
						// Fetching the avatar can throw IOException, so it runs off the main
						// thread. Every view change inside goes back through handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									final Drawable photoimg = Util
											.getDrawableFromCache(
													getApplicationContext(),
													userbean.getLogoUrl());
									// A null drawable shows the default image and writes nothing,
									// so the next successful sync tries the fetch again.
									if (photoimg == null) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												photo.setImageResource(R.drawable.usercentericon_nan);
											}
										});
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												photo.setImageDrawable(photoimg);
												// Conversion and the cache write run inside the
												// posted runnable, on the handler's thread rather
												// than the worker.
												bitmap = Util
														.DrawableToBitmap(photoimg);

												Util.savePhotoToSd(
														bitmap,
														Constants.OBDELIA_USER_ICON_IMGCACHE,
														fileName);
											}
										});
									}
								} catch (IOException e1) {
									// The failure is only logged, and the photo keeps whatever
									// onResume set.
									e1.printStackTrace();
								}
							}
						}).start();
					} else {

						Uri uri = Uri.fromFile(f);
						Drawable pic = null;
						try {
							// Without a context, or when the open fails below, pic stays null and
							// setImageDrawable(null) clears the avatar.
							if (getApplicationContext() != null) {
								pic = Drawable.createFromStream(
										getApplicationContext()
												.getContentResolver()
												.openInputStream(uri), null);
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						photo.setImageDrawable(pic);
					}
				}
				break;

			// Only a toast; the counters and avatar are left unchanged.
			case 0:// 取得用户信息失败
				if (getApplicationContext() != null) {
					Toast.makeText(getApplicationContext(), "获取信息失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds every view and registers this activity as the click listener for each tappable row and
	 * button.
	 */
	private void initView() {
		chongzhiLayout = (RelativeLayout) findViewById(R.id.chongzhi_layout1);
		topLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		line = findViewById(R.id.line);
		line1 = findViewById(R.id.line1);
		line0 = findViewById(R.id.line0);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);
		line7 = findViewById(R.id.line7);
		line8 = findViewById(R.id.line8);
		line9 = findViewById(R.id.line9);
		line10 = findViewById(R.id.line10);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		photo = (CircleImageView) findViewById(R.id.user_logo);// 用户头像
		username = (TextView) findViewById(R.id.username);// 用户名
		userIdTextView = (TextView) findViewById(R.id.user_email);// 用户ID
		huodongLayout = (RelativeLayout) findViewById(R.id.huodong_layout);// 活动中心
		qiandaoLayout = (RelativeLayout) findViewById(R.id.qiandao_layout);// 签到
		dianquanLayout = (RelativeLayout) findViewById(R.id.dianquan_layout);// 点券
		renwuLayout = (RelativeLayout) findViewById(R.id.renwu_layout);// 任务
		baoyueLayout = (RelativeLayout) findViewById(R.id.baoyue_layout);// 包月
		yuepiaoLayout = (RelativeLayout) findViewById(R.id.yuepiao_layout);// 月票
		chongzhi = (RelativeLayout) findViewById(R.id.chongzhi_layout);// 充值
		xiaofeiLayout = (RelativeLayout) findViewById(R.id.xiaofei_layout);// 消费
		yuepiaoTextView = (TextView) findViewById(R.id.yuepiao_count);// 月票次数
		dianquanTextView = (TextView) findViewById(R.id.dianquan_count);// 点券币数量
		shuquanTextView = (TextView) findViewById(R.id.shuquan_count);// 书券张数
		// Kept as a plain View, so onClick matches it by id rather than by reference.
		orderHistoryLayout = findViewById(R.id.order_history_layout);

		huodongLayout.setOnClickListener(this);
		qiandaoLayout.setOnClickListener(this);
		dianquanLayout.setOnClickListener(this);
		renwuLayout.setOnClickListener(this);
		baoyueLayout.setOnClickListener(this);
		yuepiaoLayout.setOnClickListener(this);
		chongzhiLayout.setOnClickListener(this);
		chongzhi.setOnClickListener(this);
		photo.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);
		xiaofeiLayout.setOnClickListener(this);
		orderHistoryLayout.setOnClickListener(this);
		// 以下渠道隐藏点券入口
		if (getResources().getString(R.string.channel).equals("oppo")
				|| getResources().getString(R.string.channel).equals("az")
				|| getResources().getString(R.string.channel).equals("91")
				|| getResources().getString(R.string.channel).equals("ydmm")
				|| getResources().getString(R.string.channel).equals("anzhi")
				|| getResources().getString(R.string.channel).equals("baidu")
				|| getResources().getString(R.string.channel).equals("bdhl")
				|| getResources().getString(R.string.channel).equals("huawei")) {
			// Matching any listed channel hides the point-coupon row.
			dianquanLayout.setVisibility(View.GONE);
		}
		// zbxs 通过 show_offerwall 配置控制点券入口的显示与隐藏
		if (getResources().getString(R.string.apptype).equals("zbxs")) {
			// A missing key defaults to "0", which hides the row.
			String value = MySharedPreferences.getMySharedPreferences(this)
					.getValue("show_offerwall", "0");
			if (value.equals("0")) {
				dianquanLayout.setVisibility(View.GONE);
			} else {
				dianquanLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 修改使用用户的背景和分割线
	 */
	private void setDayOrNightMode() {
		// Called from every onResume, so a day/night change made on another screen applies when
		// the user returns.
		CommonUtils.setWhiteBackgroundByDayOrNight(MyaccountActivity.this,
				mainLayout);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line1);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line8);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line2);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line3);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line4);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line5);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line6);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line7);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line0);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line9);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(
				MyaccountActivity.this, line10);
		// 头部背景
		CommonUtils.setTopBackgroundByDayOrNight(MyaccountActivity.this,
				topLayout);
		// 活动中心
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				huodongLayout);
		// 签到
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				qiandaoLayout);
		// 点券
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				dianquanLayout);
		// 包月
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				baoyueLayout);
		// 充值
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				chongzhi);
		// 消费
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				xiaofeiLayout);
		// 任务
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				renwuLayout);
		// 月票
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				yuepiaoLayout);
		// The recharge row and the subscription row get the same item background as the labelled
		// rows above.
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				chongzhiLayout);
		CommonUtils.setItemBackgroundByDayOrNight(MyaccountActivity.this,
				orderHistoryLayout);
	}

	@Override
	public void onClick(View v) {
		// Activity center and recharge check BookApp.getLoginUser() directly, while the other
		// entries use the user field cached in onResume.
		if (v == huodongLayout && (BookApp.getLoginUser() == null
				|| BookApp.getLoginUser().getUid() == null)) {// 活动中心，未登录
			CommonUtils.goToLogin(MyaccountActivity.this, "");
		} else if (v == huodongLayout) { // 活动中心
			// The logged-in uid is appended as the userid query parameter.
			String jumpUrl = Constants.HUODONG_DUIHUAN_URL + "&userid="
					+ BookApp.getLoginUser().getUid();
			Intent intent = new Intent(this.getApplicationContext(),
					GeneralActivity.class);
			intent.putExtra("url", jumpUrl);
			intent.putExtra("title", "活动兑换");
			intent.putExtra("from", "push");
			// Putting "from" again replaces the earlier value, so the extra read back is
			// "duijiang".
			intent.putExtra("from", "duijiang");
			startActivity(intent);
		} else if (v == qiandaoLayout) {// 签到
			// Sign-in and monthly treat a user with an empty uid as logged out, unlike the record
			// and subscription entries, which only test for null.
			if (user != null && !TextUtils.isEmpty(user.getUid())) {// 判断是否登录，已登录

				CommonUtils.goSignIn(this);
			} else {
				CommonUtils
						.goToLogin(MyaccountActivity.this, "SignInActivity");// 跳转到登录页面
			}
		} else if (v == dianquanLayout) {// 点券
			Intent intent = new Intent(MyaccountActivity.this,
					OfferWallActivity.class);
			startActivity(intent);
		} else if (v == renwuLayout) {// 任务

		} else if (v == baoyueLayout) {// 包月
			// The flag is written before the login check, so it is set even when the tap leads to
			// the login screen.
			MySharedPreferences.getMySharedPreferences(
					getApplicationContext()).setValue("newflag", "1");
			if (user != null && !TextUtils.isEmpty(user.getUid())) {// 判断是否登录，已登录
				CommonUtils.goBaoyue(MyaccountActivity.this);
			} else {
				CommonUtils.goToLogin(MyaccountActivity.this, "LOGINTAG");// 跳转到登录页面
			}
		} else if (v == yuepiaoLayout) {// 月票

		} else if (v == chongzhi) {// 充值记录
			if (this.user == null)
				CommonUtils.goToLogin(MyaccountActivity.this, "");
			else
				CommonUtils
						.goGeneralActivity(
								MyaccountActivity.this,
								"充值记录",
								"https://app.bookreader.example/user-user_recharge_detail?token=%s");
		} else if (v == xiaofeiLayout) {// 消费记录
			if (this.user == null)
				CommonUtils.goToLogin(MyaccountActivity.this, "");
			else
				CommonUtils
						.goGeneralActivity(
								MyaccountActivity.this,
								"消费记录",
								"https://app.bookreader.example/user-user_expend_detail?token=%s");
		} else if (v == photo) {// 用户头像
			// Logs an analytics event; the profile editor opens with no login check.
			MobclickAgent.onEvent(this, "bianji_ziliao");//编辑资料统计
			Intent intent = new Intent(MyaccountActivity.this,
					EditProfileActivity.class);
			startActivity(intent);
		} else if (v == chongzhiLayout || v == btn_chongzhi) {// 充值
			if (BookApp.getLoginUser() == null
					|| BookApp.getLoginUser().getUid() == null) {
				CommonUtils.goToLogin(MyaccountActivity.this, "");
			} else {
				Intent intent = new Intent(getApplicationContext(),
						RechargeWayActivity.class);
				startActivity(intent);
			}
		} else if (v == btn_back) {
			finish();
		} else if (v.getId() == R.id.order_history_layout) {// 我的订阅
			if (user == null)
				CommonUtils.goToLogin(MyaccountActivity.this, "");
			else
				CommonUtils.goGeneralActivity(MyaccountActivity.this, "我的订阅",
						"https://app.bookreader.example/user-bookcase?token=%s");
		}
	}

	@Override
	public void onResume() {
		// Re-read on every resume, so a login finished on another screen shows when the user comes
		// back.
		user = BookApp.getLoginUser();// 用户信息
		// When logged out, name, id and avatar keep whatever they showed before.
		if (user != null && !TextUtils.isEmpty(user.getUid())) {
			username.setText(user.getUsername());
			userIdTextView.setText(user.getUid());
			File f = new File(Constants.OBDELIA_USER_ICON_IMGCACHE, user
					.getUid()
					+ "_" + "2clooicon" + ".cach");
			Drawable pic = null;
			if (!f.exists()) {
				// No cache file yet shows the default image; a later successful sync may fetch and
				// save the real one.
				photo.setImageResource(R.drawable.usercentericon_nan);
			} else {
				Uri uri = Uri.fromFile(f);
				try {
					pic = Drawable.createFromStream(getApplicationContext()
							.getContentResolver().openInputStream(uri), null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				photo.setImageDrawable(pic);
			}
		}
		// Must follow the user refresh above, because getInfo reads user to get uid and token.
		getInfo();// 得到我的个人信息
		setDayOrNightMode();
		super.onResume();
		// Paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置顶部布局背景颜色
	 */
	public void setTopLayout() {
		// The colour is read from LocalStore each time this is called; onCreate calls it once.
		int topBg = LocalStore.getTopBackgroundColor(getApplicationContext());
		topLayout.setBackgroundColor(topBg);
	}
}
