/*
 * Lets a logged-in user top up by phone: they pick an amount of 2 or 10, enter a mobile number (or
 * keep the one prefilled), and tap pay. onClick checks the network, the login, the amount and the
 * number. It then runs GetOrderNoAsynTask, which asks the server for an order id using the uid and
 * token captured in onCreate. When the reply's code is "1", recharge turns the amount into a
 * product id and starts a Payment, and paymentListener shows the outcome as a toast. The click
 * handler, the task and the listener share the fields money, mobile, uid, token, orderid and pd.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctu.wo.sdk.Payment;
import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.task.RechargeCUTask;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSMSCUActivity extends Activity implements View.OnClickListener{
    /**
     * Used as the page name passed to MobclickAgent when the page starts and ends.
     */
    private String TAG = "RechargeSMSCUActivity";
	/**
	 * 0 means no amount is chosen yet, and onClick refuses to pay in that state; the amount
	 * buttons set it to 2 or 10, the only values recharge acts on.
	 */
	private int money = 0;
	private String keys = "a1b2c3";
	private RelativeLayout mainlayout,topbarlayout;
	private ImageButton backBtn;
	private Button gopayBtn;
	private Button twoBtn, tenBtn;
	private EditText mobileEdit;
	private TextView tishitv, phonetv, tishi_title, kefutv;

	private ProgressDialog pd = null;
	private RechargeCUTask rechargeCUTask = null;

	private Context context;
	private String uid = null;
	private String token = null;
	private String mobile;
	
    /**
     * Filled from the server reply in onPostExecute and passed to Payment.Pay as the order id.
     */
    private String orderid;
    /**
     * Set by recharge just before each Pay call: 7502 for amount 2, 7510 for amount 10.
     */
    private int productsID;
    /**
     * Holds the text of the last payment result; it is also what the toast shows.
     */
    private String rechargeInfo;
    
    /**
	 * 以时间戳为订单号
	 * @return
	 */
	private String createOrderid(){
		// The order id is just the decimal form of System.currentTimeMillis(), so two calls in the
		// same millisecond return the same string.
		long timespan = System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		builder.append("").append(timespan);
		return builder.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_sms_cu_layout);
		// Registers this screen with CloseActivity; onDestroy removes it again, so the two calls
		// must stay paired.
		CloseActivity.add(this);
		context = RechargeSMSCUActivity.this;
		this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		// Must run after setContentView, since it looks up the views, and before the prefill
		// below, which writes into mobileEdit.
		setTopBar();
		
		/* 显示手机号 */
		mobile = OtherUtils.obtainMobile(RechargeSMSCUActivity.this);
		if (!TextUtils.isEmpty(mobile)) {
			if (mobile.startsWith("+")) {
				// Drops the plus sign and the two characters after it, so "+8613012345678" becomes
				// "13012345678"; a number without a leading plus is kept whole.
				mobile = mobile.substring(3);
			}
			mobileEdit.setText(mobile);
		}
		
		if (BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null) {
			// The channel comes from the launching intent's "latestchannel" extra, which defaults
			// to 0. It is stored per user id along with the label shown for this screen.
			int channel = this.getIntent().getIntExtra("latestchannel", 0);
			LocalStore.setRechargeChannel(this, BookApp.getLoginUser().getUid(),
	                channel);
			LocalStore.setRechargeChanneltv(this, BookApp.getLoginUser().getUid(), "联通充值");
		}
				
		if (BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null) {
			// These are read only here, so the order request uses the uid and token present when
			// the screen was created.
			uid = BookApp.getLoginUser().getUid();
			token = BookApp.getLoginUser().getToken();
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Sets the same slide animation when leaving as onCreate sets when entering.
		this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Marks this screen as the current one for CloseActivity on every return to the
		// foreground.
		CloseActivity.curActivity = this;
		// Day/night styling is reapplied on each resume, so a theme change made on another screen
		// shows up here.
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarlayout);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this, gopayBtn);
		CommonUtils.setEditTextColor(this,mobileEdit);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, tishitv);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, phonetv);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, tishi_title);
		CommonUtils.setTitleItemBackgroundByDayOrNight(this, kefutv);
	}

	private void hideSoftInputKeyBoard() {
		View v = getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (v == null)
			return;

		// 隐藏键盘
		IBinder binder = v.getWindowToken();
		if (binder != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 联通充值
	 * @param payment
	 * @param money
	 * @param telephone
	 * @param orderid
	 */
    private void recharge(Payment payment, int money, String telephone, String orderid) {
        // Only 2 and 10 start a payment; any other amount leaves productsID unchanged and makes no
        // Pay call, so paymentListener is never called back.
        switch (money) {
            case 2:
                productsID = 7502;

                // The amount passed to Pay is the same number as the chosen money value.
                payment.Pay(productsID, orderid, 2, telephone, "a1b2c3");

                break;
            case 10:
                productsID = 7510;

                payment.Pay(productsID, orderid, 10, telephone, "a1b2c3");
                break;
        }
    }
	
	private void setTopBar() {
		// Every view is looked up in this method, which is why onResume and onClick need it to
		// have run first.
		topbarlayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		mainlayout  = (RelativeLayout) findViewById(R.id.mainlayout);
		gopayBtn = (Button) findViewById(R.id.goPay);
		twoBtn = (Button) findViewById(R.id.two);
		tenBtn = (Button) findViewById(R.id.ten);
		mobileEdit = (EditText) findViewById(R.id.teledit);
		tishitv = (TextView)findViewById(R.id.tishitv);
		phonetv = (TextView)findViewById(R.id.tv);
		tishi_title = (TextView)findViewById(R.id.tishi_title);
		kefutv = (TextView)findViewById(R.id.kefu);

		
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setVisibility(View.VISIBLE);
		
		TextView topBar = (TextView) findViewById(R.id.topbar);
		topBar.setText("联通充值");
		topBar.setTextColor(getResources().getColor(R.color.usercenter_text));
		
		TextView rechargeName = (TextView) findViewById(R.id.recharge_item_tv);
		rechargeName.setText("联通充值");
		
		ImageView rechargeIcon = (ImageView) findViewById(R.id.recharge_item_icon);
		rechargeIcon.setImageResource(R.drawable.liantong_icon);
		
		mobileEdit.setTextColor(getResources().getColor(R.color.gray_text));
		
		backBtn.setOnClickListener(this);
		gopayBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		tenBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Views are matched by comparing ids, with one branch each for back, the two amount
		// buttons and pay.
		if (id == backBtn.getId()) {
			finish();
		} else if (id == twoBtn.getId()) {
			// Choosing 2 highlights it and resets the 10 button to normal, and the 10 branch does
			// the reverse, so at most one amount looks selected.
			money = 2;
			twoBtn.setTextColor(getResources().getColor(R.color.red_text));
			tenBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		} else if (id == tenBtn.getId()) {
			money = 10;
			tenBtn.setTextColor(getResources().getColor(R.color.red_text));
			twoBtn.setTextColor(getResources().getColor(R.color.gray_text));
			
			tenBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
			twoBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
		} 
		else if (id == gopayBtn.getId()) {
			// The network is checked first, then the login, before the typed number is read and
			// validated.
			if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				return;
			}
			mobile = mobileEdit.getText().toString().trim();
			if (BookApp.getLoginUser() == null || TextUtils.isEmpty(BookApp.getLoginUser().getUid())) {
				ViewUtils.toastOnUI(this, "请先登录.", Toast.LENGTH_SHORT);
				return;
			}
			// The checks run in this order: amount chosen, number not empty, number accepted by
			// Util.isChinaUnionPhoneNo. Only when all three pass is the order request started.
			if (money == 0) {
				ViewUtils.toastOnUI(RechargeSMSCUActivity.this, "请选择充值金额.", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(mobile)) {
				ViewUtils.toastOnUI(RechargeSMSCUActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			} else if(!Util.isChinaUnionPhoneNo(mobile)) {
				ViewUtils.toastOnUI(RechargeSMSCUActivity.this, "请输入联通号段的手机号", Toast.LENGTH_SHORT);
			} else {
				// A fresh task is created on each tap, because an AsyncTask instance can only be
				// executed once.
				new GetOrderNoAsynTask().execute();
			}
		}
	}

	class GetOrderNoAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// A new dialog is created only when none exists; onPostExecute sets pd back to null,
			// so the next tap shows a fresh one.
			if (pd == null) {
                pd = ViewUtils.progressLoading(RechargeSMSCUActivity.this, "正在支付中...");
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			// The network is checked again on the background thread. Returning null makes
			// onPostExecute close the dialog and do nothing else.
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				ViewUtils.toastOnUI(RechargeSMSCUActivity.this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				return null;
			} else {
				String unicomCU = "https://app.bookpay.example/pay-unicom_app_start?userid=%s&token=%s&mobile=%s&amount=%s";
				// Each value goes through %s, so money 2 with mobile "13012345678" gives
				// "...&mobile=13012345678&amount=2", and a null uid or token is written as "null".
				Object[] args = { uid, token, mobile, money };

				String url = String.format(unicomCU, args);
				// The common request arguments from CommonUtils are appended after the formatted
				// query.
				url += CommonUtils.getPublicArgs(RechargeSMSCUActivity.this);
				result = HttpHelper.get(url, null);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the reply is parsed, whatever the result turns out to
			// be.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
				pd = null;
			}
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("code");
					// optString gives "" for a missing key, so this comparison cannot fail on
					// null. Any code other than "1" ends the flow without a message.
					if (code.equals("1")) {
						orderid = json.optString("orderid");
						
						// Each order gets its own Payment, bound to paymentListener, and recharge
						// uses the amount and number that were validated in onClick.
						Payment payment = new Payment(RechargeSMSCUActivity.this, paymentListener);
                        recharge(payment, money, mobile, orderid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}

		}
	}
	
	 /**
	  * Receives the payment SDK's result code and shows the matching message as a toast.
	  */
	 Payment.Result paymentListener = new Payment.Result() {
		 
         @Override
         public void GetResult(int type) {
             // Any code above 100 is shown as an HTTP error, and the progress dialog is cancelled
             // if one is still held.
             if(type > 100){
            	 if (pd != null) {
            		 pd.cancel();
            	 }
                 rechargeInfo = "http错误 ";
                 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
             }else{
	             // 0 reports success. -1 to -4 cover no network, no connection, an empty response
	             // and an XML parse failure. 1 to 9 cover rejections of the submitted data. 6, and
	             // any value not listed, shows nothing.
	             switch (type) {
	                 case 0:
	                     rechargeInfo = "支付成功 ";
	                     ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                     break;
	                 case -1:
	                     rechargeInfo = "没有可用网络 ";
	                     ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                     break;
	                 case -2:    
	                     rechargeInfo = "不能连接到服务器";
	                     ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                     break;
	                     
	                 case -3    :
	                	 rechargeInfo = "服务器返回为空 ";
	                     ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                     break;
	                     
	                 case -4:
	                	 rechargeInfo = "xml解析出错 ";
	                 	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                 	 break;
	                 	 
	                 case 1:
	                	 rechargeInfo = "参数不完整 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;
	                	 
	                 case 2:
	                	 rechargeInfo = "提交ip不合法 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;
	                	 
	                 case 3:
	                	rechargeInfo = "提交key错误 ";
	                	ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	break;    
	                	 
	                 case 4:
	                	 rechargeInfo = "Productsid错误 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;           	 
	                 case 5:
	                	 rechargeInfo = "直充金额不对 ";
	                 	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                 	 break;
	                 case 7:
	                	 rechargeInfo = "POST为空 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;	 
	                 case 8:
	                	 rechargeInfo = "数据验证不合法";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;	 
	                 case 9:
	                	 rechargeInfo = "数据加密错误 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;	 
	                 case 999:
	                	 rechargeInfo = "提交数据异常 ";
	                	 ViewUtils.toastOnUI(RechargeSMSCUActivity.this, rechargeInfo, Toast.LENGTH_SHORT);
	                	 break;
	             }   
             }
         }
	 };
	
}
