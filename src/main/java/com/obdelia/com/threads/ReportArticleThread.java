/*
 * Reports the item with id to the server on a background thread and passes the server's reply code
 * to the handler. The URL carries the logged-in user's token and uid from BookApp, the target id,
 * the report type and the shared public arguments. HttpImpl.ParseJson reads the reply as gb2312.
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

/**
 *  举报评论
 * **/

public class ReportArticleThread extends Thread {

    private Activity act;

    private Handler handler;

    private String id;

    private String userid;

    private int type;


    public ReportArticleThread(Activity act,Handler handler,String userid,String id,int type){
        this.act=act;
        this.handler=handler;
        this.id=id;
        this.userid = userid;
        this.type = type;
    }


    @Override
    public void run() {
        // A user must be logged in when run starts, because both token and uid are read from
        // BookApp.getLoginUser().
        String url = "http://app.bookservice.example/event-add_report?&appid=1&token="
            + BookApp.getLoginUser().getToken() + "&from="
            + BookApp.getLoginUser().getUid() + "&to=" + id
            + "&type=" + type + CommonUtils.getPublicArgs(act);
        JSONObject obj_json= HttpImpl.ParseJson(url,"gb2312");
        if(obj_json!=null){
            try{
                String code=obj_json.getString("code");
                Message msg=Message.obtain();
                // The handler's 444 case gets the server code as a String in obj.
                msg.what=444;
                msg.obj=code;
                handler.sendMessage(msg);
            }catch(JSONException e){
                // A reply without a "code" field is only logged here, and the handler hears
                // nothing.
                e.printStackTrace();
            }
        }else{
            // A null reply is reported as 333, with the fixed text in obj.
            Message msg=Message.obtain();
            msg.what=333;
            msg.obj="\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5";
            handler.sendMessage(msg);
        }
        super.run();
    }
}
