/*
 * Shows the store page in a pull-to-refresh web view and replaces it with a text message when
 * loading fails or the store is switched off. The loaded flag ties these together: load sets it
 * and the web view's error callback clears it. While it is false, onResume and a tap on the
 * message call load again. Pages reach the app through the JavaScript object registered under the
 * name obdelia.
 */
package com.obdelia.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.WebView;
import com.obdelia.com.common.JavaScript;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.PullRefreshWebView;

/**
 * 书城：网页书城(下拉重新加载)，网页通过 window.obdelia 打开客户端的书籍页面
 */
public class BookCityFragment extends Fragment {

	/**
	 * The first slot takes the store type text and the second needs an integer night-mode value.
	 */
	private static final String URL = "http://app.bookapi.example/store-index?type=%s&night=%d";

	private PullRefreshWebView pullView;
	private WebView webView;
	private TextView errorView;
	private boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_city_layout, container, false);
		errorView = (TextView) view.findViewById(R.id.citybook_network_unvaliable);
		pullView = new PullRefreshWebView(getActivity());
		webView = pullView.getRefreshableView();
		((RelativeLayout) view.findViewById(R.id.container)).addView(pullView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.addJavascriptInterface(JavaScript.newInstance(getActivity(), webView, null), "obdelia");
		webView.setonReceiveErrorCallBack(new DataCallBack<Object>() {
			@Override
			public void callBack(Object data) {
				loaded = false;
				errorView.setText(R.string.network_err);
				errorView.setVisibility(View.VISIBLE);
				pullView.setVisibility(View.GONE);
			}
		});
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!loaded) {
			load();
		}
	}

	private void load() {
		// book-show_bookcity 返回的开关，"0" 时不开放书城
		if ("0".equals(LocalStore.getShowBookCity(getActivity()))) {
			errorView.setText("书城暂未开放");
			errorView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.GONE);
			return;
		}
		loaded = true;
		errorView.setVisibility(View.GONE);
		pullView.setVisibility(View.VISIBLE);
		// The shared public query arguments are appended after the formatted address.
		webView.loadUrl(String.format(URL, LocalStore.getBookCityType(getActivity()), LocalStore.getMrnt(getActivity()))
				+ CommonUtils.getPublicArgs(getActivity()));
	}
}
