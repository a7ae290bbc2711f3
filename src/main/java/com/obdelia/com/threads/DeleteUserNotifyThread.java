/*
 * Reuses the parent's request and reply handling to delete a single notification, swapping in its
 * own endpoint path and query arguments.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

/**
 * 删除一条通知(msg-delete_notify)：发 666，obj 为 "1"(成功)/"0"(失败)。取不到时发 333。
 */
public class DeleteUserNotifyThread extends DeleteUserInformationThread {

	public DeleteUserNotifyThread(Activity act, Handler handler, String uid, String app_id, String id) {
		super(act, handler, uid, app_id, id);
		// These assignments run after super() has set the conversation values, so they replace
		// them.
		path = "msg-delete_notify";
		args = "&app_id=" + app_id + "&id=" + id;
	}
}
