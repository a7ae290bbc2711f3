/*
 * Settings screen. Each control is read from LocalStore in onCreate and written back as soon as it
 * changes, with no save step. Listeners are attached only after the initial check() calls, so
 * loading the stored values triggers no writes. The logout button shows only while a user is
 * logged in, and this is re-checked on each onResume.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多设置: 检查更新方式、阅读时屏幕常亮、翻页方式、主题颜色, 意见反馈, 退出登录
 */
public class MoreSetActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "MoreSetActivity";
	/**
	 * ARGB top-bar colors saved through setTopBackgroundColor: color index 1 uses GREEN and index
	 * 2 uses RED.
	 */
	private static final int GREEN = 0xFF3BB296, RED = 0xFFE8718C;
	private RelativeLayout topbarLayout;
	private LinearLayout mainLayout;
	private ImageButton backBtn;
	private RadioGroup updateGroup, pageTypeGroup, colorGroup;
	private CheckBox keepScreenOnBox;
	private Button feedbackBtn, logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setup);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		topbarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		backBtn = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.topbar)).setText("更多设置");
		updateGroup = (RadioGroup) findViewById(R.id.update_group);
		keepScreenOnBox = (CheckBox) findViewById(R.id.keep_screen_on);
		pageTypeGroup = (RadioGroup) findViewById(R.id.page_type_group);
		colorGroup = (RadioGroup) findViewById(R.id.color_group);
		feedbackBtn = (Button) findViewById(R.id.feedback_btn);
		logoutBtn = (Button) findViewById(R.id.logout_btn);

		int update = LocalStore.getUpdate(this);
		// Stored update mode: 2 is daily, 3 is weekly, and any other value (1 or unset) checks at
		// start.
		updateGroup.check(update == 2 ? R.id.update_day : update == 3 ? R.id.update_week : R.id.update_start);
		keepScreenOnBox.setChecked(LocalStore.getKeepScreenOn(this));
		// Page type 1 selects the real page turn; any other value selects cover.
		pageTypeGroup.check(LocalStore.getPageType(this) == 1 ? R.id.page_real : R.id.page_cover);
		// 未选过颜色时主界面按性别取色(1 绿, 其他红)
		int color = LocalStore.getFristInstall2(this) == 0 ? (LocalStore.getUserSex(this) == 1 ? 1 : 2)
				: LocalStore.getMianTopBackgroundColor(this);
		// Only 2 selects red. For example, with no color ever chosen, user sex 1 gives 1 (green)
		// and sex 2 gives 2 (red).
		colorGroup.check(color == 2 ? R.id.color_red : R.id.color_green);

		backBtn.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		updateGroup.setOnCheckedChangeListener(this);
		pageTypeGroup.setOnCheckedChangeListener(this);
		colorGroup.setOnCheckedChangeListener(this);
		keepScreenOnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalStore.setKeepScreenOn(MoreSetActivity.this, isChecked);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == updateGroup) {
			// The written values mirror the reads: day 2, week 3, start 1.
			LocalStore.setUpdate(this, checkedId == R.id.update_day ? 2 : checkedId == R.id.update_week ? 3 : 1);
		} else if (group == pageTypeGroup) {
			// Real page turn is 1 and cover is 2, matching the read in onCreate.
			LocalStore.setPageType(this, checkedId == R.id.page_real ? 1 : 2);
		} else if (group == colorGroup) {
			int color = checkedId == R.id.color_red ? 2 : 1;
			LocalStore.setMainTopBackgroundColor(this, color);
			// Both the color index and its ARGB value are stored.
			LocalStore.setTopBackgroundColor(this, color == 1 ? GREEN : RED);
			// 主界面从此按所选颜色而不是性别取色
			LocalStore.setFristInstall2(this, 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == feedbackBtn) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else if (v == logoutBtn) {
			// Clears the app user, resets the login type to 0 and the last uid to "0", then
			// returns to the caller.
			BookApp.cleanUser();
			LocalStore.setLoginType(this, 0);
			LocalStore.setLastUid(this, "0");
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CloseActivity.curActivity = this;
		// Recomputed on every resume, so a login or logout done on another screen is reflected
		// here.
		logoutBtn.setVisibility(BookApp.getLoginUser() != null ? View.VISIBLE : View.GONE);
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
		CloseActivity.remove(this);
	}
}
