/*
 * Lets the user report an item, whose id arrives in the launching Intent under "id", by choosing
 * one of three radio-button reasons and pressing submit. Each checked button stores a reason code
 * in select and colours the submit button. Submit then shows a prompt, opens login, or starts
 * ReportArticleThread with the handler. The handler closes the screen on message 444, showing a
 * toast for result "1" or "3" first.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obdelia.com.R;
import com.obdelia.com.threads.ReportArticleThread;
import com.obdelia.com.utils.CommonUtils;

/**
 * 举报
 * 
 * 
 */
public class ReportDiscoverActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private Button submit;
	private RadioButton advertisement, pornographic,head;
	/**
	 * Stays 0 until a reason is checked, then holds 2, 3 or 4; it never returns to 0.
	 */
	private int select;//选中的是那个
	private RelativeLayout topbarLayout;
	private ScrollView scrollView;
	private ImageView btn_back;
	private String reportedId;

	private void initview() {
		topbarLayout=(RelativeLayout) findViewById(R.id.topbar_layout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		submit = (Button) findViewById(R.id.btn_submit);
		radioGroup=(RadioGroup) findViewById(R.id.RadioGroup);
		submit.setOnClickListener(this);
		
		scrollView=(ScrollView) findViewById(R.id.mainLayout);
		CommonUtils.setBackgroundByDayOrNight(this, scrollView);
		
		advertisement= (RadioButton) findViewById(R.id.advertisement);
		pornographic= (RadioButton) findViewById(R.id.pornographic);
		head= (RadioButton) findViewById(R.id.head_icon);
		advertisement.setOnCheckedChangeListener(this);
		pornographic.setOnCheckedChangeListener(this);
		head.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Unchecking also fires this listener, but the isChecked test ignores it, so only the
		// newly checked button sets the code.
		if(buttonView == advertisement){
			if(buttonView.isChecked()){
				select=2;
				submit.setBackgroundResource(R.drawable.circle_ret_red);
			}
		}else if(buttonView == pornographic){
			if(buttonView.isChecked()){
				select=3;
				submit.setBackgroundResource(R.drawable.circle_ret_red);
			}
		}else if(buttonView == head){
			if(buttonView.isChecked()){
				select=4;
				submit.setBackgroundResource(R.drawable.circle_ret_red);
			}
		}
	}

	public void onClick(View v) {
		if (v == btn_back) 
		{
			finish();
		} else if (v==submit) {
			// Pressing submit before checking any reason lands here: a toast appears and nothing
			// is sent.
			if (select == 0) {
				Toast.makeText(getApplicationContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
			} else if (BookApp.getLoginUser() != null) {
				// The handler is passed in so the result can come back to handleMessage; the
				// reason code is sent as-is.
				new ReportArticleThread(ReportDiscoverActivity.this, handler,
						BookApp.getLoginUser().getUid(), reportedId, select).start();
			} else {
				CommonUtils
						.goToLogin(ReportDiscoverActivity.this, "LOGINTAG");
			}

		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Other message codes are ignored; on 444 the screen closes even when the result is
			// neither "1" nor "3", with no toast.
			if (msg.what == 444) {
				String message = (String) msg.obj;

				if ("1".equals(message)) {
					Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
				} else if ("3".equals(message)) {
					Toast.makeText(getApplicationContext(), "亲，已经举报过了哦！", Toast.LENGTH_SHORT).show();
				}

				ReportDiscoverActivity.this.finish();
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.report_layout);
		initview();

		// Read after the views are set up; if the extra is absent this is null and is passed on
		// unchanged.
		reportedId = getIntent().getStringExtra("id");

	}

	protected void onDestroy() {
		// The same exit slide is set in onPause and onDestroy.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onDestroy();

	}

	protected void onPause() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}

}
