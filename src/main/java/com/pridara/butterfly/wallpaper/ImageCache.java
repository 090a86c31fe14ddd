package com.pridara.butterfly.wallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Keeps decoded asset images in memory, up to an eighth of the app's memory class.
 */
public final class ImageCache {
	private static ImageCache instance;

	final LruCache<String, BitmapDrawable> images;

	private ImageCache(int maxBytes) {
		images = new LruCache<String, BitmapDrawable>(maxBytes) {
			@Override
			protected int sizeOf(String assetPath, BitmapDrawable image) {
				return image.getBitmap().getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			instance = new ImageCache(am.getMemoryClass() * 1024 * 1024 / 8);
		}
		return instance;
	}

	/**
	 * Returns the cached image of the asset, or null after starting the task that loads it.
	 */
	public BitmapDrawable getBitmap(String assetPath, ImageLoadTask task) {
		BitmapDrawable image = images.get(assetPath);
		if (image == null)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		return image;
	}
}
