/*
 * Loads bitmaps off the UI thread and shows each one in the ImageView whose tag matches its
 * request. A bitmap is either a MediaStore thumbnail looked up by row id, or a file decoded from a
 * path. Each request builds an ImageLoadTask on AsyncTask.THREAD_POOL_EXECUTOR, stores the bitmap
 * in an ImageCache, and then searches the root view by tag. When the four-argument constructor
 * receives a GridView, a scroll listener loads the visible positions once on first display and
 * again whenever scrolling stops, using the id or path list chosen by loadType. An optional
 * ImageLoadListener hears the outcome of each task.
 */
package com.mirero.ecloud.im.multimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirero.ecloud.utils.ImageUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p> 
 * 异步加载图片，用户滑动停止时,自动加载当前焦点条目的子条目
 * </p>
 */
public class AsyncImageLoader {

	
	/**
	 * 是否使用TouchImageView作为预览的view
	 */
	public static final boolean USE_TOUCHIMAGEVIEW = true;

	/**
	 * 加载任务
	 */
	private class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {
		
		/**
		 * 图片id
		 */
		private long imageid;
		
		/**
		 * 图片路径
		 */
		private String imagePath;
		
		/**
		 * 任务加载类型
		 */
		private int loadType;
		
		
		/**
		 * May be null, in which case onPostExecute only updates the views.
		 */
		private ImageLoadListener listener;
		
		/**
		 * 任务加载类型为底层加载时
		 * @param imageid
		 */
		public ImageLoadTask(long imageid,ImageLoadListener listener, int loadType) {
			this.imageid = imageid;
			this.loadType = loadType;
			this.listener = listener;
		}
		
		/**
		 * 任务加载类型为原生加载时
		 * @param imagePath
		 */
		public ImageLoadTask(String imagePath,ImageLoadListener listener, int loadType) {
			this.imagePath = imagePath;
			this.loadType = loadType;
			this.listener = listener;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the task is registered for cancel()
			// even if it is cancelled before any work starts.
			taskVector.add(this);
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			// The varargs params are never read; the task uses the id or path captured by its
			// constructor.
			Bitmap bitmap = null;
			try {
				// LOAD_BY_ID loads the MediaStore thumbnail for a row id. LOAD_BY_PATH decodes the file at
				// imagePath. Any other value returns null.
				if (ImageCache.LOAD_BY_ID == loadType) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					// RGB_565 uses two bytes per pixel instead of four, so a 512x384 bitmap takes
					// 393,216 bytes rather than 786,432.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					
					ContentResolver cr = context.getContentResolver();
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageid,
							MediaStore.Images.Thumbnails.MINI_KIND, options);
					if (bitmap != null) {
						// The bitmap is cached on the background thread before onPostExecute runs,
						// so a later getBitmapFromMemCache call for the same id finds it without
						// starting a new task.
						cache.addBitmapToMemoryCache(imageid, bitmap);
					}
				} else if (ImageCache.LOAD_BY_PATH == loadType) {
					
						bitmap = ImageUtil.decodeImage(imagePath);
						if (bitmap != null) {
							cache.addBitmapToMemoryCache(imagePath, bitmap);
						}
				}

			} catch (Exception e) {
				// Any failure leaves bitmap null, and onPostExecute reports that as onFail.
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			// The views are looked up by tag when the task finishes, not held from the start, so a
			// recycled cell that now carries a different tag is left alone.
			ImageView iv = null;
			ImageView iv_def = null;
			if(ImageCache.LOAD_BY_ID == loadType) {
				 // findViewWithTag matches with equals. The tag must be a boxed Long for LOAD_BY_ID,
				 // with id + "default" marking the placeholder, and the path string for LOAD_BY_PATH.
				 iv = (ImageView) view.findViewWithTag(this.imageid);
				 // The id is concatenated to a string, so id 42 looks for the tag "42default".
				 iv_def = (ImageView) view.findViewWithTag(this.imageid+"default");
			} else if(ImageCache.LOAD_BY_PATH == loadType){
				iv = (ImageView) view.findViewWithTag(this.imagePath);
			}
			if (iv != null) {
				// A null result clears the image.
				iv.setImageBitmap(result);
			}
			if(iv_def != null) {
				// The placeholder is hidden whether or not a bitmap arrived.
				iv_def.setVisibility(View.GONE);
			}
			
			if(listener != null) {
				if(result!= null) {
					listener.onSuccess(result);
				}else {
					listener.onFail();
				}
			}
		}
	};

	/**
	 * Delays loading during scrolling and loads the visible range only once the list is idle.
	 */
	private class ViewScrollerListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Uses the range last recorded by onScroll, because this callback receives no
				// positions.
				loadImages(mFirstVisibleItem, mVisibleItemCount);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recorded on every scroll callback so the idle handler knows the final visible range.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 进入当前Activity，如果用户点进某个文件夹，加载下相应可视文件夹列表的缩略图
			// 当文件列表滚动时，不加载，用户停止滚动时，再加载
			if (isFirstEnterThisActivity && visibleItemCount > 0) {

				// For example, firstVisibleItem 0 and visibleItemCount 6 load positions 0 through
				// 5; the flag then stops this branch from running again.
				loadImages(firstVisibleItem, visibleItemCount);
				isFirstEnterThisActivity = false;
			}
		}

	};

	/**
	 * Root view that findViewWithTag searches when a task completes.
	 */
	private View view;
	/**
	 * Each started task adds itself here in onPreExecute, and cancel() walks this list.
	 */
	private Vector<ImageLoadTask> taskVector = new Vector<ImageLoadTask>();
	private ImageLoadListener imageLoadListener;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnterThisActivity = true;
	/**
	 * 数据集合
	 */
	private List<Long> imageIds;
	/**
	 * 图片路径集合
	 */
	private List<String> imagePaths;
	/**
	 * 图片加载类型,1为本地加载,0为底层加载
	 */
	private int loadType;
	private ImageCache cache;
	private Context context;
	
	@SuppressWarnings("static-access")
	public AsyncImageLoader(Context context,View view,int loadType) {
		this.context = context;
		this.view = view;
		this.cache = new ImageCache(loadType);
	}
	
	@SuppressWarnings("static-access")
	public AsyncImageLoader(Context context, View view,
			List<?> dataSet, int loadType) {
		this.context = context;
		this.view = view;
		this.cache = new ImageCache(loadType);
		this.loadType = loadType;
		
		if (ImageCache.LOAD_BY_ID == loadType) {
			// The cast is unchecked, so a list with the wrong element type fails only when
			// loadImages reads an element.
			this.imageIds = (List<Long>) dataSet;
		} else if (ImageCache.LOAD_BY_PATH == loadType) {
			this.imagePaths = (List<String>) dataSet;
		}
		// Only a GridView gets the scroll listener; any other view relies on explicit loadImage
		// calls.
		if (view instanceof GridView) {
			((GridView) view).setOnScrollListener(new ViewScrollerListener());
		}
	}
	
	public void setImageLoadListener(ImageLoadListener listener) {
		this.imageLoadListener = listener;
	}

	/**
	 * 根据id查询
	 * @param imageId
	 */
	public void loadImage(long imageId) {
		// Passes no listener, so only the tagged views are updated.
		new ImageLoadTask(imageId,null, ImageCache.LOAD_BY_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	public void loadImage(long imageId,ImageLoadListener listener) {
		new ImageLoadTask(imageId,listener, ImageCache.LOAD_BY_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	public void loadImage(String imagePath) {
		new ImageLoadTask(imagePath,null, ImageCache.LOAD_BY_PATH).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	public void loadImage(String imagePath,ImageLoadListener listener) {
		new ImageLoadTask(imagePath,listener, ImageCache.LOAD_BY_PATH).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	private void loadImages(int firstVisibleItem, int visibleItemCount) {
		// Indexes the list directly, so first 4 and count 3 read elements 4, 5 and 6; the range
		// must lie within the list or get throws.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (ImageCache.LOAD_BY_ID == loadType) {
				loadImage(imageIds.get(i),imageLoadListener);
			} else if (ImageCache.LOAD_BY_PATH == loadType) {
				loadImage(imagePaths.get(i), imageLoadListener);
			}
		}
	}
	
	public void cancel() {
		Iterator<ImageLoadTask> iterator = this.taskVector.iterator();
		while (iterator.hasNext()) {
			ImageLoadTask task = iterator.next();
			// cancel(true) may interrupt a running doInBackground; a cancelled task calls
			// onCancelled instead of onPostExecute, so its view is not updated.
			if (!task.isCancelled())
				task.cancel(true);
		}
	}
	
	
	
	/**
	 * 根据图片id，从缓存中去取bitmap数据
	 * @param imageId
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(long imageId) {
		// Only returns what the tasks have already cached; it never starts a load.
		return cache.getBitmapFromMemCache(imageId);
	}
	
	/**
	 * 根据图片路径，从缓存中取bitmap数据
	 * @param imagePath
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String imagePath) {
		return cache.getBitmapFromMemCache(imagePath);
	}
	
	/**
	 * 清除缓存
	 */
	public void clearCache(){
		cache.clearCache();
	}
	
	
	/**
	 * Both callbacks run on the UI thread from onPostExecute.
	 */
	public interface ImageLoadListener{
		void onSuccess(Bitmap bitmap);
		void onFail();
	}
}
