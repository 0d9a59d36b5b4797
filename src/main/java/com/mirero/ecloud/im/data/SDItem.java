package com.mirero.ecloud.im.data;

import java.io.File;

/**
 * One entry of the file browsers (SDActivity, FilePhoneActivity): a file or folder on the device,
 * its name as listed, and whether the user has checked it for sending.
 */
public class SDItem {

	private File file;
	private String name;
	private boolean selected;

	public SDItem(File file, String name, boolean selected) {
		this.file = file;
		this.name = name;
		this.selected = selected;
	}

	public File getFile() {
		return file;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
