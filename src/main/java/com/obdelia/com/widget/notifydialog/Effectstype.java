package com.obdelia.com.widget.notifydialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * NiftyDialogBuilder弹出时的动画效果。
 */
public enum Effectstype {

	/** 淡入并左右抖动。 */
	Shake {
		@Override
		void start(View view, long duration) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
			set.setDuration(duration);
			set.start();
		}
	};

	abstract void start(View view, long duration);
}
