/*
 * Collects device, app and login details into a single map and posts it through
 * HttpImpl.sendActiveCount on a background thread, reporting nothing back to the caller. The
 * values come from PhoneInfo, PhoneUtils, Util, DisplayUtil, LocalStore, CommonUtils and the
 * channel, app type and inserted-book string resources. The context must be an Activity, since it
 * is cast for both PhoneInfo and DisplayUtil.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;

import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.PhoneInfo;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.DisplayUtil;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.HashMap;
import java.util.Map;

public class SendActiveThread extends Thread {

    private Context context;

    public SendActiveThread(Context ctx){
        this.context=ctx;
    }

    @Override
    public void run() {
        super.run();
        PhoneInfo phoneinfo=new PhoneInfo((Activity) context);
        Map<String, String> postParamMap = new HashMap<String, String>();
        String imei=PhoneUtils.getPhoneImei(context);

        String model=phoneinfo.getModel();
        // The screen size is sent twice: from PhoneInfo as "screenpix" and from DisplayUtil as
        // "pix".
        String screen_pixel=phoneinfo.getScreenPix();
        String platform="android";
        postParamMap.put("screenpix", screen_pixel);
        postParamMap.put("model", model);
        postParamMap.put("imei", imei);

        String src = context.getResources().getString(R.string.channel);// 渠道ID
        postParamMap.put("srcid", src);

        // The version from PhoneInfo is turned into a String here and later sent under both
        // "versioncode" and "v".
        String versioncode=phoneinfo.getCurrentVersion()+"";
        postParamMap.put("versioncode", versioncode);//app 版本号

        String pt=context.getResources().getString(R.string.apptype);
        postParamMap.put("pt", pt);
        postParamMap.put("ct", platform);

        String articleid=context.getResources().getString(R.string.insertbookid);
        postParamMap.put("articleid", articleid);

        // With no logged-in user, uid and token both stay "0", so the two keys are always present
        // in the map.
        String uid="0";
        String token="0";
        if(BookApp.getLoginUser()!=null){
            uid=BookApp.getLoginUser().getUid();
            token=BookApp.getLoginUser().getToken();
        }
        postParamMap.put("uid", uid);
        postParamMap.put("token", token);

        String version = Util.getSystemRelease();
        postParamMap.put("system_release",version);

        String pix = DisplayUtil.getScreenPix((Activity)this.context);
        postParamMap.put("pix",pix);

        String operation = Util.getSIMOperator(context);
        postParamMap.put("op",operation);

        String activeCode = LocalStore.getActivateCode(context);
        postParamMap.put("active_code",activeCode);

        String mac_address = PhoneUtils.getMacAddress(context);
        postParamMap.put("mac_address", mac_address);

        String app_version_name = CommonUtils.getAppVersionName(this.context);
        postParamMap.put("versionname", app_version_name);

        postParamMap.put("v", versioncode);

        // The result of the call is ignored. Nothing reaches a handler, and the caller cannot
        // learn whether the post succeeded.
        HttpImpl.sendActiveCount(postParamMap);

    }


}
