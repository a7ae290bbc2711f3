/*
 * Sends a single report request from the logged-in user to the given id and passes the server's
 * code back to a Handler. The sender's token and uid are read from BookApp at run time, so a user
 * must be logged in before the thread starts.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveArticleThread extends Thread {
	private Handler handler;
	private Activity act;
	private String id;
	private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();

	public LoveArticleThread(Activity act, Handler handler, String token, String id) {
		super();
		this.act = act;
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {		
		JSONObject json = HttpImpl
				.ParseJson("http://app.novel-site.example/" + "event-add_report?&appid=3" 
						+"&token="+BookApp.getLoginUser().getToken()
						+"&from="+BookApp.getLoginUser().getUid()
						+"&to="+id+CommonUtils.getPublicArgs(act), "gb2312");
		
		if (json != null) {
			String code;
			try {
				code = json.getString("code");					
					Message msg = Message.obtain();
					msg.what = 111;	
					// The raw code string is forwarded under what 111 whatever its value, leaving
					// its interpretation to the receiver.
					msg.obj = code;	
					handler.sendMessage(msg);					
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Message msg = Message.obtain();
			msg.what = 333;
			// Unlike the other threads, this error text is a fixed literal rather than a string
			// resource.
			msg.obj = "网络连接异常，请检查后重试";
			handler.sendMessage(msg);

		}
		super.run();
	}
}
