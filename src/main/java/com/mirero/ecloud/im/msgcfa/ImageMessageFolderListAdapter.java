/*
 * Binds picture folder items to rows that show a thumbnail, an optional selection checkbox and a
 * tap-to-enlarge handler. Thumbnails are decoded through FileHelper and kept in a cache of soft
 * references keyed by file path, so the garbage collector may drop them and they are reread on the
 * next bind. Selection state lives in each PictureFolderItem and is reported through
 * ImageSelectListener. destory recycles the cached bitmaps and empties the cache.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.PictureFolderItem;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageMessageFolderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * A soft reference can be cleared at any time, so a key that is present may still yield a null
	 * bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private List<PictureFolderItem> listData;
	private Context mcontext;
	private ImageSelectListener imageSelectListener;
	private SharedPreferences mPrefs;
	public interface ImageSelectListener {
		public void onImageSelect(boolean check, int position, CheckBox check_box);
	}

	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public ImageMessageFolderListAdapter(Context context, List<PictureFolderItem> list, View view) {
		mPrefs = context.getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		this.listData = list;
		inflater = LayoutInflater.from(context);
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycles every cached bitmap that is still held and not yet recycled, then empties the
	 * cache. Call it only once no row still displays these bitmaps.
	 */
	public void destory() {
		Collection<SoftReference<Bitmap>> bmps = this.imageCache.values();
		Iterator<SoftReference<Bitmap>> i = bmps.iterator();
		while (i.hasNext() && i != null) {
			Bitmap b = (i.next()).get();

			if ((b != null) && (!b.isRecycled())) {
				b.recycle();
			}

		}
		System.gc();
		this.imageCache.clear();
	}

	public void clearCache() {

	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final PictureFolderItem model = listData.get(pos);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.gallery_folder_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img = (ImageView) convertView.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 获取到加入到listData集合中的照片路径，通过他得到图片，再setImage并且checkbox的状态
		 * 加入了放大功能，点击图片的时候放大
		 */
		String filePath = model.getFilePath();
		Bitmap bmp = null;
		// A cache hit can still yield null after collection, which falls through to decoding the
		// file again.
		if (imageCache.containsKey(filePath))
			bmp = imageCache.get(filePath).get();
		if (bmp == null) {
			// Only a successful decode is cached, so an unreadable file is retried on every bind
			// and shows the default folder image.
			bmp = FileHelper.readUserAlbum(new File(filePath), 120, 120);
			if (bmp != null)
				imageCache.put(filePath, new SoftReference<Bitmap>(bmp));
		}
		if (bmp != null) {
			holder.default_folder_img.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(bmp);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
		}
		// The gray multiply tint marks selection and is reapplied on each bind because the row
		// view may be recycled.
		holder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}
		final ImageView img = holder.imageView;
		final CheckBox checkBox = holder.checkBox;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the checkbox. The model is updated first, then the
				// tint, and the listener gets the model's value.
				boolean checked = checkBox.isChecked();
				model.setSelected(checked);
				if (checked) {
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null)
					imageSelectListener.onImageSelect(model.isSelected(), pos,
							checkBox);
			}
		});
		/**
		 * 设置放大
		 */
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(mcontext, ImageViewActivity.class);
				i.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				i.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
				// The image id is narrowed to int for the viewer's extra.
				i.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, (int)model.getImageid());
				mcontext.startActivity(i);

				
			}
		});
		// This adapter reads the "isCheckBoxShow" key, which is separate from the
		// "fileItemIscheck" key read by the file list.
		boolean checkShow = mPrefs.getBoolean("isCheckBoxShow", false);
		if(!checkShow){
			holder.checkBox.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public CheckBox checkBox;
		public ImageView imageView;
		public ImageView default_folder_img;
	}

}
