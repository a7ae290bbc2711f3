/*
 * Shows a two-tab screen that swaps an InformationFragment or a NoticeFragment into the container
 * R.id.mianfrgment, drawing the chosen tab white on a circle drawable and the other in a theme
 * colour. onCreate finds views in setTopbar and initView, picks the colours in setFontColor,
 * starts IsHaveSmsThread for a logged-in user, then opens the tab named by the "type" extra. That
 * thread answers through the handler, which shows or hides the is_new marker. The activity adds
 * itself to CloseActivity on create and removes itself on destroy.
 */
package com.obdelia.com.youmi.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.fragment.InformationFragment;
import com.obdelia.com.fragment.NoticeFragment;
import com.obdelia.com.threads.IsHaveSmsThread;
import com.obdelia.com.utils.CommonUtils;

public class InformationNoticeActivity extends FragmentActivity implements OnClickListener {

	private ImageView btn_back;// 退出按钮

	private TextView information,notice;
	private User user;
	private String uid;
	private ImageView is_new;
	private LinearLayout tabLayout;
	/**
	 * Built on the activity's thread, so handleMessage runs there and may change views. Only what
	 * 888 is handled: arg2 of 3 shows is_new, while 0 or less hides it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				if (msg.arg2 > 0) {
					is_new.setVisibility(View.VISIBLE);

				} else {
					is_new.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	};
	private RelativeLayout topbarLayout;
	private RelativeLayout mainLayout;
	private int fontColor;
	private int circleBackground;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_notice_layout);
		CloseActivity.add(this);
		// setTopbar must run before initView, which sets the listener on btn_back. initView must
		// run before setFontColor, which sets tabLayout's background. Tab styling below needs
		// fontColor and circleBackground already chosen.
		setTopbar();
		initView();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//从右面打开
		setFontColor();
		user = BookApp.getLoginUser();
		// With no logged-in user no thread starts, and is_new keeps its layout visibility.
		if (user != null) {
			uid = user.getUid();
			new IsHaveSmsThread(InformationNoticeActivity.this, handler, uid)
					.start();
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		String type=getIntent().getStringExtra("type");
		// Only the exact string "1" opens the notice tab. A missing extra gives null, which
		// equals() accepts, so it falls to the information tab.
		if("1".equals(type)){
			notice.setTextColor(Color.WHITE);
			notice.setBackgroundResource(circleBackground);
			information.setTextColor(fontColor);
			information.setBackgroundColor(Color.TRANSPARENT);
			// From here the local fragment hides the notice field, so the TextView must be styled
			// before this line.
			NoticeFragment notice = new NoticeFragment();
			// add is used because the container starts empty. The tab clicks use replace, so only
			// one fragment is held at a time.
			transaction.add(R.id.mianfrgment, notice);
			transaction.commit(); 
		}else{
			information.setTextColor(Color.WHITE);
			information.setBackgroundResource(circleBackground);
			notice.setTextColor(fontColor);
			notice.setBackgroundColor(Color.TRANSPARENT);
			InformationFragment information = new InformationFragment();
			transaction.add(R.id.mianfrgment, information);
			transaction.commit(); 
		}

	}

	private void initView() {
		topbarLayout = (RelativeLayout)findViewById(R.id.top_bar);
		btn_back.setOnClickListener(this);
		mainLayout = (RelativeLayout)findViewById(R.id.mainlayout);
		information=(TextView) findViewById(R.id.information);
		notice=(TextView) findViewById(R.id.notice);
		tabLayout=(LinearLayout) findViewById(R.id.RadioGroup);
		is_new=(ImageView) findViewById(R.id.is_new);
		information.setOnClickListener(this);
		notice.setOnClickListener(this);
		CommonUtils.setWhiteBackgroundByDayOrNight(this,mainLayout);
		CommonUtils.setTopBackgroundByDayOrNight(this,topbarLayout);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}else if( v== information){
			information.setTextColor(Color.WHITE);
			information.setBackgroundResource(circleBackground);
			notice.setTextColor(fontColor);
			notice.setBackgroundColor(Color.TRANSPARENT);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			InformationFragment information = new InformationFragment();
			transaction.replace(R.id.mianfrgment, information);
			transaction.commit(); 
		}else if(v==notice){
			// Opening the notice tab clears the new-item marker; the information tab leaves it as
			// it is.
			is_new.setVisibility(View.GONE);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			notice.setTextColor(Color.WHITE);
			notice.setBackgroundResource(circleBackground);
			information.setTextColor(fontColor);
			information.setBackgroundColor(Color.TRANSPARENT);
			NoticeFragment notice = new NoticeFragment();
			transaction.replace(R.id.mianfrgment, notice);
			transaction.commit(); 
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	};

	/**
	 * The right-hand pair plays when leaving, while onResume and onRestart set the left-hand pair
	 * used on entry.
	 */
	protected void onStop() {
		super.onStop();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void onRestart() {
		super.onRestart();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	};

	public void setTopbar() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
	}
	public void setFontColor() {
		// When getFristInstall2 returns 0, getUserSex decides: 1 gives green, and any other value
		// gives red. Otherwise getMianTopBackgroundColor decides, and a value other than 1 or 2
		// sets nothing, leaving fontColor and circleBackground at 0 and tabLayout unchanged.
		if (LocalStore.getFristInstall2(this.getApplicationContext()) == 0) {
			if (LocalStore.getUserSex(this.getApplicationContext()) == 1) {
				fontColor=0xff3bb296;
				circleBackground=R.drawable.circle_ret_green_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_green_search2);
			} else {
				fontColor=0xffe8718c;
				circleBackground=R.drawable.circle_ret_red_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_red_search2);
			}
		} else {
			int sex = LocalStore
					.getMianTopBackgroundColor(this.getApplicationContext());
			if (sex == 1) {
				fontColor=0xff3bb296;
				circleBackground=R.drawable.circle_ret_green_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_green_search2);
			} else if (sex == 2) {
				fontColor=0xffe8718c;
				circleBackground=R.drawable.circle_ret_red_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_red_search2);
			}
		}
	}
}
