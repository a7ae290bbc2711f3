package com.obdelia.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 未读数角标：画在目标View的角上（目标View的overlay），不改动目标所在的布局。
 */
public class BadgeView extends View {

	private View target;
	private int badgeGravity = Gravity.RIGHT | Gravity.TOP;
	private String text = "";
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable badge = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			if (target == null || getVisibility() != VISIBLE || text.length() == 0) {
				return;
			}
			float d = getResources().getDisplayMetrics().density;
			float r = Math.max(8 * d, textPaint.measureText(text) / 2 + 4 * d);
			float cx = (badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? r : target.getWidth() - r;
			float cy = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? target.getHeight() - r : r;
			canvas.drawCircle(cx, cy, r, bgPaint);
			canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	};

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgPaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTargetView(View target) {
		if (this.target != null) {
			this.target.getOverlay().remove(badge);
		}
		this.target = target;
		if (target != null) {
			badge.setBounds(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			target.getOverlay().add(badge);
			target.invalidate();
		}
	}

	public void setBadgeGravity(int gravity) {
		badgeGravity = gravity;
		refresh();
	}

	public void setBadgeCount(int count) {
		text = count <= 0 ? "" : count > 99 ? "99+" : String.valueOf(count);
		refresh();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		refresh();
	}

	private void refresh() {
		if (target != null) {
			target.invalidate();
		}
	}
}
