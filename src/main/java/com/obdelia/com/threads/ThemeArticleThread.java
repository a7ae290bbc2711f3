/*
 * Fetches one page of circle posts on a background thread, turns each JSON entry into a
 * DiscoverBean and reports the result to the caller's Handler. The constructor fixes every query
 * input, and run() picks an endpoint from type, downloads and parses the reply, then sends either
 * what=888 with the bean list and page count or what=333 with the network error text. Nothing is
 * sent when the reply's code is not "1" or parsing throws a JSONException.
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

public class ThemeArticleThread extends Thread{

	
	private Activity act;
	
	private Handler handler;
	
	private int page;
	
	private int size;
	
	private int type;
	
	private String id,user;
	
	
	
	
	/**
	 * Filled during run() and handed to the Handler as msg.obj.
	 */
	private ArrayList<DiscoverBean> list=new ArrayList<DiscoverBean>();
	
	
	
	
	public ThemeArticleThread(Activity act, Handler handler,String id,int page,
			int size,int type,String user) {
		super();
		this.act = act;
		this.handler = handler;
		this.id=id;
		this.page=page;
		this.size=size;
		this.type=type;
		this.user=user;
		
	}




	@Override
	public void run() {
		
		
		JSONObject obj=null;
		
		String url = null;
		
		
		// Types 1 and 2 query the circle list, types 4 and 5 query one user's posts, and 2 and 5
		// add back=1. For example, type 5 with id 12, page 2, size 20 and user u gives
		// posts-only_post?id=12&appid=1&page=2&pageSize=20&back=1&user=u followed by the public
		// args.
		if(1==type){  //圈子真心话数据
			
			url="http://app.bookclub.example/posts-get_posts_list?id="+id+"&appid=1&page="+page+"&pageSize="+size+CommonUtils.getPublicArgs(act);
			
		}else if(2==type){   //圈子背后数据
			
			url="http://app.bookclub.example/posts-get_posts_list?id="+id+"&appid=1&page="+page+"&pageSize="+size+"&back=1"+CommonUtils.getPublicArgs(act);
			
		}else if(4==type){  //别人的帖子的真心话
			
			url="http://app.bookclub.example/posts-only_post?id="+id+"&appid=1&page="+page+"&pageSize="+size+"&user="+user+CommonUtils.getPublicArgs(act);
			
		}else if(5==type){ //别人的帖子的背后
			
			url="http://app.bookclub.example/posts-only_post?id="+id+"&appid=1&page="+page+"&pageSize="+size+"&back=1&user="+user+CommonUtils.getPublicArgs(act);
			
		}
		
		// A null result means no usable reply and leads to the what=333 branch.
		obj=HttpImpl.ParseJson(url, "gb2312");
		
		if(null!=obj){
		

			try {
				
				String code= obj.getString("code");
				
				JSONArray array=obj.getJSONArray("list");
				
				String page_count=obj.getString("page_count");
				
				
				for(int i=0;i<array.length();i++){
					
					JSONObject jo=array.getJSONObject(i);
					
					DiscoverBean bean=new DiscoverBean();
					
					bean.setContent(jo.optString("text"));
					
					bean.setDragCount(jo.optString("zanCount"));
				
					bean.setGender(jo.optString("sex"));
					
					// The time is parsed as a long and formatted through CommonUtils.getTime only
					// when present, so a missing or empty time leaves the bean's time unset.
					if (!TextUtils.isEmpty(jo.optString("time"))) {
						bean.setTime(CommonUtils.getTime(Long.parseLong(jo.optString("time"))));
					}
					
					
					bean.setUserlogo(jo.optString("logo"));
					
					bean.setTitle(jo.optString("title"));
					
					bean.setId(jo.optString("id"));
					
					bean.setUserid(jo.optString("userid"));
					
					bean.setUsername(jo.optString("nickname"));
					
					// Unlike the other fields this uses getString, so an entry without image
					// throws, which ends parsing with no message sent.
					bean.setMainImage(jo.getString("image"));
					
					bean.setSmallImage(jo.optString("small_image"));
					
					bean.setOrderNum(jo.optString("orderNum"));
					
					bean.setUsermark(jo.optString("v"));
					
					bean.setPostdId(jo.optString("postsId"));
					
					bean.setDragCount((jo.optString("zanCount")));
					
					bean.setRepCount((jo.optString("repCount")));
					
					// Only the exact string "1" marks the host; a missing key reads as empty and
					// gives false.
					if("1".equals(jo.optString("host"))){
						
						bean.setHost(true);
						
					}else{
						
						bean.setHost(false);
						
					}
					
					list.add(bean);
					
				}	
				
				if(code.equals("1")){
					
					Message msg=Message.obtain();
					
					msg.what=888;
					
					msg.obj=list;
					
					// arg1 carries page_count parsed to an int, alongside the list in obj.
					msg.arg1=Integer.parseInt(page_count);
					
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
