/*
 * Builds the list of chapter ids the user has subscribed to in book aid and leaves it in the
 * public field scif. It merges ids recorded locally in RecodeHistoryTable with the server's list,
 * then sends empty message 1 unless stopRun was called. Local rows under uid "0" hold purchases
 * made before login and are always read first. The network state then decides whether the user's
 * own local rows or the server list are added.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.youmi.activitys.BookApp;

public class SubedchaptersinfoThread extends Thread {

    /**
     * This is the result the receiver reads after message 1. It starts as an empty instance, so it
     * is never null.
     */
    public Subed_chapters_info scif=new Subed_chapters_info();

    private Handler mhandler;

    private Context ctx;

    private String token,uid,aid;

    private boolean isRunning = true;

    public SubedchaptersinfoThread(Context ctx, Handler mhandler, String aid, String uid, String token){
        this.mhandler=mhandler;
        this.ctx=ctx;
        this.aid=aid;
        this.uid=uid;
        this.token=token;
    }

    @Override
    public void run() {

        //登录前 用户购买章节的id
        String before_login_recode_history = "";
        RecodeHistoryTable recodehistory_0=new RecodeHistoryTable(ctx);
        recodehistory_0.open();
        before_login_recode_history = recodehistory_0.queryRecordHistroy("0",aid);
        recodehistory_0.close();

        //登录后 网络没有接通 状态下 购买的数据list
        String after_login_recode_history = "";
        // Offline branch: the user's own local ids are appended to the pre-login ids, with a comma
        // added only when the first part is non-empty. For example, "5,7" and "9" give "5,7,9". If
        // the user part is empty, "5,7," results, and split drops that trailing empty piece.
        if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){

            if(!TextUtils.isEmpty(before_login_recode_history)){
                before_login_recode_history += ",";
            }

            RecodeHistoryTable recodehistory=new RecodeHistoryTable(ctx);
            recodehistory.open();
            after_login_recode_history = recodehistory.queryRecordHistroy(uid,aid);

            before_login_recode_history += after_login_recode_history;
            scif = new Subed_chapters_info();
            recodehistory.close();

        }else if(BookApp.getLoginUser() != null && BookApp.getLoginUser().getUid() != null){

            scif= HttpImpl.Subed_chapters_info((Activity)ctx, aid, uid, token);
            // A failed fetch is replaced by an empty instance, so the merge below always has a
            // bean to work with.
            if (scif == null) scif = new Subed_chapters_info();

            if(scif!=null && scif.getSubed_textid_list() != null && scif.getSubed_textid_list().size() > 0){
                RecodeHistoryTable recodehistory=new RecodeHistoryTable(ctx);
                recodehistory.open();

                // Update-then-insert: when no row for uid and aid was updated, a new row is added.
                // The list is stored in its toString() form.
                int count = recodehistory.updateRecord(uid, aid,1, scif.getSubed_textid_list().toString());
                if (count == 0) {
                    recodehistory.insertRecord(uid, aid,1, scif.getSubed_textid_list().toString());
                }
                recodehistory.close();
            }
        }

        if(!TextUtils.isEmpty(before_login_recode_history)){

            String subed_history[] = before_login_recode_history.split(",");

            // Ids already in the list are skipped, so the merge never adds duplicates.
            for(String id : subed_history){
                if(!scif.getSubed_textid_list().contains(id))
                    scif.getSubed_textid_list().add(id);
            }
        }

        // stopRun only suppresses the final message. All database and network work above still
        // completes.
        if(isRunning){
            mhandler.sendEmptyMessage(1);
        }
    }

    public void stopRun(){
        this.isRunning = false;
    }

}
