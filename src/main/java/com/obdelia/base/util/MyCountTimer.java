/*
 * Drives a button through a countdown: each tick disables it and shows the whole seconds left. The
 * finish re-enables it and restores the text captured at construction.
 */
package com.obdelia.base.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * "Get code" countdown: the button is disabled and shows the seconds left, then gets its text
 * back. A negative time or interval means 60 s and 1 s.
 */
public class MyCountTimer extends CountDownTimer {

	private final Button btn;
	private final CharSequence text;

	public MyCountTimer(Button btn, long millisInFuture, long countDownInterval) {
		super(millisInFuture < 0 ? 60000 : millisInFuture, countDownInterval < 0 ? 1000 : countDownInterval);
		this.btn = btn;
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division truncates, e.g. 59,800 ms left shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setText(text);
	}
}
