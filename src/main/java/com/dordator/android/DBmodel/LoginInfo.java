package com.dordator.android.DBmodel;

import android.content.Context;

import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One stored login per user (table LoginUser). The row with isCurrentUser = 1 is the active
 * login; userID is the key, so logging in again as the same user rewrites that user's row.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_LOGINUSER)
public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, columnName = "userID")
	public int userID;
	@DatabaseField(columnName = "userName")
	public String userName;
	@DatabaseField(columnName = "userPWD")
	public String userPWD;
	@DatabaseField(columnName = "userIcon")
	public String userIcon;
	@DatabaseField(columnName = "token")
	public String token;
	/**
	 * 格式：yyyy-MM-dd HH:mm
	 */
	@DatabaseField(columnName = "tokenExpire")
	public String tokenExpire;
	/**
	 * "key=value;" pairs as the login answered them.
	 */
	@DatabaseField(columnName = "cookie")
	public String cookie;
	@DatabaseField(columnName = "cookieExpire")
	public String cookieExpire;
	/**
	 * 1 自动登录，0 否
	 */
	@DatabaseField(columnName = "isAutoLogin")
	public int isAutoLogin;
	/**
	 * 1 当前用户，0 否
	 */
	@DatabaseField(columnName = "isCurrentUser")
	public int isCurrentUser;

	public LoginInfo() {
	}

	/**
	 * userID of the current login, 0 when nobody is logged in.
	 */
	public static int getCurrentUserID(Context context) {
		LoginInfo info = new LoginDao(context).queryLoginData();
		return info == null ? 0 : info.userID;
	}

	/**
	 * access token of the current login, "" when nobody is logged in or no token is stored.
	 */
	public static String getCurrentUserToken(Context context) {
		LoginInfo info = new LoginDao(context).queryLoginData();
		return (info == null || info.token == null) ? "" : info.token;
	}
}
