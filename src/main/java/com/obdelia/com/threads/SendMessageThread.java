/*
 * Sends a message from the user Uid to touserid on a background thread and passes the server's
 * reply code to the handler. The request is a GET built from the token, both user ids, the message
 * text and the shared public arguments, and its reply is read as gb2312. A reply gives 666 with
 * the code in obj. A missing reply gives 333 with the network_err string.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageThread extends Thread {


    private Activity act;

    private Handler handler;

    private String message;

    private String touserid;

    private ArrayList<String> list=new ArrayList<String>();

    private String Uid;



    public SendMessageThread(Activity act,Handler handler,String uid,String message, String touserid){
        this.act=act;
        this.handler=handler;
        this.Uid=uid;
        this.touserid=touserid;
        this.message=message;
    }


    public void run() {

        // A logged-in user is required, because the token is read from BookApp.getLoginUser()
        // without a check.
        String token=BookApp.getLoginUser().getToken();


        JSONObject obj_json= HttpImpl.ParseJson("http://app.bookservice.example/msg-add_message"+"?fromUser="+Uid+"&token="+token+"&toUser="+touserid+"&message="+message + CommonUtils.getPublicArgs(act),"gb2312");
        if(obj_json!=null){
            try{
                String code=obj_json.getString("code");
                Message msg=Message.obtain();
                msg.what=666;
                msg.obj=code;
                handler.sendMessage(msg);
            }catch(JSONException e){
                // If the reply has no "code" field, the exception is only logged and no message is
                // sent.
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
