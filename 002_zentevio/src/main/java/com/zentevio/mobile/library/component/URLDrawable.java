/*
 * Shows a placeholder drawable at once and swaps in the image once ThumbnailUtil has loaded it,
 * then passes the loaded image on to the caller's callback. Drawing is handed to whichever inner
 * drawable is current, and setDrawable resizes both that drawable and this wrapper to the inner
 * drawable's intrinsic size.
 */
package com.zentevio.mobile.library.component;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.image.ThumbnailUtil;

public class URLDrawable extends BitmapDrawable {
	
	private URLDrawable _this = URLDrawable.this;
	
	protected Drawable drawable;
	
	protected AsyncTaskPostExe<BitmapDrawable> asyncExe;
	
	protected AsyncTaskPostExe<BitmapDrawable> updateExe;
	
	/**
	 * 
	 * @param df default drawable
	 * @param data the image to retrieve
	 * @param asyncTaskPostExe callback run once the image is loaded
	 */
	public URLDrawable(Drawable df, Object data, AsyncTaskPostExe<BitmapDrawable> asyncTaskPostExe) {
        setDrawable(df);

        this.asyncExe = asyncTaskPostExe;
        // The internal callback installs the loaded image before calling the caller's asyncExe, so
        // the caller sees this drawable already resized to the new image.
        updateExe = new AsyncTaskPostExe<BitmapDrawable>() {
			@Override
			protected void onPostExecute(BitmapDrawable target) {
				URLDrawable.this.setDrawable(target);
				URLDrawable.this.asyncExe.runExecute(target);
			}
        };
        
        ThumbnailUtil.getInstance().loadBitmapDrawable(data, updateExe);
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		
		// The inner drawable and this wrapper get the same bounds, so a host that lays out by this
		// drawable's bounds reserves exactly the area that draw paints.
		this.drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
					+ drawable.getIntrinsicHeight());
		
		_this.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
				+ drawable.getIntrinsicHeight());
	}
}
