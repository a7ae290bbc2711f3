/*
 * Shows a title-less pop-up layout and, when the finger lifts anywhere on it, closes itself with a
 * fade and opens GeneralActivity at Constants.HUODONG_URL with a fixed title and "from" set to
 * "push".
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.obdelia.com.R;
import com.obdelia.com.common.Constants;

public class PopActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap brings a down, maybe moves, and an up; only the up opens the page.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		finish();

		// This call follows finish so the fade and slide apply to this activity's exit.
		overridePendingTransition(android.R.anim.fade_in, R.anim.push_buttom_out);
		String url = Constants.HUODONG_URL;

		Intent intent = new Intent(getApplicationContext(), GeneralActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "年末巨献，给力优惠");
		intent.putExtra("from", "push");
		startActivity(intent);

		// Returning true consumes every touch event, so none reach the default handling.
		return true;
	}
}
