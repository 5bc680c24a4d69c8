package com.zentevio.mobile.gcd2.components.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;

/**
 * A ListView with a (hidden) refresh header and a "load more" footer. The footer shows only while
 * pull-load is enabled; tapping it or scrolling onto it asks the listener for more rows.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullLoadEnable = false;
	private boolean pullRefreshEnable = false;
	private boolean loading = false;
	private final TextView header;
	private final TextView footer;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setVisibility(View.GONE);
		// a list lays out a GONE row at its full height, so each hidden row sits in a box that shrinks to nothing
		addHeaderView(box(header), null, false);
		footer = new TextView(context);
		footer.setText(R.string.gcd2_xlistview_load_more);
		footer.setPadding(0, 20, 0, 20);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(box(footer), null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	private static View box(View row) {
		FrameLayout box = new FrameLayout(row.getContext());
		box.addView(row);
		return box;
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopLoadMore() {
		loading = false;
	}
}
