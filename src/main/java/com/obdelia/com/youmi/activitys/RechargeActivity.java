/*
 * Shows a web purchase page for a book chapter and, once the page reports a successful purchase,
 * fetches the user's subscribed chapters, records them locally and reopens the reader on them.
 * onCreate reads the book, chapter and reader-state extras and registers a JavaScript bridge that
 * passes page results to callback. Each onResume runs loadData, which builds a signed URL and
 * loads it. callback does its network and database work on a new thread, then starts Readbook with
 * the same extras it received plus the chapter list, closing the old reader first.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdelia.com.R;
import com.obdelia.com.beans.SubResultBean;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.beans.WebView;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.JavaScript;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.PhoneInfo;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

/**
 * 跳转充值界面(内嵌到readbook)
 */
public class RechargeActivity extends Activity{
	private String textid/*本章id*/, articleid/*小说id*/, from/*来源*/,TAG = "RechargeActivity";
	private int isVip = 0/*是阅点还是vip*/;
	public WebView mWebView;
	private ProgressDialog pd;
	private RelativeLayout shadowlayout;
	private String tag;//跳到书架
	private String title;
	private String fromWeb;
	private String beg;
	/**
	 * fcdVip, p, imgUrl and imgFile are only read from the incoming intent and passed back
	 * unchanged to Readbook after a purchase.
	 */
	private int fcdVip;
	private int p;//本书最后阅读到的章节
	private String imgUrl, imgFile,ordertype;//图片封面地址
	private String uid,token;

	/**
	 * 监听购买情况,由网页通过JavaScript接口回调
	 */
	DataCallBack<SubResultBean> callback = new DataCallBack<SubResultBean>() {

		@Override
		public void callBack(SubResultBean data) {
			final SubResultBean sb = (SubResultBean) data;
			// Only code "1" counts as success; any other code leaves the page open with nothing
			// recorded.
			if(sb.getCode().equals("1")){
				//购买成功
				sb.getInfo();
				// Runs on a worker thread because HttpImpl.Subed_chapters_info makes a network
				// request with the uid and token that loadData stored.
				new Thread(new Runnable() {
					@Override
					public void run() {

						/**
						 * 为了能在购买后解锁，再次去了请求Subed并发送至readbook解锁订阅的章节，以达到直接返回readbook的效果*/
						final Subed_chapters_info result_subed_info = HttpImpl.Subed_chapters_info(RechargeActivity.this, articleid, uid, token);
						if(result_subed_info==null){
						}else{
							/* 获取已经订阅的章节列表  */
							HashSet<String> textIds = result_subed_info.getSubed_textid_list();
							if(textIds.size()==0){
							}else{
								/** 存入数据库历史记录*/
								RecodeHistoryTable db = new RecodeHistoryTable(RechargeActivity.this);
								db.open();
								/*是否已存在此条信息，若是则更新，否则插入*/
								boolean isRecordExist = db.updateRecord(uid, articleid, 1, textIds.toString()) == 0;
								if(isRecordExist){
									db.insertRecord(uid, articleid, 1, textIds.toString());
								}
								db.close();

								Intent intent = new Intent(RechargeActivity.this, Readbook.class);
								intent.putExtra("textIds", textIds.toString().split(","));
								intent.putExtra("aid", articleid);
								intent.putExtra("textid",textid);//传过来的是单本购买的章节id
								intent.putExtra("isVip", isVip);
								intent.putExtra("title",title);
								intent.putExtra("Tag", tag);
								intent.putExtra("WEB",fromWeb);
								intent.putExtra("beg",beg);
								intent.putExtra("fcdVip",fcdVip);
								intent.putExtra("p",p);
								intent.putExtra("imgUrl",imgUrl);
								intent.putExtra("imgFile",imgFile);
								// CLEAR_TOP, together with CloseActivity.closeRd(), makes sure the
								// reader that opens this page is not left under the new one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								CloseActivity.closeRd();
								startActivity(intent);
								finish();//本activity
							}
						}
					}
				}).start();
			}
		}
	};


	/*将publicargs拼接在url后并发送*/
	private void loadData(){
		PhoneInfo pi =new PhoneInfo(this);
		int v = pi.getCurrentVersion();
		// uid and token are set only here, so callback depends on loadData having run before the
		// page can report a purchase.
		uid = BookApp.getLoginUser().getUid();
		token = BookApp.getLoginUser().getToken();
		String pt = getResources().getString(R.string.apptype);
		String ch = CommonUtils.getCustomChannel(BookApp.getInstance());
		String os = "android";
		long t = System.currentTimeMillis();
		// The page gets the first ten hex characters of an MD5 of an MD5 of uid plus time plus the
		// salt; t is also in the URL so the value can be checked.
		String auth = Util.md5(Util.md5(uid + t + "YOUR_AUTH_SALT")+"YOUR_AUTH_SALT").substring(0, 10);
		// subbook
		String url = String.format("https://app.reader.example/book-android_sub_book?uid=%s&textid=%s&token=%s&auth=%s&articleid=%s&v=%s&pt=%s&t=%s&srcid=%s&ct=%s&from=%s", uid, textid,token, auth, articleid, v,pt,t,ch,os,from);
		// Extra parameters are appended after the formatted string, so each starts with "&".
		url += CommonUtils.getPublicArgs(this);
		url +="&price="+ordertype;
		url += "&night="+ LocalStore.getMrnt(this);
		mWebView.loadUrl(url);
		// Slides the web view up from one parent height below into place over 500 ms.
		TranslateAnimation WebViewAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		WebViewAnim.setDuration(500);
		mWebView.setAnimation(WebViewAnim);


	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.readbook_select_recharge);
		// Registered so CloseActivity can close it from elsewhere; onDestroy removes it again.
		CloseActivity.add(this);//加入全局列表governor

		Intent intent = getIntent();
		articleid = intent.getStringExtra("aid");//本书id
		textid = intent.getStringExtra("textid");//单章id
		isVip = intent.getIntExtra("isVip",0);
		tag = intent.getStringExtra("Tag");
		title = intent.getStringExtra("title");
		fromWeb = intent.getStringExtra("WEB");
		beg = intent.getStringExtra("beg");
		fcdVip = intent.getIntExtra("fcdVip",0);
		p = intent.getIntExtra("p",0);
		imgUrl = intent.getStringExtra("imgUrl");
		imgFile = intent.getStringExtra("imgFile");
		from = intent.getStringExtra("from");//从哪里跳过来
		ordertype = intent.getStringExtra("ordertype");
		mWebView = (WebView)findViewById(R.id.webview);
		// Page script reaches the bridge under the name "obdelia", and purchase results are passed
		// on to callback.
		mWebView.addJavascriptInterface(JavaScript.newInstance(this, mWebView ,callback),"obdelia");
		/** 设置webview错误回调  */
		mWebView.setonReceiveErrorCallBack(new DataCallBack<Object>() {
			@Override
			public void callBack(Object data) {
				Toast.makeText(RechargeActivity.this, "亲，加载出错了，请重试...", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, not only Back, closes this page.
		finish();//退出本类
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page reloads on every resume with a fresh timestamp and auth value.
		loadData();//加载充值页面
		CloseActivity.curActivity = this;//保存当前activity
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
}
