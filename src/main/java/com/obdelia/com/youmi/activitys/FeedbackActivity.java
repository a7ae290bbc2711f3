/*
 * A screen that collects a feedback message and optional contact text and sends them, with the
 * logged-in user's uid, token and username, through FeedbackTask. onCreate inflates the layout,
 * registers with CloseActivity, wires the views in initView before setTopBar uses them, and then
 * opens the keyboard on the content field. A submit tap checks the network first, then the login,
 * then that the content is non-empty, and only then builds and executes a task. The resume and
 * pause hooks report page start and end to MobclickAgent.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Util;
import com.obdelia.com.task.FeedbackTask;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private LinearLayout mainLayout;
	private RelativeLayout topbarlayout;
	private String TAG = "FeedbackActivity";
	private TextView titleTv;
	private ImageButton backBtn;
	private Button submitBtn;
	private EditText contentEdit, contactEdit;
	private String content, contact;
	private FeedbackTask fbtask;

	/**
	 * Must run after setContentView, because setTopBar and the keyboard call in onCreate read the
	 * fields assigned here.
	 */
	private void initView() {
		topbarlayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.topbar);
		contentEdit = (EditText) findViewById(R.id.content);
		contactEdit = (EditText) findViewById(R.id.contact);
		submitBtn = (Button) findViewById(R.id.submit);

		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainLayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarlayout);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this, submitBtn);
	}

	private void setTopBar() {
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText("意见反馈");
		titleTv.setTextColor(getResources()
				.getColor(R.color.usercenter_text));

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
		} else if (view.getId() == R.id.submit) {
			// The network is checked before the login, so an offline user who is not logged in
			// sees only the network error.
			if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(
						this,
						getResources().getString(
								R.string.network_err), Toast.LENGTH_SHORT);

			} else {
				// A missing user and a user with a null uid both get the same toast and are sent
				// to login with TAG.
				if (BookApp.getLoginUser() == null) {
					ViewUtils.toastOnUI(this, "请先登录~", Toast.LENGTH_SHORT);
					CommonUtils.goToLogin(this, TAG);
				} else if (BookApp.getLoginUser().getUid() == null) {
					ViewUtils.toastOnUI(this, "请先登录~", Toast.LENGTH_SHORT);
					CommonUtils.goToLogin(this, TAG);
				} else {
					String uid = BookApp.getLoginUser().getUid(), username = BookApp
							.getLoginUser().getUsername(), token = BookApp
							.getLoginUser().getToken();
					content = contentEdit.getText().toString();
					contact = contactEdit.getText().toString();
					// Only the content is required; the contact may be empty. isEmpty tests only
					// null or zero length, so whitespace such as "  " still submits.
					if (!TextUtils.isEmpty(content)) {
						fbtask = new FeedbackTask(this, uid, token, username,
								content, contact);
						fbtask.execute();
					} else
						ViewUtils.toastOnUI(this, "请输入您的问题或建议~", Toast.LENGTH_SHORT);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.feedback_layout);
		// Paired with the remove in onDestroy, so the activity stays registered only while it
		// exists.
		CloseActivity.add(this);
		initView();
		setTopBar();
		Util.showSoftKeyBoard(this, contentEdit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls finish here, and the event is still passed on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This exit animation is applied on every pause, not only when the screen finishes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Set on each resume, so the screen in front is the one recorded.
		CloseActivity.curActivity = this;
	}
}
