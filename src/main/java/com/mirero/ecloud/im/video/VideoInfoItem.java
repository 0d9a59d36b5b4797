/*
 * A plain bean with no checks: the path stays null and selected stays false until their setters
 * are called.
 */
package com.mirero.ecloud.im.video;

/**
 * 本地视频列表的一项: 文件路径与是否选中
 */
public class VideoInfoItem {

	private String filePath;

	private boolean selected;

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
}
