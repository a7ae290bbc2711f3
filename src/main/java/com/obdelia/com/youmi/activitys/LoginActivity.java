/*
 * Login and registration screen, with QQ and WeChat entries. Account login and registration run on
 * LoginThread and RegistThread, which report a code to loginHandler or registHandler. Both
 * handlers close the progress dialog first, then toast or call loginSuccess(). QQ login runs in
 * three steps: QQ authorization, the QQ profile fetch, then on a background thread the server QQ
 * login, which stores the user before it posts code 1. loginSuccess() starts the
 * profile-completeness check and then either just finishes, returning to the caller named by the
 * Tag extra, or first opens MainActivity on the user center.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.listener.OnLoginListener;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.UserInfoIsFullAsynTask;
import com.obdelia.com.threads.LoginThread;
import com.obdelia.com.threads.RegistThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登录 / 注册, 以及 QQ、微信登录。成功后按 Tag 返回发起登录的界面, 否则进入用户中心。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = "LoginActivity";
	/** 登录成功后直接返回发起界面的 Tag */
	private static final String[] BACK_TAGS = { "LOGINTAG", "Readbook", "ReadbookDown", "FeedbackActivity",
			"BaseReadBook", "NovelDetailedActivity", "BfMLActivity", "RECHARGE", "SignInActivity" };
	/**
	 * Shares loginHandler with the account codes 1 to 6, so it must stay outside that range.
	 */
	private static final int QQ_FAILED = 7;

	/**
	 * The caller's Tag extra. It is null when absent, and null matches no BACK_TAGS entry, so
	 * login then goes to the user center.
	 */
	private String tag;
	private RelativeLayout topbarLayout;
	private LinearLayout mainLayout, loginPanel, registPanel;
	private TextView titleTv;
	private ImageButton backBtn;
	private EditText nameEdit, passwordEdit, regNameEdit, regPasswordEdit, regPhoneEdit, regNicknameEdit;
	private Button loginBtn, toRegistBtn, registBtn, toLoginBtn;
	private ImageView qqBtn, wechatBtn;
	private ProgressDialog progress;
	private QQAuth qqAuth;

	/**
	 * Codes: 1 success, 2 unknown user, 3 wrong password, 4 generic failure, 5 network error, 6
	 * server text in obj (generic text when empty), and QQ_FAILED for any failed QQ step. Unknown
	 * codes only close the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 1:
				loginSuccess();
				break;
			case 2:
				toast("用户名不存在");
				break;
			case 3:
				toast("密码错误");
				break;
			case 4:
				toast("登录失败，请重试");
				break;
			case 5:
				toast(getResources().getString(R.string.network_err));
				break;
			case 6:
				toast(TextUtils.isEmpty((String) msg.obj) ? "登录失败，请重试" : (String) msg.obj);
				break;
			case QQ_FAILED:
				toast("QQ登录失败，请重试");
				break;
			}
		}
	};

	/**
	 * Codes: 0 network error, 1 success, 2 name taken, 3 phone taken, 4 failure. On success the
	 * login type is set to 0 (account login) before loginSuccess().
	 */
	@SuppressLint("HandlerLeak")
	private Handler registHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 0:
				toast("网络连接异常，请检查后重试");
				break;
			case 1:
				LocalStore.setLoginType(LoginActivity.this, 0);
				toast("注册成功");
				loginSuccess();
				break;
			case 2:
				toast("该用户名已被注册");
				break;
			case 3:
				toast("该手机号已被注册");
				break;
			case 4:
				toast("注册失败，请重试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		tag = getIntent().getStringExtra("Tag");

		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		titleTv = (TextView) findViewById(R.id.topbar);
		backBtn = (ImageButton) findViewById(R.id.back);
		loginPanel = (LinearLayout) findViewById(R.id.login_panel);
		registPanel = (LinearLayout) findViewById(R.id.regist_panel);
		nameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		toRegistBtn = (Button) findViewById(R.id.to_regist);
		qqBtn = (ImageView) findViewById(R.id.login_qq);
		wechatBtn = (ImageView) findViewById(R.id.login_wechat);
		regNameEdit = (EditText) findViewById(R.id.regist_username);
		regPasswordEdit = (EditText) findViewById(R.id.regist_password);
		regPhoneEdit = (EditText) findViewById(R.id.regist_phone);
		regNicknameEdit = (EditText) findViewById(R.id.regist_nickname);
		registBtn = (Button) findViewById(R.id.regist_btn);
		toLoginBtn = (Button) findViewById(R.id.to_login);

		backBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		toRegistBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		wechatBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		toLoginBtn.setOnClickListener(this);
		// Starts on the login panel. The two panels are exclusive, and the title follows whichever
		// one is visible.
		showRegist(false);
	}

	private void showRegist(boolean regist) {
		loginPanel.setVisibility(regist ? View.GONE : View.VISIBLE);
		registPanel.setVisibility(regist ? View.VISIBLE : View.GONE);
		titleTv.setText(regist ? "注册" : "登录");
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == toRegistBtn) {
			showRegist(true);
		} else if (v == toLoginBtn) {
			showRegist(false);
		} else if (v == loginBtn) {
			login();
		} else if (v == registBtn) {
			regist();
		} else if (v == qqBtn) {
			qqLogin();
		} else if (v == wechatBtn) {
			WeiXinloginActivity weixinLogin = new WeiXinloginActivity();
			weixinLogin.setOnLoginListener(new OnLoginListener() {
				// The listener returns true for every platform and does not read res.
				@Override
				public boolean onSignin(String platform, HashMap<String, Object> res) {
					return true;
				}
			});
			weixinLogin.show(this);
		}
	}

	private void login() {
		// The name is trimmed but the password is not, so spaces in a password are kept.
		String name = nameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			toast("请输入用户名和密码");
			return;
		}
		progress = ViewUtils.progressLoading(this, "正在登录中...");
		// The result comes back on loginHandler. progress is reassigned on each attempt, so
		// dismissProgress() closes the latest dialog.
		new LoginThread(this, name, password, loginHandler).start();
	}

	private void regist() {
		String name = regNameEdit.getText().toString().trim();
		String password = regPasswordEdit.getText().toString();
		String phone = regPhoneEdit.getText().toString().trim();
		String nickname = regNicknameEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure: name and nickname, then a password of
		// at least 6 characters, then the phone. For the phone, "1" followed by ten digits (eleven
		// in all) passes; ten digits, or a number starting with 2, is rejected.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(nickname)) {
			toast("请输入用户名和昵称");
		} else if (password.length() < 6) {
			toast("密码至少6位");
		} else if (!phone.matches("1\\d{10}")) {
			toast("请输入正确的手机号");
		} else {
			progress = ViewUtils.progressLoading(this, "正在注册...");
			// 明文密码: HttpImpl.regist 与 login 一样只做一次 md5
			new RegistThread(this, name, password, phone, registHandler, nickname).start();
		}
	}

	/** QQ 授权, 取 QQ 资料后到服务器 login-qq 登录 */
	private void qqLogin() {
		toast("正在调用QQ应用接口，请稍候..");
		// Created on each tap and kept in the field because the nested listener needs its token.
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		qqAuth.login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// The openid from the auth response is kept final so it can go into the server
				// call below.
				final String openId = ((JSONObject) response).optString("openid");
				new UserInfo(LoginActivity.this, qqAuth.getQQToken()).getUserInfo(new IUiListener() {
					@Override
					public void onComplete(final Object info) {
						// Shown here and closed by loginHandler, whichever code it receives.
						progress = ViewUtils.progressLoading(LoginActivity.this, "正在登录中...");
						new Thread() {
							@Override
							public void run() {
								// The server request runs off the main thread, and its result
								// returns only through loginHandler.
								qqServerLogin((JSONObject) info, openId);
							}
						}.start();
					}

					@Override
					public void onError(UiError e) {
						// A failed profile fetch ends like a failed authorization.
						loginHandler.sendEmptyMessage(QQ_FAILED);
					}

					// No dialog has been shown at this point, so cancelling needs no cleanup.
					@Override
					public void onCancel() {
					}
				});
			}

			@Override
			public void onError(UiError e) {
				loginHandler.sendEmptyMessage(QQ_FAILED);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void qqServerLogin(JSONObject json, String openId) {
		try {
			// figureurl_qq_2 and nickname are required: getString throws when they are missing,
			// and the catch turns that into QQ_FAILED.
			final String iconPath = json.getString("figureurl_qq_2");
			// The nickname is URL-encoded as GBK, the same charset used to parse the reply.
			String nickname = URLEncoder.encode(json.getString("nickname"), "gbk");
			// Gender "男" maps to 0. Anything else, including a missing field, maps to 1.
			int sex = "男".equals(json.optString("gender")) ? 0 : 1;
			// The request signature is the md5 of the openid joined with a constant.
			String sign = Util.md5(openId + "YOUR_SIGN_SALT");
			String url = "http://app.readerhost.example/login-qq&profileImage=" + iconPath + "&nickname=" + nickname
					+ "&qqid=" + openId + "&gender=" + sex + "&aboutMe=&birthday=&sign=" + sign
					+ CommonUtils.getPublicArgs(this);
			// null means there was no usable reply, which ends as QQ_FAILED.
			JSONObject object = HttpImpl.ParseJson(url, "gbk");
			if (object == null) {
				loginHandler.sendEmptyMessage(QQ_FAILED);
				return;
			}
			final User user = new User();
			// userid, code, token and username are required. sex and expireTime fall back to empty
			// through optString.
			user.setUid(object.getString("userid"));
			user.setCode(object.getString("code"));
			user.setToken(object.getString("token"));
			user.setUsername(object.getString("username"));
			user.setSex(object.optString("sex"));
			user.setExpire_time(object.optString("expireTime"));
			// Nothing is stored unless the code equals User.LOGIN_SUCCESS.
			if (!User.LOGIN_SUCCESS.equals(user.getCode())) {
				loginHandler.sendEmptyMessage(QQ_FAILED);
				return;
			}
			// The avatar downloads on its own thread, so login finishes without waiting. It is
			// saved as uid + "_2clooicon.cach" in the user icon cache.
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = HttpImpl.downLoadImage(iconPath);
					Util.savePhotoToSd(bitmap, Constants.OBDELIA_USER_ICON_IMGCACHE, user.getUid() + "_" + "2clooicon.cach");
				}
			}.start();
			// Login status, login type 2, the app user and app_type are all saved before code 1,
			// so loginSuccess() already sees the logged-in user.
			CommonUtils.saveLoginStatus(this, user.getUid(), Constants.LoginType.qq);
			LocalStore.setLoginType(this, 2);
			BookApp.setUser(user);
			MySharedPreferences.getMySharedPreferences(this).setValue("app_type", "2");
			loginHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			loginHandler.sendEmptyMessage(QQ_FAILED);
		}
	}

	private void loginSuccess() {
		BookApp.isInit = false;
		checkUserInfoFull();
		boolean back = false;
		// A tag equal to any BACK_TAGS entry means go back to the caller. For example, "Readbook"
		// just finishes; a null or unlisted tag first opens MainActivity with id main_usercenter.
		for (String t : BACK_TAGS) {
			if (t.equals(tag)) {
				back = true;
			}
		}
		if (!back) {
			toast("登录成功！");
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("id", R.id.main_usercenter);
			startActivity(intent);
		}
		finish();
	}

	/** 资料不完整时提示完善资料 */
	private void checkUserInfoFull() {
		// There is nothing to check without a logged-in user id.
		User user = BookApp.getLoginUser();
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			return;
		}
		new UserInfoIsFullAsynTask(this, user.getUid(), new DataCallBack<Boolean>() {
			@Override
			public void callBack(Boolean full) {
				if (!full) {
					// Uses the application context with NEW_TASK because loginSuccess() finishes
					// this activity right after starting the check, so the prompt may open after
					// the activity is gone.
					Intent intent = new Intent(getApplicationContext(), CompleteUserInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
			}
		}).execute();
	}

	private void dismissProgress() {
		// Handles both a dialog that was never created and one that is already closed.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CloseActivity.curActivity = this;
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainLayout);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exit animation is set here so leaving slides right, mirroring the left slide set in
		// onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing if the activity goes away during a request.
		dismissProgress();
		CloseActivity.remove(this);
	}
}
