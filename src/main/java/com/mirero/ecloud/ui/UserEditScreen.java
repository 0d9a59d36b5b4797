/*
 * Setters a profile-editing screen implements so the controller can fill it, one per shown field;
 * the avatar comes either as a Bitmap or as a resource id.
 */
package com.mirero.ecloud.ui;

import android.graphics.Bitmap;

/**
 * The own profile editor, as UserEditController fills it.
 */
public interface UserEditScreen extends Screen {

	void setAlbum(Bitmap bitmap);

	void setAlbumRes(int resId);

	void setUserName(String name);

	void setSex(int sex);

	void setPhone(String phone);

	void setEmail(String email);

	void setDept(String dept);

	void setPosition(String position);

	void setUserCode(String userCode);

	void setTel(String tel);

	void setSign(String sign);

	void setHomeTel(String homeTel);

	void setEmeTel(String emeTel);
}
