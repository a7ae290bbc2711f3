/*
 * Lets a logged-in user pick one of four top-up amounts and place the order through the MM
 * purchase SDK. The amount buttons, MONEYS and PAYCODES are parallel arrays indexed by selected;
 * select updates it, and getMoney and onClick read it. onCreate first records this channel as the
 * user's latest recharge channel. It then initializes Purchase with the IAPListener that is also
 * passed to every order. An order is placed only after the network and login checks in onClick
 * pass.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.ydmm.IAPHandler;
import com.obdelia.com.ydmm.IAPListener;
import com.umeng.analytics.MobclickAgent;

import mm.purchasesdk.Purchase;

/**
 * 中国移动 MM 计费充值: 选金额后由 MM SDK 订购, 订购成功时 IAPListener 交给服务器 (RechargeYDmmTask) 入账。
 */
public class RechargeSMSCMActivity extends Activity implements View.OnClickListener {

	private String TAG = "RechargeSMSCMActivity";
	private static final String APPID = "YOUR_MM_APPID";
	private static final String APPKEY = "YOUR_MM_APPKEY";
	/**
	 * Index i of MONEYS, PAYCODES and moneyBtns describes the same choice, so the three must keep
	 * the same length and order.
	 */
	private static final int[] MONEYS = { 2, 5, 10, 20 };
	// 每个金额的 MM 计费点
	private static final String[] PAYCODES = { "30000000000002", "30000000000005", "30000000000010", "30000000000020" };

	private RelativeLayout mainlayout, titlelayout;
	private ImageButton back;
	private Button go;
	private Button[] moneyBtns;
	/**
	 * Index into MONEYS and PAYCODES. It starts at 0, the first and smallest amount.
	 */
	private int selected = 0;
	private Purchase purchase;
	private IAPListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_sms_cm_layout);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		initView();
		// Stores, per user id, the channel code passed as latestchannel (0 when the extra is
		// absent) and the label for it. The recharge-way screen reads these to list this channel
		// first.
		if (BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null) {
			int latestchannel = getIntent().getIntExtra("latestchannel", 0);
			LocalStore.setRechargeChannel(this, BookApp.getLoginUser().getUid(), latestchannel);
			LocalStore.setRechargeChanneltv(this, BookApp.getLoginUser().getUid(), "移动充值");
		}
		// The same listener instance is given to init and to every later order call.
		listener = new IAPListener(this, new IAPHandler(this));
		purchase = Purchase.getInstance();
		purchase.setAppInfo(APPID, APPKEY);
		purchase.init(this, listener);
	}

	private void initView() {
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.top_bar);
		back = (ImageButton) findViewById(R.id.back);
		go = (Button) findViewById(R.id.goPay);
		TextView titletv = (TextView) findViewById(R.id.topbar);
		titletv.setText("移动充值");
		titletv.setTextColor(getResources().getColor(R.color.usercenter_text));
		((TextView) findViewById(R.id.recharge_item_tv)).setText("移动充值");
		((ImageView) findViewById(R.id.recharge_item_icon)).setImageResource(R.drawable.rdo_icon);
		moneyBtns = new Button[] { (Button) findViewById(R.id.two), (Button) findViewById(R.id.five),
				(Button) findViewById(R.id.ten), (Button) findViewById(R.id.twenty) };
		for (Button b : moneyBtns) {
			b.setOnClickListener(this);
		}
		back.setOnClickListener(this);
		go.setOnClickListener(this);
		select(0);
	}

	/**
	 * Highlights only the chosen button and greys the rest. For example, select(2) marks the third
	 * button and makes getMoney return 10.
	 */
	private void select(int index) {
		selected = index;
		for (int i = 0; i < moneyBtns.length; i++) {
			moneyBtns[i].setTextColor(getResources().getColor(i == index ? R.color.red_text : R.color.gray_text));
			moneyBtns[i].setBackgroundResource(i == index ? R.drawable.button_light_gray_shape_pressed
					: R.drawable.button_light_gray_shape_normal);
		}
	}

	public int getMoney() {
		return MONEYS[selected];
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == go) {
			// No network shows an error and places no order. A missing user id sends the user to
			// login instead of ordering.
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				Toast.makeText(this, getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			} else if (BookApp.getLoginUser() == null || TextUtils.isEmpty(BookApp.getLoginUser().getUid())) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				CommonUtils.goToLogin(this, "LOGINTAG");
			} else {
				purchase.order(this, PAYCODES[selected], listener);
			}
		} else {
			// Any other clicked view is matched against the amount buttons; a view that is none of
			// them changes nothing.
			for (int i = 0; i < moneyBtns.length; i++) {
				if (v == moneyBtns[i]) {
					select(i);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// curActivity points at this screen while it is in the foreground.
		CloseActivity.curActivity = this;
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, titlelayout);
		CommonUtils.setRedButtonbackgroundByDayOrNight(this, go);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}
}
