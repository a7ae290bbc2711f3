/*
 * Registers a new account on this background thread and reports the outcome to the caller's
 * Handler as empty messages. HttpImpl.regist sends the credentials, and JsonToBean turns the JSON
 * reply into a User. A missing reply gives 0, a reply that cannot be converted gives 2, and server
 * codes "1" to "4" give the same number. On code "1" the user is stored in BookApp and the login
 * status is saved before message 1 is sent, so the receiver can already read the logged-in user.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

public class RegistThread extends Thread {
    private Handler handler;

    private Context context;

    private String username;

    private String passwdhash;

    private String mobile;

    private String nickname;

    /**
     * ctx has to be an Activity, because run casts it before calling HttpImpl.regist.
     */
    public RegistThread(Context ctx, String username, String passwdhash, String mobile, Handler handler, String nickname){
        this.username=username;
        this.passwdhash=passwdhash;
        this.mobile=mobile;
        this.handler=handler;
        this.context=ctx;
        this.nickname=nickname;
    }

    @Override
    public void run() {
        JSONObject obj_json= HttpImpl.regist((Activity)context,username, passwdhash, mobile,nickname);
        if(obj_json==null){
            handler.sendEmptyMessage(0);
        }else{

            User bean=JsonToBean.JsonToUser(obj_json);

            if(bean==null){
                handler.sendEmptyMessage(2);
            }else{

                String code=bean.getCode();
                if(code.equals("1")){
                    // Tel is filled from the mobile number that was submitted, so the user stored
                    // in BookApp carries it.
                    bean.setTel(mobile);
                    BookApp.setUser(bean);
                    CommonUtils.saveLoginStatus(context, bean.getUid(), Constants.LoginType.def);
                    handler.sendEmptyMessage(1);

                }else if(code.equals("2")){
                    handler.sendEmptyMessage(2);

                }else if(code.equals("3")){
                    handler.sendEmptyMessage(3);

                }else if(code.equals("4")){
                    // A code outside "1" to "4" matches no branch, and the handler then gets no
                    // message at all.
                    handler.sendEmptyMessage(4);
                }

            }

        }


    }

}
