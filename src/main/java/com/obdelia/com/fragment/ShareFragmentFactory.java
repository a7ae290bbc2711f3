/*
 * Maps a share-panel page index to its fragment: 1 gives the second page, any other value the
 * first.
 */
package com.obdelia.com.fragment;

import android.support.v4.app.Fragment;

/**
 * 分享面板的各页: 0 为五个分享目标, 1 为只含QQ和微信好友的一页。
 */
public class ShareFragmentFactory {

	public static Fragment getFragment(int pos) {
		if (pos == 1) {
			return new SharedSecondPagerFragment();
		}
		return new SharedFirstPagerFragment();
	}
}
