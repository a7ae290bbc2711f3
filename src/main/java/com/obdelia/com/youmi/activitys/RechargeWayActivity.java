/*
 * Builds the list of recharge methods for the logged-in user. LoadChannelTask fetches the channel
 * map and the closed-channel flags off the main thread. It keeps only channels whose api_url type
 * is one of the four known codes and is not closed, and hands the parallel codes and titles lists
 * to showChannels. showChannels puts the channel stored as the user's latest in its own section
 * and the rest below it. Tapping a row opens the matching recharge screen with the code as
 * latestchannel.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.base.http.HttpHelper;
import com.obdelia.com.R;
import com.obdelia.com.beans.CloseChannelBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择充值方式: 服务器给出的渠道 (title, api_url 的 type 参数为渠道号), 去掉关闭的渠道, 上次使用的排在最前。
 */
public class RechargeWayActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RechargeWayActivity";
	// 渠道号, 与 JsonToBean.jsonToCloseChannelBean 一致
	private static final int YDMM = 56, LIANTONG = 58, YIJIE = 72, RDO = 74;
	private static final String CLOSE_URL = "http://app.bookapi.example/pay-close_channel_list?ct=android";

	private LinearLayout mainlayout, latestLayout, latestChannelLayout, channelList;
	private RelativeLayout titlelayout;
	private TextView channelListTv;
	private ImageButton back;
	/**
	 * Parallel lists filled together by LoadChannelTask. They stay null until the first load
	 * finishes, and onRestart uses that to choose between loading and redrawing.
	 */
	private List<Integer> codes;
	private List<String> titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_way_layout);
		CloseActivity.add(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		titlelayout = (RelativeLayout) findViewById(R.id.top_bar);
		back = (ImageButton) findViewById(R.id.back);
		latestLayout = (LinearLayout) findViewById(R.id.latestlayout);
		latestChannelLayout = (LinearLayout) findViewById(R.id.latestusechannellayout);
		channelListTv = (TextView) findViewById(R.id.channellisttv);
		channelList = (LinearLayout) findViewById(R.id.channellist);
		back.setOnClickListener(this);
		// Without a login no channel request is sent. onRestart later closes this screen or loads
		// the channels, depending on whether the user came back logged in.
		if (isLogin()) {
			new LoadChannelTask().execute();
		} else {
			CommonUtils.goToLogin(this, "RECHARGE");
		}
	}

	private boolean isLogin() {
		return BookApp.getLoginUser() != null && !TextUtils.isEmpty(BookApp.getLoginUser().getUid());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从登录页或某个充值页回来
		if (!isLogin()) {
			finish();
		} else if (codes == null) {
			new LoadChannelTask().execute();
		} else {
			showChannels();
		}
	}

	class LoadChannelTask extends AsyncTask<Void, Void, Void> {
		private List<Integer> c = new ArrayList<Integer>();
		private List<String> t = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params) {
			// Both requests run even if the first one fails. An empty close-list response leaves
			// closed null, and isClosed then treats every channel as open.
			Map<Integer, String> map = HttpImpl.getRechargeChannle(RechargeWayActivity.this, BookApp.getLoginUser().getUid());
			String close = HttpHelper.get(CLOSE_URL + CommonUtils.getPublicArgs(RechargeWayActivity.this), null);
			CloseChannelBean closed = TextUtils.isEmpty(close) ? null : JsonToBean.jsonToCloseChannelBean(close);
			if (map == null) {
				return null;
			}
			// Entries are read by the keys 0 to size-1; a missing key is skipped. Each entry is
			// "title,api_url". For example, an item whose url carries type=58 is kept, with the
			// text before the comma as its title, unless the close list marks it closed.
			for (int i = 0; i < map.size(); i++) {
				String item = map.get(i);
				if (item == null) {
					continue;
				}
				int comma = item.indexOf(',');
				int code = channelCode(item.substring(comma + 1));
				if (code != 0 && !isClosed(closed, code)) {
					c.add(code);
					t.add(item.substring(0, comma));
				}
			}
			return null;
		}

		/**
		 * Both lists are assigned on the main thread, so showChannels and onRestart always see
		 * them together.
		 */
		@Override
		protected void onPostExecute(Void result) {
			codes = c;
			titles = t;
			showChannels();
		}
	}

	/** api_url 的 type 参数; 没有对应界面的渠道为 0 */
	private static int channelCode(String apiUrl) {
		try {
			// A missing or non-numeric type makes parsing throw. The catch then returns 0, which
			// drops the channel.
			int code = Integer.parseInt(Uri.parse(apiUrl).getQueryParameter("type"));
			return code == YDMM || code == LIANTONG || code == YIJIE || code == RDO ? code : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** closeList 中值为 "1" 的渠道已关闭 */
	private static boolean isClosed(CloseChannelBean bean, int code) {
		if (bean == null) {
			return false;
		}
		// Any code other than the first three falls through to the rdo flag; only the four known
		// codes reach this method.
		String v = code == YDMM ? bean.getYdmm() : code == LIANTONG ? bean.getLiantong() : code == YIJIE ? bean.getYijie() : bean.getRdo();
		return "1".equals(v);
	}

	private void showChannels() {
		latestChannelLayout.removeAllViews();
		channelList.removeAllViews();
		// Only the first row matching the stored code goes into the latest section. It is titled
		// with the stored label rather than the server title, and any duplicate of that code stays
		// in the main list.
		int latest = LocalStore.getRechargeChannel(this, BookApp.getLoginUser().getUid());
		boolean hasLatest = false;
		for (int i = 0; i < codes.size(); i++) {
			int code = codes.get(i);
			if (code == latest && !hasLatest) {
				hasLatest = true;
				latestChannelLayout.addView(row(code, LocalStore.getRechargeChanneltv(this, BookApp.getLoginUser().getUid())));
			} else {
				channelList.addView(row(code, titles.get(i)));
			}
		}
		latestLayout.setVisibility(hasLatest ? View.VISIBLE : View.GONE);
		// With no channels, the latest section stays hidden and the header shows the no-method
		// text.
		if (codes.isEmpty()) {
			channelListTv.setText("暂无可用的充值方式");
		} else {
			channelListTv.setText(hasLatest ? "其他充值方式" : "选择充值方式");
		}
	}

	private View row(final int code, String title) {
		View v = getLayoutInflater().inflate(R.layout.recharge_item, channelList, false);
		((TextView) v.findViewById(R.id.recharge_item_tv)).setText(title);
		((ImageView) v.findViewById(R.id.recharge_item_icon)).setImageResource(
				code == LIANTONG ? R.drawable.liantong_icon : code == YIJIE ? R.drawable.smspay_icon : R.drawable.rdo_icon);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any code other than the first three opens the RDO screen.
				Class<?> screen = code == YDMM ? RechargeSMSCMActivity.class : code == LIANTONG ? RechargeSMSCUActivity.class
						: code == YIJIE ? RechargeYijieActivity.class : RechargeRDOActivity.class;
				Intent intent = new Intent(RechargeWayActivity.this, screen);
				intent.putExtra("latestchannel", code);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainlayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, titlelayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}
}
