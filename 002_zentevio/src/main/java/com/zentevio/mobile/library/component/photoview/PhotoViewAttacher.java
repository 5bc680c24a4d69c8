/*
 * Keeps two matrices for the ImageView: a base matrix that fits the drawable into the view, and a
 * zoom matrix that gestures scale and move. apply() joins them into the image matrix. Every touch
 * goes to a scale detector and then to a gesture detector. Pinch and double tap both go through
 * onScale, which keeps the zoom matrix's scale between 1 and 3, and scroll goes through onDrag,
 * which pans only while zoomed in. update() needs the view laid out, so it posts a retry while the
 * width is still zero.
 */
package com.zentevio.mobile.library.component.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zentevio.mobile.library.component.photoview.gestures.OnGestureListener;

/**
 * Adds zoom (pinch, double tap) and drag to an ImageView, and reports single taps to an
 * OnViewTapListener. cleanup() detaches it from the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	/**
	 * Called for a confirmed single tap with the MotionEvent's view coordinates; a double tap
	 * zooms instead of calling it.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * These levels apply to the zoom matrix alone, so 1 means the fitted size; double tap cycles
	 * 1, 2, 3 and back to 1.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Holds the user's zoom and pan; update() clears it, and so does onScale when the zoom falls
	 * back to 1.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused on each apply() to hold the base matrix followed by the zoom matrix.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private OnViewTapListener mViewTapListener;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Example: at scale 1.5 the target is 2 (factor 1.33); at 2.5 it is 3; at 3 it is
				// 1, so the factor is 1/3, and onScale then resets the zoom matrix.
				float scale = getScale();
				float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
				onScale(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A scroll during a pinch is ignored, so a two-finger move zooms without also
				// panning.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				onDrag(-distanceX, -distanceY);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is the change since its last event, so repeated calls
				// multiply up in the zoom matrix.
				PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// Fits the image at once; if the view has no width yet, update() posts its own retry.
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getScale() {
		// Reads only the zoom matrix's X scale; it leaves out the base fit. Every postScale here
		// uses equal x and y factors and nothing rotates, so X stands for both.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Fits the drawable into the view (centre inside) and resets the zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		// ImageView uses setImageMatrix only when the scale type is MATRIX.
		mImageView.setScaleType(ScaleType.MATRIX);
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		int vw = mImageView.getWidth(), vh = mImageView.getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: a 1080x1920 view and a 2000x1000 drawable give min(0.54, 1.92) = 0.54, so
			// the image is 1080x540 and moves down by (1920 - 540) / 2 = 690.
			float s = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
			mBaseMatrix.postScale(s, s);
			mBaseMatrix.postTranslate((vw - d.getIntrinsicWidth() * s) / 2, (vh - d.getIntrinsicHeight() * s) / 2);
		} else if (vw == 0) {
			mImageView.post(new Runnable() {
				@Override
				public void run() {
					// cleanup() may have cleared mImageView before the posted run, and the width
					// may still be zero.
					if (mImageView != null && mImageView.getWidth() > 0) {
						update();
					}
				}
			});
		}
		// Runs even when no fit was computed, so the reset zoom also shows on screen.
		apply();
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		// The zoom is post-concatenated, so zoom and pan act in view coordinates on the image
		// after it is fitted.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	@Override
	public void onDrag(float dx, float dy) {
		// At scale 1 a drag changes nothing, so the fitted image stays in place.
		if (getScale() > MIN_SCALE) {
			mSuppMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// At or above 3 only zoom-out factors pass, and at or below 1 only zoom-in factors pass;
		// for example, scale 3 with factor 1.1 is skipped.
		if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
			// Clamps the result. Example: scale 2.5 with factor 1.5 gives 3.75, clamped to 3, so
			// the zoom matrix is scaled by 1.2 around the focus.
			float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
			mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
			// The clamp returns MIN_SCALE itself, so this exact compare matches. The reset drops
			// any pan left over and puts the image back in its fitted place.
			if (target == MIN_SCALE) {
				mSuppMatrix.reset();
			}
			apply();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// After cleanup() the attacher passes events on unhandled.
		if (mImageView == null) {
			return false;
		}
		// The scale detector runs first, so isInProgress() is current when onScroll checks it.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		if (getScale() > MIN_SCALE && v.getParent() != null) {
			// While zoomed in, the parent is asked not to take over the touch stream until
			// ACTION_UP, so drags pan the image.
			v.getParent().requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP);
		}
		// Returning true consumes every event, so the view's own onTouchEvent never gets them.
		return true;
	}

	/** Detaches from the ImageView; call when the view is thrown away. */
	public void cleanup() {
		if (mImageView != null) {
			mImageView.setOnTouchListener(null);
		}
		mViewTapListener = null;
		mImageView = null;
	}
}
