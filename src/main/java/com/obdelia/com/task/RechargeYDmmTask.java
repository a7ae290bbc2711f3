/*
 * Reports a completed payment order to the server in the background and shows a success or failure
 * toast on the UI thread. doInBackground fills the URL template with the order fields and appends
 * the shared public arguments from CommonUtils. Only a JSON reply whose code is "1" counts as
 * success. onPostExecute turns the resulting Boolean into one of the two toasts.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

public class RechargeYDmmTask extends EasyTask<Context, Void, Void, Boolean> {

    private Context ctx;
    private String url;
    private String uid;
    private String token;
    private String orderid;
    private String paycode;
    private String tradeid;
    private String ordertype;
    private String aid;

    /**
     * The caller must be an Activity, because ctx is cast to Activity both when the URL is built
     * and when the toast is shown.
     */
    public RechargeYDmmTask(Context caller,String url, String uid,String token,String orderid,String paycode,String tradeid,String ordertype) {
        super(caller);
        this.ctx = caller;
        this.url=url;
        this.uid = uid;
        this.token=token;
        this.orderid=orderid;
        this.paycode=paycode;
        this.tradeid=tradeid;
        this.ordertype=ordertype;
    }

    @Override
    public Boolean doInBackground(Void... params) {
    	if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
    		return false;
    	}
    	boolean isok=false;
    	try {
    	    // Six placeholders are filled in this order: uid, token, orderid, paycode, tradeid,
    	    // ordertype.
    	    String _url=String.format(url, uid,token,orderid,paycode,tradeid,ordertype);
    	    _url+=CommonUtils.getPublicArgs((Activity) ctx);
    		Log.d("result", "ydmm url="+_url);
    		JSONObject json = new JSONObject(HttpHelper.get(_url, null));
		    if (json!=null) {
		    	// A missing or null code field leaves isok false.
		    	if (!json.isNull("code")) {
    	            String code = json.optString("code");
    	            if (code.equals("1")) {
    	            	isok=true;
    	            }
    	        }
		    }
		} catch (Throwable e) {
			// Any exception, including a reply that is not valid JSON, is reported as failure.
			e.printStackTrace();
			return false;
		}
        return isok;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // False covers three cases: no network, a parse error, and any code other than "1".
        if (result) {
			ViewUtils.toastOnUI((Activity) ctx, "充值成功", Toast.LENGTH_SHORT);
		} else {
			ViewUtils.toastOnUI((Activity) ctx, "充值失败", Toast.LENGTH_SHORT);
		}
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

}
