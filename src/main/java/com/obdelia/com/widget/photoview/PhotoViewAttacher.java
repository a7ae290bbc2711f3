/*
 * Adds pinch zoom, drag and double-tap zoom to an ImageView by switching it to the matrix scale
 * type and combining two matrices. baseMatrix fits the drawable, centred, into the padded view,
 * and suppMatrix holds the user's zoom and pan on top of that. Touch events feed a
 * ScaleGestureDetector and a GestureDetector, whose callbacks change suppMatrix. checkAndDisplay
 * then pulls the image back inside the view, and display sends base followed by supp to the view.
 * onPreDraw refits everything whenever the drawable or the view size changes, and after cleanup
 * both touch and pre-draw handling stop.
 */
package com.obdelia.com.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 让普通ImageView可以双指缩放、拖动、双击放大/还原；单击图片回调OnPhotoTapListener
 * （坐标为图片内的0~1比例），单击图片外回调OnViewTapListener。换图后自动按FIT_CENTER重新摆放。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	/**
	 * Receives the tap position as fractions of the displayed image's width and height: 0 is the
	 * left or top edge and 1 is the right or bottom edge.
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Receives raw view coordinates for taps outside the image, or for any tap when no photo
	 * listener is set.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * These scales apply to suppMatrix alone, so 1 means the fitted base size. A pinch is clamped
	 * to 1..3, and a double tap toggles between 2 and 1.
	 */
	private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

	private ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Fit-centre transform from drawable pixels to view content; only updateBaseMatrix rebuilds
	 * it.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan, applied after baseMatrix; its X scale is what getScale reports.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Shared scratch matrix holding base then supp, overwritten by both getDisplayRect and
	 * display.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused result of getDisplayRect; a caller must read it before the next call overwrites it.
	 */
	private final RectF rect = new RectF();
	private final float[] values = new float[9];
	private Drawable lastDrawable;
	/**
	 * Last drawable and size seen by onPreDraw; a change in any of them triggers a refit.
	 */
	private int lastWidth, lastHeight;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView, Context context) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A scale below 2 jumps to 2 and anything else returns to 1, about the tapped
				// point. For example, at 1.5 the code posts 2/1.5 ≈ 1.33, and at 3 it posts 1/3.
				float s = getScale();
				float target = s < MID_SCALE ? MID_SCALE : MIN_SCALE;
				suppMatrix.postScale(target / s, target / s, e.getX(), e.getY());
				checkAndDisplay();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Skipped while a pinch is running so the two gestures don't both move the image.
				// dx and dy are the distance scrolled since the last event (old minus new), which
				// is why they are negated to follow the finger.
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-dx, -dy);
					checkAndDisplay();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float s = getScale();
				// The factor keeps the resulting scale within 1..3. For example, at scale 2.8 with
				// a detector factor of 1.2, the product 3.36 is clamped to 3, so f becomes 3/2.8 ≈
				// 1.07.
				float f = Math.max(MIN_SCALE, Math.min(MAX_SCALE, s * detector.getScaleFactor())) / s;
				suppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				checkAndDisplay();
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** 解除与ImageView的绑定，可重复调用。 */
	public void cleanup() {
		if (imageView == null) {
			return;
		}
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		// The pre-draw listener is removed only while the observer is alive, because a dead
		// ViewTreeObserver throws on use.
		if (observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		imageView.setOnTouchListener(null);
		photoTapListener = null;
		viewTapListener = null;
		imageView = null;
	}

	@Override
	public boolean onPreDraw() {
		// The drawable is compared by reference, so setting any new drawable, even one with the
		// same picture, resets the user's zoom and pan; the draw itself is never cancelled.
		if (imageView != null && (imageView.getDrawable() != lastDrawable || imageView.getWidth() != lastWidth
				|| imageView.getHeight() != lastHeight)) {
			lastDrawable = imageView.getDrawable();
			lastWidth = imageView.getWidth();
			lastHeight = imageView.getHeight();
			updateBaseMatrix();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable it returns false, leaving the event to normal view handling;
		// otherwise every event is consumed.
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		// At the start of each gesture, a zoomed-in image stops the parent (for example a pager)
		// from taking over the drag; at scale 1 the parent may intercept.
		if (parent != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// The scale detector is fed first so that isInProgress is current when onScroll checks it.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	private void tap(float x, float y) {
		if (imageView == null) {
			return;
		}
		// Hit-tests against the on-screen image rect. For example, a tap at (150,100) on a rect
		// from (100,50) to (300,250) reports (0.25, 0.25).
		RectF r = getDisplayRect();
		if (photoTapListener != null && r != null && r.contains(x, y)) {
			photoTapListener.onPhotoTap(imageView, (x - r.left) / r.width(), (y - r.top) / r.height());
		} else if (viewTapListener != null) {
			viewTapListener.onViewTap(imageView, x, y);
		}
	}

	private float getScale() {
		// Only X is read, because suppMatrix is only ever scaled equally in X and Y.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private int viewWidth() {
		// Content width inside the padding, the area used for fitting and centring.
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int viewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private RectF getDisplayRect() {
		// Maps the drawable's intrinsic bounds through base then supp, giving the image's
		// on-screen rect; returns null without a drawable.
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	private void updateBaseMatrix() {
		Drawable d = imageView.getDrawable();
		// Resets zoom and pan as well. With no intrinsic size or zero view width, base stays the
		// identity. For example, a 1000x500 image in a 500x500 view gets scale 0.5 and a 125 px
		// top offset.
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
		}
		display();
	}

	/** 缩放/拖动后把图片拉回边界内：比视图小的一边居中，比视图大的一边不留空白。 */
	private void checkAndDisplay() {
		RectF r = getDisplayRect();
		if (r == null) {
			return;
		}
		float dx = 0, dy = 0;
		// A shorter image is centred: height 300 in a 500 view with top 50 moves by 100 - 50 = 50.
		// A taller image is shifted so no gap shows at the top or bottom.
		if (r.height() <= viewHeight()) {
			dy = (viewHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < viewHeight()) {
			dy = viewHeight() - r.bottom;
		}
		// Same rule horizontally, using width, left and right.
		if (r.width() <= viewWidth()) {
			dx = (viewWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < viewWidth()) {
			dx = viewWidth() - r.right;
		}
		suppMatrix.postTranslate(dx, dy);
		display();
	}

	private void display() {
		// The only place the image matrix is set: base first, then the user's supp.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
