/*
 * Reports that a comment on an article was shared, then opens a result screen or shows a toast
 * depending on the reply. doInBackground sends user-shuping_share with the user, token, article,
 * comment id and share type. It packs the reply's code, count and is_send into one comma-joined
 * string. onPostExecute splits that string back into its three parts, so the field order must
 * match on both sides.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.ShareResultActivity;

import org.json.JSONObject;

public class ShareShuquanTask extends EasyTask<Activity, Void, Void, String> {

    private String uid;		//uid
    private String mAid;		//文章id
    private String pid;	//评论id
    private String result;
    private Activity ctx;
    private String url;		//url
    private String code;
    private int type;
    public ShareShuquanTask(Activity caller, String aid,String pid,String uid,int type) {
        super(caller);
        this.ctx = caller;
        this.mAid = aid;
        this.uid = uid;
        this.pid = pid;
        this.type = type;
    }

    @Override
    public String doInBackground(Void... params) {
    	if(NetUtils.checkNet().equals(NetType.TYPE_NONE)){
    		return null;
    	}
    	if (BookApp.getLoginUser() == null) {
			return null;
		}
    	// Stays null when there is no network or no user. It also stays null when any of the three
    	// keys is missing, since getString throws. In each case onPostExecute does nothing.
    	String result = null;
        String token = BookApp.getLoginUser().getToken();
        try {
        	String interMethod = "user-shuping_share";
        	String dataBlock = "userid="+uid+"&token="+token+"&articleid="+mAid+"&commentid="+pid+"&share_type="+type;
        	url = "http://app.readerhost.example/"+interMethod+"?" + dataBlock+ CommonUtils.getPublicArgs(ctx);
			JSONObject retObj = HttpImpl.ParseJson(url, "gb2312");
			String code = retObj.getString("code");
			String count=retObj.getString("count");
			String is_send=retObj.getString("is_send");
			// For example, code 1, count 3 and is_send 1 give "1,3,1".
			result=code+","+count+","+is_send;
		} catch (Throwable e) {
			e.printStackTrace();
		}
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result) ) {
        	String[] parts = result.split(",");
        	// Index 2 holds is_send, and only "1" opens the result screen.
        	if ("1".equals(parts[2])) {
        		Intent intent=new Intent(ctx, ShareResultActivity.class);
    			// The screen receives 10 minus count as a string, so a count of 3 gives "7".
    			intent.putExtra("count", (10-Integer.parseInt(parts[1]))+"");
    			intent.putExtra("type", "1");
    			ctx.startActivity(intent);
			}else {
				// Any other is_send value only shows a plain share-success toast.
				Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
			}
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

}
