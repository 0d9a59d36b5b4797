package com.mirero.ecloud.model;

/**
 * One entry of a robot's menu: the text shown and the key sent.
 */
public class RobotItemMenu {

	private String name;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public RobotItemMenu() {
	}

	public RobotItemMenu(String name, String key) {
		this.name = name;
		this.key = key;
	}
}
