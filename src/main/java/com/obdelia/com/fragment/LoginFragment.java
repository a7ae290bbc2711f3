/*
 * Drives the user-center screen. onCreateView binds every control to this fragment as its click
 * listener, and showUserState plus getInfo run again on each onResume, so the header, account rows
 * and balances follow whichever user BookApp reports as logged in. Worker threads never touch
 * views directly: UserInfoNewThread, IsHaveSmsThread, the QQ login thread and the avatar loader
 * either send message codes to the shared handler or post runnables to it, and these run on the
 * main thread. QQ login runs in stages: QQAuth.login yields the openid, UserInfo fetches the QQ
 * profile, and a worker sends that profile to the app server and stores the User it returns.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.listener.OnLoginListener;
import com.obdelia.com.threads.IsHaveSmsThread;
import com.obdelia.com.threads.UserInfoNewThread;
import com.obdelia.com.utils.Blur;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MyBitMap;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.BadgeView;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.view.PullScrollView;
import com.obdelia.com.youmi.activitys.AboutUsActivity;
import com.obdelia.com.youmi.activitys.AccountsecurityActivity;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.EditProfileActivity;
import com.obdelia.com.youmi.activitys.GeneralActivity;
import com.obdelia.com.youmi.activitys.InformationNoticeActivity;
import com.obdelia.com.youmi.activitys.LoginActivity;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.MoreSetActivity;
import com.obdelia.com.youmi.activitys.MyCollectionCenterActivity;
import com.obdelia.com.youmi.activitys.MyaccountActivity;
import com.obdelia.com.youmi.activitys.OfferWallActivity;
import com.obdelia.com.youmi.activitys.RechargeWayActivity;
import com.obdelia.com.youmi.activitys.WeiXinloginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe
 * 用户中心
 */

public class LoginFragment extends Fragment implements View.OnClickListener,PullScrollView.OnTurnListener{
	
	/**
	 * Page label given to MobclickAgent.onPageStart in onResume and onPageEnd in onPause; both
	 * calls must use the same string so the two events pair up.
	 */
	private final String mPageName = "LoginFragment";
	private TextView money;
	private TextView shuquan;
	private Button username;
	private ImageView noticeIcon,isnew;
    private CircleImageView photo;
    private LinearLayout zhanghuLayout,thirdLoginLayout;
    
    /**
     * showUserState swaps the visibility of dianquanBtn, mianfeimijiBtn and freeMijiBtn according
     * to the build's channel resource and the login state.
     */
    private Button dianquanBtn,baoyueBtn,chongzhiBtn,qiandaoBtn,aboutUsBtn,mianfeimijiBtn,freeMijiBtn,qhPhoneBtn;
    private Button moreSetBtn;
    private RelativeLayout mainLayout,zhanghuanquanLaoyut,wodezhanghuLayout,userLayout;
    private ImageView qqLayout,wechatlLayout,twocloologinlayout;
    /**
     * Created by setBadgeView over noticeIcon; message 888 shows it with a count or hides it.
     */
    private BadgeView badgeView;
    /**
     * Holds a drawable resource id used as the default avatar, not a gender code; it is 0 until
     * judgeSex runs in onCreateView.
     */
    private int sex;
    /** 360手机助手的平台下载链接**/
    public static final String QIHOO_PHONE = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";
    private View line0,line1,line2;
    
    //tag
    private String tag;

    private int screenWidth,screenHeigh,time;

    /**
     * Handler case 10 reads userinfo from this field, so it must hold the thread that sent the
     * message; getInfo replaces it on every resume.
     */
    private UserInfoNewThread userInfoThread;
    private UserCenterNewbean userbean;
    /**
     * Copied from user in getInfo; uid also names the avatar cache file in case 10 and is passed
     * to IsHaveSmsThread.
     */
    private String token,uid;
    /**
     * Created in the QQ profile callback and dismissed by message codes 1, 2 to 4 and 4000.
     */
    private ProgressDialog progress;
    
    //模糊效果相关变量
	private static final String BLURRED_IMG_PATH = "blurred_image.cach";
	private static final String CROP_IMG_PATH = "cropimage.cach";
	private PullScrollView scrollView;
	private ImageView isBaohunImageView;
	private TextView textBaohuTextView;
	/**
	 * Set in case 10 from the loaded avatar drawable, which is then written to the avatar cache.
	 */
	private Bitmap photobitmap = null;
	/**
	 * Recycled in onDestroy.
	 */
	private Bitmap cropImgBitmap = null;

	/**
	 * Static so that ready() can check the QQ session without a fragment instance; every QQ icon
	 * click replaces it with a new instance.
	 */
	public static QQAuth mQQAuth;
	private UserInfo mInfo;
	/**
	 * Filled by BaseUiListener.onComplete from the login response before doComplete calls
	 * updateUserInfo, so the qqid and sign sent to the server use this login's openid.
	 */
	private String openId;
	
	/**
	 * Snapshot taken from BookApp.getLoginUser in showUserState; onClick and getInfo read it, so
	 * it reflects the login state as of the last showUserState call.
	 */
	private User user;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					BookApp.isInit = false;
					if(null!=progress && progress.isShowing())
						progress.dismiss();

						// These tags mark a login started from another screen, so finishing the
						// activity returns there. Any other tag, including empty, shows a toast
						// and opens MainActivity with R.id.main_usercenter under "id".
						if(!TextUtils.isEmpty(tag) && ("LOGINTAG".equals(tag) || "Readbook".equals(tag)
								|| "ReadbookDown".equals(tag) || "FeedbackActivity".equals(tag)
								|| "BaseReadBook".equals(tag) || "NovelDetailedActivity".equals(tag) ||
								"BfMLActivity".equals(tag) || "RECHARGE".equals(tag) || "SignInActivity".equals(tag))){
							getActivity().finish();
						}else{
							Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();

							Intent intent = new Intent(getActivity(), MainActivity.class);
							intent.putExtra("id", R.id.main_usercenter);
						    startActivity(intent);
						}
						
						LocalStore.getFirstLogin(getActivity());
					break;
					
				case 10:
					// Profile data comes from the thread object, not from msg.obj, so the
					// nickname, balances and avatar come from the last getInfo call.
					userbean = userInfoThread.userinfo;
					if(null != userbean){
						username.setText(userbean.getNickname());
						String mobile = userbean.getMobile();
						String email = userbean.getEmail();
						// The protection hint is shown when mobile has at most 10 characters and
						// email is null or at most 2 characters. Example: mobile "" with email
						// null shows it; an 11-character mobile fails the test and leaves both
						// views as they were.
						if(mobile.length() <=10 && (email == null || email.length() <= 2)){
							textBaohuTextView.setVisibility(View.VISIBLE);
							isBaohunImageView.setVisibility(View.VISIBLE);
						}
					
						money.setText(userbean.getYuedubi_count()+"点券  ");
						shuquan.setText(userbean.getShuquan_count()+"书券  ");
						// Same uid_2clooicon.cach naming as showUserState and the QQ login thread,
						// so the file saved here is what showUserState shows on the next resume.
						final String fileName = uid+"_"+"2clooicon.cach";
						new File(Constants.OBDELIA_USER_ICON_IMGCACHE,fileName);
						// Util.getDrawableFromCache can throw IOException, so it runs off the main
						// thread; both outcomes are posted back through handler.post because they
						// touch views.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									final Drawable d = Util.getDrawableFromCache(getActivity(),userbean.getLogoUrl());
									// With no drawable the default avatar id from judgeSex is used
									// and nothing is written to the cache.
									if(d == null){
										handler.post(new Runnable() {
											@Override
											public void run() {
												photo.setImageResource(sex);
											}
										});
									}else{
										handler.post(new Runnable() {
											@Override
											public void run() {
												photo.setImageDrawable(d);
												// The bitmap conversion and the save to the cache
												// run inside the posted runnable, that is, on the
												// main thread.
												photobitmap = Util.DrawableToBitmap(d);
												Util.savePhotoToSd(photobitmap,Constants.OBDELIA_USER_ICON_IMGCACHE,fileName);
											}
										});
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					break;
				case 0:
					if(null!=getActivity())
						Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
					break;
					
				// msg.obj is a string: "1" shows the badge with the count in arg1, "0" hides it,
				// and any other value leaves the badge unchanged.
				case 888:
					String back = (String) msg.obj;
					if("1".equals(back)){
						badgeView.setVisibility(View.VISIBLE);
						badgeView.setBadgeCount(msg.arg1);
						
					}else if("0".equals(back)){
						badgeView.setVisibility(View.GONE);
					}
					break;
				case 2:
				case 3:
				// updateUserInfo sends 2, 3 or 4 for the matching server codes, and 4 for a null
				// response or a JSON error; all three get the same toast.
				case 4:// QQ登录失败
					if(null!=progress && progress.isShowing())
						progress.dismiss();
					if(null!=getActivity())
						Toast.makeText(getActivity(), "QQ登录失败，请重试", Toast.LENGTH_SHORT).show();
					break;
				// Cancels any progress dialog and sends the user to LoginActivity to sign in
				// again.
				case 4000:	
					if(null!=progress&&progress.isShowing())
						progress.cancel();
					Toast.makeText(getActivity(), "登录状态已过期，请重新登录。", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					break;

			}
		}
	};
	

	/**
	 * Sets sex to the default avatar drawable, using the stored user sex; must run before
	 * showUserState reads sex.
	 */
	public void judgeSex(){
		sex = 0;
		if(LocalStore.getUserSex(getActivity()) == 2){
			sex = R.drawable.usercentericon_nan;
		}else{
			sex = R.drawable.usercentericon_nan;
		}
	}
	
	/**
	 * onCreateView has already run initView, so showUserState can update the bound views here.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showUserState();
	}

	/** 按当前登录用户显示用户中心(onResume 时也重新读取, 登录/退出后即更新) */
	private void showUserState() {
		// Refreshes the user snapshot used by onClick and getInfo.
		user = BookApp.getLoginUser();
		
		// For this set of channel values the offer-wall button is hidden and freeMijiBtn is shown,
		// with mianfeimijiBtn shown only when logged out; every other channel shows dianquanBtn
		// and mianfeimijiBtn and hides freeMijiBtn.
		if(getActivity().getResources().getString(R.string.channel).equals("oppo") ||
				getActivity().getResources().getString(R.string.channel).equals("az")
				||getActivity().getResources().getString(R.string.channel).equals("91")
				||getActivity().getResources().getString(R.string.channel).equals("ydmm")
				||getActivity().getResources().getString(R.string.channel).equals("anzhi")
				||getActivity().getResources().getString(R.string.channel).equals("baidu")
				||getActivity().getResources().getString(R.string.channel).equals("bdhl")){
			dianquanBtn.setVisibility(View.GONE);
			freeMijiBtn.setVisibility(View.VISIBLE);
			if(user!=null){
				mianfeimijiBtn.setVisibility(View.GONE);
			}else{
				mianfeimijiBtn.setVisibility(View.VISIBLE);
			}
		}else{
			dianquanBtn.setVisibility(View.VISIBLE);
			mianfeimijiBtn.setVisibility(View.VISIBLE);
			freeMijiBtn.setVisibility(View.GONE);
		}
	
		// When logged out the account rows are hidden. An apptype of "client" shows the
		// third-party login row; any other apptype only hides the QQ icon.
		if(user==null){
			username.setText(getResources().getString(R.string.user_center_unlogin));
			photo.setImageResource(sex);
			zhanghuanquanLaoyut.setVisibility(View.GONE);
			wodezhanghuLayout.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			zhanghuLayout.setVisibility(View.GONE);
			if(getActivity().getResources().getString(R.string.apptype).equals("client")){
				thirdLoginLayout.setVisibility(View.VISIBLE);
			}else{//书城
				qqLayout.setVisibility(View.GONE);
			}

		}else{
			// A logged-in user whose uid is empty leaves the layout as it was.
			if(!TextUtils.isEmpty(user.getUid())){
				zhanghuanquanLaoyut.setVisibility(View.VISIBLE);
				wodezhanghuLayout.setVisibility(View.VISIBLE);
				zhanghuLayout.setVisibility(View.VISIBLE);
				thirdLoginLayout.setVisibility(View.GONE);
				File file = new File(Constants.OBDELIA_USER_ICON_IMGCACHE,user.getUid()+"_"+"2clooicon.cach");
				// The cache file is written by case 10 or by the QQ login thread; until one exists
				// the default avatar is used.
				if(!file.exists()){
					photo.setImageResource(sex);
				}else{
					Uri uri = Uri.fromFile(file);
					Drawable d = null;
					try {
						// If opening the file fails, d stays null and the avatar view is cleared.
						d = Drawable.createFromStream(getActivity().getContentResolver().openInputStream(uri), null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					photo.setImageDrawable(d);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
			// Controls are matched by identity against the fields bound in initView, so a control
			// that initView never assigns never matches.
			if(v==username || v == photo){
				if(user==null){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(), MyCollectionCenterActivity.class));
				}

			}else if (v == qqLayout) {
				Toast.makeText(getActivity(), "正在调用QQ应用接口，请稍候..", Toast.LENGTH_LONG).show();
				// A fresh QQAuth is built on every click before the session check in onClickLogin.
				mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
				onClickLogin();
			}else if(v == wechatlLayout){
				weChatLogin();
			}else if(v == twocloologinlayout){
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else if(v == aboutUsBtn){
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
			}else if(v == qiandaoBtn){
				MobclickAgent.onEvent(getActivity(), "usercenter_sign");
				// Sign-in needs a user with a uid; otherwise login opens with "LOGINTAG", one of
				// the tags that make message 1 finish the activity after login.
				if(user!=null&&!TextUtils.isEmpty(user.getUid())){
					CommonUtils.goSignIn(getActivity());
				}else{
					CommonUtils.goToLogin(getActivity(), "LOGINTAG");
				}
				
			}else if(v == moreSetBtn){
				startActivity(new Intent(getActivity(), MoreSetActivity.class));
			}else if(v==dianquanBtn){
				MobclickAgent.onEvent(getActivity(), "offerwall");

				Intent intent = new Intent(getActivity(), OfferWallActivity.class);
				startActivity(intent);
			}else if(v == baoyueBtn){
				MobclickAgent.onEvent(getActivity(), "usercenter_baoyue");
				// "newflag" is set to "1" on every click, before the login check.
				MySharedPreferences.getMySharedPreferences(getActivity()).setValue("newflag", "1");
				if(user!=null&&!TextUtils.isEmpty(user.getUid())){
					CommonUtils.goBaoyue(getActivity());
				}else{
					CommonUtils.goToLogin(getActivity(), "LOGINTAG");
				}
				
			}else if(v == wodezhanghuLayout){
				startActivity(new Intent(getActivity(), MyaccountActivity.class));
			}else if(v == chongzhiBtn){
				MobclickAgent.onEvent(getActivity(), "usercenter_recharge");
				// Reads BookApp directly instead of the cached user; when not logged in, login
				// opens with an empty tag, so a later success goes down message 1's MainActivity
				// path.
				if(null != BookApp.getLoginUser() && BookApp.getLoginUser().getUid() != null){
					startActivity(new Intent(getActivity(), RechargeWayActivity.class));
				}else{
					CommonUtils.goToLogin(getActivity(), "");
				}
				
			}else if(v == zhanghuanquanLaoyut){
				startActivity(new Intent(getActivity(), AccountsecurityActivity.class));
			}else if(v ==  noticeIcon){
				MobclickAgent.onEvent(getActivity(), "information_usercenter");

				if(BookApp.getLoginUser()!=null){
					Intent intent = new Intent(getActivity(), InformationNoticeActivity.class);
					startActivity(intent);
				}else{
					CommonUtils.goToLogin(getActivity(), "LOGINTAG");
				}
			}else if(v == mianfeimijiBtn||v == freeMijiBtn){//免费秘籍
				MobclickAgent.onEvent(getActivity(), "mianfei_miji");
				Intent intent = new Intent(getActivity(), GeneralActivity.class);
				intent.putExtra("url", "http://app.readerhost.example/store-sort_fire_xbox"+CommonUtils.getPublicArgs(getActivity()));
				intent.putExtra("title", "免费秘籍");
				intent.putExtra("from", "push");
				startActivity(intent);
			}else if(v == qhPhoneBtn){
				// With no network a toast is shown on the UI thread instead of opening the link.
				if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
					ViewUtils.toastOnUI(getActivity(), getActivity().getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QIHOO_PHONE));
					getActivity().startActivity(intent);
				}

			}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first because setBadgeView and the scroll view setup use the views it
		// binds.
		View v = inflater.inflate(R.layout.user_center_login, container, false);
		initView(v);
		setBadgeView(noticeIcon);
		scrollView.setOnTurnListener(this);
		scrollView.setHeader(userLayout);
		if(null!=getActivity()){
			// Guarded because getActivity can be null; tag, sex and the screen size stay at their
			// defaults in that case.
			tag = getActivity().getIntent().getStringExtra("Tag");
			judgeSex();
			screenWidth = Util.getScreenWidth(getActivity());
			screenHeigh = Util.getScreenHeigh(getActivity());
			
		}

		return v;
	}


	private void initView(View v) {

		isBaohunImageView = (ImageView) v.findViewById(R.id.image_is_baohu);
		mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
		userLayout = (RelativeLayout) v.findViewById(R.id.login_layout);
		line1 = v.findViewById(R.id.line2);
		line0 = v.findViewById(R.id.line0);
		line2 = v.findViewById(R.id.line3);
		shuquan = (TextView) v.findViewById(R.id.text_shuquan);
		scrollView = (PullScrollView) v.findViewById(R.id.scrollview);
		money = (TextView) v.findViewById(R.id.text_dianquan);
		photo = (CircleImageView) v.findViewById(R.id.userhead);
		noticeIcon = (ImageView) v.findViewById(R.id.lingdang);
		isnew = (ImageView) v.findViewById(R.id.is_new);
		username = (Button) v.findViewById(R.id.login);
		qqLayout = (ImageView) v.findViewById(R.id.image_qq);
		wechatlLayout = (ImageView) v.findViewById(R.id.image_wechat);
		twocloologinlayout = (ImageView) v.findViewById(R.id.cloo_icon);
		thirdLoginLayout = (LinearLayout) v.findViewById(R.id.disanfangLogin);
		zhanghuLayout = (LinearLayout) v.findViewById(R.id.zhanghu_layout);
		zhanghuanquanLaoyut = (RelativeLayout) v.findViewById(R.id.zhanghuanquan_layout);
		wodezhanghuLayout = (RelativeLayout) v.findViewById(R.id.wodezhanghu_layout);
		textBaohuTextView = (TextView) v.findViewById(R.id.text_baohu);
		chongzhiBtn = (Button) v.findViewById(R.id.chongzhiBtn);

		dianquanBtn = (Button) v.findViewById(R.id.zhuandianquan_btn);
		baoyueBtn = (Button) v.findViewById(R.id.baoyueBtn);
		freeMijiBtn = (Button) v.findViewById(R.id.freemijiBtn);
		qiandaoBtn = (Button) v.findViewById(R.id.qiandaoBtn);
		aboutUsBtn = (Button) v.findViewById(R.id.aboutusBtn);
		moreSetBtn = (Button) v.findViewById(R.id.moresetBtn);
		mianfeimijiBtn = (Button) v.findViewById(R.id.mianfeimijiBtn);
		

		// The header background is fixed here.
		userLayout.setBackgroundResource(R.drawable.user_bg);
		

		noticeIcon.setOnClickListener(this);
		mianfeimijiBtn.setOnClickListener(this);
		freeMijiBtn.setOnClickListener(this);
		dianquanBtn.setOnClickListener(this);
		baoyueBtn.setOnClickListener(this);
		chongzhiBtn.setOnClickListener(this);
	
		photo.setOnClickListener(this);
		username.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		wechatlLayout.setOnClickListener(this);
		twocloologinlayout.setOnClickListener(this);
		qiandaoBtn.setOnClickListener(this);
		aboutUsBtn.setOnClickListener(this);
		moreSetBtn.setOnClickListener(this);
		zhanghuanquanLaoyut.setOnClickListener(this);
		wodezhanghuLayout.setOnClickListener(this);


	}
	
	///////////////////////////////////////QQ登录+微信///////////////////////////		
	/**
	 * QQ登录
	 **/
	private void onClickLogin() {
		// Without a valid session, login starts with scope "all", and doComplete calls
		// updateUserInfo once onComplete has stored the openid. With a valid session it logs out
		// first and then calls updateUserInfo, which does nothing unless the session is still
		// valid.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject response) {
					updateUserInfo();
				}
			};
			
			mQQAuth.login(getActivity(), "all", listener);
		} else {
			mQQAuth.logout(getActivity());
			updateUserInfo();
		}
	}
	/**
	 * QQ登录回调
	 **/
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				//获取openID
				JSONObject openObj = new JSONObject(response.toString());
				if(openObj!=null){
					openId = openObj.getString("openid");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onCancel() {
		}
	}
	/**
	 * Returns false without a toast when no QQAuth exists. Otherwise it needs a valid session and
	 * a non-null openid, and shows a toast when either is missing.
	 */
	public static boolean ready(final Context context) {
		boolean ready = false;
		if (mQQAuth == null) {
			ready = false;
		} else {
			ready = mQQAuth.isSessionValid()
					&& (mQQAuth.getQQToken().getOpenId() != null);
			if (!ready) {
				Toast.makeText(context, "login and get openId first, please!",
						Toast.LENGTH_SHORT).show();
			}
		}
		return ready;
	}

	/**
	 * Runs on every resume so that a day/night change made elsewhere applies when the user
	 * returns.
	 */
	private void setDayOrNightMode(){
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainLayout);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line1);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line2);
		CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line0);
		CommonUtils.setItemBackgroundByDayOrNight(getActivity(), wodezhanghuLayout);
		CommonUtils.setItemBackgroundByDayOrNight(getActivity(), zhanghuanquanLaoyut);
		CommonUtils.setUserCenterWhiteBackgroundByDayOrNight(getActivity(), scrollView);
	}

	/**
	 * 更新用户的信息
	 */
	private void updateUserInfo() {
		
		// Does nothing without a valid QQ session; the profile arrives in the listener's
		// onComplete through UserInfo.getUserInfo.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					progress = ViewUtils.progressLoading(getActivity(), "正在登录中...");
					// The server request runs on its own thread; its outcome reaches the UI only
					// as handler message codes.
					new Thread(){
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// The server request is only made when the QQ profile contains
							// "figureurl".
							boolean flag = json.has("figureurl");
							try {
								if(flag){
									//头像的Url
									final String iconPath = json.getString("figureurl_qq_2");
									//用户昵称
									String nickname = null;
									try {
										// The nickname is URL-encoded in GBK to match the "gbk"
										// charset used to read the response; if encoding fails it
										// stays null.
										nickname = URLEncoder.encode(json.getString("nickname"), "gbk");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									//性别
									String gender = json.getString("gender");
									int sex = 0;
									if(gender!=null){
										// This local sex shadows the avatar-id field. "男" maps to
										// 0 and any other gender string to 1; for example, "女"
										// gives 1.
										sex = gender.equals("男")?0:1;
									}
									// An MD5 digest of the openid plus a fixed suffix, sent as
									// sign together with qqid.
									String sign = Util.md5(openId+"YOUR_SIGN_SALT");
									
									Constants.LoginType obdelia = Constants.LoginType.qq;
									// Query built by plain concatenation: only the nickname is
									// encoded, and aboutMe and birthday are sent empty.
									String url = "http://app.readerhost.example/login-qq&profileImage="+iconPath+
											"&nickname="+nickname+
													"&qqid="+openId+
													"&gender="+sex+
													"&aboutMe="+
													"&birthday="+
													"&sign="+sign+CommonUtils.getPublicArgs(getActivity());
									// A null result is treated as failure and sends code 4.
									JSONObject object = HttpImpl.ParseJson(url,"gbk");
									//根据返回的字符串 判断是否登陆成功
									if(object!=null){
										final User user = new User();
										user.setUid(object.getString("userid"));
										user.setCode(object.getString("code"));
										user.setToken(object.getString("token"));
										user.setUsername(object.getString("username"));
										user.setSex(object.optString("sex"));
										user.setExpire_time(object.optString("expireTime"));
										//异步加载其他信息
										new Thread(new Runnable() {
											@Override
											public void run() {
												Bitmap bitmap = HttpImpl.downLoadImage(iconPath);
												//存贮图片路径
												Util.savePhotoToSd(bitmap,Constants.OBDELIA_USER_ICON_IMGCACHE,user.getUid()+"_"+"2clooicon.cach");
											}
										}).start();
										
										// On success the user is stored in BookApp before message
										// 1 is sent, so the next showUserState sees the new login.
										// The login type is saved as 2 and app_type as "2".
										if(user!=null && User.LOGIN_SUCCESS.equals(user.getCode())){
										
											//登录成功
											CommonUtils.saveLoginStatus(getActivity(), user.getUid(), obdelia);
											LocalStore.setLoginType(getActivity(), 2);//qq
											BookApp.setUser(user);
											MySharedPreferences
													.getMySharedPreferences(getActivity())
													.setValue("app_type", "2");
											handler.sendEmptyMessage(1);

										}else if("2".equals(user.getCode())){
											handler.sendEmptyMessage(2);
										}else if("3".equals(user.getCode())){
											handler.sendEmptyMessage(3);
										}else if("4".equals(user.getCode())){
									
											handler.sendEmptyMessage(4);
										
										}
										
									}else{
										handler.sendEmptyMessage(4);
									}
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(4);
							}
						}
					}.start();
				}
				
				@Override
				public void onCancel() {

				}
			};
			
			// Built from the token of the current QQAuth, so it must follow a successful login.
			mInfo = new UserInfo(getActivity(), mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
			
		}
		
	}

	/**
	 * 微信登录
	 */
	private void weChatLogin() {

		// Creates the WeChat login helper directly and shows it; its listener only returns true.
		WeiXinloginActivity weixinLogin = new WeiXinloginActivity();
		weixinLogin.setOnLoginListener(new OnLoginListener() {
			@Override
			public boolean onSignin(String platform, HashMap<String, Object> res) {
				return true;
			}
		});
		weixinLogin.show(getActivity());
	}

	/**
	 * Recycles the blur bitmaps and drops messages and runnables still queued on the handler, so
	 * queued worker results do not run after destruction.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		Util.recycleBitmap(bmpBlurred);
		Util.recycleBitmap(cropImgBitmap);
		handler.removeCallbacksAndMessages(null);

	}
	/**
	 * Replaced on each updateView call and recycled in onDestroy.
	 */
	Bitmap bmpBlurred = null;	// 二次模糊图像
	/**
	 * Decodes the blurred file, rescales it with MyBitMap using a factor of 10 and FIT_XY, and
	 * sets the result as the view's background.
	 */
	private void updateView(int screenWidth2, String blurredImgPath,View view) {
		bmpBlurred = BitmapFactory.decodeFile(blurredImgPath);
		bmpBlurred = new MyBitMap().createBMScaleBitmap(bmpBlurred, 10, ImageView.ScaleType.FIT_XY);
		view.setBackgroundDrawable(new BitmapDrawable(getResources(),bmpBlurred));
	}
	/**
	 * Order matters: showUserState refreshes user, getInfo copies its uid, and only then does
	 * IsHaveSmsThread receive that uid.
	 */
	@Override
	public void onResume() {
		showUserState();
		getInfo();
		setDayOrNightMode();
		if(BookApp.getLoginUser()!=null){
			new IsHaveSmsThread(getActivity(), handler,uid).start();
		}
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	
	/**
	 * Pull-scroll turn events are ignored.
	 */
	@Override
	public void onTurn() {

	}

	/**
	 * Starts UserInfoNewThread only for a user with a non-empty uid, an attached activity and a
	 * network; otherwise the shown balances keep their old values.
	 */
	private void getInfo() {
		if(user!=null){
			uid = user.getUid();
			token = user.getToken();
			int type = LocalStore.getLoginType(getActivity());
			if(null!=getActivity()&&!TextUtils.isEmpty(uid)){
				if(HttpComm.isNetworkAvalible(getActivity())){//网络可用
					userInfoThread = new UserInfoNewThread(getActivity(), handler, uid, token, type);
					userInfoThread.start();
				}
			}
		}
	}

	
	
	/**
	 * Attaches the notice badge to the top right of the given view; the badge starts unconfigured
	 * until message 888 arrives.
	 */
	public void setBadgeView(View view){
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(view);
		badgeView.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
	}
	
	class NewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Context mContext = v.getContext();
		}
	}

	/** 毛玻璃拖动特效
	 * @param act mContext对象
	 * @param blurredImage 拖动后图片保存路径
	 * @param iconImageFile 头像图片路径
	 * @param cropimage 裁剪后的图片保存路径
	 * @param view mainView
	 */
	
	private void blurImage(final Activity act, final File blurredImage,final File iconImageFile, final File cropimage,final View view) {
		
		// Stops when logged out or when the icon or crop file is missing. A new blur is made when
		// no blurred file exists or EditProfileActivity.uploadIconSuccessed is set; otherwise the
		// cached blurred file is reused.
		if(user==null){
			return;
		}
		String iconImgPath = iconImageFile.getPath();
		if(!iconImageFile.exists()){
			return;
		}
		final String cropImgpath = cropimage.getPath();
		if(!cropimage.exists()){
			return;
		}
		if(!blurredImage.exists()){
			doBlurImage(act,blurredImage, iconImgPath, view ,cropImgpath);
		}else if(EditProfileActivity.uploadIconSuccessed){
			doBlurImage(act,blurredImage, iconImgPath, view , cropImgpath);
		}else{
			try{
				String blurredImgPath = blurredImage.getPath();
				updateView(screenWidth, blurredImgPath,view);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}


	/**
	 * Decodes the crop file, blurs it with radius 15 and writes it to blurredImage on a worker
	 * thread, then applies it through runOnUiThread because updateView sets a view background.
	 */
	private void doBlurImage(final Activity act,final File blurredImage, String iconImgPath, final View view,final String cropImgpath) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmapSrc = BitmapFactory.decodeFile(cropImgpath,null);
				Util.storeImage(Blur.fastblur(act, bitmapSrc, 15),blurredImage);
				
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							String blurredImgPath = blurredImage.getPath();
							updateView(screenWidth, blurredImgPath,view);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
		
	}

}
