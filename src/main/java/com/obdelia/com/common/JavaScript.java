/*
 * A bridge object exposed to page scripts. Each @JavascriptInterface method either starts an
 * activity from the held Activity or, in the case of subResult, wraps its arguments in a
 * SubResultBean for the callback. Instances come only from newInstance, which stores the activity,
 * the WebView used for posting, and the optional callback.
 */
package com.obdelia.com.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.obdelia.com.beans.SubResultBean;
import com.obdelia.com.beans.WebView;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.youmi.activitys.NovelDetailedActivity;
import com.obdelia.com.youmi.activitys.Readbook;
import com.obdelia.com.youmi.activitys.RechargeWayActivity;

/**
 * 网页调用客户端的接口，在网页中为 window.obdelia
 */
public class JavaScript {

	private final Activity act;
	private final WebView webView;
	private final DataCallBack<SubResultBean> callback;

	private JavaScript(Activity act, WebView webView, DataCallBack<SubResultBean> callback) {
		this.act = act;
		this.webView = webView;
		this.callback = callback;
	}

	public static JavaScript newInstance(Activity act, WebView webView, DataCallBack<SubResultBean> callback) {
		return new JavaScript(act, webView, callback);
	}

	/** 订阅、包月的结果：code "1" 成功，其余由调用方解释 */
	@JavascriptInterface
	public void subResult(String code, String info) {
		// With no callback, subResult does nothing, so a page can report results even where no one
		// listens.
		if (callback == null) {
			return;
		}
		final SubResultBean bean = new SubResultBean();
		// A null code is replaced, so the callback can call methods on getCode without a null
		// check. info passes through unchanged and may stay null.
		bean.setCode(code == null ? "" : code);
		bean.setInfo(info);
		// Bridge methods are called on a background thread, so the callback is posted to the
		// WebView to run on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				callback.callBack(bean);
			}
		});
	}

	/** 书籍详情页 */
	@JavascriptInterface
	public void openBook(String articleid, String bookLogo) {
		Intent intent = new Intent(act, NovelDetailedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Articleid", articleid);
		bundle.putString("bookLogo", bookLogo);
		// The extras go inside a Bundle stored under "newbook", not directly on the Intent, so the
		// receiving screen must read them from that Bundle.
		intent.putExtra("newbook", bundle);
		act.startActivity(intent);
	}

	/** 在线阅读，textid 为空时从头或上次读到的地方开始 */
	@JavascriptInterface
	public void readBook(String articleid, String textid, String title) {
		Intent intent = new Intent(act, Readbook.class);
		// Unlike openBook, the extras here go straight onto the Intent, and a null textid is
		// passed through unchanged.
		intent.putExtra("aid", articleid);
		intent.putExtra("textid", textid);
		intent.putExtra("title", title);
		act.startActivity(intent);
	}

	/** 充值 */
	@JavascriptInterface
	public void recharge() {
		act.startActivity(new Intent(act, RechargeWayActivity.class));
	}
}
