package com.mirero.ecloud.model;

import java.util.List;

/**
 * One page of the emoticon panel: the emoticons on it and their kind (0 common, 1 "niu").
 */
public class EmoModel {

	private int emoType;
	private List<Integer> emos;

	public int getEmoType() {
		return emoType;
	}

	public void setEmoType(int emoType) {
		this.emoType = emoType;
	}

	public List<Integer> getEmos() {
		return emos;
	}

	public void setEmos(List<Integer> emos) {
		this.emos = emos;
	}
}
