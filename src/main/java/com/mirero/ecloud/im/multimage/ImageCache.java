/*
 * Holds decoded bitmaps in a memory LRU cache keyed either by media store id or by file path,
 * sized to a third of the heap limit and weighed in kilobytes. A bitmap is added only when its key
 * is absent, and each added key is also recorded in a list. clearCache walks that list to recycle
 * the id cache's bitmaps before dropping that cache.
 */
package com.mirero.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds just one LruCache, chosen by the load type. The other stays null, so its add and
 * get calls do nothing.
 */
public class ImageCache {

	private LruCache<String, Bitmap> pathMemoryCache;
	private LruCache<Long, Bitmap> idMemoryCache;
	private List<String> imagePaths = new ArrayList<String>();
	private List<Long> imageIds = new ArrayList<Long>();
	public static final int LOAD_BY_ID = 0x000;
	public static final int LOAD_BY_PATH = 0x001;

	public ImageCache(int loadType) {
		// Sizes are in KB: a 196608 KB heap limit gives a 65536 KB cache, and a 1000x1000
		// ARGB_8888 bitmap weighs 3906.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 3;
		if (loadType == LOAD_BY_ID) {
			idMemoryCache = new LruCache<Long, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(Long key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		} else if (LOAD_BY_PATH == loadType) {
			pathMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
	}

	/**
	 * 添加到缓存
	 */
	public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
		// An existing entry is kept, not replaced. A key that is evicted and then added again
		// appears twice in imageIds.
		if (getBitmapFromMemCache(key) == null) {
			if (idMemoryCache != null) {
				idMemoryCache.put(key, bitmap);
				imageIds.add(key);
			}
		}
	}

	/**
	 * 添加到缓存
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			if (pathMemoryCache != null) {
				pathMemoryCache.put(key, bitmap);
				imagePaths.add(key);
			}
		}
	}

	/**
	 * 从缓存读取
	 */
	public Bitmap getBitmapFromMemCache(Long key) {
		if (idMemoryCache != null) {
			return idMemoryCache.get(key);
		}
		return null;
	}

	/**
	 * 从缓存读取
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		if (pathMemoryCache != null) {
			return pathMemoryCache.get(key);
		}
		return null;
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		// Acts only on the id cache: it recycles each listed bitmap still cached, empties the
		// cache and nulls it, so later id adds and reads do nothing. Keys already evicted read as
		// null and are skipped.
		Bitmap bitmap;
		if (idMemoryCache != null) {
			//垃圾回收
			for (Long key : imageIds) {
				bitmap = idMemoryCache.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			//手动清除引用
			int count = idMemoryCache.size();
			if (count > 0) {
				idMemoryCache.evictAll();
			}
			idMemoryCache = null;
		}
	}
}
