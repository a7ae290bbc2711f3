/*
 * Opens PopActivity, feeds it one complete touch gesture, and checks that it starts exactly one
 * activity carrying the promotion URL and then finishes.
 */
package com.obdelia.com.youmi.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obdelia.com.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotion pop-up: a tap anywhere opens the promotion page once and closes the pop-up. */
@RunWith(RobolectricTestRunner.class)
public class PopActivityTest {

	@Test
	public void aTapOpensThePromotionOnce() {
		PopActivity pop = Robolectric.buildActivity(PopActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// Down, move and up come 20 ms apart while the point moves 1 px, so one gesture delivers
		// three events.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			pop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 100, 100 + i, 0));
		}
		assertEquals(Constants.HUODONG_URL, shadowOf(pop).getNextStartedActivity().getStringExtra("url"));
		// A second start would show up here; null means the three events opened the page only
		// once.
		assertNull(shadowOf(pop).getNextStartedActivity());
		assertTrue(pop.isFinishing());
	}
}
