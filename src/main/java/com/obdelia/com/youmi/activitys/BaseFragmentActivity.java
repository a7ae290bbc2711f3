/*
 * FragmentActivity base with the same contract: initView runs right after super.onCreate, before
 * the subclass's own onCreate code.
 */
package com.obdelia.com.youmi.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的界面：子类在initView()里setContentView并取得控件，onCreate中先于子类其余代码调用。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public abstract void initView();
}
