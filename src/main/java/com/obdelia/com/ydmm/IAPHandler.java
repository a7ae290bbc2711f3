/*
 * Shows billing status text as short toasts on the main looper. Messages with what 10000 or 10001
 * that carry text are shown unless the activity is finishing; all other messages are ignored.
 */
package com.obdelia.com.ydmm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 把 MM 计费 SDK 的消息 (IAPListener 发来: 10000 初始化结果, 10001 订购结果, obj 为文字) 显示在充值界面上。
 */
public class IAPHandler extends Handler {

	private final Activity context;

	public IAPHandler(Activity context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
		case 10001:
			if (msg.obj != null && !context.isFinishing()) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
