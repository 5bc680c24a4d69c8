/*
 * Draws a picker column by rendering the adapter's item views straight onto its canvas rather than
 * adding them as children. Each draw measures and lays out the current item and up to three
 * neighbours on each side, shifted by the pending scroll offset. A GestureDetector turns drags
 * into scrollOffset, which doScroll converts into whole-item steps through setCurrentItem, and
 * turns taps into one-step moves or click callbacks. Item height is measured from the current item
 * and cached until the adapter is replaced. In cyclic mode, indices wrap modulo the item count;
 * otherwise they stop at the ends.
 */
package com.zentevio.mobile.library.base.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.zentevio.mobile.library.base.R;

/**
 * A vertical wheel picker: shows the adapter's items around the current one, which sits in the
 * middle. Dragging moves it item by item; a tap above or below the middle steps one item.
 * Changing listeners hear every change of the current item.
 */
public class WheelView extends View {

	/**
	 * The measured height holds five rows; onDraw draws 5 / 2 + 1 = 3 rows on each side of the
	 * centre, so partly scrolled rows still fill the edges.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private int itemHeight = 0;
	private float scrollOffset = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private boolean scrolling;

	/**
	 * Only redraws; the cached itemHeight is kept, so items that change size need setViewAdapter
	 * again to be remeasured.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFF999999);
		setBackgroundResource(R.drawable.wheel_bg);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector keep following the gesture and report
				// scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The flag makes onScrollingStarted fire once per drag; onTouchEvent clears it on
				// up or cancel and then fires onScrollingFinished.
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingStarted(WheelView.this);
					}
				}
				doScroll(dy);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int h = getItemHeight();
				int middle = getHeight() / 2;
				// Counts rows from the middle row's top edge. With a height of 200 and h 40, the
				// middle row starts at 80: a tap at y 150 gives floor(1.75) = 1, and y 60 gives
				// floor(-0.5) = -1. floor, not truncation, keeps taps just above the middle row
				// from counting as 0.
				int steps = (int) Math.floor((e.getY() - (middle - h / 2f)) / h);
				int item = currentItem + steps;
				// A tap on the middle row reports a click; other rows step, and out-of-range
				// targets are ignored unless the wheel is cyclic, where setCurrentItem wraps them.
				if (steps == 0) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, currentItem);
					}
				} else if (isValidItemIndex(item)) {
					setCurrentItem(item);
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Clearing the cache makes getItemHeight remeasure with the new adapter's views.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (cyclic) {
				// Double modulo also wraps negatives: with 12 items, -1 becomes (-1 + 12) % 12 =
				// 11 and 13 becomes 1.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without a ConcurrentModificationException.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * With items present, cyclic mode accepts any index, because it is wrapped later.
	 */
	private boolean isValidItemIndex(int index) {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0
				&& (cyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
	}

	/**
	 * Requires a non-null adapter; every caller checks for one before reaching here.
	 */
	private View itemView(int index) {
		if (!isValidItemIndex(index)) {
			return viewAdapter.getEmptyItem(null, null);
		}
		int count = viewAdapter.getItemsCount();
		return viewAdapter.getItem(((index % count) + count) % count, null, null);
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null) {
			View v = itemView(currentItem);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = v.getMeasuredHeight();
		}
		// Falls back to 40 dp when there is no adapter or the item measures 0; the zero is not
		// cached, so the next call measures again.
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	private void doScroll(float dy) {
		scrollOffset += dy;
		int h = getItemHeight();
		// The int cast truncates toward zero and the remainder stays in scrollOffset: with h 40
		// and an offset of 95, it moves 2 items and keeps 15. Positive dy (finger moving up) moves
		// to later items.
		int steps = (int) (scrollOffset / h);
		if (steps != 0) {
			int target = currentItem + steps;
			if (!cyclic) {
				// Clamps to 0..count-1; the offset is consumed even when the clamp leaves the item
				// unchanged, so dragging past an end does not pile up.
				target = Math.max(0, Math.min(viewAdapter == null ? 0 : viewAdapter.getItemsCount() - 1, target));
			}
			scrollOffset -= steps * h;
			setCurrentItem(target);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			// Consumes touches even when disabled or without an adapter, so they do not reach
			// views underneath.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Drops the leftover offset on release, so the wheel snaps to the current item without
			// animation.
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null) {
			View v = itemView(currentItem);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The width comes from the current item's natural width plus padding; wider items
			// elsewhere in the range are not considered.
			width = v.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		// The current row is centred vertically, and row i is drawn at middleTop + i * h -
		// scrollOffset.
		int middleTop = getHeight() / 2 - h / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (!cyclic && (index < 0 || index >= viewAdapter.getItemsCount())) {
				continue;
			}
			View v = itemView(index);
			// Each item view is measured to the full width and one row height, laid out at the
			// origin, and placed on screen by the canvas translation.
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, middleTop + i * h - scrollOffset);
			v.draw(canvas);
			canvas.restore();
		}
		// Two lines frame the selected row.
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + h, getWidth(), middleTop + h, linePaint);
	}
}
