/*
 * Binds a list of image slots: each item's type selects an add button, a delete button, an empty
 * slot or a picture loaded from its path. A delete-mode flag shared by all rows decides whether
 * delete badges and the delete button show. Decoded pictures live in a path-keyed soft-reference
 * cache that destory recycles and clears.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.FlyImageItemHolder;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FlyImageAdapter extends ArrayAdapter<ImageModel> {
	private LayoutInflater mInflater;
	/**
	 * setDeleteStatus only stores this flag, so the caller must refresh the adapter for rows
	 * already on screen to change.
	 */
	private boolean isDeleteStatus = false;
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
	public FlyImageAdapter(Context context, List<ImageModel> datas) {
		super(context, 0, datas);
		mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDeleteStatus(boolean isDeleteStatus){
		this.isDeleteStatus = isDeleteStatus;
	}
	
	/**
	 * Recycles live cached bitmaps before clearing the map; views still showing them must not be
	 * drawn afterwards.
	 */
	public void destory(){
		for( SoftReference<Bitmap> softReference: imageCache.values()) {
			Bitmap bmp = softReference.get();
			if (bmp != null) {
				if(bmp.isRecycled() == false) 
					bmp.recycle();
			} 
		} 
		System.gc();
		
		imageCache.clear();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyImageItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fly_image_item, null);
			itemHolder = new FlyImageItemHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (FlyImageItemHolder) convertView.getTag();
		}
		ImageModel imageModel = getItem(position);
		// 1: add button, 2: delete button, 3: empty slot, otherwise an image
		if(imageModel.getItemtype() == 1){
			itemHolder.getDeleteItem().setVisibility(View.GONE);
			itemHolder.getIamgeItem().setImageResource(R.drawable.im_member_add_button_selector);
			itemHolder.getIamgeItem().setVisibility(View.VISIBLE);
		}else if(imageModel.getItemtype() == 2){
			itemHolder.getDeleteItem().setVisibility(View.GONE);
			// While delete mode is on, the delete button itself is hidden.
			if(isDeleteStatus){
				itemHolder.getIamgeItem().setVisibility(View.GONE);
			}else{
				itemHolder.getIamgeItem().setVisibility(View.VISIBLE);
			}
			itemHolder.getIamgeItem().setImageResource(R.drawable.im_member_del_button_selector);
		}else if(imageModel.getItemtype() == 3){
			// An empty slot hides both views, leaving the cell blank.
			itemHolder.getDeleteItem().setVisibility(View.GONE);
			itemHolder.getIamgeItem().setVisibility(View.GONE);
		}else{
			// A picture shows its delete badge only in delete mode; the picture itself is then
			// loaded through showImage.
			if(isDeleteStatus){
				itemHolder.getDeleteItem().setVisibility(View.VISIBLE);
				itemHolder.getIamgeItem().setVisibility(View.GONE);
			}else{
				itemHolder.getDeleteItem().setVisibility(View.GONE);
			}
			itemHolder.getIamgeItem().setVisibility(View.VISIBLE);
			showImage(itemHolder.getIamgeItem(),imageModel);
		}
		
		return convertView;
	}
	
	/**
	 * Looks up the path in the cache and decodes with arguments 120 and 120 on a miss or a cleared
	 * reference; a decoded bitmap is cached, a null one is not.
	 */
	private void showImage(ImageView imageView,ImageModel imageModel){
		Bitmap bitmap = null;
		if(imageCache.containsKey(imageModel.getPath())){
			bitmap = imageCache.get(imageModel.getPath()).get();
		}
		if (bitmap == null) {
			bitmap = FileHelper.readImageFile(imageModel.getPath(), 120, 120);
			if(bitmap != null){
				imageCache.put(imageModel.getPath(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			// Clears the image when decoding fails, so a recycled view does not keep the previous
			// item's picture.
			imageView.setImageDrawable(null);
		}
	}
}
