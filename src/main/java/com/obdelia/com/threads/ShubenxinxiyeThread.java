/*
 * Fetches a Shubenxinxiye for id and source on a background thread and keeps it in the public
 * field sbxxy. When it arrives, empty message 111 is sent so the receiver can read sbxxy. A null
 * result sends nothing.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.http.HttpImpl;

public class ShubenxinxiyeThread extends Thread {

    public Handler handler;
    public Context ctx;
    public String id,source;

    public ShubenxinxiyeThread (Context ctx,Handler handler,String id,String source){
        this.handler=handler;
        this.ctx=ctx;
        this.id=id;
        this.source=source;
    }

    /**
     * This field stays null until run assigns it, and it is written on this thread.
     */
    public Shubenxinxiye sbxxy=null;
    @Override
    public void run(){
        sbxxy= HttpImpl.Shubenxinxiye((Activity)ctx,id,source);
        if(sbxxy!=null){
            handler.sendEmptyMessage(111);
        }
    }

}
