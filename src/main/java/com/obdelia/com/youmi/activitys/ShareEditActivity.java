/*
 * Lets the user edit a message and share it to Sina Weibo together with a book cover image.
 * onCreate reads the title, type, link and cover from the Intent and loads the cover through
 * ImageCacheLoader on API levels above 11, or LoadImgProvider otherwise. Send makes this activity
 * the platform listener, builds the post text, calls share and finishes at once. Each of the three
 * listener callbacks posts a Message through UIHandler with this activity as the Callback, so the
 * results arrive in handleMessage, which switches on arg1.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.task.ShareBookShuquanTask;
import com.obdelia.com.task.ShareShuquanTask;
import com.obdelia.com.utils.ImageCacheLoader;

import java.util.HashMap;

/**
 * Implementing both interfaces lets the platform callbacks hand their results to UIHandler, which
 * passes them back to handleMessage here.
 */
public class ShareEditActivity extends Activity implements Handler.Callback,
		PlatformActionListener  {
	private EditText editText;
	private String message;
	private TextView send,cancle,bookname,author,messageTv;
	private String type;
	private String title,bookcover;
	private String Url;
	private  Platform sinaplatform ;
	private ImageView bookcover_IMG;
	private RelativeLayout mainLayout;
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private LruCache<String, Bitmap> lruCache;
	private ImageCacheLoader mImageLoader;
	private LinearLayout canLayout;
	private void initView(){
		editText = (EditText) findViewById(R.id.content);
		cancle = (TextView) findViewById(R.id.cancle);
		send = (TextView) findViewById(R.id.send);
		bookname = (TextView) findViewById(R.id.bookname);
		bookcover_IMG = (ImageView) findViewById(R.id.bookcover);
		author = (TextView) findViewById(R.id.author);
		messageTv = (TextView) findViewById(R.id.sinatv);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		canLayout = (LinearLayout) findViewById(R.id.con_layout);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1) {
		case 1: {
			// 成功
			if("1".equals(type)){
				//shuquan
				if(BookApp.getLoginUser()!=null){
					// The aid and tid come from LocalStore, not from the Intent, and the task runs
					// only when a user is logged in, since getUid is called on that user.
					new ShareShuquanTask(ShareEditActivity.this, LocalStore.getAid(getApplicationContext()),LocalStore.getTid(getApplicationContext()),BookApp.getLoginUser().getUid(),2).execute();
				}
			}else if("2".equals(type)){
				//book screen share
				//shuquan 
				if(BookApp.getLoginUser()!=null){
					new ShareBookShuquanTask(ShareEditActivity.this, LocalStore.getAid(getApplicationContext()),LocalStore.getTid(getApplicationContext()),BookApp.getLoginUser().getUid(),2).execute();
				}
			}else if("discover".equals(type)){
				Toast.makeText(ShareEditActivity.this, "分享成功", 10000).show();
			}
			
		}break;
		case 2: {
			// 失败
			Toast.makeText(ShareEditActivity.this, "分享失败", 10000).show();
		} break;
		case 3: {
			// 取消
			Toast.makeText(ShareEditActivity.this, "分享取消", 10000).show();
		} break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel maps to code 3, which shows the cancel toast.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// A success maps to code 1. A reward task follows for type "1" or "2", and a toast for
		// "discover".
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit);
		CloseActivity.add(this);
		// SDK_INT above 11 means level 12 or higher. mImageLoader is created only here, so the
		// same test at the cover load must match this one.
		if(Build.VERSION.SDK_INT>11){
			//api11以上使用局部缓存策略
			mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
		}
		message = getIntent().getStringExtra("message");
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		// The link is read with the key "Url", capital U.
		Url = getIntent().getStringExtra("Url");
		bookcover = getIntent().getStringExtra("bookcover");
		ShareSDK.initSDK(getApplicationContext());
		sinaplatform  = ShareSDK.getPlatform(null,SinaWeibo.NAME);
		initView();
		
		//载入图像
		if(bookcover!=null&&(!"".equals(bookcover))){
			if(Build.VERSION.SDK_INT>11){				
				bookcover_IMG.setImageResource(R.drawable.default_cover);
				mImageLoader.loadImage(ShareEditActivity.this,bookcover,bookcover_IMG,true,"1");
			}else{
				LoadImgProvider.getInstance(Constants.OBDELIA_IMGCACHE).load(bookcover, bookcover_IMG, true,ImageView.ScaleType.FIT_XY,true);
			}
		}
		bookname.setText(title);
		// Type "2" shows the 5-coupon message and "discover" clears it; any other type keeps the
		// layout's text.
		if(type.equals("2")){
			messageTv.setText("成功转发可得5书券");
		}else if("discover".equals(type)){
			messageTv.setText("");
		}
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareEditActivity.this.finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discover shares use the Url extra as the link. Other types build a book link
				// from the aid stored in LocalStore.
				if(type.equals("discover")){
					sinaplatform.setPlatformActionListener(ShareEditActivity.this); // 设置分享事件回调
					// 执行图文分享
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					// The post is the title between '#' marks, then the trimmed edited text, a
					// fixed mention, two tabs and the link. For example, title "Dune" with text "
					// great " gives "#Dune#great", then the mention, tabs and URL.
					sp.setText("#"+title+"#"+editText.getText().toString().trim()+"@example_reader"+"\t\t" +Url);
					sp.setImageUrl(bookcover);
					sinaplatform.share(sp);
					// The activity finishes right after share() is called. The result arrives
					// later through the listener callbacks.
					ShareEditActivity.this.finish();
				}else{
					sinaplatform.setPlatformActionListener(ShareEditActivity.this); // 设置分享事件回调
					// 执行图文分享
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					
					sp.setText("#"+title+"#"+editText.getText().toString().trim()+"@example_reader"+"\t\thttp://share.example/book-share_page?articleid="+LocalStore.getAid(getApplicationContext())+"&share_source=2");
					sp.setImageUrl(bookcover);
					sinaplatform.share(sp);
					ShareEditActivity.this.finish();
					
				}
				
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The Throwable travels in obj with code 2; handleMessage reads only arg1 and shows the
		// failure toast.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A stored value of 1 gives both the main and content layouts the night background on each
		// resume.
		if(LocalStore.getMrnt(getApplicationContext())==1){
			mainLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
			canLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
		}
	}
	
}
