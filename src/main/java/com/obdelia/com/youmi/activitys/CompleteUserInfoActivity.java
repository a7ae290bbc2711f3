/*
 * Shows the profile-completion layout and registers with CloseActivity so the app exit closes it;
 * any touch finishes it.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;

/**
 * 此界面用来 完善信息
 */

public class CompleteUserInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_user_info);
		CloseActivity.add(this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch.
		finish();
		return true;
	}

}
