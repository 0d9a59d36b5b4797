package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures of the device, for sizing dialogs.
 */
public class UiHelper {

	private static UiHelper instance;

	private final Context context;

	private UiHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UiHelper(context);
		}
		return instance;
	}

	/** Puts the screen's width and height in pixels into size[0] and size[1]. */
	public void getScreenSize(int[] size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
	}
}
