/*
 * A visibility hint that arrives before the view is built is only recorded; onActivityCreated then
 * reads it and loads, and after onDestroyView no hint loads until the view is built again.
 */
package com.obdelia.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面可见且视图已建好时调用lazyLoad()，每次变为可见都会调用。
 */
public abstract class BaseFragment extends Fragment {

	private boolean isPrepared;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		if (getUserVisibleHint()) {
			lazyLoad();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean wasVisible = getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		// Comparing with wasVisible skips repeated true hints.
		if (isVisibleToUser && !wasVisible && isPrepared && getView() != null) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		isPrepared = false;
		super.onDestroyView();
	}

	protected abstract void lazyLoad();
}
