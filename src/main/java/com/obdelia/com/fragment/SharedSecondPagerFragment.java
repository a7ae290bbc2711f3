/*
 * Second page of the share sheet hosted by ShareBottomActivity, offering only QQ and WeChat-friend
 * sharing with the same per-type logic as the matching buttons on the first page. onCreate caches
 * the host, and onCreateView binds both icons to this listener. onClick either builds a
 * Platform.ShareParams for the host's qq platform or calls ShareToSNS, then finishes the host.
 * onResume switches to the night background when the stored mode flag is 1.
 */
package com.obdelia.com.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import com.obdelia.com.R;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.ShareToSNS;
import com.obdelia.com.youmi.activitys.ShareBottomActivity;

public class SharedSecondPagerFragment extends Fragment implements View.OnClickListener{

	/**
	 * 上下文内容
	 */
	private ShareBottomActivity mContext;
	private LinearLayout mainLayout;
	public ImageView ShareQQ,ShareWechat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ShareBottomActivity, otherwise this cast throws. Both click branches
		// read their title, message, cover, ids and platforms from it.
		mContext = (ShareBottomActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_second_layout,container,false);
		ShareQQ = (ImageView) view.findViewById(R.id.share_qq);
		ShareWechat = (ImageView) view.findViewById(R.id.share_wechat);
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		ShareQQ.setOnClickListener(this);
		ShareWechat.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if(v == ShareQQ){
			// Type "1" and the fallback build identical params with an aid-based link tagged
			// share_source=1, while "discover" uses the host's Url. A null type reaches the
			// fallback because the string literal is the receiver of equals.
			if("1".equals(mContext.type)){

				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid="+mContext.aid+"&share_source=1");
				shareParams.setImageUrl(mContext.bookcover);
				mContext.qq.share(shareParams);
			}else if("discover".equals(mContext.type)){
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setTitleUrl(mContext.Url);
				shareParams.setImageUrl(mContext.bookcover);
				mContext.qq.share(shareParams);

			}else{

				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid="+mContext.aid+"&share_source=1");
				shareParams.setImageUrl(mContext.bookcover);
				mContext.qq.share(shareParams);
			}
			mContext.finish();
		}else if(v == ShareWechat){
			// Codes 4, 8 and 6 match the first page's WeChat-friend button. Only type "1" and
			// "discover" save tid, and aid is saved on every route.
			if("1".equals(mContext.type)){
				//微信好友
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareWeixin(4);
				LocalStore.setTid(mContext,mContext.tid);
				LocalStore.setAid(mContext,mContext.aid);

			}else if("discover".equals(mContext.type)){
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareDiscover(mContext.title, mContext.message, mContext.Url, mContext.bookcover, 8);
				LocalStore.setTid(mContext,mContext.tid);
				LocalStore.setAid(mContext,mContext.aid);
			}else{
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareWeixin(6);
				LocalStore.setAid(mContext,mContext.aid);
			}
			// Every branch ends by closing the host, so the sheet disappears whichever type was
			// shared.
			mContext.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume, after onCreateView has assigned mainLayout. Values other than 1
		// keep the layout's own background.
		if(LocalStore.getMrnt(getActivity()) == 1){
			mainLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
		}
	}
}
