/*
 * Activity that the WeChat SDK sends share and auth responses to. It creates an IWXAPI and passes
 * each incoming intent through handleIntent, and the outcome arrives in onResp. On success, static
 * flags in Constants decide whether the response is an auth or a share. For shares, the same flags
 * pick which task runs and whether a timestamp is stored under LocalStore.getAid. Every response
 * ends with a toast and finish(), so the activity lasts for one callback. Requests from WeChat
 * either relaunch the app or toast extension info.
 */
package com.obdelia.com.yewensheng.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdelia.com.R;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.task.ShareBookShuquanTask;
import com.obdelia.com.task.ShareShuquanTask;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.youmi.activitys.BookApp;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and reused by onNewIntent, which relies on onCreate having already run.
	 */
	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
    	// 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Calling setIntent keeps getIntent() in step with the intent being handled when an
		// existing instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    public void onReq(BaseReq req) {}

    public void onResp(BaseResp resp) {
    	// Holds a string resource id for the closing toast; every branch of the switch assigns it.
    	int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Constants.isWechatShare separates share responses from auth responses. These static
			// flags are read here and not reset.
			if (Constants.isWechatShare){
				result = R.string.errcode_success;
				// Timeline shares choose a task by where the share came from. The discover path
				// and the default path both run ShareShuquanTask with the tid and 1. The hot-bag
				// path runs ShareBookShuquanTask with an empty tid and 3.
				if (Constants.isShareTimeline) {
					if(Constants.isShareFromDiscover){
						if (BookApp.getLoginUser()!=null) {
							new ShareShuquanTask(this, LocalStore.getAid(getApplicationContext()), LocalStore.getTid(getApplicationContext()), BookApp.getLoginUser().getUid(), 1)
							.execute();
						}
					}
					else if(Constants.isShareFromHotBag){
						// The share time is stored under the getAid key before the login check, so
						// the record is kept even when no user is logged in.
						Constants.isShareSuccess = true;
						String time = CommonUtils.calTime();
						MySharedPreferences mySharedPreferences = MySharedPreferences.getMySharedPreferences(getApplicationContext());
						mySharedPreferences.setValue(LocalStore.getAid(getApplicationContext()), time);
						if (BookApp.getLoginUser()!=null) {
							new ShareBookShuquanTask(this, LocalStore.getAid(getApplicationContext()), "", BookApp.getLoginUser().getUid(), 3)
							.execute();
						}
					}else{
						if (BookApp.getLoginUser()!=null) {
							new ShareShuquanTask(this, LocalStore.getAid(getApplicationContext()), LocalStore.getTid(getApplicationContext()), BookApp.getLoginUser().getUid(), 1)
							.execute();
			        	}
					}
				}else{
					// Non-timeline shares do the same bookkeeping but start no task. They also
					// show a short toast before the long result toast.
					Constants.isShareSuccess = true;
					String time = CommonUtils.calTime();
					MySharedPreferences mySharedPreferences = MySharedPreferences.getMySharedPreferences(getApplicationContext());
					mySharedPreferences.setValue(LocalStore.getAid(getApplicationContext()), time);
					Toast.makeText(getApplicationContext(),"分享成功", Toast.LENGTH_SHORT).show();
				}
			}else
				result = R.string.errcode_auth_success;
			
			
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// The long toast and finish() run for every errCode, including unrecognised ones that map
		// to errcode_unknown.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Brings the app up through its own launch intent; msg is not read.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    	// Shows extInfo only when the media object is a WXAppExtendObject; any other message is
    	// ignored.
    	if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
	        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
	        Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
    	}
    }
    
}
