package com.mirero.ecloud.model;

/**
 * One picture of a flight-image upload: its path, or (itemtype 1) the add button of the picture grid.
 */
public class ImageModel {

	private String path;
	private int itemtype;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
}
