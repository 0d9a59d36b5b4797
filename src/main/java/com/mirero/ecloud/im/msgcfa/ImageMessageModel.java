/*
 * One section: an upload time and its images. setImages appends the given items to this section's
 * own list, so the caller may clear or reuse its list afterwards.
 */
package com.mirero.ecloud.im.msgcfa;

import com.mirero.ecloud.im.multimage.PictureFolderItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageModel implements Serializable{
	

	private ArrayList<PictureFolderItem> images = new ArrayList<PictureFolderItem>();
	private Long uploadtime;
	
	public List<PictureFolderItem> getImages() {
		return images;
	}
	public void setImages(List<PictureFolderItem> images) {
		this.images.addAll(images);

	}
	public Long getUploadtime() {
		return uploadtime;
	}
	public void setUploadtime(Long uploadtime) {
	
		this.uploadtime = uploadtime;
	}
	
}
