/*
 * Shares one lazily built bitmap LRU cache among callers through a static use count. Each
 * getInstance() must be paired with one release(). The last release empties the cache and drops
 * the singleton, so the next getInstance() builds a new one.
 */
package com.dordator.android.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dordator.android.Logic.ImageLoaderLogic;

/**
 * 图片缓存类，按引用计数共享一个LruCache实例
 */
public class BitmapCache implements ImageLoaderLogic.ImageCache {

	private static final String TAG = "BitmapCache";

	private static BitmapCache bitmapCache;

	/**
	 * 缓存容器
	 */
	private LruCache<String, Bitmap> cache;

	/**
	 * 记录使用数量
	 */
	private static int useCount;

	/**
	 * 使用的时候先调用getInstance()
	 */
	public static BitmapCache getInstance() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache();

		}

		useCount += 1;
		Log.log(TAG, "getInstance-" + useCount + "处正在使用！");
		return bitmapCache;
	}

	// 初始化缓存大小
	private BitmapCache() {
		// The limit is 10 * 1024 * 1024 = 10485760 bytes, since sizeOf counts bytes. For example,
		// a 100x100 ARGB_8888 bitmap typically costs 400 * 100 = 40000.
		cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 按图片占用的字节数计算大小
				return value.getRowBytes() * value.getHeight();
			}

		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Stores only when the url is absent, so an existing entry is never replaced.
		if (cache != null && cache.get(url) == null) {
			cache.put(url, bitmap);
		}
	}

	/**
	 * 在适当的时候释放缓存
	 */
	public void release() {
		useCount -= 1;
		if (useCount <= 0) {
			Log.log(TAG, "release-0处使用，开始释放资源！");

			if (cache != null) {

				if (cache.size() > 0) {
					cache.evictAll();
				}

				cache = null;
			}

			bitmapCache = null;

		} else {
			Log.log(TAG, "release-" + useCount + "处还正在使用！");
		}
	}
}
