// Stand-in for the SlidingMenu library: a frame with a menu view behind a content view that slides
// right to show the menu (toggle or a swipe, by touch mode), draws a shadow at its edge and tells
// the opened and closed listeners.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind, above;
	private int behindOffset, shadowWidth, touchModeAbove = TOUCHMODE_MARGIN;
	private Drawable shadow;
	private boolean showing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	private final int touchSlop, margin;
	private float downX, downY;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		// attrs only reach FrameLayout here: an offset, shadow or touch mode set in XML is
		// ignored, unlike the real SlidingMenu, which reads them.
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * density);
		setBehindOffset((int) (60 * density));
		behind.setVisibility(INVISIBLE);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Width of the content that stays visible while the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behind.setPadding(0, 0, offset, 0);
		applyState();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * There is no scroll animation here: the content jumps and onOpened runs inside this call,
	 * where the real menu tells the listener once its scroll ends.
	 */
	public void showMenu() {
		if (showing) return;
		showing = true;
		applyState();
		if (openedListener != null) openedListener.onOpened();
	}

	public void showContent() {
		if (!showing) return;
		showing = false;
		applyState();
		if (closedListener != null) closedListener.onClosed();
	}

	public void toggle() {
		if (showing) showContent();
		else showMenu();
	}

	private void applyState() {
		behind.setVisibility(showing ? VISIBLE : INVISIBLE);
		above.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) above.getTranslationX();
		if (showing && shadow != null && shadowWidth > 0 && left > 0) {
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// While open, a touch on the visible strip of content belongs to the menu frame.
			return showing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return !showing && canOpen() && dx > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	private boolean canOpen() {
		return touchModeAbove == TOUCHMODE_FULLSCREEN || (touchModeAbove == TOUCHMODE_MARGIN && downX < margin);
	}

	/**
	 * The content never follows the finger; only where it lifts decides, while the real menu drags
	 * the content along with the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!showing && !canOpen()) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (showing && dx <= touchSlop) showContent();
			else if (!showing && dx > touchSlop) showMenu();
		}
		return true;
	}
}
