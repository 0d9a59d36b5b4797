package com.mirero.ecloud.model;

/**
 * One picture folder of the gallery: its name, the number of pictures and the picture shown for it.
 */
public class PictureFolder {

	private String name;
	private int count;
	private long imageid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
}
