package com.hp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hp.log.MyLog;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads local image files into ImageViews (remote urls go through Volley). Bitmaps are decoded
 * down-sampled to the view's size on a few worker threads and kept in a memory cache. With
 * Type.LIFO the latest request is decoded first, so while a list scrolls the rows on screen load
 * before the ones already scrolled past. A view that is asked for another path before its picture
 * arrives keeps only the last one. Call loadImage on the main thread.
 */
public class ImageLoader {

	/** 任务队列的调度方式 */
	public enum Type {
		FIFO, LIFO
	}

	private static String tag = "ImageLoader";
	private static final int DEFAULT_THREAD_COUNT = 1;
	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	/** pending decode tasks; workers take from the end (LIFO) or the front (FIFO) */
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Type mType;
	/** the path each view is waiting for; workers read it to skip tasks nobody waits for */
	private final Map<ImageView, String> mViewPaths = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type == null ? Type.LIFO : type;
		// 使用最大可用内存的1/8作为缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		if (threadCount < 1) {
			threadCount = DEFAULT_THREAD_COUNT;
		}
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread("ImageLoader-" + i) {
				@Override
				public void run() {
					while (true) {
						Runnable task = takeTask();
						try {
							task.run();
						} catch (Throwable e) {
							MyLog.e(tag, "load failed: " + e);
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * The shared loader, created with one thread and LIFO order if nobody created it before.
	 */
	public static ImageLoader getInstance() {
		return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
	}

	/**
	 * The shared loader; threadCount and type only count for the call that creates it.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * 加载本地图片 path 到 imageView
	 */
	public void loadImage(final String path, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (path == null || path.length() == 0) {
			mViewPaths.remove(imageView);
			return;
		}
		mViewPaths.put(imageView, path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final int[] size = getImageViewSize(imageView);
		addTask(new Runnable() {

			@Override
			public void run() {
				// 已不再需要的任务直接跳过
				if (!isWanted(imageView, path)) {
					return;
				}
				Bitmap bm = mLruCache.get(path);
				if (bm == null) {
					bm = decodeSampledBitmap(path, size[0], size[1]);
					if (bm == null) {
						MyLog.e(tag, "cannot decode " + path);
						return;
					}
					mLruCache.put(path, bm);
				}
				final Bitmap result = bm;
				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						if (path.equals(mViewPaths.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** Read from a worker: may be slightly stale, then the main thread check decides. */
	private boolean isWanted(ImageView imageView, String path) {
		return path.equals(mViewPaths.get(imageView));
	}

	private void addTask(Runnable task) {
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
			mTaskQueue.notify();
		}
	}

	private Runnable takeTask() {
		synchronized (mTaskQueue) {
			while (mTaskQueue.isEmpty()) {
				try {
					mTaskQueue.wait();
				} catch (InterruptedException e) {
					// keep waiting
				}
			}
			return mType == Type.LIFO ? mTaskQueue.removeLast() : mTaskQueue.removeFirst();
		}
	}

	/**
	 * 根据ImageView获得适当的压缩的宽和高: the laid-out size, else the layout size, else the
	 * screen size.
	 */
	private int[] getImageViewSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (width <= 0) {
			width = metrics.widthPixels;
		}
		if (height <= 0) {
			height = metrics.heightPixels;
		}
		return new int[] { width, height };
	}

	/**
	 * 根据需求的宽和高对图片进行压缩
	 */
	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = Math.round((float) options.outWidth / reqWidth);
			int heightRatio = Math.round((float) options.outHeight / reqHeight);
			sampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
