// Stand-in for the WeChat SDK's WXAPIFactory. Its IWXAPI plays WeChat: every request with valid
// arguments is accepted, and the answer (ERR_OK, else ERR_COMM) goes to the app's
// <package>.wxapi.WXEntryActivity in an intent that handleIntent reads.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
	static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

	/**
	 * checkSignature is ignored and no WeChat app is needed; the real API checks WeChat's
	 * signature when asked, and its sendReq returns false when WeChat is not installed.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				boolean ok = appId != null && req != null && req.checkArgs();
				String pkg = context.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
				intent.putExtra(EXTRA_TRANSACTION, req == null ? null : req.transaction);
				if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return ok;
			}
		};
	}
}
