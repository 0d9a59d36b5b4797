/*
 * Holds one choice of a single-choice list: a label fixed at construction and a selected flag that
 * can change later.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

/**
 * 单选列表的一项: 显示文字与是否选中
 */
public class SelectItemHolder {

	private String text;

	private boolean selected;

	public SelectItemHolder(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
