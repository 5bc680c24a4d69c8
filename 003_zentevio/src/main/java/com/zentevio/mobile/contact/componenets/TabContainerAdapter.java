/*
 * Builds a breadcrumb of tabs inside a plain ViewGroup set in a horizontal scroller. Tab 0 is a
 * fixed root label, followed by one tab per node in the shared path list. Rows are bound in
 * getView like a list adapter. notifyDataSetChange rebuilds the whole strip, reuses tab views kept
 * in soft references, and scrolls to the right end once layout is done. Tapping any tab but the
 * last tells the main fragment which node to go back to.
 */
package com.zentevio.mobile.contact.componenets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.tree.TreeNode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TabContainerAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<TreeNode> path;
	private HorizontalScrollView scroller;
	private ViewGroup parent;
	private ContactMainFrag contactMainFrag;
	/**
	 * Caches tab views by position; the garbage collector may clear any entry, and the list never
	 * shrinks when the path gets shorter.
	 */
	private List<SoftReference<View>> itemViewContainer = new ArrayList<SoftReference<View>>();

	public TabContainerAdapter(Context context, HorizontalScrollView scroller, ViewGroup parent, List<TreeNode> path,
			ContactMainFrag contactMainFrag) {
		this.path = path;
		this.context = context;
		this.scroller = scroller;
		this.parent = parent;
		this.contactMainFrag = contactMainFrag;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// One tab for the root plus one per path node, so an empty path still gives a single tab.
		return path.size() + 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new view gets a ViewHolder stored as its plain tag; a reused view gets its holder back
	 * from that tag and is only rebound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.l_contact_tree_tab_item, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.tab_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.tab_imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With path [A, B] there are 3 tabs: 0 is the root label, 1 is A and 2 is B.
		if (position == 0) {
			holder.text.setText("联系人");
		} else {
			holder.text.setText(path.get(position - 1).getText());
		}
		// Every tab but the last is blue with an arrow; the last one, the current node, is grey
		// with no arrow.
		if (position < getCount() - 1) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.text.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.text.setTextColor(context.getResources().getColor(R.color.grey_7D));
		}

		return convertView;
	}

	public void notifyDataSetChange() {
		// Every tab is added again below, so the old children must go first or tabs would double.
		parent.removeAllViews();
		for (int i = 0; i < getCount(); i++) {
			View convertView = null;
			if (i < itemViewContainer.size()) {
				SoftReference<View> temp = itemViewContainer.get(i);
				// The soft reference was cleared, so a fresh view is inflated and stored in the
				// same slot.
				if (temp.get() == null) {
					convertView = getView(i, convertView, parent);
					// 重新加到列表中
					itemViewContainer.set(i, new SoftReference<View>(convertView));
				} else {
					convertView = temp.get();
					// 更新内容
					getView(i, convertView, parent);
				}
			} else {
				// Here i equals the cache size, so add(i, …) appends.
				convertView = getView(i, convertView, parent);
				itemViewContainer.add(i, new SoftReference<View>(convertView));
			}

			// Stores the position under a keyed tag, apart from the holder in the plain tag, so
			// the click handler can read it.
			convertView.setTag(R.id.tab_item_view, i);

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The last tab is the current node and ignores taps. Tab 0 passes null to
					// return to the root. Tab i passes path node i-1, read from the list at tap
					// time.
					int position = (Integer) v.getTag(R.id.tab_item_view);
					if (position == getCount() - 1)
						return;
					if (position == 0) {
						contactMainFrag.lastTreeNodeChange(null);
					} else {
						contactMainFrag.lastTreeNodeChange(path.get(position - 1));
					}
				}
			});
			// Freshly inflated views have no params yet and get wrap-content size; views that were
			// added before keep their own params.
			if (convertView.getLayoutParams() == null) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				parent.addView(convertView, params);
			} else {
				parent.addView(convertView);
			}
		}

		// Scroll to the last tab once the tabs have been laid out
		final HorizontalScrollView finalScroller = scroller;
		// A listener is added on each rebuild and waits for a layout pass with a nonzero width.
		// scrollTo(width, 0) is clamped by the scroller to its largest offset, which shows the
		// last tab. The listener then unregisters itself; while width is 0 it stays and tries
		// again on the next pass.
		parent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("javadoc")
			public void onGlobalLayout() {
				final int width = parent.getWidth();
				if (width > 0) {
					finalScroller.scrollTo(width, 0);
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						removeLayoutListenerPre16(parent.getViewTreeObserver(), this);

					} else {
						removeLayoutListenerPre16(parent.getViewTreeObserver(), this);
					}

				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void removeLayoutListenerPre16(ViewTreeObserver observer, OnGlobalLayoutListener listener) {
		// removeGlobalOnLayoutListener is the deprecated name, which exists on every API level.
		observer.removeGlobalOnLayoutListener(listener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeLayoutListenerPost16(ViewTreeObserver observer, OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Keeps the tab's text and arrow views so rebinding does not search the view tree again.
	 */
	final class ViewHolder {
		public TextView text;
		public ImageView imageView;
	}
}
