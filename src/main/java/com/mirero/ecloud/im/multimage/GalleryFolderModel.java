package com.mirero.ecloud.im.multimage;

/**
 * 相册中的一个文件夹: 名称、图片数与封面图片
 */
public class GalleryFolderModel {

	private String folderName;

	/** 图片数 */
	private String imgCount;

	/** 封面图片路径 */
	private String imgPath;

	/** 封面图片的媒体库 id */
	private long imageid;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
}
