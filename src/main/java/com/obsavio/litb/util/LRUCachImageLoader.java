package com.obsavio.litb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures (album, camera) sampled down to the view's size, keeps them in a memory
 * cache and sets them on the main thread if the view still shows the same path (its tag).
 */
public class LRUCachImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static LRUCachImageLoader sInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Type mType;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private LRUCachImageLoader(int threadCount, Type type) {
		// The cache holds an eighth of the heap limit, counted in bytes like sizeOf. A 256 MB
		// limit gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mType = type;
	}

	/**
	 * Only the first call's threadCount and type take effect. Later arguments are ignored.
	 */
	public static synchronized LRUCachImageLoader getInstance(int threadCount, Type type) {
		if (sInstance == null) {
			sInstance = new LRUCachImageLoader(threadCount, type);
		}
		return sInstance;
	}

	public void loadImage(final String filePath, final ImageView imageView) {
		// The tag records the path the view wants now. If the view is reused for another path, the
		// stale result is dropped on the main thread.
		imageView.setTag(filePath);
		Bitmap bitmap = mLruCache.get(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The size is read here on the calling thread, not inside the task.
		final int[] size = getImageViewSize(imageView);
		addTask(new Runnable() {
			@Override
			public void run() {
				// Checked again because another task for the same path may have filled the cache
				// meanwhile.
				Bitmap bm = mLruCache.get(filePath);
				if (bm == null) {
					bm = decodeSampledBitmap(filePath, size[0], size[1]);
					// An unreadable file caches nothing and leaves the view as it is.
					if (bm == null) {
						return;
					}
					mLruCache.put(filePath, bm);
				}
				final Bitmap result = bm;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Each pool run takes the next task in the loader's order: oldest first (FIFO) or newest
	 * first (LIFO, the rows just scrolled to).
	 */
	private synchronized void addTask(Runnable task) {
		mTaskQueue.add(task);
		// One pool run is added per task, but it runs whichever task takeTask picks, not
		// necessarily this one.
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next = takeTask();
				if (next != null) {
					next.run();
				}
			}
		});
	}

	private synchronized Runnable takeTask() {
		if (mTaskQueue.isEmpty()) {
			return null;
		}
		return mType == Type.FIFO ? mTaskQueue.removeFirst() : mTaskQueue.removeLast();
	}

	/**
	 * Width and height the picture is needed at: the laid out size, else the layout params, else
	 * the max size, else the screen.
	 */
	private int[] getImageViewSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		// Negative layout params (match_parent, wrap_content) fall through to the next source.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		// Integer.MAX_VALUE is ImageView's default maximum, meaning no bound.
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = metrics.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = metrics.heightPixels;
		}
		return new int[]{width, height};
	}

	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass reads the size without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size is the larger rounded ratio. A 4000x3000 file for a 1000x1000 view gives
		// max(4, 3) = 4.
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			sampleSize = Math.max(Math.round(options.outWidth * 1.0f / reqWidth),
					Math.round(options.outHeight * 1.0f / reqHeight));
		}
		options.inSampleSize = Math.max(1, sampleSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
