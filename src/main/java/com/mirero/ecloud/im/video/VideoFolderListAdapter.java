/*
 * Binds a list of VideoInfoItem records to grid cells that show a frame of each video and a
 * selection checkbox. Frames are decoded on demand in getView with MediaMetadataRetriever and
 * cached per file path behind soft references, so the system may reclaim them and the next bind
 * decodes again. Checkbox clicks write the selection into the item first and then call the
 * registered ImageSelectListener, which may reverse it. destory recycles every cached bitmap and
 * must run only once no cell still displays them.
 */
package com.mirero.ecloud.im.video;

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
import java.util.HashMap;
import java.util.List;

public class VideoFolderListAdapter extends BaseAdapter {
	public interface ImageSelectListener {
		public void onImageSelect(boolean isChecked, int position,
				CheckBox checkbox);
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
	}

	/**
	 * Keyed by absolute file path; a key can stay present after its bitmap has been collected, and
	 * getView treats that as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private List<VideoInfoItem> item;
	private ImageSelectListener imageSelectListener;
	private LayoutInflater inflater;

	public VideoFolderListAdapter(Context context, List<VideoInfoItem> items,
			View parent) {
		this.item = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void setImageSelectListener(ImageSelectListener l) {
		this.imageSelectListener = l;
	}

	public int getCount() {
		return item.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so this belongs after the grid is torn down, as in
	 * the owning activity's onDestroy.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoInfoItem model = item.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_info_list_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ImageView img = viewHolder.imageView;
		Bitmap bitmap = null;
		if (imageCache.containsKey(model.getFilePath())) {
			SoftReference<Bitmap> softReference = imageCache.get(model
					.getFilePath());
			bitmap = softReference.get();
		}
		if (bitmap == null) {
			bitmap = getFirstFrame(model.getFilePath());
			if (bitmap != null) {
				imageCache.put(model.getFilePath(), new SoftReference<Bitmap>(
						bitmap));
			}
		}
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			// Clears any frame left in a recycled cell from the item it showed before.
			img.setImageBitmap(null);
		}
		final CheckBox checkBox = viewHolder.checkBox;
		// Selection state is reapplied on every bind because recycled cells carry the previous
		// item's checkbox and color filter.
		checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			img.clearColorFilter();
		}
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean checked = checkBox.isChecked();
				// The model changes before the listener runs, so a listener that counts selected
				// items already sees this one.
				model.setSelected(checked);
				if (checked) {
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(),
							position, checkBox);
				}

			}
		});
		return convertView;
	}

	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Without a time argument the retriever picks a representative frame; a file it cannot
			// open throws RuntimeException, which leaves the cell blank.
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
