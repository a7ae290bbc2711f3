/*
 * Shows the screen for earning points. onCreate wires the back and wall buttons and initialises
 * the AppConnect instance. onResume re-reads the stored point total from LocalStore and reapplies
 * the day or night backgrounds. The lifecycle methods keep the activity registered with
 * CloseActivity and report page start and end to MobclickAgent. Tapping the wall button only logs
 * an event and shows a toast saying there are no tasks.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 赚点券: 积分墙(万普)。连接由 BookApp.exitApp 关闭。
 */
public class OfferWallActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "OfferWallActivity";
	private RelativeLayout topbarLayout;
	private LinearLayout mainLayout;
	private ImageButton backBtn;
	private Button wanpuBtn;
	private TextView pointsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerwall_layout);
		// Registered so CloseActivity can finish it together with the other screens; onDestroy
		// removes it again.
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		backBtn = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.topbar)).setText("赚点券");
		pointsTv = (TextView) findViewById(R.id.offerwall_points);
		wanpuBtn = (Button) findViewById(R.id.offerwall_wanpu);
		backBtn.setOnClickListener(this);
		wanpuBtn.setOnClickListener(this);
		AppConnect.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == wanpuBtn) {
			MobclickAgent.onEvent(this, "offerwall_wanpu");
			// 积分墙当前没有可做的任务
			Toast.makeText(this, "暂无可做的任务，请稍后再来~", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CloseActivity.curActivity = this;
		// Read on every resume rather than only in onCreate, so the total is fetched again each
		// time the screen comes back to the front.
		pointsTv.setText("已获得积分：" + LocalStore.getWanpuPoints(this));
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainLayout);
		// Paired with the onPageEnd and onPause calls in onPause, so each visible period is
		// reported as one start and one end.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the exit animation as the screen leaves, mirroring the push-left entry animation
		// set in onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}
}
