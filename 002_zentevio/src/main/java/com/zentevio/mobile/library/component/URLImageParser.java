package com.zentevio.mobile.library.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;

import java.util.HashMap;
import java.util.Map;

/**
 * Html.ImageGetter that returns a placeholder drawable for each image source and fills it in
 * asynchronously.
 */
public class URLImageParser implements Html.ImageGetter {
	
	Context context;
	
	Map<String, Drawable> cache = new HashMap<String, Drawable>();
	
	private AsyncTaskPostExe<BitmapDrawable> asyncTaskPostExe;

	/**
	 * Construct the URLImageParser which will load images asynchronously and notify the callback
	 * @param context, container for TextView
	 * @param asyncTaskPostExe callback run once an image is loaded
	 */
	public URLImageParser(Context context, AsyncTaskPostExe<BitmapDrawable> asyncTaskPostExe) {
		this.context = context;
		this.asyncTaskPostExe = asyncTaskPostExe;
	}


	@Override
	public Drawable getDrawable(String source) {
		// A drawable already cached for this source is returned without starting another load.
		if (cache.get(source) != null) {
			return cache.get(source);
		}
		
		// Each call that misses the cache starts a load at once. The dfimg placeholder is shown
		// until the image arrives.
		return new URLDrawable(context.getResources().getDrawable(R.drawable.dfimg), source, asyncTaskPostExe);
	}
}
