/*
 * loadImage records which address each view waits for, shows a memory-cache hit at once, and
 * otherwise shows a placeholder and passes the address to loadBitmapDrawable. That method runs
 * fetch and then decode on a shared pool of three threads, caches the picture under the address
 * text and calls the callback. The callback sets the picture only if the view still waits for that
 * same address. fetch saves remote pictures in a file named by the MD5 hex of the address and
 * downloads through a temporary file. decode picks a power-of-two sample size from the picture's
 * bounds.
 */
package com.zentevio.mobile.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.util.Hex;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews, scaled down to about the requested size: http(s) addresses are
 * fetched with the app's HttpClient (its session cookies go along) into a disk cache folder named
 * by addImageCache; anything else is read as a local file path. Decoded pictures are kept in a
 * memory cache.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	/**
	 * The pool is static, so every ImageFetcher shares these three worker threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	private final int reqWidth;
	private final int reqHeight;
	private int loadingImage;
	private boolean fadeIn = true;
	private File diskCacheDir;
	/** The address each view waits for, so a recycled view shows only its latest picture. */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The budget is 1/16 of the maximum heap, capped at 8 MiB; a 64 MiB heap gives 4 MiB and a 256
	 * MiB heap gives the 8 MiB cap.
	 */
	private final LruCache<String, BitmapDrawable> memCache = new LruCache<String, BitmapDrawable>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, 8 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			Bitmap b = value.getBitmap();
			// Counts the bitmap's pixel bytes (row bytes times height), with at least 1, so every
			// entry counts against the budget.
			return b == null ? 1 : Math.max(1, b.getRowBytes() * b.getHeight());
		}
	};

	public ImageFetcher(Context context, int reqWidth, int reqHeight) {
		// The application context is kept, so a fetcher built from an Activity does not hold that
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void addImageCache(FragmentActivity activity, String uniqueName) {
		// Without this call, downloads are stored directly in the app cache folder.
		diskCacheDir = new File(context.getCacheDir(), uniqueName);
		diskCacheDir.mkdirs();
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, false, null);
	}

	/**
	 * @param isClickEffect darkens the picture while it is pressed
	 * @param loadingRes    placeholder for this call instead of the loading image
	 */
	public void loadImage(final String url, final ImageView imageView, boolean isClickEffect, Integer loadingRes) {
		if (imageView == null) {
			return;
		}
		if (isClickEffect) {
			// Replaces any touch listener the view had. It returns false, so the view's normal
			// click handling still runs under the darkening.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imageView.setColorFilter(Color.argb(0x55, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						imageView.clearColorFilter();
					}
					return false;
				}
			});
		}
		// A null url is stored as "null", so a callback for an earlier real address no longer
		// matches and cannot overwrite this view.
		pending.put(imageView, String.valueOf(url));
		// The null check comes first because LruCache does not accept null keys.
		BitmapDrawable cached = url == null ? null : memCache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		// A placeholder of 0 means none, so the view keeps whatever it showed before.
		int placeholder = loadingRes != null ? loadingRes : loadingImage;
		if (placeholder != 0) {
			imageView.setImageResource(placeholder);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		loadBitmapDrawable(url, new AsyncTaskPostExe<BitmapDrawable>() {
			@Override
			protected void onPostExecute(BitmapDrawable d) {
				// Drops the result if it is null or if the view has since been given another
				// address; in that case the placeholder or the newer picture stays.
				if (d != null && url.equals(pending.get(imageView))) {
					imageView.setImageDrawable(d);
					if (fadeIn) {
						// Fades in over 200 ms only for pictures that arrive this way, not for
						// memory-cache hits.
						imageView.setAlpha(0f);
						imageView.animate().alpha(1f).setDuration(200).start();
					}
				}
			}
		});
	}

	/** Loads data (an address or a file path) off the main thread and hands the picture (or null) on. */
	public void loadBitmapDrawable(final Object data, final AsyncTaskPostExe<BitmapDrawable> asyncTaskPostExe) {
		// The cache key is the text of data, so any object works as long as its string form is the
		// address or path.
		final String key = String.valueOf(data);
		BitmapDrawable cached = memCache.get(key);
		if (cached != null) {
			// A cache hit calls runExecute at once on the calling thread, without using the pool.
			asyncTaskPostExe.runExecute(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BitmapDrawable d = null;
				try {
					// An exception from fetch or decode is only logged; the callback still runs,
					// with null, so callers must handle null.
					Bitmap b = decode(fetch(key));
					if (b != null) {
						d = new BitmapDrawable(context.getResources(), b);
						// Only successful decodes are cached, so a failed address is tried again
						// on the next request.
						memCache.put(key, d);
					}
				} catch (Exception e) {
					Log.w(TAG, "load " + key + " failed", e);
				}
				asyncTaskPostExe.runExecute(d);
			}
		});
	}

	private File fetch(String key) throws Exception {
		if (!key.startsWith("http://") && !key.startsWith("https://")) {
			return new File(key.startsWith("file://") ? key.substring(7) : key);
		}
		File dir = diskCacheDir != null ? diskCacheDir : context.getCacheDir();
		// The 16-byte MD5 digest gives a 32-character hex name, so any address maps to a
		// fixed-length file name.
		File f = new File(dir, Hex.encode(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))));
		// intern() gives one lock object for each path, so two threads loading the same address do
		// not download it together, while different addresses load in parallel.
		synchronized (f.getAbsolutePath().intern()) {
			// A zero-length file counts as missing and is downloaded again.
			if (!f.exists() || f.length() == 0) {
				// The download goes into a .tmp file that is renamed when done. If the download
				// throws, the stream is still closed, the exception reaches loadBitmapDrawable,
				// and f is not created.
				File tmp = new File(dir, f.getName() + ".tmp");
				OutputStream out = new FileOutputStream(tmp);
				try {
					HcFactory.getGlobalHc().downloadSyn(key, out);
				} finally {
					IOUtils.closeQuietly(out);
				}
				tmp.renameTo(f);
			}
		}
		return f;
	}

	private Bitmap decode(File f) {
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only pass reads the width and height without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		int sample = 1;
		// Doubles the sample size while half the current result still covers both requested sizes.
		// Example: 4000x3000 with a request of 800x600 goes to 2, then 4, and stops because 500 <
		// 800, so the picture decodes at 1000x750. A width or height of 0 or less keeps the sample
		// at 1.
		while (reqWidth > 0 && reqHeight > 0 && o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
	}
}
