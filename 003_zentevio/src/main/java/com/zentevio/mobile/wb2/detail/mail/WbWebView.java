/*
 * Hosts page content in a WebView that also carries two native child views: child 0 sits at the
 * top and child 1 is pinned at the bottom through AbsoluteLayout params. The heights of these
 * children are mirrored into window.divContainer padding, using scripts this class runs and a JS
 * bridge named WbWebView that the page calls back. startShowWv begins a chain:
 * initHtmlPaddingBottom, then afterGetInitDivContainerHeightPx, then resetHtmlPaddingTop, then
 * afterSetHtmlPaddingTop, and finally resetBottom, which reveals the initially hidden view. Touch
 * interception also scrolls the view vertically while a drag is in progress.
 */
package com.zentevio.mobile.wb2.detail.mail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.zentevio.mobile.library.base.NotObscure;
import com.zentevio.mobile.wb2.WbLinearLayout;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;

public class WbWebView extends WebView {
	/**
	 * Toggled between 1 and 2 and written as the container's marginBottom, so each call changes
	 * the page layout.
	 */
	private int px4Refresh = 2;
	private boolean isDragging;
	/**
	 * Touch slop in px, set once in addWbWebViewInterface; it stays 0 until then.
	 */
	private int scrollSlop;

	private int xStart;//横轴滚动中起始x坐标
	private int yStart;//纵轴滚动中起始y坐标
	
	private int initDivContainerHeightPx = 0;
	/**
	 * Makes addWbWebViewInterface run its body only once per instance.
	 */
	private boolean wbWebViewInterfaceAdded = false;
	public WbWebView(Context context) {
		super(context);
		// Starts hidden; the delayed task in resetBottom is what makes the view visible.
		setVisibility(View.INVISIBLE);//初始隐藏
		addWbWebViewInterface(context);
	}

	public WbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.INVISIBLE);//初始隐藏
		addWbWebViewInterface(context);
	}

	public WbWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.INVISIBLE);//初始隐藏
		addWbWebViewInterface(context);
	}
	
	/**
	 * Joins the snippets in order into one script and loads it as a javascript: URL, for example
	 * ["a;","b;"] becomes window.setTimeout(function(){a;b;},0) on API 16 and above, so the script
	 * runs in a later page task.
	 */
	private void commonRunJs(String[] jsArr){
		String js = "";
		for (int i = 0; i < jsArr.length; i++) {
			js += jsArr[i];
		}
		if(Build.VERSION.SDK_INT >= 16){
			loadUrl("javascript:window.setTimeout(function(){" + js + "},0)");
		} else {
			loadUrl("javascript:" + js);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The method always returns false, so events still reach the children; scrolling happens
		// here only as a side effect.
		int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			xStart = (int) MotionEventCompat.getX(ev, 0);
			yStart = (int) MotionEventCompat.getY(ev, 0);
			isDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			//超过触摸阈值后才算开始拖动
			if (!isDragging && ev.getHistorySize() > 0) {
				int curx = (int) MotionEventCompat.getX(ev, 0);
				int cury = (int) MotionEventCompat.getY(ev, 0);
				int diffx = curx - xStart;
				int diffy = cury - yStart;
				if (Math.abs(diffx) > scrollSlop || Math.abs(diffy) > scrollSlop) {
					isDragging = true;
				}
			}
			if (isDragging && ev.getHistorySize() > 0) {
				//上下移动时自行纵向滚动
				int curx = (int) MotionEventCompat.getX(ev, 0);
				int cury = (int) MotionEventCompat.getY(ev, 0);
				// Deltas are taken against the newest historical sample, so they cover only this
				// batch and not the distance since DOWN.
				int diffx = curx - (int)ev.getHistoricalX(0, ev.getHistorySize() - 1);
				int diffy = cury - (int)ev.getHistoricalY(0, ev.getHistorySize() - 1);

				// Only mostly vertical moves scroll; a tie counts as vertical.
				if (Math.abs(diffx) <= Math.abs(diffy)) {
					// Dragging down 5 px gives -30, which scrolls up 30 px.
					int scrolldis = diffy*-6;//加速滚动
					int curScrollY = getScrollY();
					int scrolledY = curScrollY + scrolldis;
					// The largest scroll offset is the range minus the view height. With a range
					// of 2000 and a height of 800 that is 1200, so a scrollY of 1180 plus 30 gives
					// 1210, which is clamped to scrollTo 1200.
					int miny = computeVerticalScrollRange() - getHeight();
					if(scrolledY >= miny){
						scrollTo(0, miny);
					} else if (scrolledY <= 0){
						scrollTo(0, 0);
					} else {
						scrollBy(0, scrolldis);
					}
				}
			}
		}
		
		return false;
	}
	
	private void addWbWebViewInterface(Context context){
		if(!wbWebViewInterfaceAdded){
			wbWebViewInterfaceAdded = true;
			this.addJavascriptInterface(new WbWebViewInterface(), "WbWebView");
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			scrollSlop = configuration.getScaledTouchSlop();
		}
	}

	/**
	 * Exposed to the page as window.WbWebView. Bridge calls arrive off the UI thread, so each
	 * method moves to the main thread before touching views.
	 */
	class WbWebViewInterface implements NotObscure {
		@JavascriptInterface
		public void afterGetInitDivContainerHeightPx(final int heightDp){
			BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
				@Override
				protected void exe() {
					initDivContainerHeightPx = dpToPx(heightDp);
					
					resetHtmlPaddingTop();
				}
			});
		}
		
		@JavascriptInterface
		public void afterSetHtmlPaddingTop(){
			BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
				@Override
				protected void exe() {
					resetBottom(0, true);
				}
			});
		}

		@JavascriptInterface
		public void notifyHeight(final int offsetHeight) {
			BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
				@Override
				protected void exe() {
					resetBottom(0, true);
				}
			});
		}
	}
	
	//对应wvbottom
	private void initHtmlPaddingBottom(){
		// Needs at least two children. Child 1 must be a WbLinearLayout, or the cast below throws.
		if(getChildCount()>1){
			ViewGroup wvBottom = (ViewGroup)getChildAt(1);
			// Truncates, e.g. 121 px at density 2 gives 60.
			int wvBottomDp = pxToDp(wvBottom.getHeight());
			Log.i(getLogTag(), "wvBottomDp:" + wvBottomDp);
			commonRunJs(new String[]{
					"window.divContainer.style.paddingBottom='"+ wvBottomDp +"px';"
					,"WbWebView.afterGetInitDivContainerHeightPx(window.divContainer.offsetHeight);"
			});
			((WbLinearLayout)wvBottom).setWbOnResizeListener(new WbLinearLayout.WbOnResizeListener() {
				@Override
				public void onResize(int w, int h, int oldw, int oldh) {
					Log.i(getLogTag(), "WbOnResizeListener:" + h);
					int wvBottomDp = pxToDp(h);
					commonRunJs(new String[]{
							"window.divContainer.style.paddingBottom='"+ wvBottomDp +"px';"
					});
					resetBottom(0, true);
				}
			});
		}
	}

	private void setHtmlPaddingTop(int wvTopDp){
		commonRunJs(new String[]{
				"window.divContainer.style.paddingTop='"+ wvTopDp +"px';"
				, "WbWebView.afterSetHtmlPaddingTop();"
		});
	}

	
	//对应wvtop
	public void resetHtmlPaddingTop(){
		if(getChildCount()>1){
			ViewGroup wvTop = (ViewGroup)getChildAt(0);
			int wvTopDp = pxToDp(wvTop.getHeight());
			Log.i(getLogTag(), "wvTopDp:" + wvTopDp);
			setHtmlPaddingTop(wvTopDp);
		}
	}

	private static int dpToPx(int dp){
		// Uses the system display density rather than the view's context, and truncates toward
		// zero.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	private static int pxToDp(int px){
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Child 0 takes the horizontal scroll offset as its x, so it keeps horizontal pace with
		// the content.
		if(getChildCount()>0){
			View c = getChildAt(0);
			LayoutParams lp = ((AbsoluteLayout.LayoutParams)c.getLayoutParams());
			lp.x = l;
			c.setLayoutParams(lp);
		}

		// Passing false avoids the delayed scrollBy, which would fire onScrollChanged again.
		resetBottom(l, false);
	}

	/**
	 * Pins child 1 to the end of the scrollable content, e.g. with a range of 3000 and a height of
	 * 200, y is 2800.
	 */
	public void resetBottom(Integer l, boolean doScrollBy){
		if(getChildCount()>1){
			View c = getChildAt(1);
			LayoutParams lp = ((AbsoluteLayout.LayoutParams)c.getLayoutParams());
			lp.x = l;
			lp.y = computeVerticalScrollRange() - c.getMeasuredHeight();
			try {
				c.setLayoutParams(lp);
			}catch(Exception e){
				Log.e(getLogTag(), "resetBottom err", e);
			}
		}
		// Toggles the margin, then after 100 ms shows the view and scrolls 1 px, which passes
		// through onScrollChanged and re-pins both children.
		if(doScrollBy){ //重绘wv
			refreshWv();
			postDelayed(new BaseRunnalble() {
				@Override
				public void doRun() {
					if(getVisibility() != View.VISIBLE){
						setVisibility(View.VISIBLE);
					}
					scrollBy(0, 1);
				}
			}, 100);
		}
	}
	
	private void refreshWv() {
		if(getChildCount()>1){
			View wvBottom = getChildAt(1);
			View wvTop = getChildAt(1);
				//在1px与2px之间切换，以触发重绘
				if(px4Refresh == 1){
					px4Refresh = 2;
				}else{
					px4Refresh = 1;
				}
				commonRunJs(new String[]{
						"window.divContainer.style.marginBottom='"+ px4Refresh + "px';"
				});
		}
	}

	/**
	 * 滚动到底部，再滚动一次并重绘wv。
	 */
	public void scrollBottom(){
		// Targets the full scroll range; the 1 px nudge and the margin toggle follow in a posted
		// task.
		scrollTo(getScrollX(), computeVerticalScrollRange());
		post(new BaseRunnalble() {
			@Override
			public void doRun() {
				//重绘wv
				scrollBy(0, 1);
				refreshWv();
			}
		});
	}
	
	
	/**
	 * Entry point of the padding chain; BaseDetailInfoView calls it once every subview has
	 * reported ready.
	 */
	public void startShowWv(){
		initHtmlPaddingBottom();
	}

	private String getLogTag() {
		return "zentevio:" + getClass().getName();
	}
}
