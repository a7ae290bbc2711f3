/*
 * Lets a logged-in user top up by mobile SMS payment in two server round trips. Tapping the
 * get-code button reads the phone field, starts a countdown on that button and runs
 * GetVerifyCodeAsynTask, which sends userid, token, amount and phone and keeps the returned
 * cmcc_sms_pay_id. Tapping the pay button then runs RDOPayAsynTask, which sends that id with the
 * typed verification code and toasts success or failure. The four amount buttons write the shared
 * money field that the start request reads, and onResume reapplies day or night styling each time
 * the screen returns.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.MyCountTimer;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRDOActivity extends Activity implements View.OnClickListener{

	/**
	 * Used as the page name for the analytics calls, so onPageStart in onResume and onPageEnd in
	 * onPause report the same page.
	 */
	private String TAG = "RechargeYijieActivity";
	 private RelativeLayout mainlayout, titlelayout;
	 private TextView titletv, verifytv,tishitv, wenxintishi, kefu;
	 private ImageButton back;
	 /**
	  * userid and token are set in onCreate only for a logged-in user; otherwise they stay null
	  * and String.format writes them as the text "null" into both request URLs.
	  */
	 private String token, userid, tel, verifyCode;
	 private Button fiveBtn, tenBtn, twentyBtn, twoBtn, getVerifyBtn,go;
	 /**
	  * Starts at 2, the same amount the two button selects, so the start request has an amount
	  * even if no amount button is tapped.
	  */
	 private int money = 2;
	 private EditText telEdit,verifyEdit;
	 /**
	  * Shared between executions of RDOPayAsynTask: created in onPreExecute only when null and
	  * cancelled and cleared in onPostExecute.
	  */
	 private ProgressDialog pd = null;
	 /**
	  * Stays null until a start request answers with code "1"; the pay check sends it, so pay only
	  * matches a code after the get-code step succeeded.
	  */
	 private String cmcc_sms_pay_id;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_rdo_layout);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		initView();
		
		if (null != BookApp.getLoginUser() && null != BookApp.getLoginUser().getUid()) {
			userid = BookApp.getLoginUser().getUid();
			token = BookApp.getLoginUser().getToken();
			 //每次充值都将它存进去，如果下次再进来的话
			 int latestchannel = getIntent().getIntExtra("latestchannel", 0);
			 // Saves the channel passed by the caller, 0 when the intent has no such extra,
			 // together with this screen's label, both keyed by the user id.
			 LocalStore.setRechargeChannel(this, BookApp.getLoginUser().getUid(), latestchannel);
			 LocalStore.setRechargeChanneltv(this, BookApp.getLoginUser().getUid(), "移动短信充值");
		}
		tel = OtherUtils.obtainMobile(this);
		if (!TextUtils.isEmpty(tel)) {
			// A number starting with "+" loses its first three characters, e.g. "+8613800000000"
			// becomes "13800000000", which fits a two-digit country code.
			if (tel.startsWith("+")) {
				tel = tel.substring(3);
			}
			telEdit.setText(tel);
		}
	}
	
	/**
	 * Registers this activity as click listener for the pay, get-code, back and four amount
	 * buttons; onClick tells them apart by view id.
	 */
	private void initView() {
		mainlayout = (RelativeLayout)findViewById(R.id.mainlayout);
		titlelayout = (RelativeLayout)findViewById(R.id.top_bar);
		titletv = (TextView)findViewById(R.id.topbar);
		back = (ImageButton)findViewById(R.id.back);
		verifytv = (TextView)findViewById(R.id.tv);
		tishitv = (TextView)findViewById(R.id.tishitv);
		wenxintishi = (TextView)findViewById(R.id.wenxintishi);
		kefu = (TextView)findViewById(R.id.kefu);
		telEdit = (EditText)findViewById(R.id.input);
		verifyEdit = (EditText)findViewById(R.id.verifyinput);
		getVerifyBtn = (Button)findViewById(R.id.getverifycodebtn);
		go = (Button)findViewById(R.id.goPay);
		go.setOnClickListener(this);

		twoBtn = (Button)findViewById(R.id.two);
		fiveBtn = (Button)findViewById(R.id.five);
		tenBtn = (Button)findViewById(R.id.ten);
		twentyBtn = (Button)findViewById(R.id.twenty);
		twoBtn.setOnClickListener(this);
		fiveBtn.setOnClickListener(this);
		tenBtn.setOnClickListener(this);
		twentyBtn.setOnClickListener(this);
		
		getVerifyBtn.setOnClickListener(this);
		titletv.setText("移动短信充值");
		titletv.setTextColor(this.getResources().getColor(R.color.usercenter_text));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		
		TextView tv = (TextView)findViewById(R.id.recharge_item_tv);
		ImageView imageview = (ImageView)findViewById(R.id.recharge_item_icon);
		tv.setText("移动短信充值");
		imageview.setImageResource(R.drawable.rdo_icon);
	}
	
	/**
	 * Second step of the payment: checks the verification code against the pay id from the start
	 * request.
	 */
	class RDOPayAsynTask extends AsyncTask<Void, Void,  String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creating the dialog only when none exists keeps a second execution from leaving an
			// earlier dialog open with no reference.
			if (null == pd) {
				pd = ViewUtils.progressLoading(RechargeRDOActivity.this);
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String netWorkType = NetUtils.checkNet();
			// When offline, result stays null, so onPostExecute also shows the failure toast after
			// the network error toast.
			if (NetType.TYPE_NONE.equals(netWorkType)) {
				ViewUtils
						.toastOnUI(RechargeRDOActivity.this, RechargeRDOActivity.this
								.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			} else {
				String url = String.format("https://app.bookpay.example/pay-cmcc_sms_pay_check?ct=android&userid=%s&token=%s&verify_code=%s&cmcc_sms_pay_id=%s", userid, token, verifyCode, cmcc_sms_pay_id);
				// The shared public arguments are appended after the fixed query, so they follow
				// cmcc_sms_pay_id in the URL.
				String newurl = url + CommonUtils.getPublicArgs(RechargeRDOActivity.this);
				String body = HttpHelper.get(newurl, null);
				// An empty body is treated like no response and yields null.
				if (!TextUtils.isEmpty(body)) {
					result = body;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.cancel();
				pd = null;
			}
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(RechargeRDOActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// A reply without a code, or with a null code, shows no toast at all;
					// unparsable text is only printed to the log.
					if (!json.isNull("code")) {
						if ("1".equals(json.optString("code"))) {
							Toast.makeText(RechargeRDOActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                           
						} else {
							Toast.makeText(RechargeRDOActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	//获取验证码
	class GetVerifyCodeAsynTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Returns the raw body, which may be null or empty; onPostExecute does the empty
			// check.
			String urlstr = null;
			String netWorkType = NetUtils.checkNet();
			if (NetType.TYPE_NONE.equals(netWorkType)) {
				ViewUtils
						.toastOnUI(RechargeRDOActivity.this, RechargeRDOActivity.this
								.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			} else {
				String url = "https://app.bookpay.example/pay-cmcc_sms_pay_start?ct=android&userid=%s&token=%s&money=%s&phone=%s";
				// money is an int formatted with %s, e.g. 10 gives "money=10"; tel is the value
				// read from the phone field at tap time.
				String format = String.format(url, userid, token, money, tel);
				String string = HttpHelper.get(format, null);
				urlstr =  string;
						
			}
			return urlstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty or missing reply shows nothing here, while the countdown started in onClick
			// keeps running.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					if (null != json) {
						String code  = json.optString("code");
						// Only code "1" replaces cmcc_sms_pay_id; any other code keeps the id from
						// an earlier successful request.
						if (!TextUtils.isEmpty(code) && "1".equals(code)) {
							cmcc_sms_pay_id = json.optString("cmcc_sms_pay_id");
						} else {
							ViewUtils.toastOnUI(RechargeRDOActivity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	public int getMoney() {
		return money;
	}
	
	/**
	 * Changes the amount without restyling the amount buttons, so the highlighted button can
	 * differ from money.
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	 @Override
	public void onClick(View v) {
		if (v.getId() == go.getId()) {
			// The code is read before the network and login checks, so it is stored even when the
			// request is not sent.
			verifyCode = verifyEdit.getText().toString().trim();
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
                ViewUtils
                        .toastOnUI(RechargeRDOActivity.this,
                                getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
            } else {
                // Login is checked before the empty-code check, so a logged-out user is sent to
                // login whatever was typed.
                if (null == BookApp.getLoginUser() || null == BookApp.getLoginUser().getUid()) {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    CommonUtils.goToLogin(this, "LOGINTAG");
                } else {
                	if (TextUtils.isEmpty(verifyEdit.getText().toString().trim())) {
						ViewUtils
						.toastOnUI(RechargeRDOActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
					} else {
						new RDOPayAsynTask().execute();
					}
                }
			}
		} else if (v.getId() == getVerifyBtn.getId()) {	 //验证码
			// The phone field replaces the device number read in onCreate, and this value is what
			// the start request sends.
			tel = telEdit.getText().toString().trim();
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				Toast.makeText(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(telEdit.getText().toString().trim())) {
					ViewUtils
							.toastOnUI(RechargeRDOActivity.this, "请输入移动手机号", Toast.LENGTH_SHORT);
				} else {
					// The countdown starts before the request is sent and regardless of its
					// outcome.
					new MyCountTimer(getVerifyBtn, -1, -1).start();
					new GetVerifyCodeAsynTask().execute();
				}
			}
		} else if (v.getId() == back.getId()) {
			finish();
		} else if (v.getId() == twoBtn.getId()) {
			// Each amount branch sets money and marks its own button red and pressed while
			// resetting the other three to gray and normal; the four branches mirror each other,
			// so a new amount has to be added to every branch.
			money = 2;
			twoBtn.setTextColor(getResources().getColor(R.color.red_text));
			fiveBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			fiveBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			
		} else if (v.getId() == fiveBtn.getId()) {
			money = 5;
			fiveBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			fiveBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			
		} else if (v.getId() == tenBtn.getId()) {
			money = 10;
			tenBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			fiveBtn.setTextColor(getResources().getColor(R.color.gray_text));
			twentyBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			fiveBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			
		} else if (v.getId() == twentyBtn.getId()) {
			money = 20;
			twentyBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			fiveBtn.setTextColor(getResources().getColor(R.color.gray_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			twentyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			fiveBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		}
	}
	 
	 @Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page before the pause is reported, mirroring the start and resume
		// order in onResume.
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	 
	 @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Styling is reapplied on every resume, so a day or night change made on another screen
		// shows when the user returns here.
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, titlelayout);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this, go);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this, getVerifyBtn);
		
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, tishitv);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, verifytv);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, wenxintishi);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, kefu);
		
	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
