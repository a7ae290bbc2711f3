/*
 * Sends a VIP chapter subscription request to a caller-supplied URL and passes the parsed
 * SubResultBean to a callback. doInBackground sends the request through HttpComm and maps the JSON
 * reply onto the bean. onPreExecute shows a progress dialog only when the host is a BfMLActivity,
 * and onPostExecute dismisses it before reporting.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.SubResultBean;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.youmi.activitys.BfMLActivity;

import org.json.JSONObject;

public class VipChapterSubTask extends EasyTask<Activity, Void, Void, SubResultBean> {
	
	private ProgressDialog pd;
	private Activity act;
	private String url;
	 private final DataCallBack<SubResultBean> callback;

	public VipChapterSubTask(Activity ctx,
			String url,
			DataCallBack<SubResultBean> callback) {
		super(ctx);
		this.act = ctx;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public SubResultBean doInBackground(Void... args) {		
		
		JSONObject sub = HttpComm.sendJSONToServer(url);		
		return sub==null?null:JsonUtils.fromJson(sub.toString(), SubResultBean.class);		
	}

	@Override
	public void onPostExecute(SubResultBean sub) {
		if(pd!=null){
			pd.dismiss();
		}
		
		// Network availability is checked again after the request, so if the connection dropped
		// the user sees the network error and the callback is skipped even when a result arrived.
		if(!HttpComm.isNetworkAvalible(act)){
			Toast.makeText(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			
		}else{
			// A null bean, from no reply, also skips the callback.
			if(sub == null){
				Toast.makeText(act, "订阅失败" + "," + "请重试!", Toast.LENGTH_SHORT).show();				
			}else{
				
				if(sub != null){
					String code = sub.getCode();

					if(code.equals("1")){
					}
				}
				callback.callBack(sub);
			}
		}
	}

	@Override
	public void onPreExecute() {
		if(pd == null && act instanceof BfMLActivity) {
			pd = new ProgressDialog(act);
			pd.show();
		}
		super.onPreExecute();
	}
	

}
