package com.obdelia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdelia.com.beans.WebView;

/**
 * 可下拉刷新的网页。默认下拉后重新加载当前页、加载完成时收起刷新提示；
 * 调用方可用setOnRefreshListener/setWebChromeClient换成自己的处理（那时由调用方调用onRefreshComplete）。
 */
public class PullRefreshWebView extends PullToRefreshBase<WebView> {

	public PullRefreshWebView(Context context) {
		this(context, null);
	}

	public PullRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				refreshView.getRefreshableView().reload();
			}
		});
		getRefreshableView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				if (newProgress == 100) {
					onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
