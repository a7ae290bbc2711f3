/*
 * Loads the book recommendations for one pid on a background thread, maps each JSON entry to a
 * TopicShupingBean and posts the list to the Handler. A reply with code "1" sends what=888 with
 * the list, and a null reply sends what=333 with the network error text. Any other code, or a
 * JSONException, sends nothing, so the receiver gets no callback.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.TopicShupingBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToppicShupingThread extends Thread{

	
	
	private Activity act;
	
	private Handler handler;
	
	private String id;
	
	
	/**
	 * Collected in run() and passed to the Handler as msg.obj.
	 */
	private ArrayList<TopicShupingBean> list=new ArrayList<TopicShupingBean>();
	
	
	
	private String articleId,host;
	
	
	
	
	public ToppicShupingThread(Activity act, Handler handler, String id) {
		super();
		this.act = act;
		this.handler = handler;
		this.id = id;
		
	}



	@Override
	public void run() {
		
		
		JSONObject obj=HttpImpl.ParseJson("http://app.bookclub.example/store-book_commend_pid?&pid="+id+CommonUtils.getPublicArgs(act), "gb2312");
		
		if(null!=obj){
		

			try {
				
				String code= obj.getString("code");
				
				// getJSONArray throws if list is absent, so a reply without it reports nothing
				// even when code is "1".
				JSONArray array=obj.getJSONArray("list");
				
				
				for(int i=0;i<array.length();i++){
					
					JSONObject jo=array.getJSONObject(i);
					
					TopicShupingBean bean=new TopicShupingBean();
					
					// Every field here uses optString, so missing keys become empty strings rather
					// than aborting the loop.
					bean.setArticleid(jo.optString("articleid"));
					
					bean.setAuthor(jo.optString("author"));
					
					bean.setAuthorid(jo.optString("authorid"));
					
					bean.setBook_title(jo.optString("book_title"));
					
					bean.setComment_count(jo.optString("comment_count"));
					
					bean.setImagefname(jo.optString("imagefname"));
									
					bean.setLogo(jo.optString("logo"));
					
					bean.setDateline(jo.optString("dateline"));
					
					bean.setMessage(jo.optString("message"));
					
					bean.setNickname(jo.optString("nickname"));
					
					bean.setPid(jo.optString("pid"));
					
					bean.setSex(jo.optString("sex"));
				
					bean.setShare_count(jo.optString("share_count"));
					
					bean.setTid(jo.optString("tid"));
					
					bean.setUp(jo.optString("up"));
					
					bean.setUserid(jo.optString("userid"));
	
					
					list.add(bean);
					
				}	
				
				// The list is built before code is checked, so with any other code it is dropped
				// unsent; unlike the post page loader, no page count is attached.
				if(code.equals("1")){
					
					Message msg=Message.obtain();
					
					msg.what=888;
					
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
