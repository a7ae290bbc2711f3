/*
 * Shows a bottom sheet for sharing to QZone or QQ, with a one-page pager of share fragments and
 * buttons to cancel or to report an item. onCreate reads the share details from the launching
 * Intent, builds the views, and then attaches result listeners to the QZone and QQ platforms. Each
 * listener callback posts a Message to the handler field. The handler switches on msg.arg1: 1 is a
 * QZone success, 2 is an error, 3 is a cancel, and 4 is a QQ success. Depending on type, it then
 * starts a reward task, stores the share time under aid, or shows a toast.
 */
package com.obdelia.com.youmi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.fragment.ShareFragmentFactory;
import com.obdelia.com.task.ShareBookShuquanTask;
import com.obdelia.com.task.ShareShuquanTask;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.viewpagerindicator.PageIndicator;

import java.util.HashMap;

public class ShareBottomActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Switches on arg1, not on what: every message the listeners post carries the same what value,
	 * so arg1 alone tells success, error and cancel apart.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if("1".equals(type)){
					//shuquan
					new ShareShuquanTask(ShareBottomActivity.this, aid, tid,uid,3).execute();
				}else if("2".equals(type)){
					//book screen share
					//shuquan
					Constants.isShareSuccess=true;
					// Stores the current time string from CommonUtils.calTime under the aid key in
					// MySharedPreferences, and sets the global success flag before starting the
					// book reward task.
					String calendarTimer = CommonUtils.calTime();
					MySharedPreferences.getMySharedPreferences(getApplicationContext()).setValue(aid,calendarTimer);
					new ShareBookShuquanTask(ShareBottomActivity.this, aid, tid,uid,3).execute();
				}else if("discover".equals(type)){
					Toast.makeText(getApplicationContext(),"分享成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				//失败的时候
				Toast.makeText(ShareBottomActivity.this, "分享失败", 10000).show();
				break;
			case 3:
				//取消的时候
				Toast.makeText(ShareBottomActivity.this, "分享取消", 10000).show();
				break;
			// Only the QQ listener sends code 4. No reward task starts here, and every type other
			// than "discover", including a null type, marks success and stores the share time.
			case 4 : 
				if("discover".equals(type)){
					Toast.makeText(getApplicationContext(),"分享成功", Toast.LENGTH_SHORT).show();
				}else{
					Constants.isShareSuccess=true;
					String calendarTimer = CommonUtils.calTime();
					MySharedPreferences.getMySharedPreferences(getApplicationContext()).setValue(aid,calendarTimer);
					Toast.makeText(ShareBottomActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
		
	};
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	public  Platform sinaplatform,qq, Qzone ;
	private String uid,sharecontent;
	public String aid,tid,message,title,bookcover,Url,type;
	private TextView shareTextView;
	private Button cancle,report;
	private LinearLayout mainLayout;
	private View line1,line2,line3,line;
	/**
	 * getCount returns 1, so the pager only ever asks ShareFragmentFactory for position 0.
	 */
	private PagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Fragment getItem(int pos) {
			return ShareFragmentFactory.getFragment(pos);
		}
	};
	/**
	 * Set from the "isfromthemedetail" extra. In discover mode, true hides the report button and
	 * false shows it.
	 */
	private boolean isfromTheme=false;
	private void initView(){
		cancle=(Button) findViewById(R.id.cancle);
		report=(Button) findViewById(R.id.report);
		line1 =  findViewById(R.id.line1);
		line3 = findViewById(R.id.line);
		line2 =  findViewById(R.id.line2);
		line = findViewById(R.id.line);
		mainLayout =(LinearLayout) findViewById(R.id.mainLayout);
		report.setOnClickListener(this);
		
		shareTextView=(TextView) findViewById(R.id.sharetitkle);
		// The number put into the share_obtain_shuquan text is 10 for type "1" and 5 for any other
		// type except "discover", which hides the title view.
		if("1".equals(type)){
			String replace = String.format(getResources().getString(R.string.share_obtain_shuquan), 10);
			shareTextView.setText(replace);
		}else if ("discover".equals(type)) {
			shareTextView.setVisibility(View.INVISIBLE);
			if(isfromTheme){
				report.setVisibility(View.GONE);
			}else{			
				report.setVisibility(View.VISIBLE);
			}
			line.setVisibility(View.VISIBLE);
		}else{
			String replace = String.format(getResources().getString(R.string.share_obtain_shuquan), 5);
			shareTextView.setText(replace);
		}
		cancle.setOnClickListener(this);
		
		( (ViewPager) findViewById(R.id.shared_viewpager) ).setAdapter(mAdapter);
		PageIndicator titleIndicator = (PageIndicator)findViewById(R.id.shared_viewpager_indicator);
	}

	@Override
	public void onClick(View v) {
		if(v==cancle){
			this.finish();
		}else if(v==report){
			// Reporting needs a network, so with no connection it shows a toast and the sheet
			// stays open.
			if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
				ViewUtils.toastOnUI(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				return;
			}
			// The id is taken from this activity's own Intent and passed on unchanged. The sheet
			// finishes once the report screen has started.
			String reportedId=getIntent().getStringExtra("id");
			final Intent reportIntent =new Intent(getApplicationContext(), ReportDiscoverActivity.class);
			reportIntent.putExtra("id", reportedId);
			startActivity(reportIntent);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		// The SDK is initialised before the getPlatform calls below.
		ShareSDK.initSDK(getApplicationContext());
		tid=getIntent().getStringExtra("tid");
		aid=getIntent().getStringExtra("aid");
		type=getIntent().getStringExtra("type");
		message=getIntent().getStringExtra("message");
		title=getIntent().getStringExtra("title");
		bookcover=getIntent().getStringExtra("bookcover");
		Url=getIntent().getStringExtra("url");
		isfromTheme=getIntent().getBooleanExtra("isfromthemedetail", false);
		// initView must run after the extras are read, because it chooses the title text and the
		// report button's visibility from type and isfromTheme.
		initView();
		// uid is set only when a user is logged in; otherwise it stays null and is passed as null
		// to the reward tasks.
		User user = BookApp.getLoginUser();
		if (user != null) 
			uid=user.getUid();
		
		//sina
		sinaplatform  = ShareSDK.getPlatform(null,SinaWeibo.NAME);
		Qzone = ShareSDK.getPlatform(null,QZone.NAME);
		qq = ShareSDK.getPlatform(null,QQ.NAME);
		// Must follow the getPlatform calls, since setListenr dereferences Qzone and qq.
		setListenr();
	}
	
	@Override
	protected void onResume() {
		// A stored value of 1 applies the night background and a dark divider colour, again on
		// every resume. Other values leave the views unchanged.
		if(LocalStore.getMrnt(getApplicationContext())==1){
			mainLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
			line1.setBackgroundColor(0xff3C3C3C); 
			line2.setBackgroundColor(0xff3C3C3C);
			line3.setBackgroundColor(0xff3C3C3C);
		}
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		
		return true;
	}
	
	public void setListenr(){
		
		// On success the QZone listener sends code 1, so the handler may start a reward task; the
		// QQ listener below sends 4 instead.
		Qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable t) {
				// The Throwable goes in obj and the platform's action code in arg2, but the
				// handler reads only arg1.
				t.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 2;
				msg.arg2 = arg1;
				msg.obj = t;
				handler.sendMessage(msg);
				
			}
			
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> res) {
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 1;
				msg.arg2 = arg1;
				msg.obj = platform;
				handler.sendMessage(msg);
				
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 3;
				msg.arg2 = arg1;
				msg.obj = platform;
				handler.sendMessage(msg);
				
			}
		});
		
		qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable t) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 2;
				msg.arg2 = arg1;
				msg.obj = t;
				handler.sendMessage(msg);
				
			}
			
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> res) {
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 4;
				msg.arg2 = arg1;
				msg.obj = platform;
				handler.sendMessage(msg);
				
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 3;
				msg.arg2 = arg1;
				msg.obj = platform;
				handler.sendMessage(msg);
				
			}
		});
		
	}
		
}
