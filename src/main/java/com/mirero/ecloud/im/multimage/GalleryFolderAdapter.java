/*
 * Binds each GalleryFolderModel to a grid cell that shows the folder name and a cover image. For
 * an ".mp4" path, the cover is a frame read from the video and kept in a path-keyed map of soft
 * references. Any other cover comes from an AsyncImageLoader by MediaStore id; the loader fills
 * the ImageView tagged with that id when its task finishes. onDestroy clears the loader's cache
 * and recycles the stored video frames.
 */
package com.mirero.ecloud.im.multimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {

	private List<GalleryFolderModel> listData;
	private LayoutInflater inflater;

	/**
	 * Soft references let the garbage collector reclaim frames under memory pressure, so get() may
	 * return null and the frame is then read again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private AsyncImageLoader imageLoader;

	public GalleryFolderAdapter(Context context, List<GalleryFolderModel> data,View gridview) {
		listData = data;
		inflater = LayoutInflater.from(context);
		List<Long> imageIds = new ArrayList<Long>();
		for(GalleryFolderModel model : data) {
			imageIds.add(model.getImageid());
		}
		
		// The three-argument constructor attaches no scroll listener, so covers load only from
		// getView.
		imageLoader = new AsyncImageLoader(context,gridview, ImageCache.LOAD_BY_ID);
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GalleryFolderModel data = listData.get(position);
		ViewHolder holder = null;
		// A new cell gets a ViewHolder in its tag; a recycled cell reuses it and skips the
		// findViewById calls.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.gallery_folder_item, null);
			holder.videoImageIcon = (ImageView) view
					.findViewById(R.id.video_icon_img);
			holder.folderImage = (ImageView) view.findViewById(R.id.folder_img);
			holder.folderName = (TextView) view.findViewById(R.id.folder_name);
			holder.folderCount = (TextView) view
					.findViewById(R.id.folder_count);
			holder.default_folder_img = (ImageView) view
					.findViewById(R.id.default_folder_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.folderName.setText(data.getFolderName());
		// Clears the previous folder's cover first, so a recycled cell does not show a stale image
		// while the new one loads.
		holder.folderImage.setImageDrawable(null);
		holder.default_folder_img.setVisibility(View.VISIBLE);
		Bitmap bmp = null;
		File srcFile = new File(data.getImgPath());
		String fileName = srcFile.getName();
		// lastIndexOf finds the last dot, so "a.b.mp4" yields ".mp4".
		int pointIndex = fileName.lastIndexOf('.');
		// 文件名没有扩展名时按图片处理
		String extName = pointIndex >= 0 ? fileName.substring(pointIndex) : "";
		
		if(extName.equalsIgnoreCase(".mp4")) {
			
			//视频类型
			
			if(this.imageCache.containsKey(data.getImgPath())) {
				SoftReference<Bitmap> sbm = imageCache.get(data.getImgPath());
				// Null if the frame was reclaimed, which falls through to reading it again below.
				bmp = sbm.get();
			}
			
			if(bmp==null) {
				bmp = getFirstFrame(data.getImgPath());
				if(bmp!= null) {
					imageCache.put(data.getImgPath(), new SoftReference<Bitmap>(bmp));
				}
				
			}
			holder.videoImageIcon.setVisibility(View.VISIBLE);
			holder.folderImage.setTag(data.getImgPath());
		}else {
			//图片类型
			holder.folderImage.setTag(data.getImageid());
			// A cache hit shows the cover at once without starting a task.
			bmp = imageLoader.getBitmapFromMemCache(data.getImageid());
			holder.videoImageIcon.setVisibility(View.GONE);
		}
		
		if(bmp != null) {
			holder.folderImage.setImageBitmap(bmp);
		}else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.folderImage.setImageBitmap(null);
			holder.videoImageIcon.setVisibility(View.GONE);
			// Each miss starts a task that caches the bitmap and fills the cell tagged with this
			// id.
			imageLoader.loadImage(data.getImageid());
		}
		
		return view;
	}
	

	private class ViewHolder {
		public ImageView folderImage;
		public TextView folderName;
		public TextView folderCount;
		public ImageView videoImageIcon;
		public ImageView default_folder_img;
	}

	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String path){
		// A missing file returns null before a retriever is created.
		if(!new File(path).exists()) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(path);
			// getFrameAtTime() with no time argument may return null, and getView treats that as a
			// miss.
			return media.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// Runs on both the return and the exception path, so the retriever is always
				// released.
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 *  当前Adater销毁掉
	 */
	public void onDestroy() {
			
		// The loader's cache is cleared first, then the video frames are recycled.
		clearCache();
		destory();
	}
	/**
	 * 销毁数据
	 */
	public void destory() {
        
		 Collection<SoftReference<Bitmap>> collection = imageCache.values();
		 Iterator<SoftReference<Bitmap>> iterator = collection.iterator();
            
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next().get();
                
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        // Only frames still reachable and not yet recycled are recycled.
                        bitmap.recycle();
                    }
                }
            }
            
           
            System.gc();
            
            // The map is emptied so no reference to a recycled bitmap stays in it.
            imageCache.clear();
    }
	
	/**
	 * 清除缓存
	 */
	public void clearCache(){
		imageLoader.clearCache();
	}
	
}
