/*
 * A vertical LinearLayout that works as a non-scrolling list: setAdapter builds every adapter row
 * at once between an optional header and footer, and sends row clicks to an
 * AdapterView.OnItemClickListener. The header and footer must be set before setAdapter, because
 * they are only added while it rebuilds the children. A map from each row view to its position
 * lets the click handler report which row was tapped.
 */
package com.obdelia.com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MyListView extends LinearLayout{

	private Context ctx;

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Only stores the view; it is added after the rows on the next setAdapter call, and a second
	 * call replaces the first.
	 */
	public void addFooterView(View v) {
		footerview = v;
	}

	public void addHeaderView(View v) {
		headview = v;
	}

	private int index = 0;

	private Map<View, Integer> map = new HashMap<View, Integer>();

	private View headview;
	private View footerview;

	public void init(Context ctx) {
		this.ctx = ctx;
		setOrientation(VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Let the layout take its full height so all rows are shown
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, so AT_MOST with it lets
		// the rows report their full height even inside a scrolling parent.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * Rebuilds all children: getView gets no recycled view and no parent. For 3 items with a
	 * header and a footer, the layout ends with 5 children and positions 0 to 2 in the map.
	 */
	public void setAdapter(BaseAdapter adapter) {
		int count = adapter.getCount();
		removeAllViews();
		map.clear();
		if (headview != null) {
			addView(headview);
		}
		for (int i = 0; i < count; i++) {
			index = i;
			View v = adapter.getView(i, null, null);
			addView(v);
			map.put(v, i);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The parent argument is null and the id is 0; the position comes from the
						// map filled in setAdapter.
						onItemClickListener.onItemClick(null,
								v, map.get(v), 0);
					}
				}
			});
		}
		if (footerview != null) {
			addView(footerview);
		}
	}
	private AdapterView.OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
