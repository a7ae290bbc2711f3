/*
 * Shows how many coupons a share earned, and closes when the close button is tapped.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdelia.com.R;

/**
 * 分享得书券的结果: extra "count" 为这次分享获得的书券数。
 */
public class ShareResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_result);
		// count is inserted as a string into share_result_count. When the extra is absent,
		// String.format prints null.
		String count = getIntent().getStringExtra("count");
		((TextView) findViewById(R.id.count)).setText(String.format(getString(R.string.share_result_count), count));
		findViewById(R.id.closedbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
