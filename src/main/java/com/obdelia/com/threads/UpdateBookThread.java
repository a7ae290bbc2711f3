/*
 * Downloads a book update in the background and records it in the local database. run() waits
 * briefly, runs DownFile, and on success clears the need-update flag and stores the new last
 * update time before sending what=336 with the title; a failed download sends what=335 with the
 * title.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.DownFile;

public class UpdateBookThread extends Thread {

	private Activity act;
	private Handler handler;
	private String aid;
	private String title;
	
	
	public UpdateBookThread(Activity act, String aid, String title,
			Handler handler) {
		super();
		this.act = act;
		this.aid = aid;
		this.title = title;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			
			Thread.sleep(100);
			
		} catch (InterruptedException e) {
			
			LogUtils.error(e.getMessage(), e);
			
		}
		DownFile file = new DownFile(act, aid, title);
		file.doDown();
		if(file.isOK==1){
			// If no current activity is set, a successful download is neither saved nor reported.
			if(CloseActivity.curActivity != null){
				DBAdapter adapter = new DBAdapter(CloseActivity.curActivity);
				adapter.open();
				adapter.setNeedUp(aid, 0, 0);
				adapter.upLasttime(aid, file.mul.getLastuptime());
				Message msg = handler.obtainMessage();
				msg.obj = title;
				msg.what = 336;
				msg.sendToTarget();
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = title;
			msg.what = 335;
			msg.sendToTarget();
		}
	}
	
}
