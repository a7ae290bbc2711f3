package com.obdelia.base.openapi;

import android.app.Activity;

/**
 * Base of the screens that can share to QQ / QZone (the reading screen). Sharing itself goes
 * through ShareBottomActivity, so this only fixes the Activity type of those screens.
 */
public abstract class QZoneAble extends Activity {
}
