/*
 * Uploads a file as the user's background image in a multipart post, showing a progress dialog
 * while it runs and a toast with the outcome. The user id and token go as form fields and the file
 * goes under "uploadfile". Success means a JSON reply whose code is "1". The context is cast to
 * Activity for the public arguments and for the toasts, so it must be an Activity.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostUserBg extends EasyTask<Context,Void,Void,Boolean> {
private String uid;
private File file;
private String token;
private ProgressDialog pd;
public PostUserBg(Context ctx,String uid,String token,File file) {
		super(ctx);
		this.ctx = ctx;
		this.uid = uid;
		this.token = token;
		this.file =file;
	}
/**
 * Holds the same context given to super and is used where an Activity cast is needed.
 */
private Context ctx;
	@Override
	public Boolean doInBackground(Void... params) {
		// Without a network the task returns false at once, so the failure toast appears with no
		// request made.
		if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
			return false;
		}
		try {
			String url = "http://app.novelsite.example/user-upload_bg_icon?";
	
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", uid);
			map.put("token", token);
			Map<String, File> filesMap = new HashMap<String, File>();
			filesMap.put("uploadfile", file);
			
			url += CommonUtils.getPublicArgs((Activity) ctx);
			String result = HttpComm.post(url, map, filesMap);
			if(!TextUtils.isEmpty(result)){
				JSONObject jb = new JSONObject(result);
				// jb is never null after construction, so the isNull check only covers a missing
				// or JSON-null code.
				if(jb!=null && !jb.isNull("code")){
				   if("1".equals(jb.optString("code"))){
					   return true;
				   }
				}
			}
		} catch (Throwable e) {
			// Any error from the cast, the post or the JSON parse ends in false and the failure
			// toast.
			e.printStackTrace();
			return false;
		}
		return false;
	}
	@Override
	public void onPostExecute(Boolean result) {
		if(pd!=null){
			pd.cancel();
		}
		if(result) {
			ViewUtils.toastOnUI((Activity)ctx, "图片上传成功", Toast.LENGTH_SHORT);
		}else{
			ViewUtils.toastOnUI((Activity)ctx, "图片上传失败", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// The dialog opens on the UI thread before the upload starts, and onPostExecute cancels
		// it.
		pd = ViewUtils.progressLoading(caller, "背景上传中，请稍后...");
		
	}

}
