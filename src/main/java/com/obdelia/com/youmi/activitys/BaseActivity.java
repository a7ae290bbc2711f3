/*
 * Base for activities that build their views in initView, which runs right after super.onCreate,
 * so a subclass's own onCreate code after super already has its views. switchTo starts another
 * activity from the given one with the slide-left animation.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdelia.com.R;

/**
 * 子类在initView()里setContentView并取得控件，onCreate中先于子类其余代码调用。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public abstract void initView();

	/** 打开新页面，带左滑进入动画 */
	public void switchTo(Activity from, Intent intent) {
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
