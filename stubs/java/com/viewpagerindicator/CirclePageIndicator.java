// Stand-in for ViewPagerIndicator's CirclePageIndicator: one dot per page of the bound ViewPager,
// the current one filled; for layouts whose view the code casts to PageIndicator.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager pager;
	private int current;
	private final float radius;
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Layout attributes are ignored here, unlike the real indicator.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		fill.setColor(0xFFFFFFFF);
		stroke.setColor(0xFFDDDDDD);
		stroke.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Takes a pager without an adapter, where the real indicator throws IllegalStateException.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (pager != null) pager.setCurrentItem(item);
		current = item;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	/**
	 * Empty, so the dot does not slide with a swipe as in the real one.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		float gap = radius * 3, cy = getHeight() / 2f;
		float x = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++, x += gap) {
			canvas.drawCircle(x, cy, radius, i == current ? fill : stroke);
		}
	}
}
