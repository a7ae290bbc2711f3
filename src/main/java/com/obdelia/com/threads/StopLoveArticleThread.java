/*
 * Tells the server to stop the event for the target id, using appid=3 and the logged-in user's
 * token and uid, on a background thread. The reply is read as gb2312. A reply gives message 666
 * with the server code in obj. A missing reply gives 333 with a fixed text. A reply without "code"
 * is only logged.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONException;
import org.json.JSONObject;

public class StopLoveArticleThread extends Thread {

    private Activity act;

    private Handler handler;

    private String id;

    public StopLoveArticleThread(Activity act, Handler handler, String userid, String id){
        this.act=act;
        this.handler=handler;
        this.id=id;
    }


    @Override
    public void run() {
        // BookApp must hold a logged-in user. Unlike the report request, this URL carries no type
        // parameter.
        String url = "http://app.bookservice.example/event-stop_report?&appid=3&token="
            + BookApp.getLoginUser().getToken() + "&from="
            + BookApp.getLoginUser().getUid() + "&to=" + id + CommonUtils.getPublicArgs(act);
        JSONObject obj_json= HttpImpl.ParseJson(url,"gb2312");
        if(obj_json!=null){
            try{
                String code=obj_json.getString("code");
                Message msg=Message.obtain();
                msg.what=666;
                msg.obj=code;
                handler.sendMessage(msg);
            }catch(JSONException e){
                // Nothing is sent to the handler on this path.
                e.printStackTrace();
            }
        }else{
            Message msg=Message.obtain();
            msg.what=333;
            msg.obj="\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5";
            handler.sendMessage(msg);
        }
        super.run();
    }
}
