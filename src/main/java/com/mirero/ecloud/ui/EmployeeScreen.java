/*
 * Setters a contact-card screen implements, one per profile field, plus the favourite state and
 * calls that hide buttons or user info.
 */
package com.mirero.ecloud.ui;

import android.graphics.Bitmap;

/**
 * A contact card, as IMEmployeeViewController fills it.
 */
public interface EmployeeScreen extends Screen {

	void setUserName(String name);

	void setSex(int sex);

	void setDept(String dept);

	void setPosition(String position);

	void setPhone(String phone);

	void setEmail(String email);

	void setUserCode(String code);

	void setTel(String tel);

	void setSign(String sign);

	void SetAddress(String address);

	void setFax(String fax);

	void setAlbum(Bitmap bm);

	/**
	 * Takes a resource id where setAlbum takes a decoded Bitmap.
	 */
	void setAlbumRes(int resid);

	void setFavorite(boolean favorite);

	void changeFavorite(boolean favorite);

	void hiddenButton();

	void hiddenUserInfo(int hiddenInfo);

	void checkForRobot();
}
