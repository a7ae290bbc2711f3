package com.obdelia.com.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 放在PullToRefreshLayout里的列表：在顶部时可被下拉刷新（setReresh(false)可关掉），
 * 滑到底部露出"加载更多"尾部时自动回调onLoad；一页加载完调用finishLoading，没有更多页时调用loadfinish。
 */
public class PullableListView extends ListView {

	private static final int IDLE = 0;
	private static final int LOADING = 1;
	private static final int NO_MORE = 2;

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private OnLoadListener onLoadListener;
	private OnScrollListener userScrollListener;
	private TextView footer;
	private int loadState = IDLE;
	private boolean canRefresh = true;
	private boolean draggedSinceLoad;
	private int lastLoadCount = -1;

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, pad, 0, pad);
		footer.setText("上拉加载更多");
		addFooterView(footer, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_TOUCH_SCROLL) {
					draggedSinceLoad = true;
				}
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, state);
				}
				checkLoad();
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, first, visible, total);
				}
				checkLoad();
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/** 是否允许下拉刷新。 */
	public void setReresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** 一页加载结束，可以继续加载下一页。 */
	public void finishLoading() {
		if (loadState == LOADING) {
			loadState = IDLE;
			footer.setText("上拉加载更多");
		}
	}

	/** 没有更多数据了，不再自动加载。 */
	public void loadfinish() {
		loadState = NO_MORE;
		footer.setText("已经全部加载完毕");
	}

	/** 下拉刷新后从第一页重新开始，允许再次加载更多。 */
	void resetLoad() {
		loadState = IDLE;
		lastLoadCount = -1;
		footer.setText("上拉加载更多");
	}

	boolean canPullDown() {
		if (!canRefresh) {
			return false;
		}
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	private void checkLoad() {
		int count = getCount();
		int data = count - getHeaderViewsCount() - getFooterViewsCount();
		if (onLoadListener == null || loadState != IDLE || data <= 0 || getLastVisiblePosition() < count - 1) {
			return;
		}
		if (count == lastLoadCount && !draggedSinceLoad) {
			return;
		}
		lastLoadCount = count;
		draggedSinceLoad = false;
		loadState = LOADING;
		footer.setText("正在加载...");
		onLoadListener.onLoad(this);
	}

}
