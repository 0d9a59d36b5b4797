package com.mirero.ecloud.im.multimage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片: 媒体库 id、文件路径与是否选中. 可放进 Intent 在选图与预览界面间传递.
 */
public class PictureFolderItem implements Parcelable {

	private long imageid;

	private String filePath;

	private boolean selected;

	public PictureFolderItem() {
	}

	protected PictureFolderItem(Parcel in) {
		imageid = in.readLong();
		filePath = in.readString();
		selected = in.readInt() != 0;
	}

	public static final Creator<PictureFolderItem> CREATOR = new Creator<PictureFolderItem>() {
		@Override
		public PictureFolderItem createFromParcel(Parcel in) {
			return new PictureFolderItem(in);
		}

		@Override
		public PictureFolderItem[] newArray(int size) {
			return new PictureFolderItem[size];
		}
	};

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(imageid);
		dest.writeString(filePath);
		dest.writeInt(selected ? 1 : 0);
	}
}
