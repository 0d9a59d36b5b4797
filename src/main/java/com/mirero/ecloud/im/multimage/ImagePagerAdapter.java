/*
 * Supplies full-screen pages for a ViewPager over a list of file paths, with each page's image
 * view tagged by its path. For videos (".mp4" suffix) the first frame is decoded when the page is
 * built and kept in a path-keyed soft-reference map. Images load through an AsyncImageLoader in
 * path mode and are set by a listener that posts to the UI thread. Removing a page drops its frame
 * from the map, and destory recycles what remains.
 */
package com.mirero.ecloud.im.multimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirero.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> imagePaths;
	private LayoutInflater inflater;
	private View.OnClickListener pagerClickListener; // 单击事件
	private AsyncImageLoader imageLoader;
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImagePagerAdapter(Context context, List<String> imagePaths,
			ViewPager pager) {
		this.context = context;
		this.imagePaths = imagePaths;
		inflater = LayoutInflater.from(context);
		// Path mode, so the loader's cache is keyed by file path.
		imageLoader = new AsyncImageLoader(context, pager,
				ImageCache.LOAD_BY_PATH);
	}

	public void setPagerClickListener(View.OnClickListener pagerClickListener) {
		this.pagerClickListener = pagerClickListener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		// Each page removal drops only that page's frame from the cache, so its video frame is
		// decoded again on its next instantiate.
		imageCache.remove(((View) object).findViewById(R.id.image).getTag());
	}

	/**
	 * Recycles all frames still held, then empties the map; pages built later decode again.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bmp = softReference.get();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();// 回收图片占用的内存
			}
		}
		System.gc();
		imageCache.clear();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		String imgPath = imagePaths.get(position);
		View itemView = inflater.inflate(R.layout.item_pager_image, view,
				false);
		final ImageView playVideo = (ImageView) itemView
				.findViewById(R.id.ivVideoPlayerIcon);
		final TouchImageView imageView = (TouchImageView) itemView
				.findViewById(R.id.image);
		final ProgressBar bar = (ProgressBar) itemView
				.findViewById(R.id.loading);
		// destroyItem reads this path tag back to drop the page's cache entry.
		imageView.setTag(imgPath);
		// Placeholder shown until a frame or image arrives.
		imageView.setImageResource(R.drawable.pic_thumb_bg);
		// 获取视频图片
		File file = new File(imgPath);
		// Same last-dot suffix rule as the grid: a name ending in ".mp4" counts as video.
		int i = file.getName().lastIndexOf('.');
		String sufix = i >= 0 ? file.getName().substring(i) : "";

		Bitmap bitmap = null;
		if (sufix.equalsIgnoreCase(".mp4")) {
			if (imageCache.containsKey(imgPath)) {
				bitmap = imageCache.get(imgPath).get();
			}
			if (bitmap == null) {
				bitmap = getFirstFrame(imgPath);
				if (bitmap != null) {
					imageCache
							.put(imgPath, new SoftReference<Bitmap>(bitmap));
				}
			}
			bar.setVisibility(View.GONE);
			// A failed decode passes a null bitmap here, which clears the placeholder.
			imageView.setImageBitmap(bitmap);
			playVideo.setVisibility(View.VISIBLE);

		} else {
			// The context must be an Activity, because the success callback casts it to post onto
			// the UI thread.
			imageLoader.loadImage(imagePaths.get(position),
					new AsyncImageLoader.ImageLoadListener() {

						@Override
						public void onSuccess(final Bitmap bitmap) {
							// This first hide runs on the callback's own thread; the posted
							// runnable repeats it on the UI thread.
							bar.setVisibility(View.GONE);
							((Activity) (context)).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									playVideo.setVisibility(View.GONE);
									bar.setVisibility(View.GONE);
									imageView.setImageBitmap(bitmap);
								}
							});
						}

						@Override
						public void onFail() {
							// On failure the placeholder stays showing.
							playVideo.setVisibility(View.GONE);
							bar.setVisibility(View.GONE);
						}
					});
		}
		((ViewPager) view).addView(itemView, 0);
		// The click listener must be set before pages are built; pages made earlier get none.
		if (pagerClickListener != null) {
			imageView.setOnClickListener(pagerClickListener);
		}
		return itemView;
	}

	/**
	 * Returns null if the retriever throws a RuntimeException; the retriever is released either
	 * way.
	 */
	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String path) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(path);
			return media.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A page is the inflated view itself, since instantiateItem returns itemView.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No page state is saved or restored.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}
}
