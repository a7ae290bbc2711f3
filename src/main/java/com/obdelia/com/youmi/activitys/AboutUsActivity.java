/*
 * About screen showing the app name with its version, plus a support phone number and QQ fetched
 * from the server. onCreate starts a thread that calls HttpImpl.aboutMe and posts the result to
 * handler, which fills both fields on the main thread; a null result shows a failure text for
 * both. The lifecycle methods register with CloseActivity, apply day or night backgrounds and
 * report page analytics.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.CallQQ;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: 版本号, 客服电话和客服QQ(来自服务器)
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AboutUsActivity";
	private RelativeLayout topbarLayout;
	private LinearLayout mainLayout;
	private ImageButton backBtn;
	private TextView phoneTv, qqTv;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CallQQ info = (CallQQ) msg.obj;
			if (info == null) {
				phoneTv.setText("客服电话：获取失败");
				qqTv.setText("客服QQ：获取失败");
			} else {
				phoneTv.setText("客服电话：" + (info.getCall() == null ? "" : info.getCall()));
				qqTv.setText("客服QQ：" + (info.getQq() == null ? "" : info.getQq()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		backBtn = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.topbar)).setText("关于我们");
		((TextView) findViewById(R.id.about_version)).setText(getResources().getString(R.string.app_name)
				+ " V" + CommonUtils.getAppVersionName(this));
		phoneTv = (TextView) findViewById(R.id.about_phone);
		qqTv = (TextView) findViewById(R.id.about_qq);
		backBtn.setOnClickListener(this);
		new Thread() {
			@Override
			public void run() {
				// The what value 1 is never checked; only obj matters.
				handler.obtainMessage(1, HttpImpl.aboutMe()).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so CloseActivity.curActivity always refers to the screen now in
		// front.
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
		// Drops a result that is already queued, so it isn't applied to a destroyed screen's
		// views.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}
}
