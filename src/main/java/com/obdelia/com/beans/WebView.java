/*
 * Configures itself once in init, which every constructor calls, so inflating from XML and
 * creating in code give the same setup. It keeps one optional DataCallBack that the installed
 * client calls with the error description. setonReceiveErrorCallBack may be called before or after
 * loading starts.
 */
package com.obdelia.com.beans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import com.obdelia.com.singlebook.DataCallBack;

/**
 * 应用内网页：开启JavaScript，页面在本控件内跳转；主页面加载出错时把错误描述交给回调。
 */
public class WebView extends android.webkit.WebView {

	private DataCallBack<Object> onReceiveErrorCallBack;

	public WebView(Context context) {
		super(context);
		init();
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Installing a client here replaces any client set earlier. A later setWebViewClient call
		// made on this view would drop the error forwarding.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				// The field is read when the error arrives, so a callback set after loading began
				// still receives it. With no callback set, the error is dropped.
				if (onReceiveErrorCallBack != null) {
					onReceiveErrorCallBack.callBack(description);
				}
			}
		});
	}

	public void setonReceiveErrorCallBack(DataCallBack<Object> callBack) {
		this.onReceiveErrorCallBack = callBack;
	}
}
