/*
 * Callbacks of the own-profile page: setters for name, sign and avatar, a refresh call, and
 * getMenus, which returns its MyMenuModel list.
 */
package com.mirero.ecloud.ui;

import java.util.ArrayList;

import android.graphics.Bitmap;

import com.mirero.ecloud.model.MyMenuModel;

/**
 * The "me" page, as IMMyController drives it.
 */
public interface MyScreen extends Screen {

	void setUserName(String username);

	void setUserSign(String sign);

	void setAlbum(Bitmap album);

	void setAlbumRes(int resid);

	void notifyChangeData();

	ArrayList<MyMenuModel> getMenus();
}
