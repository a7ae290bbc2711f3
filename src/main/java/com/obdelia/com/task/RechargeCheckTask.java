/*
 * Runs a recharge check request off the UI thread and passes the server's code and message to a
 * callback supplied by the caller. onPreExecute shows a progress dialog if none was passed in.
 * doInBackground fills the URL template with uid, token and money and fetches it. onPostExecute
 * cancels the dialog before parsing the JSON reply into a RechargeCheckBean.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.RechargeCheckBean;
import com.obdelia.com.singlebook.DataCallBack;

import org.json.JSONObject;

public  class RechargeCheckTask extends EasyTask<Context, Void, Void, String> {

    private String uid;
    private String token;
    private int money;
    private String url;
    private ProgressDialog pd = null;
    private Activity ctx;
    private DataCallBack<RechargeCheckBean> callBack;
    public RechargeCheckTask(Activity caller, String uid,String token,int money,String url, ProgressDialog pd,DataCallBack<RechargeCheckBean> callBack) {
        super(caller);
        this.ctx = caller;
        this.uid = uid;
        this.token=token;
        this.money=money;
        this.url=url;
        this.pd = pd;
        this.callBack=callBack;
    }

    @Override
    public String doInBackground(Void... params) {
        String result = null;
        // With no connection the result stays null, which onPostExecute treats as empty, so the
        // callback is never called.
        if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
        	return result;
        }
        // The url must be a format template whose placeholders are filled in the order uid, token,
        // money. Money is an int, so its placeholder must accept an integer, such as %d or %s.
        String formatUrl = String.format(url, uid,token,money);
        Log.v("result", "formatUrl = " + formatUrl);
        result = HttpHelper.get(formatUrl, null);
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // A null or empty reply skips both parsing and the callback.
        if (!TextUtils.isEmpty(result)) {
        	String code="";
        	String msg="";
            RechargeCheckBean bean = new RechargeCheckBean();
            try {
                JSONObject json = new JSONObject(result);
                code = json.optString("code");
            	// The message is read only for codes other than "1", so a success bean carries a
            	// null message.
            	msg=null;
                if (!code.equals("1")) {
					msg=json.optString("msg");
				}
            	bean.setCode(code);
            	bean.setMessage(msg);
            	callBack.callBack(bean);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // A dialog passed to the constructor is reused. Otherwise one is created here, and
        // onPostExecute cancels it and clears the field.
        if(pd == null){
        	pd = ViewUtils.progressLoading(caller, "载入中...");
        }
    }

}
