/*
 * Binds the shared item list to grid cells, each with a thumbnail, a video badge and a selection
 * box. Items whose name ends in ".mp4" get a first frame decoded on demand and kept under soft
 * references keyed by path. Other items read a bitmap by store id from the AsyncImageLoader's
 * memory cache. A box click updates the item and the cell's tint, then calls the registered
 * listener, which handles limits and totals.
 */
package com.mirero.ecloud.im.multimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mirero.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFolderListAdapter extends BaseAdapter {

	private List<PictureFolderItem> listData;
	private LayoutInflater inflater;
	private ImageSelectListener imageSelectListener;
	private AsyncImageLoader imageLoader;
	/**
	 * Video first frames keyed by file path. Soft references let the collector drop them, so a
	 * lookup may give null and force a new decode.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public GalleryFolderListAdapter(Context context,
			List<PictureFolderItem> listData, View view) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
		List<Long> imageids = new ArrayList<Long>();
		for (PictureFolderItem item : listData) {
			imageids.add(item.getImageid());
		}
		// Ids are copied now, so items added to the list later are unknown to the loader.
		imageLoader = new AsyncImageLoader(context, view, imageids, ImageCache.LOAD_BY_ID);
	}

	public void setImageSelectListener(
			ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	/**
	 * Returns nothing usable; the activity indexes listData by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final PictureFolderItem model = listData.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.gallery_folder_list_item, null);
			holder.videoIconImage = (ImageView) view
					.findViewById(R.id.folder_video_icon_img);
			holder.imageView = (ImageView) view
					.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img = (ImageView) view
					.findViewById(R.id.default_folder_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// 显示默认图
		holder.default_folder_img.setVisibility(View.VISIBLE);
		// Clears any bitmap left in a recycled cell so it does not show the previous row's
		// picture.
		holder.imageView.setImageDrawable(null);

		// 获取视频图片
		File file = new File(model.getFilePath());
		// The suffix starts at the last dot, so "a.MP4" and "clip.v2.mp4" count as video.
		int i = file.getName().lastIndexOf('.');
		String sufix = i >= 0 ? file.getName().substring(i) : "";

		Bitmap bitmap = null;
		if (sufix.equalsIgnoreCase(".mp4")) {
			// A key may map to a cleared reference; that reads as null and falls through to a
			// fresh decode.
			if (imageCache.containsKey(model.getFilePath())) {
				bitmap = imageCache.get(model.getFilePath()).get();
			}
			if (bitmap == null) {
				bitmap = getFirstFrame(model.getFilePath());
				if (bitmap != null) {
					imageCache
							.put(model.getFilePath(), new SoftReference<Bitmap>(bitmap));
				}
			}
			holder.videoIconImage.setVisibility(View.VISIBLE);

		} else {
			// The tags tie the views to this row's id; they are set on every bind, not only on
			// inflation, because cells are recycled.
			holder.imageView.setTag(model.getImageid());
			holder.default_folder_img.setTag(model.getImageid() + "default");
			// Only the memory cache is read here; a miss leaves the default image showing.
			bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
			holder.videoIconImage.setVisibility(View.GONE);
		}

		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			// With no bitmap the default image shows and the video badge is hidden, even for a
			// video whose frame could not be decoded.
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
			holder.videoIconImage.setVisibility(View.GONE);
		}
		holder.checkBox.setChecked(model.isSelected());
		// Selected cells are dimmed with a gray multiply filter. Unselected cells get it cleared,
		// since the view may come from a selected row.
		if (model.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}
		final ImageView img = holder.imageView;
		final CheckBox checkBox = holder.checkBox;
		// The listener is replaced on each bind so it captures this row's model and position.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = checkBox.isChecked();
				// The item flag is set before the listener runs, and the listener may reverse it
				// and uncheck the box, as the activity does past the limit.
				model.setSelected(isChecked);

				if (isChecked) {
					img.setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), position,
							checkBox);
				}
			}
		});
		return view;
	}

	/**
	 * Returns null when the file is absent or the retriever throws a RuntimeException; the
	 * retriever is released in either case.
	 */
	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String path) {
		if (new File(path).exists()) {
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
		} else {
			return null;
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
		public ImageView videoIconImage;
		public ImageView default_folder_img;
	}

	/**
	 * Clears the loader's cache first, then the video frames.
	 */
	public void clearCache() {
		imageLoader.clearCache();
		destory();
	}

	/**
	 * Recycles every frame still referenced, then empties the map, so later binds decode again.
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

	public interface ImageSelectListener {
		public void onImageSelect(boolean isSelect, int index, CheckBox box);
	}

}
