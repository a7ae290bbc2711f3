/*
 * Account security screen that shows the bound mobile number and lets a logged-in user change the
 * password. onCreate leaves with a toast when no user id is logged in; otherwise it fetches the
 * binding on a thread. The change button validates the input and sends the update on another
 * thread. Both results return to handler as JSON, told apart by BIND_MOBILE or UPDATE_PASS, and a
 * code of "1" means success.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 账号安全: 绑定的手机号, 修改密码
 */
public class AccountsecurityActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AccountsecurityActivity";
	/**
	 * what values telling handler which request a result belongs to.
	 */
	private static final int BIND_MOBILE = 1, UPDATE_PASS = 2;
	private RelativeLayout topbarLayout;
	private LinearLayout mainLayout;
	private ImageButton backBtn;
	private TextView bindPhoneTv;
	private EditText oldPassEdit, newPassEdit, confirmPassEdit;
	private Button changeBtn;
	/**
	 * Loading dialog for the password update, dismissed by handler or in onDestroy.
	 */
	private ProgressDialog progress;
	/**
	 * Set in onCreate before any request; its uid and token go into every call, and the token may
	 * be replaced after a password change.
	 */
	private User user;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			if (msg.what == BIND_MOBILE) {
				// The number shows only when code is "1" and mobile is non-empty; a null result or
				// a failure reads as not bound.
				String mobile = json == null ? null : json.optString("mobile");
				boolean bound = json != null && "1".equals(json.optString("code")) && !TextUtils.isEmpty(mobile);
				bindPhoneTv.setText("绑定手机：" + (bound ? mobile : "未绑定"));
			} else if (msg.what == UPDATE_PASS) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (json != null && "1".equals(json.optString("code"))) {
					// 服务器换发了 token 时保存新的
					if (!TextUtils.isEmpty(json.optString("token"))) {
						user.setToken(json.optString("token"));
						BookApp.setUser(user);
					}
					// The fields are cleared only on success; on failure the typed text stays so
					// it can be corrected.
					oldPassEdit.setText("");
					newPassEdit.setText("");
					confirmPassEdit.setText("");
					toast("密码修改成功");
				} else if (json != null && !TextUtils.isEmpty(json.optString("msg"))) {
					toast(json.optString("msg"));
				} else {
					toast("密码修改失败，请重试");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_activity);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		backBtn = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.topbar)).setText("账号安全");
		bindPhoneTv = (TextView) findViewById(R.id.bind_phone);
		oldPassEdit = (EditText) findViewById(R.id.old_password);
		newPassEdit = (EditText) findViewById(R.id.new_password);
		confirmPassEdit = (EditText) findViewById(R.id.confirm_password);
		changeBtn = (Button) findViewById(R.id.change_password_btn);
		backBtn.setOnClickListener(this);
		changeBtn.setOnClickListener(this);

		user = BookApp.getLoginUser();
		// finish does not stop onCreate, so the return is needed to skip the username lookup and
		// the request.
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			toast("请先登录~");
			finish();
			return;
		}
		((TextView) findViewById(R.id.security_username)).setText("账号：" + user.getUsername());
		final String uid = user.getUid();
		new Thread() {
			@Override
			public void run() {
				// The signature is the first 10 characters of Util.md5 over the uid followed by a
				// fixed string.
				String sign = Util.md5(uid + "YOUR_AUTH_SALT").substring(0, 10);
				handler.obtainMessage(BIND_MOBILE, HttpImpl.getBindMobile(AccountsecurityActivity.this, uid, sign))
						.sendToTarget();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == changeBtn) {
			final String oldPass = oldPassEdit.getText().toString();
			final String newPass = newPassEdit.getText().toString();
			// Checks run in order: old password present, new password of at least 6 characters,
			// confirmation equal. Only the first failure is shown.
			if (TextUtils.isEmpty(oldPass)) {
				toast("请输入原密码");
			} else if (newPass.length() < 6) {
				toast("新密码至少6位");
			} else if (!newPass.equals(confirmPassEdit.getText().toString())) {
				toast("两次输入的新密码不一致");
			} else {
				// The dialog exists before the thread starts, so the UPDATE_PASS result always
				// finds one to dismiss.
				progress = ViewUtils.progressLoading(this, "正在提交...");
				new Thread() {
					@Override
					public void run() {
						handler.obtainMessage(UPDATE_PASS, HttpImpl.updatePass(AccountsecurityActivity.this,
								user.getUid(), oldPass, newPass, user.getToken())).sendToTarget();
					}
				}.start();
			}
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
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discards queued results and closes the dialog so neither outlives the window.
		handler.removeCallbacksAndMessages(null);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		CloseActivity.remove(this);
	}
}
