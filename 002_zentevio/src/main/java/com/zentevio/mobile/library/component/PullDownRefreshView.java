/*
 * Extends a vertical LinearLayout whose first child is a 50 dp header TextView, hidden by a
 * negative top margin equal to its height. After the first layout it finds the first AbsListView
 * in its subtree, depth first, and listens to that list's touches. While the list is at its top,
 * dragging down lowers the header by half the finger distance and switches between the pull and
 * release statuses; on release, the status chooses between startRefresh and hiding the header.
 * currentStatus is shared by the touch handling, startRefresh and both finish methods, and the
 * posted finish runnables act only while it is still finished.
 */
package com.zentevio.mobile.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh container: a header on top of the list it holds. Dragging the list down
 * from its top shows the header; releasing past the header's height starts the refresh, which
 * calls the listener's onRefresh off the main thread. The caller ends it with finishRefreshing
 * (header slides back) or finishRefreshingQuick (header hidden at once).
 */
public class PullDownRefreshView extends LinearLayout implements View.OnTouchListener {

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	/**
	 * Used only in the worker thread's name.
	 */
	private int mId = -1;
	private final TextView header;
	private int hideHeaderHeight;
	private AbsListView listView;
	/**
	 * Starts finished, so the first pull is not blocked by the refreshing check in onTouch.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * -1 means there is no start point yet; a move that arrives without a down, e.g. when the list
	 * reaches its top mid-drag, takes its start from that move.
	 */
	private float yDown = -1;
	private boolean loadOnce;

	public PullDownRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int h = (int) (50 * context.getResources().getDisplayMetrics().density);
		header.setHeight(h);
		hideHeaderHeight = -h;
		addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		setHeaderMargin(hideHeaderHeight);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The search and listener setup happen on the first layout that finds a list; earlier
		// layouts without one keep trying.
		if (!loadOnce) {
			listView = findList(this);
			if (listView != null) {
				listView.setOnTouchListener(this);
				loadOnce = true;
			}
		}
	}

	private static AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof AbsListView) {
				return (AbsListView) v;
			} else if (v instanceof ViewGroup) {
				AbsListView found = findList((ViewGroup) v);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean atTop() {
		// An empty list counts as at its top, so it can still be pulled.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first item is showing and its top is not scrolled above the list's
		// top padding.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	private void setHeaderMargin(int top) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	private int headerMargin() {
		return ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void showStatus() {
		switch (currentStatus) {
		case STATUS_PULL_TO_REFRESH:
			header.setText("下拉可以刷新");
			break;
		case STATUS_RELEASE_TO_REFRESH:
			header.setText("释放立即刷新");
			break;
		case STATUS_REFRESHING:
			header.setText("正在刷新…");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While refreshing or scrolled into the list, touches go to the list and the start point
		// is dropped.
		if (currentStatus == STATUS_REFRESHING || !atTop()) {
			yDown = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (yDown < 0) {
				yDown = event.getRawY();
			}
			int distance = (int) (event.getRawY() - yDown);
			// A zero or upward drag with the header fully hidden is left to the list, so it
			// scrolls normally.
			if (distance <= 0 && headerMargin() <= hideHeaderHeight) {
				return false;
			}
			// Reads the margin before this move updates it, so the status lags one event. At
			// density 3 the header is 150 px: a 300 px drag gives a margin of 0 (still pull),
			// while 302 px gives 1, and the next move reads release.
			currentStatus = headerMargin() > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			// Halving the distance makes the header follow at half the finger's speed.
			setHeaderMargin(distance / 2 + hideHeaderHeight);
			showStatus();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			yDown = -1;
			// Release past the header's height starts the refresh; a short pull hides the header
			// at once.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefresh();
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				finishRefreshingQuick();
				return true;
			}
			// Any other status, e.g. finished when no move reached the header, falls through, and
			// the list handles the event.
			break;
		default:
			break;
		}
		return false;
	}

	/** Shows the header and runs the listener's onRefresh on a worker thread. */
	public void startRefresh() {
		currentStatus = STATUS_REFRESHING;
		// A margin of 0 shows exactly the whole header while refreshing.
		setHeaderMargin(0);
		showStatus();
		// The final local makes the worker thread call the listener that was set when the refresh
		// started.
		final PullToRefreshListener listener = mListener;
		if (listener != null) {
			new Thread("PullDownRefresh-" + mId) {
				@Override
				public void run() {
					// Runs off the main thread, so it must not touch views directly; the finish
					// methods post their header changes to the view's thread.
					listener.onRefresh();
				}
			}.start();
		}
	}

	public boolean isRefreshing() {
		return currentStatus == STATUS_REFRESHING;
	}

	/** Ends the refresh; the header slides back up. */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		final int from = headerMargin();
		final long start = System.currentTimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// Linear interpolation over 200 ms, stepped about every 16 ms: at 100 ms f is 0.5,
				// so a margin going from 0 to -150 is at -75.
				float f = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
				setHeaderMargin((int) (from + (hideHeaderHeight - from) * f));
				// Stops once the header is hidden, or when the status changes, e.g. a new refresh
				// began, so the animation does not pull the header away from it.
				if (f < 1f && currentStatus == STATUS_REFRESH_FINISHED) {
					postDelayed(this, 16);
				}
			}
		});
	}

	/** Ends the refresh and hides the header at once. */
	public void finishRefreshingQuick() {
		currentStatus = STATUS_REFRESH_FINISHED;
		post(new Runnable() {
			@Override
			public void run() {
				// Skips the hide if a refresh started before this posted runnable ran.
				if (currentStatus == STATUS_REFRESH_FINISHED) {
					setHeaderMargin(hideHeaderHeight);
				}
			}
		});
	}
}
