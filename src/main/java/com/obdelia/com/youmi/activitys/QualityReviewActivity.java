/*
 * Shows a paged list of reviews that a background thread loads, adding one page each time the user
 * pulls past the end of the list. onCreate builds the views, the avatar image options and the
 * adapter, then starts the thread for page 1. The handler handles three message codes: 444 carries
 * a page list with the page count in arg2, 333 carries an error text, and 1 only stops the refresh
 * spinner. The pull listener and the handler share page and tot_page, and together these decide
 * whether another request is sent.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.QualityReviewAdapter;
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.threads.QualityReviewThread;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 书评评论
 * @ClassName: QualityReviewActivity
 */
public class QualityReviewActivity extends Activity {
	
	private final String mPageName = "QualityReviewActivity";// 标注页面
	//背景
	private RelativeLayout mainlLayout;
		//返回按钮
	private ImageView btn_back;
	private PullToRefreshListView listView;
	private QualityReviewAdapter adapter;
	private int page=1;
	private User user;
	private String userId;
	private ProgressDialog pd=null;
	private RelativeLayout topbarlayout;
	/**
	 * pageSixe is the page size sent with every request; tot_page holds arg2 of the latest 444
	 * reply and stays 0 before the first one.
	 */
	private int pageSixe=10,tot_page;
	private RelativeLayout onlineErrorlayout;
	/**
	 * Holds every loaded page in arrival order; nothing clears it, so each 444 reply hands the
	 * adapter the whole growing list.
	 */
	private ArrayList< QualityReviewBean>  list=new ArrayList< QualityReviewBean>();
	private ImageLoader mImageLoader=null;
	private DisplayImageOptions options;
	
	public void initView(){
		mainlLayout =(RelativeLayout) findViewById(R.id.mianlayout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				QualityReviewActivity.this.finish();
			}
			
		});
		listView = (PullToRefreshListView) findViewById(R.id.list_view_pinglun);
		onlineErrorlayout = (RelativeLayout) findViewById(R.id.discover_network_unvaliable);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlLayout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_quality_review);
		user = BookApp.getLoginUser();
		initView();
		// The handler cancels this dialog on whichever message arrives first, if it is still
		// showing.
		pd = ViewUtils.progressLoading(this);
		  mImageLoader = ImageLoader.getInstance();
       // One drawable serves for loading, empty and failed images; RGB_565 takes two bytes per
       // pixel instead of four for avatars.
       options = new DisplayImageOptions.Builder()
       .showImageOnLoading(R.drawable.usercentericon_nan)
       .showImageForEmptyUri(R.drawable.usercentericon_nan)
       .showImageOnFail(R.drawable.usercentericon_nan)
       .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
       .bitmapConfig(Bitmap.Config.RGB_565)
       .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		adapter = new QualityReviewAdapter(this,options,mImageLoader);
		listView.setAdapter(adapter);
		LocalStore.getMrnt(QualityReviewActivity.this);
		// Only this request asks for page 1; later ones come from the pull listener with the page
		// already advanced.
		new QualityReviewThread(QualityReviewActivity.this, null , handler,  page,  pageSixe, 1, 0, false).start();
		// Only a pull past the bottom fires onRefresh, so a pull loads more rows and never reloads
		// from the top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// With no network the spinner stops at once, no request is sent and page is left
				// as it is.
				if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
					listView.onRefreshComplete();
					ViewUtils.toastOnUI(QualityReviewActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
					return;
				}
				
				if(page<tot_page){
					// The page is advanced before the request is sent, and a failed request (333)
					// steps it back. tot_page stays 0 until the first 444 reply, so
					// pulling before that reply only shows the no-more toast.
					new QualityReviewThread(QualityReviewActivity.this, null , handler,  ++page,  pageSixe, 1, 0, false).start();
				}else{
					Toast.makeText(QualityReviewActivity.this, "已无更多", Toast.LENGTH_SHORT).show();
					// The handler stops the spinner after this callback returns, instead of
					// onRefreshComplete being called here.
					Message msg=Message.obtain();
					msg.what=1;
					handler.sendMessage(msg);
				}
			}
		});
		
		// Image loading pauses while the list is dragged but keeps running during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages already queued, so a reply from the thread is not handled after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		topbarlayout = (RelativeLayout) findViewById(R.id.titlebarlayout);
		MobclickAgent.onPageStart(mPageName);
		CommonUtils.setMainTopBackGrundLayout(this, topbarlayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, onlineErrorlayout);
		super.onResume();
		
	}
		/**
		 * Built without a Looper argument, so it runs handleMessage on the main thread and can
		 * touch the views directly.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				if (pd.isShowing()) {
					pd.cancel();
				}
				if (msg.what == 333) {
					//数据请求错误
					Toast.makeText(getApplicationContext(), (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					// Steps back, so the next pull asks for the failed page again.
					page--;
					listView.onRefreshComplete();
				} else if (msg.what == 444) {
					list.addAll((ArrayList<QualityReviewBean>) msg.obj);
					adapter.BindData(list);
					adapter.notifyDataSetChanged();
					// Example: with arg2 = 3, pulls request pages 2 and then 3; at page 3 the
					// check 3 < 3 fails and only the toast shows.
					tot_page=msg.arg2;
					listView.onRefreshComplete();
				}else if(msg.what==1){
					listView.onRefreshComplete();
				}

			};
		};
		
}
