/*
 * Asks the server whether a user's profile is complete and passes the answer to the Handler. run()
 * first checks connectivity, then calls the endpoint with the logged-in user's token.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo_Is_FullThread extends Thread{


	private Activity act;
	
	
	private Handler handler;
	
	
	private String userId;
	
	
	
	
	
	

	
	public UserInfo_Is_FullThread(Activity act, String userId, Handler handler) {
		super();
		this.act = act;
		this.userId = userId;
		this.handler = handler;
	}




	@Override
	public void run() {
		
		
		// With no network a toast is shown on the UI thread and run() returns, so the Handler gets
		// no message in this case.
		if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
			
			ViewUtils.toastOnUI(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			return;
		}
		
		String token = BookApp.getLoginUser().getToken();
		
		
		JSONObject obj=HttpImpl.ParseJson("http://app.bookclub.example/user-is_full_user?userid="+userId+"&token="+token+CommonUtils.getPublicArgs(act), "gb2312");
		
		
		if(null!=obj){
			
			try {

				// Success depends only on is_full being present; no code field is read, and the
				// raw string goes out as what=789.
				String is_full=obj.getString("is_full");  //0是没 个人资料，1是完善了
				
				Message msg= Message.obtain();
				
				msg.obj=is_full;
				
				msg.what=789;
				
				handler.sendMessage(msg);
				
			} catch (JSONException e) {
				
				
				e.printStackTrace();
				
			}
			
			
		}else{
			
			Message msg= Message.obtain();
			
			msg.what=333;
			
			// This branch sends a fixed Chinese text instead of the network_err resource used in
			// the connectivity check above.
			msg.obj="网络连接异常，请检查后重试";
			
			handler.sendMessage(msg);
			
		}
		
		
		
		super.run();
	}
	
	
	
	
	
	
}
