/*
 * Shows an image through one Matrix that onRefresh resets to a centered fit whenever the drawable
 * or the view size changes. Pinch gestures go from ScaleGestureDetector into zoom, which clamps
 * the scale between the fit scale and four times that. One-finger moves go into fixTrans, which
 * keeps the picture inside the view's edges. Both update isNone, which a parent pager reads
 * through getIsNone to decide whether it may take the horizontal swipe. fitScale and fitTransX are
 * the reference that zoom and getTransX measure against.
 */
package com.ex.satinfo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片。onRefresh() 恢复到适应屏幕居中；
 * getTransX() 是相对适应位置的水平偏移；getIsNone() 为 true 表示这一方向已拖到边，
 * 外层 ViewPager 可以接管滑动。
 */
public class TouchImageView extends ImageView {

	/**
	 * The upper zoom bound as a multiple of fitScale; with fitScale 2 the largest scale is 8.
	 */
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	private float[] values = new float[9];
	/**
	 * Fit scale and horizontal offset from the last onRefresh; zoom never goes below fitScale, and
	 * getTransX subtracts fitTransX.
	 */
	private float fitScale = 1f;
	private float fitTransX = 0f;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	/**
	 * True when the image cannot move further horizontally in the current direction, or is no
	 * wider than the view.
	 */
	private boolean isNone = true;

	public TouchImageView(Context context) {
		super(context);
		// MATRIX scale type makes the ImageView draw with the matrix passed to setImageMatrix
		// rather than its own fitting.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new picture is fitted again, which also drops any zoom left from the previous one.
		onRefresh();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fitting depends on the view size, so the first layout and every rotation refit the
		// image.
		onRefresh();
	}

	/**
	 * 恢复到适应大小并居中
	 */
	public void onRefresh() {
		// ImageView 的构造过程中可能先调用 setImageDrawable
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		matrix.reset();
		fitScale = 1f;
		fitTransX = 0f;
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// Uses the smaller of the two ratios so the whole picture fits; a 540x540 image in a
			// 1080x1920 view gets min(2, 3.56) = 2, fitTransX 0, and a vertical offset of
			// (1920-1080)/2 = 420.
			fitScale = Math.min((float) vw / dw, (float) vh / dh);
			fitTransX = (vw - dw * fitScale) / 2;
			matrix.setScale(fitScale, fitScale);
			matrix.postTranslate(fitTransX, (vh - dh * fitScale) / 2);
		}
		isNone = true;
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float fx, float fy) {
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// The wanted scale is clamped and the factor recomputed so postScale lands on it exactly;
		// at scale 2 with fitScale 2, a factor 5 wants 10, is capped at 8, and the factor used
		// becomes 4.
		float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
		factor = target / scale;
		matrix.postScale(factor, factor, fx, fy);
		// A zero move re-centres or pulls back the picture after scaling around the focus point,
		// which may have pushed an edge into view.
		fixTrans(0, 0);
		// 放大到比视图宽时，图片先接管水平拖动
		matrix.getValues(values);
		// isNone ends up true when the scaled width fits inside the view, since then there is
		// nothing to pan horizontally.
		isNone = getDrawable() == null
				|| getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X] <= getWidth();
	}

	/**
	 * 平移 dx, dy 并限制在边界内；图片小于视图时居中。返回水平方向是否被边界挡住。
	 */
	private boolean fixTrans(float dx, float dy) {
		Drawable d = getDrawable();
		if (d == null) {
			return true;
		}
		matrix.getValues(values);
		float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float x = values[Matrix.MTRANS_X], y = values[Matrix.MTRANS_Y];
		// Each axis is clamped on its own, using the picture's scaled size on that axis.
		float nx = clamp(x + dx, getWidth(), w);
		float ny = clamp(y + dy, getHeight(), h);
		matrix.postTranslate(nx - x, ny - y);
		setImageMatrix(matrix);
		// True when the clamp cut the requested x by more than half a pixel, meaning an edge was
		// hit, or the picture is no wider than the view; ACTION_MOVE stores this as isNone.
		return Math.abs(nx - (x + dx)) > 0.5f || w <= getWidth();
	}

	private float clamp(float t, float view, float content) {
		// A picture no larger than the view is centered: content 600 in view 1080 gives an offset
		// of 240.
		if (content <= view) {
			return (view - content) / 2;
		}
		// A larger picture may only move between view-content and 0; content 2160 in view 1080
		// keeps t between -1080 and 0, so no gap shows at either edge.
		return Math.max(view - content, Math.min(0, t));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is fed to the scale detector before the pan logic, so pinches are tracked
		// while the switch handles single-finger drags.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
			// 手指数变化后重新记录起点，避免跳动
			lastX = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning runs only with one finger and no pinch in progress, so the two gestures do
			// not fight over the matrix.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				// -1 marks that the finger count just changed; the first move after that only sets
				// a new start point, so the picture does not jump by the distance to the other
				// finger.
				if (lastX == -1) {
					lastX = event.getX();
					lastY = event.getY();
				}
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				isNone = fixTrans(dx, dy);
			}
			break;
		}
		// Returning true claims the whole gesture, so this view keeps receiving the following move
		// and up events.
		return true;
	}

	/**
	 * 相对适应位置的水平偏移，未放大时为 0
	 */
	public float getTransX() {
		matrix.getValues(values);
		// For example, with fitTransX 0 and a zoomed picture dragged to MTRANS_X -500, this
		// returns -500.
		return values[Matrix.MTRANS_X] - fitTransX;
	}

	public boolean getIsNone() {
		return isNone;
	}

}
