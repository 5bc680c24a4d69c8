/*
 * Holds one process-wide pair of image fetchers for square thumbnails, one for normal and one for
 * gray loads, each with its own cache name. init must run before getInstance, and only the first
 * init call sets the size and fetchers; later calls change nothing.
 */
package com.zentevio.mobile.util.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;

public class ThumbnailUtil {
	private static ThumbnailUtil thumbnailUtil = null;

	private ImageFetcher imageFetcher;
	private ImageFetcher imageFetcherGray;
	
	public static synchronized void init(Context context, FragmentActivity activity) {
		if (thumbnailUtil == null) {
			// Thumbnail edge is 60 density-independent pixels, truncated to int: density 2.0 gives
			// 120 px, density 1.33 gives 79.
			int targetsize = (int) (60 * context.getResources().getDisplayMetrics().density);
			thumbnailUtil = new ThumbnailUtil(context, activity, targetsize, targetsize);
		}
	}

	/**
	 * Not synchronized, and returns null until init has run.
	 */
	public static ThumbnailUtil getInstance() {
		return thumbnailUtil;
	}

	private ThumbnailUtil(Context context, FragmentActivity activity, int reqWidth,
			int reqHeight) {
		imageFetcher = new ImageFetcher(context, reqWidth, reqWidth);
		imageFetcher.setLoadingImage(R.drawable.trans);
		imageFetcher.addImageCache(activity, "zentevioThumbnail");
		imageFetcher.setImageFadeIn(false);
		
		imageFetcherGray = new ImageFetcher(context, reqWidth, reqWidth);
		imageFetcherGray.setLoadingImage(R.drawable.trans);
		imageFetcherGray.addImageCache(activity, "zentevioThumbnailGray");
		imageFetcherGray.setImageFadeIn(false);
	}

	public void loadImageByUrl(String url, ImageView imageView) {
		imageFetcher.loadImage(url, imageView);
	}
	public void loadImageByUrl(String url, ImageView imageView, boolean isClickEffect) {
		imageFetcher.loadImage(url, imageView, isClickEffect, null);
	}
	public void loadImageByUrl(String url, ImageView imageView,	boolean isClickEffect, Integer loadingRes) {
		imageFetcher.loadImage(url, imageView, isClickEffect, loadingRes);
	}
	/**
	 * Same as the three-argument loadImageByUrl but goes through the gray fetcher and its separate
	 * cache.
	 */
	public void loadImageByUrlGray(String url, ImageView imageView, boolean isClickEffect) {
		imageFetcherGray.loadImage(url, imageView, isClickEffect, null);
	}
	public void loadBitmapDrawable(Object data, AsyncTaskPostExe<BitmapDrawable> asyncTaskPostExe) {
		imageFetcher.loadBitmapDrawable(data, asyncTaskPostExe);
	}
}
