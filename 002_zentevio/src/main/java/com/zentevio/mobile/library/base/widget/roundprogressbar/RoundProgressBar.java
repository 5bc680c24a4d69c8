/*
 * Draws a circular progress indicator: a full background ring, an arc or sector starting at the
 * top that covers the progress percent, and an optional centred label. The constructor reads the
 * settings from styled attributes, with density-scaled defaults. setProgress stores the value and
 * posts a redraw, so it may be called off the main thread. onDraw asks the ProgressAdapter, if one
 * is set, for the percent, colour, style and label, and otherwise computes them from max.
 */
package com.zentevio.mobile.library.base.widget.roundprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zentevio.mobile.library.base.R;

/**
 * A ring progress indicator with a label in the middle. Colours, ring width, text and style
 * (STROKE ring or FILL sector) come from the RoundProgressBar attributes; a ProgressAdapter, when
 * set, decides per progress value the label, the filled percent, the colour and the style.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * Maps a progress value to what the bar shows. status is set by the caller (e.g. a task's
	 * state) for subclasses to read.
	 */
	public static class ProgressAdapter {
		/**
		 * The adapter's own scale; once an adapter is set, the view's max is no longer used for
		 * drawing or the label.
		 */
		protected int maxValue;
		protected int status;
		/**
		 * Package-private, and setProgressAdapter overwrites both defaults, so getColor and
		 * getStyle return the view's attribute values rather than these initial ones.
		 */
		int defaultColor = 0xFF45C01A;
		int defaultStyle = STROKE;

		public ProgressAdapter(int maxValue) {
			this.maxValue = maxValue;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public String getLabel(int progress) {
			return getPercent(progress) + "%";
		}

		public int getPercent(int progress) {
			// Uses long arithmetic so that 100 * progress cannot overflow an int, and truncates:
			// 37 of 120 gives 3700 / 120 = 30. A zero or negative max gives 0 instead of dividing
			// by zero, and the result is not clamped, so progress above max gives more than 100.
			return maxValue <= 0 ? 0 : (int) (100L * progress / maxValue);
		}

		public int getColor(int progress) {
			return defaultColor;
		}

		public int getStyle(int progress) {
			return defaultStyle;
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;
	private ProgressAdapter progressAdapter;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		float density = context.getResources().getDisplayMetrics().density;
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF45C01A);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF333333);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public void setProgressAdapter(ProgressAdapter progressAdapter) {
		this.progressAdapter = progressAdapter;
		if (progressAdapter != null) {
			// Copies the view's ring colour and style into the adapter, so its fallbacks match the
			// XML attributes.
			progressAdapter.defaultColor = roundProgressColor;
			progressAdapter.defaultStyle = style;
		}
		invalidate();
	}

	public ProgressAdapter getProgressAdapter() {
		return progressAdapter;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate, unlike invalidate, can be called from a worker thread.
		postInvalidate();
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// Does not request a redraw, so the new max shows only at the next invalidation.
		this.max = max;
	}

	/** The label shown in the middle for the current progress. */
	public String getLabel() {
		return progressAdapter != null ? progressAdapter.getLabel(progress)
				: (max <= 0 ? 0 : (int) (100L * progress / max)) + "%";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int percent = progressAdapter != null ? progressAdapter.getPercent(progress) : (max <= 0 ? 0 : (int) (100L * progress / max));
		int color = progressAdapter != null ? progressAdapter.getColor(progress) : roundProgressColor;
		int st = progressAdapter != null ? progressAdapter.getStyle(progress) : style;
		// Uses the smaller side so the ring fits a non-square view, anchored at its top-left. Half
		// the stroke is subtracted so the ring stays inside the bounds: for a 100x60 view with a 3
		// px ring, centre is 30 and radius is 28.5.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(color);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		if (st == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The sweep is 360 * percent / 100 degrees, starting at -90 (the top) and running
			// clockwise, so 25 percent gives 90 degrees; useCenter true closes the arc into a
			// filled sector.
			canvas.drawArc(oval, -90, 360f * percent / 100, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
		}

		if (textIsDisplayable) {
			String label = getLabel();
			// Resets the stroke width and style left over from the ring, so the text is drawn
			// filled rather than outlined.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			// On a filled sector the label uses a fixed colour instead of textColor, because it
			// sits on top of the fill.
			paint.setColor(st == FILL ? 0xFFFFFFFF : textColor);
			paint.setTextSize(textSize);
			float w = paint.measureText(label);
			// x centres the measured text width; y puts the baseline half the text size below the
			// centre, minus 2 px, which roughly centres the glyphs vertically.
			canvas.drawText(label, centre - w / 2, centre + textSize / 2 - 2, paint);
		}
	}
}
