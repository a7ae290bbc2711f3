/*
 * Fetches the list of entries for one id on a worker thread and hands it to the caller's Handler
 * as DiscoverBean objects. The constructor only stores the Activity, Handler and id; run does the
 * network call, parses every element of the "list" array into a bean and posts one message. The
 * Handler must be bound to the thread that consumes the result, because every outcome arrives
 * through it.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandlordArticleThread extends Thread {
	private Handler handler;
	private Activity act;
	private String id;
	/**
	 * Filled only inside run, and the same instance is sent as msg.obj, so the receiver gets this
	 * list itself.
	 */
	private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();

	public LandlordArticleThread(Activity act, Handler handler, String id) {
		super();
		this.act = act;
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl
				.ParseJson("http://app.novel-site.example/" + "posts-get?id="+id+"&appid=1"+CommonUtils.getPublicArgs(act), "gb2312");
		if (json != null) {
			String code;
			try {
				code = json.getString("code");
				// The list is read before "code" is checked, so a missing "list" array throws
				// JSONException and nothing is sent at all.
				JSONArray array = json.getJSONArray("list");
				for(int i = 0; i < array.length(); i++){
					JSONObject jsonObject = array.getJSONObject(i);	
					DiscoverBean bean = new DiscoverBean();
					bean.setContent(jsonObject.optString("text"));					
					bean.setGender(jsonObject.optString("sex"));
					// The time is converted only when the field is non-empty; otherwise the bean
					// keeps whatever time it was created with.
					if(!TextUtils.isEmpty(jsonObject.optString("time"))){
						String time = CommonUtils.getTime(Long.parseLong(jsonObject.optString("time")));	
						bean.setTime(time);
					}				
					bean.setUserlogo(jsonObject.optString("logo"));
					bean.setTitle(jsonObject.optString("title"));
					bean.setLoveCount(jsonObject.optString("islovecount"));
					bean.setDragCount(jsonObject.optString("zancount"));
					bean.setId(jsonObject.optString("id"));
					bean.setPostdId(jsonObject.optString("postsId"));
					bean.setUserid(jsonObject.optString("userid"));
					bean.setUsername(jsonObject.optString("nickname"));
					bean.setMainImage(jsonObject.optString("image"));
					String isLove = jsonObject.optString("islove");
					// Only "1" and "0" set the flag; any other value leaves the bean's default
					// untouched.
					if("1".equals(isLove)){
						bean.setLove(true);
					}else if("0".equals(isLove)){
						bean.setLove(false);
					}
					list.add(bean);
				}
				// Beans are built even when code is not "1", but then they are discarded and the
				// Handler receives nothing.
				if (code.equals("1")) {
					Message msg = Message.obtain();
					msg.what = 999;	
					msg.obj = list;	
					handler.sendMessage(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Message msg = Message.obtain();
			msg.what = 333;
			// A null response is reported as what 333 carrying the localized network_err string.
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);

		}
		// The thread was built without a Runnable, so Thread's own run does nothing here.
		super.run();
	}
}
