// Stand-in for the handmark Android-PullToRefresh library's base view: wraps a scrollable view;
// pulling past its start or end (as the Mode allows) shows an indicator line and calls the
// OnRefreshListener, until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView startIndicator, endIndicator;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing, pulling, fromEnd;
	private float downY;
	private final int threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * Unlike the real library, the mode is not read from the XML ptrMode attribute; it stays
	 * PULL_FROM_START until setMode is called.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A fixed 48dp release distance; the real library uses the height of its header or footer
		// loading layout.
		threshold = (int) (48 * getResources().getDisplayMetrics().density);
		startIndicator = newIndicator(context);
		endIndicator = newIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		addRefreshableView(refreshableView, startIndicator, endIndicator);
	}

	private static TextView newIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Places the view and the two indicator lines; subclasses may put the lines inside the view. */
	protected void addRefreshableView(T view, View start, View end) {
		addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh as a finished pull from the end (or the start if only that is allowed) does. */
	public void setRefreshing() {
		startRefresh(mode.allowsEnd() || !mode.allowsStart());
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		startIndicator.setVisibility(GONE);
		endIndicator.setVisibility(GONE);
	}

	private void startRefresh(boolean end) {
		if (refreshing) return;
		refreshing = true;
		pulling = false;
		showIndicator(end, end ? "正在加载..." : "正在刷新...");
		if (listener != null) listener.onRefresh(this);
	}

	private void showIndicator(boolean end, String text) {
		TextView tv = end ? endIndicator : startIndicator;
		tv.setText(text);
		tv.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Here a quarter of the threshold (12dp) starts a pull; the real library uses the
			// system touch slop.
			if (dy < -threshold / 4 && mode.allowsEnd() && isReadyForPullEnd()) {
				pulling = true;
				fromEnd = true;
			} else if (dy > threshold / 4 && mode.allowsStart() && isReadyForPullStart()) {
				pulling = true;
				fromEnd = false;
			}
			return pulling;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) return false;
		float distance = Math.abs(ev.getY() - downY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Fixed Chinese labels on a plain TextView; the real library takes its labels from
			// string resources and moves the content along with the pull.
			showIndicator(fromEnd, distance >= threshold ? "松开加载" : fromEnd ? "上拉加载更多" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			if (distance >= threshold) startRefresh(fromEnd);
			else onRefreshComplete();
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return true;
	}
}
