package com.hp.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One process-wide Volley RequestQueue and ImageLoader (with an in-memory bitmap cache) for
 * loading remote pictures into ImageViews.
 */
public class VolleyTool {
	private static VolleyTool mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		// The application context, so the queue does not hold on to the first caller's activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	/**
	 * Bitmap cache limited to 1/8 of the VM's maximum memory, counted in bytes.
	 */
	private static class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
}
