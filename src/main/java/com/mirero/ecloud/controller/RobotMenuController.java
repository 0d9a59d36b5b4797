package com.mirero.ecloud.controller;

import android.text.TextUtils;

import com.mirero.ecloud.model.RobotItemMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Controller of the robot assistant's knowledge menu in the chat with a robot: turns the menu that
 * MenuDownloader stored for the robot (RobotDAO), a JSON array of {"name", "key"} entries, into
 * the items of ChatActivity's knowledge menu.
 */
public class RobotMenuController {

	/** The menu's items in their order; none when no menu is stored or it cannot be read. */
	public ArrayList<RobotItemMenu> parseMenu(String robotMenu) {
		ArrayList<RobotItemMenu> items = new ArrayList<RobotItemMenu>();
		if (TextUtils.isEmpty(robotMenu)) {
			return items;
		}
		try {
			JSONArray menu = new JSONArray(robotMenu);
			for (int i = 0; i < menu.length(); i++) {
				JSONObject item = menu.getJSONObject(i);
				items.add(new RobotItemMenu(item.getString("name"), item.getString("key")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
}
