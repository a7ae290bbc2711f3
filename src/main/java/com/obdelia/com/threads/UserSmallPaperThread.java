/*
 * Fetches the private message list exchanged with user uid, using the logged-in user's token, and
 * posts it to the Handler. Each entry becomes an InformationBean; a reply with code "1" sends
 * what=444 with the list, and a null reply sends what=333 with the network error text. Any other
 * code, or a JSONException, sends nothing.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取悄悄话内容列表
 * */

public class UserSmallPaperThread extends Thread{

	private Activity act;
	
	private Handler handler;
	
	private String uid;
	
	
	private ArrayList<InformationBean> list=new ArrayList<InformationBean>();
	
	
	
	
	public UserSmallPaperThread(Activity act, Handler handler, String uid) {
		super();
		this.act = act;
		this.handler = handler;
		this.uid = uid;
	}




	@Override
	public void run() {
		
		
		// BookApp.getLoginUser() is dereferenced on this thread with no null check, so a logged-in
		// user must exist before the thread starts.
		JSONObject obj=HttpImpl.ParseJson("http://app.bookclub.example/msg-message_list?token="+BookApp.getLoginUser().getToken()+"&toUser="+uid+CommonUtils.getPublicArgs(act), "gb2312");
		
		if(null!=obj){
		

			try {
				
				// optString makes a missing code read as an empty string, which fails the check
				// below and sends nothing rather than throwing.
				String code= obj.optString("code");
				
				JSONArray array=obj.getJSONArray("list");
				
				
				for(int i=0;i<array.length();i++){
					
					JSONObject jo=array.getJSONObject(i);
					
					InformationBean bean=new InformationBean();
					
					// Only count uses getString, so an entry lacking it throws and drops the whole
					// reply without a message.
					bean.setCount(jo.getString("count"));
					
					bean.setLogo(jo.optString("logo"));
					
					bean.setNickname(jo.optString("nickname"));
					
					bean.setSex(jo.optString("sex"));
					
					bean.setUserid(jo.optString("userid"));
				
					bean.setMessage(jo.optString("message"));
					
					bean.setUsermark(jo.optString("v"));
					
				
					list.add(bean);
					
				}	
				
				if(code.equals("1")){
					
					Message msg=Message.obtain();
					
					msg.what=444;
					
					msg.obj=list;
					
					handler.sendMessage(msg);
					
				}
					
				
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
			
		}else{

			Message msg=Message.obtain();
			
			msg.what=333;
			
			msg.obj=act.getResources().getString(R.string.network_err);
			
			handler.sendMessage(msg);
			
		}
		
		
		
		
		
		
		
		super.run();
		
	}
	
}
