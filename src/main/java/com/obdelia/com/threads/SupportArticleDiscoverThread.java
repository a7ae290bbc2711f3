/*
 * Sends a support vote for the post id over HTTPS on a background thread and reports the server's
 * reply code to the handler. The request carries the logged-in user's token and uid, plus postsId,
 * host and type. When the code is "1", supportCount is saved in MySharedPreferences under
 * "supportFloorCount_" followed by id before message 777 carries the code. A missing reply gives
 * 333 with the network_err string.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportArticleDiscoverThread extends Thread {

    private Context act;

    private Handler handler;

    private String id;

    private String userid;

    private String type;

    private String postsId;

    private String host;

    private int supportCount;


    public SupportArticleDiscoverThread(Activity act, Handler handler, String userid, String id, String host, String postsId, int supportCount, String type){
        this.act=act;
        this.handler=handler;
        this.id=id;
        this.userid = userid;
        this.type = type;
        this.postsId = postsId;
        this.host = host;
        this.supportCount = supportCount;
    }

    /**
     * This constructor matches the Activity one field for field, so any Context works. Only a
     * Context is needed, for preferences, resources and the application context.
     */
    public SupportArticleDiscoverThread(Context act, Handler handler, String userid, String id, String host, String postsId, int supportCount, String type){
        this.act=act;
        this.handler=handler;
        this.id=id;
        this.userid = userid;
        this.type = type;
        this.postsId = postsId;
        this.host = host;
        this.supportCount = supportCount;
    }


    @Override
    public void run() {
        // The public arguments are built from the application context here, so act does not have
        // to be an Activity.
        String url = "https://app.bookservice.example/event-add?&appid=2&token="
            + BookApp.getLoginUser().getToken() + "&from="
            + BookApp.getLoginUser().getUid() + "&to=" + id
            + "&postsId=" + postsId +
            "&host=" + host +
            "&type=" + type + CommonUtils.getPublicArgs(act.getApplicationContext());
        JSONObject obj_json= HttpImpl.ParseJson(url,"gb2312");
        if(obj_json!=null){
            try{
                String code=obj_json.getString("code");
                if(code.equals("1")){
                    // The count is saved before the handler is notified, so the receiver already
                    // sees it. For example, id "12" and supportCount 5 store "5" under
                    // "supportFloorCount_12".
                    MySharedPreferences.getMySharedPreferences(act).setValue("supportFloorCount_"+id, supportCount+"");
                }
                Message msg=Message.obtain();
                msg.what=777;
                msg.obj=code;
                handler.sendMessage(msg);
            }catch(JSONException e){
                // A reply without "code" is only logged. The handler gets nothing, and no count is
                // saved.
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
