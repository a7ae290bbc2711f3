/*
 * Runs an SMS recharge screen: the user picks one of five amounts, the server is asked whether
 * that amount is allowed, and only then is the payment SDK called, after which the server is told
 * to credit the account. On creation it preselects amount 2, asks the server which amounts to show
 * and runs a first allowance check. Every amount button selects its amount and starts goPay at
 * once. goPay's check callback sets check_limit and checkMessage and then calls payChecked, which
 * calls yijiepay, whose success listener starts YijiePayAsynTask. The fields money, payid, userid,
 * token and pd are shared by all these steps.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snowfish.android.ahelper.APaymentUnity;
import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.snowfish.cn.ganga.offline.helper.SFIPayResultListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.RechargeCheckBean;
import com.obdelia.com.beans.RechargeNumBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.RechargeCheckTask;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeYijieActivity extends Activity implements View.OnClickListener {
	
	
	/**
	 * Used as the page name in the MobclickAgent page start and end calls in onResume and onPause.
	 */
	private String TAG = "RechargeYijieActivity";
	private ImageButton back;
	private TextView titletv;
	private TextView tishitv;
	private TextView wenxintishi;
	private TextView miphonetishi;
	private TextView kefu;
	private TextView yijieUid;
	private Button go;
	private Button twoBtn;
	private Button sixBtn;
	private Button tenBtn;
	private Button sixteenBtn;
	private Button twentyBtn;
	/**
	 * money is the amount sent to the check and recharge requests, and payid is the code handed to
	 * SFCommonSDKInterface.pay; onClick always sets them together, e.g. 16 with "2" and 6 with
	 * "0".
	 */
	private int money = 0;
	private String userid;
	private String token;
	private String payid;
	/**
	 * Shared progress dialog: a task's onPreExecute creates it only if it is null, and
	 * onPostExecute cancels it and resets it to null so the next task can create its own.
	 */
	private ProgressDialog pd = null;
	private String checkCode = null;
	private String checkMessage = null;
	/**
	 * check_limit is true when the latest allowance check returned a code other than "1";
	 * payChecked reads it together with checkMessage to block the payment.
	 */
	private boolean check_limit = false;
	private boolean hasCheck = false;

	private RelativeLayout mainlayout;
	private RelativeLayout titlelayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_yijiepay_layout);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		initView();
		// Without a logged-in user, userid and token stay null here and the recharge channel is
		// not stored; payChecked reads the login again before paying.
		if (BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null) {
			userid = BookApp.getLoginUser().getUid();
			token = BookApp.getLoginUser().getToken();
			// The channel passed in by the caller is stored for this user, defaulting to 0 when
			// the extra is absent.
			int latestChannel = getIntent().getIntExtra("latestchannel", 0);
			LocalStore.setRechargeChannel(this, userid, latestChannel);
			LocalStore.setRechargeChanneltv(this, userid, "短信充值");
		}
		
		// Preselects amount 2 with its pay code and highlights its button, the same state a click
		// on the two button sets, so the go button works before any choice is made.
		money = 2;
		payid = "4";
		twoBtn.setTextColor(getResources().getColor(R.color.red_text));
		tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
		twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
		sixteenBtn.setTextColor(getResources().getColor(R.color.gray_text));
		sixBtn.setTextColor(getResources().getColor(R.color.gray_text));
		twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
		tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		// With no network only a toast is shown; neither the amount list nor the first check is
		// requested, so all five buttons stay visible.
		if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
			Toast.makeText(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
		}
		else
		{
			new ShowRechargeSumAsynTask().execute();
			// execute() above has already run onPreExecute on this thread, so pd here holds the
			// dialog created by ShowRechargeSumAsynTask rather than null. The result of this first
			// check goes to callBack, which only records a refusal and starts no payment.
			RechargeCheckTask task = new RechargeCheckTask(this, userid, token, money, "http://app.novelshop.example/pay-ext_recharge_check?userid=%s&token=%s&money=%s", pd, callBack);
			task.execute();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}


	private String getPhoneModel() {
		return Util.getModel();
	}
	
	/**
	 * Callback for the check started in onCreate: a code other than "1" marks the amount as
	 * limited and keeps the server's message; a null result or code "1" changes nothing.
	 */
	DataCallBack<RechargeCheckBean> callBack = new DataCallBack<RechargeCheckBean>() {
		@Override
		public void callBack(RechargeCheckBean data) {
			if (data != null) {
				String code = data.getCode();
				if (!code.equals("1")) {
					check_limit = true;
					hasCheck = true;
					checkMessage = data.getMessage();
				} 
			}
		}
	};

	private void initView() {
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.top_bar);
		titletv = (TextView) findViewById(R.id.topbar);
		back = (ImageButton) findViewById(R.id.back);
		tishitv = (TextView) findViewById(R.id.tishitv);
		wenxintishi = (TextView) findViewById(R.id.wenxintishi);
		kefu = (TextView) findViewById(R.id.kefu);
		miphonetishi = (TextView) findViewById(R.id.xmphonetv);
		go = (Button)findViewById(R.id.goPay);
		go.setOnClickListener(this);
		sixBtn = (Button)findViewById(R.id.six);
		tenBtn = (Button)findViewById(R.id.ten);
		sixteenBtn = (Button)findViewById(R.id.sixteen);
		twentyBtn = (Button)findViewById(R.id.twenty);
		twoBtn = (Button)findViewById(R.id.two);
		tenBtn.setOnClickListener(this);
		twentyBtn.setOnClickListener(this);
		sixBtn.setOnClickListener(this);
		sixteenBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		titletv.setText("短信充值");
		titletv.setTextColor(getResources().getColor(R.color.usercenter_text));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView itemtitletv = (TextView) findViewById(R.id.recharge_item_tv);
		ImageView mi = (ImageView) findViewById(R.id.recharge_item_icon);
		itemtitletv.setText("短信充值");
		mi.setImageResource(R.drawable.smspay_icon);
		yijieUid = (TextView) findViewById(R.id.userid);
		// Shows the payment SDK's user id for this device, converted from a long to decimal text.
		String yijiepayuid = Long.toString(APaymentUnity.getUserId(this));
		yijieUid.setText("易接短信支付标识用户ID:"+yijiepayuid);
		// The hint is only shown on Xiaomi / Redmi phones
		if (getPhoneModel().toUpperCase().contains("MI") || 
				getPhoneModel().toUpperCase().contains("HM") ) {
		} else {
			miphonetishi.setVisibility(View.GONE);	
		}

	}
	
	private void setButtonSelector(Button btn){
		btn.setTextColor(getResources().getColor(R.color.red_text));
		btn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
	}
	
	/**
	 * setMoney changes only money, not payid or the highlighted button.
	 */
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}

	@Override
	public void onClick(View v) {
		// Ids are compared against the stored views, so every button must be bound in initView
		// before a click arrives. Each amount branch stores the amount and its pay code,
		// highlights that button, greys the other four and pays at once; the go button pays with
		// whatever is already selected.
		int viewId = v.getId();
		if (viewId == go.getId()) {//确认充值
			goPay();
		} else if (viewId == back.getId()) {//返回 
			finish();
		} else if (viewId == twoBtn.getId()) {
			money = 2;
			payid = "4";
			twoBtn.setTextColor(getResources().getColor(R.color.red_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixteenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			goPay();
		} else if (viewId == tenBtn.getId()) {
			money = 10;
			payid = "1";
			tenBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixteenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			goPay();
		} else if (viewId == twentyBtn.getId()) {
			money = 20;
			payid = "3";
			twentyBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixteenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			goPay();
		} else if (viewId == sixteenBtn.getId()) {
			money = 16;
			payid = "2";
			sixteenBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			goPay();
		} else if (viewId == sixBtn.getId()) {
			money = 6;
			payid = "0";
			sixBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixteenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			sixBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			sixteenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			goPay();
		}
	}
	
	private void goPay() {
		// Each payment attempt asks the server again for the current amount, so a refusal recorded
		// in onCreate is cleared when a later check returns "1".
		if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
			Toast.makeText(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
		} else {
			// the payment goes on only once the check for this amount has answered
			RechargeCheckTask task = new RechargeCheckTask(this, userid, token, money, "http://app.novelshop.example/pay-ext_recharge_check?userid=%s&token=%s&money=%s", pd, new DataCallBack<RechargeCheckBean>() {
				@Override
				public void callBack(RechargeCheckBean data) {
					// Any code other than "1", including a missing one, counts as a limit; the
					// flag is overwritten on every check, so it reflects only the latest amount
					// asked about.
					check_limit = !"1".equals(data.getCode());
					checkMessage = data.getMessage();
					payChecked();
				}
			});
			task.execute();
		}
	}

	private void payChecked() {
		// A refused check only shows the server's message through ViewUtils.toastOnUI; no payment
		// starts.
		if (check_limit) {
			ViewUtils.toastOnUI(this, checkMessage , Toast.LENGTH_SHORT);
		} else {
			// userid and token are read again here because onCreate leaves them null when the user
			// was not logged in at that time.
			if (BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null) {
				userid = BookApp.getLoginUser().getUid();
				token = BookApp.getLoginUser().getToken();
				yijiepay(payid, money, userid, token, 72);
			} else {
				// Without a login the user is told to log in first and is sent to the login screen
				// with the tag "LOGINTAG".
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				CommonUtils.goToLogin(this, "LOGINTAG");
			} 
		}
	}
	/**
	 * 易接支付
	 * @param payidCode 充值金额code
	 * @param userid    用户id
	 * @param token     用户token
	 * @param money		充值金额
	 * @param type      短信充值方式 72
	 */
	private void yijiepay(final String payidCode, final int money, final String userid, final String token, int type) {
		// An amount of zero or less never reaches the SDK; onCreate presets 2 and every button
		// sets a positive amount, so this branch is reached only through setMoney.
		if (money > 0) {
			// The SDK is given the pay code, not the amount; the amount reaches the server only
			// later, in YijiePayAsynTask. Failure and cancel only show a toast and send nothing to
			// the server.
			SFCommonSDKInterface.pay(this, payidCode, new SFIPayResultListener() {

                @Override
                public void onSuccess(String info) {
                    // YijiePayAsynTask reads the activity's money, userid and token fields when it
                    // runs, not this method's arguments, so it reports the amount selected at that
                    // moment.
                    new YijiePayAsynTask().execute();
                }

                @Override
                public void onFailed(String result) {
                	Toast.makeText(RechargeYijieActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCanceled(String result) {
                	Toast.makeText(RechargeYijieActivity.this, "支付取消", Toast.LENGTH_SHORT).show(); 
                }
            });
		} else {
			ViewUtils.toastOnUI(this, "请选择充值金额", Toast.LENGTH_SHORT);
		}
	}
	
	class ShowRechargeSumAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Creates the shared dialog only if none is held, so a dialog held by another task is
			// not replaced.
			if (pd == null) {
				pd = ViewUtils.progressLoading(RechargeYijieActivity.this, "检测中...");
			}
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			String json = null;
			// The toast has to be posted with runOnUiThread because this runs on a background
			// thread; json stays null, which onPostExecute treats as no answer.
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RechargeYijieActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				String url = String.format("http://app.novelshop.example/pay-money_status?ct=android&type=%s", 72) + CommonUtils.getPublicArgs(RechargeYijieActivity.this);
				json = HttpHelper.get(url, null);
			}
			return json;
		}

		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.cancel();
				pd = null;
			}
			// A null or empty response leaves every button as it is, so all five stay visible.
			if (!TextUtils.isEmpty(result)) {
				RechargeNumBean rechargeNumBean = JsonToBean.jsonToPayMoneyBean(result);
				// An unparsable response hides every amount, tells the user the channel is under
				// maintenance and closes the screen.
				if (rechargeNumBean == null) {
					twoBtn.setVisibility(View.GONE);
					sixBtn.setVisibility(View.GONE);
					tenBtn.setVisibility(View.GONE);
					sixteenBtn.setVisibility(View.GONE);
					twentyBtn.setVisibility(View.GONE);
					ViewUtils.toastOnUI(RechargeYijieActivity.this, "充值渠道维护中，请选择其他充值方式", Toast.LENGTH_SHORT);
					finish();
				} else {
					// Each amount field is a string: exactly "0" hides its button and any other
					// value shows it. Hiding a button does not change money or payid, so the go
					// button still uses the preselected 2 when the two button is hidden.
					if (rechargeNumBean.getTwo().equals("0")) {
						twoBtn.setVisibility(View.GONE);
					} else {
						twoBtn.setVisibility(View.VISIBLE);
					}
					
					if (rechargeNumBean.getSix().equals("0")) {
						sixBtn.setVisibility(View.GONE);
					} else {
						sixBtn.setVisibility(View.VISIBLE);
					}
					if (rechargeNumBean.getTen().equals("0")) {
						tenBtn.setVisibility(View.GONE);
					} else {
						tenBtn.setVisibility(View.VISIBLE);
					}
					if (rechargeNumBean.getSixteen().equals("0")) {
						sixteenBtn.setVisibility(View.GONE);
					} else {
						sixteenBtn.setVisibility(View.VISIBLE);
					}
					if (rechargeNumBean.getTwenty().equals("0")) {
						twentyBtn.setVisibility(View.GONE);
					} else {
						twentyBtn.setVisibility(View.VISIBLE);
					}
					super.onPostExecute(result);
				}
			}
		}
	}
	
	class YijiePayAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the loading dialog without a message and, like the amount task, only when no
			// dialog is held.
			if (pd == null) {
				pd = ViewUtils.progressLoading(RechargeYijieActivity.this);
			}
		}
		
		@Override
		protected String doInBackground(Void... unused) {
			String json = null;
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				// onPostExecute shows the network error toast for this result
				json = getResources().getString(R.string.network_err);
			} else {
				// For example, after a click on sixteen the request carries money=16 and type=72,
				// followed by the public arguments.
				String url = String.format("http://app.novelshop.example/pay-ext_recharge?userid=%s&token=%s&money=%s&type=%s", userid, token, money, 72) + CommonUtils.getPublicArgs(RechargeYijieActivity.this);//短信充值标志 72
				json = HttpHelper.get(url, null);
			}
			return json;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.cancel();
				pd = null;
			}
			// A null or empty body is reported as a failed recharge.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(RechargeYijieActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
			} else if (result.equals(getResources().getString(R.string.network_err))) {
				Toast.makeText(RechargeYijieActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Only a present, non-null code decides the toast: "1" means success and
					// anything else failure; a body without a code shows nothing, and invalid JSON
					// only prints the stack trace.
					if (!json.isNull("code")) {
						if ("1".equals(json.optString("code"))) {
							Toast.makeText(RechargeYijieActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RechargeYijieActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override 
	protected void onPause() {
		super.onPause();
		// Page end and session pause are reported with the same TAG used in onResume, so each page
		// start has a matching end.
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this); 
        // Applies the same slide animation as onCreate when the screen is left.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override 
	protected void onResume() { 
		super.onResume(); 
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Day or night backgrounds are applied on every resume, so the screen follows a mode
		// change made while it was paused.
		CommonUtils.setWhiteBackgroundByDayOrNight(this,mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this,titlelayout);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this,go);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this,tishitv);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this,wenxintishi);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this,kefu);
	}
}
