// Stand-in for it.sephiroth.demo.slider.widget.MultiDirectionSlidingDrawer (the sliding-drawer demo widget the
// CRM "recent" lists use; no registry serves it): a plain open/close drawer without the drag animation.
package it.sephiroth.demo.slider.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.sephiroth.demo.slider.R;

/**
 * A drawer of a handle and a content view (ids from the handle/content attributes). Closed, the
 * content is hidden; open, it shows. A tap on the handle toggles it when allowSingleTap is set
 * (the default). The direction attribute picks the orientation: topToBottom and bottomToTop lay
 * the children out vertically, the others horizontally; the children keep their order.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	private static final int ORIENTATION_RTL = 0;
	private static final int ORIENTATION_BTT = 1;
	private static final int ORIENTATION_LTR = 2;
	private static final int ORIENTATION_TTB = 3;

	private final int mHandleId;
	private final int mContentId;
	private final boolean mAllowSingleTap;
	private View mHandle;
	private View mContent;
	private boolean mExpanded;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		a.recycle();
		if (mHandleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
		}
		if (mContentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
		}
		setOrientation(direction == ORIENTATION_TTB || direction == ORIENTATION_BTT ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
		}
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute must refer to an existing child.");
		}
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAllowSingleTap) {
					animateToggle();
				}
			}
		});
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public void animateToggle() {
		if (mExpanded) {
			animateClose();
		} else {
			animateOpen();
		}
	}

	/**
	 * Shows the content; the open listener hears of it only when the drawer was closed.
	 */
	public void animateOpen() {
		if (mExpanded) {
			return;
		}
		mExpanded = true;
		mContent.setVisibility(View.VISIBLE);
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	/**
	 * Hides the content; the close listener hears of it only when the drawer was open.
	 */
	public void animateClose() {
		if (!mExpanded) {
			return;
		}
		mExpanded = false;
		mContent.setVisibility(View.GONE);
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}
}
