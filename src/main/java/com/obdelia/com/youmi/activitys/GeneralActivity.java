/*
 * Shows a web page inside a pull-to-refresh WebView under a title bar with a back button. onCreate
 * reads the url, title and from extras and builds formaturl by appending the night-mode flag and
 * the public arguments. It then registers a JavaScript bridge and an error callback before the
 * first loadData. When from is "push" or "active" the url is used as given and the bridge gets the
 * subscription callback; otherwise the login token is put into the url with String.format and the
 * bridge gets null. A failed page swaps the WebView for the error layout, and tapping that layout
 * or calling retry loads formaturl again.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.StringUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.SubResultBean;
import com.obdelia.com.beans.WebView;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.JavaScript;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.PullRefreshWebView;
import com.umeng.analytics.MobclickAgent;

public class GeneralActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "from" extra and compared with equals in onCreate and goback, so the starting
	 * intent must always carry it.
	 */
	private String from;
	private WebView mWebView;
	private String title;
	/**
	 * Filled only when a logged-in user with a uid exists; it is the format argument for the url
	 * outside the push and active path.
	 */
	private String token;
	private ImageButton backBtn;
	private TextView titleView;
	private RelativeLayout mainlayout;
	private RelativeLayout topbarlayout;
	private RelativeLayout networkonlineErroLayout;
	private RelativeLayout container;
	private String TAG = "GeneralActivity";
	private ProgressDialog pd;
	private String url;
	/**
	 * Built once in onCreate; every reload, including the one after a successful subscription,
	 * loads this same address.
	 */
	private String formaturl;

	// 包月结果的回调
	DataCallBack<SubResultBean> callback = new DataCallBack<SubResultBean>() {

		@Override
		public void callBack(SubResultBean obj) {
			SubResultBean sb = obj;
			// Code "1" reloads the page, "2" and "3" show a failure or renewal toast, and every
			// other value falls to the balance toast.
			String code = sb.getCode();
			if (code.equals("1")) {

				// Only this branch touches the page; the other codes leave it as it is.
				loadData();
			} else if (code.equals("2")) {

				ViewUtils.toastOnUI(GeneralActivity.this, "包月失败，请重试.",
						Toast.LENGTH_SHORT);

			} else if (code.equals("3")) {
				ViewUtils.toastOnUI(GeneralActivity.this, "续订包月成功.",
						Toast.LENGTH_SHORT);

			} else {
				ViewUtils.toastOnUI(GeneralActivity.this, "余额不足，请充值.",
						Toast.LENGTH_SHORT);
				
				

			}
		}

	};

	// 返回
	private void goback() {

		// Both branches call finish, so back always closes this activity whatever from holds.
		if (from.equals("push")) {

			finish();

		} else

			finish();
	}

	// 重新加载数据
	private void loadData() {
		// Clears the error layout left by a failed load before trying again.
		if (networkonlineErroLayout.isShown()) {
			networkonlineErroLayout.setVisibility(View.GONE);
		}
		// The WebView is made visible only for a non-blank address, but loadUrl runs in either
		// case.
		if (StringUtils.isNotBlank(formaturl)) {
			mWebView.setVisibility(View.VISIBLE);
		}

		mWebView.loadUrl(formaturl);

	}

	// 设置标题
	@SuppressLint("ResourceAsColor")
	private void setTopbar() {

		// A null or empty title leaves the layout's default text and color in place.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setTextColor(getResources().getColor(
					R.color.usercenter_text));

		}

	}

	@Override
	public void initView() {
		// Must run before onCreate's body, because onCreate uses titleView, mWebView and
		// networkonlineErroLayout without creating them.
		setContentView(R.layout.reading);
		mainlayout = (RelativeLayout) findViewById(R.id.reading);
		topbarlayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		networkonlineErroLayout = (RelativeLayout) findViewById(R.id.network_unvaliable);
		backBtn = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.topbar);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		container = (RelativeLayout) this.findViewById(R.id.container);
		// The WebView is taken out of the pull-to-refresh wrapper, and the wrapper itself is added
		// to container so the pull gesture stays around the page.
		PullRefreshWebView pullRefreshWebView = new PullRefreshWebView(this);
		mWebView = pullRefreshWebView.getRefreshableView();
		container.addView(pullRefreshWebView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == backBtn.getId())
			goback();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Paired with CloseActivity.remove in onDestroy; keep both calls together.
		CloseActivity.add(this);

		if (BookApp.getLoginUser() != null
				&& BookApp.getLoginUser().getUid() != null) {
			token = BookApp.getLoginUser().getToken();
		}

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		from = getIntent().getStringExtra("from");
		setTopbar();
		int night_mode = LocalStore.getMrnt(GeneralActivity.this);
		// Example: url "page?id=5" with night mode 1 gives "page?id=5&night=1" followed by the
		// public arguments; the url must already hold a query, because "&" is appended without a
		// "?".
		if (from.equals("push") || from.equals("active")) {

			formaturl = url + "&night=" + night_mode
					+ CommonUtils.getPublicArgs(this);

		} else {
			// Here url is a format pattern: "page?t=%s" with token "abc" and night mode 0 becomes
			// "page?t=abc&night=0" plus the public arguments.
			formaturl = String.format(url, token) + "&night=" + night_mode
					+ CommonUtils.getPublicArgs(this);

		}

		// Page scripts reach the bridge under the name "obdelia"; only push and active pages get
		// the subscription callback.
		mWebView.addJavascriptInterface(
				JavaScript.newInstance(
						GeneralActivity.this,
						mWebView,
						(from.equals("push") || from.equals("active")) ? callback
								: null), "obdelia");

		mWebView.setonReceiveErrorCallBack(new DataCallBack<Object>() {
			@Override
			public void callBack(Object o) {

				// Hides the page and makes the error layout the tap target for a reload.
				networkonlineErroLayout.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				networkonlineErroLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadData();
					}
				});
			}
		});
		// Runs after the bridge and the error callback are set, so the first page already has
		// both.
		loadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivity.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history first and closes only when there is none;
			// returning true stops the system from handling the key as well.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				goback();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 统计页面的，一定要把名字与Activity名一致，才能区分出来
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as the current one on every resume.
		CloseActivity.curActivity = GeneralActivity.this;
		// 统计页面的，一定要把名字与Activity名一致，才能区分出来
		MobclickAgent.onPageStart(TAG);

		MobclickAgent.onResume(this);
		// Backgrounds are reapplied on each resume, so a day or night switch made on another
		// screen shows on return.
		CommonUtils.setTopBackgroundByDayOrNight(GeneralActivity.this,
				topbarlayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(GeneralActivity.this,
				mainlayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(GeneralActivity.this,
				networkonlineErroLayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(
				GeneralActivity.this, mWebView);

	}

	/**
	 * Reloads formaturl in the same way as tapping the error layout.
	 */
	public void retry(View v) {

		loadData();

	}

}
