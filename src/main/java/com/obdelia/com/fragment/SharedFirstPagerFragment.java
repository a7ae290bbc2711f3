/*
 * Fills the first page of the share sheet hosted by ShareBottomActivity with five share icons, and
 * on a tap sends the host's current item to the chosen service and then closes the host. onCreate
 * caches the host as mContext, and onCreateView binds every icon to this listener. onClick reads
 * the host's type, title, message, bookcover, aid, tid and Url fields to choose one of three
 * routes: an intent to ShareEditActivity, a Platform.ShareParams handed to the host's Qzone or qq
 * platform, or a ShareToSNS call. onResume applies the night background when the stored mode flag
 * is 1.
 */
package com.obdelia.com.fragment;

import android.content.Intent;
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
import com.obdelia.com.youmi.activitys.ShareEditActivity;

public class SharedFirstPagerFragment extends Fragment implements View.OnClickListener{

	/**
	 * 上下文内容
	 */
	private ShareBottomActivity mContext;

	//QZone分享
	private ImageView ShareZone;
	private ImageView Sharesinaweibo;
	private ImageView sharewechatPeng;
	private LinearLayout mainLayout;
	/**
	 * onClick identifies the tapped button by reference against these fields, so they must hold
	 * the exact views registered in onCreateView.
	 */
	private ImageView ShareQQ,ShareWechat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the hosting Activity to be a ShareBottomActivity, and any other host
		// throws ClassCastException here. Every click branch later reads its share data through
		// this reference.
		mContext = (ShareBottomActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself. Attaching it here as well would add it twice.
		View view = inflater.inflate(R.layout.share_first_layout,container,false);
		ShareZone = (ImageView) view.findViewById(R.id.share_qq_zone);
		Sharesinaweibo = (ImageView) view.findViewById(R.id.share_sina);
		sharewechatPeng = (ImageView) view.findViewById(R.id.share_weixin);
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		ShareQQ = (ImageView) view.findViewById(R.id.share_qq);
		ShareWechat = (ImageView) view.findViewById(R.id.share_wechat);
		ShareQQ.setOnClickListener(this);
		ShareWechat.setOnClickListener(this);
		ShareZone.setOnClickListener(this);
		Sharesinaweibo.setOnClickListener(this);
		sharewechatPeng.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {

		// Each type check is written as "1".equals(...), so a null type never throws and simply
		// falls through to the last else branch.
		if (v == Sharesinaweibo) {
			// For type "1", both tid and aid are saved to LocalStore and the link is built from
			// aid with share_source=1. For "discover", the host's own Url is passed and nothing is
			// stored. Any other type stores only aid and tags the link with share_source=2.
			if("1".equals(mContext.type)) {
				LocalStore.setTid(mContext,mContext.tid);
				LocalStore.setAid(mContext,mContext.aid);
				Intent shareIntent = new Intent(mContext, ShareEditActivity.class);
				shareIntent.putExtra("title", mContext.title);
				shareIntent.putExtra("message",mContext.message);
				shareIntent.putExtra("bookcover", mContext.bookcover);
				shareIntent.putExtra("Url", "http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=1");
				shareIntent.putExtra("type", mContext.type);
				startActivity(shareIntent);
			}else if("discover".equals(mContext.type)){
				Intent shareIntent = new Intent(mContext, ShareEditActivity.class);
				shareIntent.putExtra("title", mContext.title);
				shareIntent.putExtra("message",mContext.message);
				shareIntent.putExtra("bookcover", mContext.bookcover);
				shareIntent.putExtra("Url", mContext.Url);
				shareIntent.putExtra("type", mContext.type);
				startActivity(shareIntent);
			}else{
				LocalStore.setAid(mContext,mContext.aid);
				Intent shareIntent = new Intent(mContext, ShareEditActivity.class);
				shareIntent.putExtra("title", mContext.title);
				shareIntent.putExtra("message",mContext.message);
				shareIntent.putExtra("bookcover", mContext.bookcover);
				shareIntent.putExtra("Url", "http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=2");
				shareIntent.putExtra("type", mContext.type);
				startActivity(shareIntent);
			}

			// The host is finished in all three sub-cases, so returning from the editor goes past
			// the share sheet instead of back to it.
			mContext.finish();

		} else if (v == ShareZone) {
			// Types "1" and "2" build identical params with an aid-based link tagged
			// share_source=1, and "discover" links to the host's Url. Any other type shares
			// nothing, but the host is still finished below.
			if("1".equals(mContext.type)){
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setImageUrl(mContext.bookcover);
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=1");
				mContext.Qzone.share(shareParams);
			}else if("2".equals(mContext.type)){
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setImageUrl(mContext.bookcover);
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=1");
				mContext.Qzone.share(shareParams);
			}else if("discover".equals(mContext.type)){
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setImageUrl(mContext.bookcover);
				shareParams.setTitleUrl(mContext.Url);
				mContext.Qzone.share(shareParams);
			}
			mContext.finish();
		} else if (v == sharewechatPeng) {
			// Each type passes a different integer code to ShareToSNS: 3, 7 or 5 here. The
			// matching friend button further down uses 4, 8 or 6. Only type "1" and "discover"
			// save tid, while all three routes save aid after the share call.
			if("1".equals(mContext.type)){
				//微信朋友圈
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareWeixin(3);
				LocalStore.setTid(mContext,mContext.tid);
				LocalStore.setAid(mContext,mContext.aid);
			}else if("discover".equals(mContext.type)){
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareDiscover(mContext.title, mContext.message, mContext.Url, mContext.bookcover, 7);
				LocalStore.setTid(mContext,mContext.tid);
				LocalStore.setAid(mContext,mContext.aid);
			}else {
				new ShareToSNS(mContext,mContext.aid,mContext.handler).shareWeixin(5);
				LocalStore.setAid(mContext,mContext.aid);
			}
			mContext.finish();
		}else if(v == ShareQQ){
			// The type "1" and fallback branches produce the same params with share_source=1. Only
			// "discover" swaps in the host's Url.
			if("1".equals(mContext.type)){

				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(mContext.title);
				shareParams.setText(mContext.message);
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=1");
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
				shareParams.setTitleUrl("http://share.example/book-share_page?articleid=" + mContext.aid + "&share_source=1");
				shareParams.setImageUrl(mContext.bookcover);
				mContext.qq.share(shareParams);
			}
			mContext.finish();
		}else if(v == ShareWechat){
			// Mirrors the Moments branch above, using codes 4, 8 and 6, with the same rule for
			// which ids get stored.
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
			mContext.finish();
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When getMrnt returns 1, mainLayout is painted with night_mode_bg; any other value leaves
		// the background from the layout file. This runs on every resume, after onCreateView has
		// set mainLayout.
		if(LocalStore.getMrnt(getActivity()) == 1){
			mainLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
		}
	}
}
