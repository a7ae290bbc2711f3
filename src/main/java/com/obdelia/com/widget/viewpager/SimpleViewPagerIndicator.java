/*
 * Horizontal bar of equal-width title TextViews with an underline drawn over them. setTitles
 * rebuilds the children, and each title switches the attached ViewPager when tapped. The bar does
 * not listen to the pager itself, so the caller must pass scroll progress into scroll, which moves
 * the underline. dispatchDraw paints the underline after the children so it sits on top of them.
 */
package com.obdelia.com.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页标题栏：标题平分宽度，底部一条指示线随ViewPager滑动（调用方在onPageScrolled里调用scroll），
 * 点标题切到对应页。
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Underline thickness: 2 dp converted to pixels.
	 */
	private final int lineHeight;
	private int indicatorColor = Color.RED;
	private String[] titles = new String[0];
	private float translationX;
	private ViewPager viewPager;

	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setTitles(String[] titles) {
		// The array is kept by reference, and its length sets the underline width.
		this.titles = titles;
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			final int page = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(page);
					}
				}
			});
			// Zero width with weight 1 splits the bar evenly among the titles.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/** position页向右滑过offset(0~1)时，指示线移到对应位置。 */
	public void scroll(int position, float offset) {
		if (titles.length > 0) {
			// For example, 3 titles in a 300 px bar at page 1 with offset 0.5 put the line at 150
			// px. Before layout the width is 0, so the line stays at 0.
			translationX = getWidth() / (float) titles.length * (position + offset);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (titles.length > 0) {
			paint.setColor(indicatorColor);
			// The line spans one title's width along the bottom edge.
			float w = getWidth() / (float) titles.length;
			canvas.drawRect(translationX, getHeight() - lineHeight, translationX + w, getHeight(), paint);
		}
	}
}
