/*
 * Tells the server that the logged-in user shared a book, then toasts the outcome. doInBackground
 * builds the user-book_share query from uid, the stored login token, the article id and the public
 * arguments. It reads the reply through HttpImpl.ParseJson with gb2312 decoding and returns its
 * code. onPostExecute shows the bonus message only when that code is "1".
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

public class ShareBookShuquanTask extends EasyTask<Activity, Void, Void, String> {

    private String uid;		//uid
    private String mAid;		//文章id
    private String pid;
    private String result;
    private Activity ctx;
    private String url;		//url
    private String code;
    private int type;
    public ShareBookShuquanTask(Activity caller, String aid,String pid,String uid,int type) {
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
    	// Without a logged-in user there is no token, so nothing is sent and no toast appears.
    	if (BookApp.getLoginUser() == null) {
			return null;
		}
    	// Stays null if the request or parsing throws, which suppresses the toast in
    	// onPostExecute.
    	String code = null;
        String token = BookApp.getLoginUser().getToken();
        try {
        	String interMethod = "user-book_share";
        	String dataBlock = "userid="+uid+"&token="+token+"&articleid="+mAid;
        	url = "http://app.readerhost.example/"+interMethod+"?" + dataBlock+ CommonUtils.getPublicArgs(ctx);
			JSONObject retObj = HttpImpl.ParseJson(url, "gb2312");
			code = retObj.getString("code");
			Log.i("", "----------jsonhot->" + retObj);
		} catch (Throwable e) {
			e.printStackTrace();
		}
        return code;
    }

    @Override
    public void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result) ) {
        	// Any other non-empty code still shows a plain success toast, without the bonus.
        	if ("1".equals(result)) {
				Toast.makeText(ctx, "分享成功,恭喜您获得5书券", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
			}
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

}
