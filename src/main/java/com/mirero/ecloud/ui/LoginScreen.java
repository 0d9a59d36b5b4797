package com.mirero.ecloud.ui;

/**
 * The login screen, as LoginController reads and fills it.
 */
public interface LoginScreen extends Screen {

	String getUsername();

	String getPassword();

	void setUsername(String username);

	void setPassword(String password);

	boolean isSavePassword();

	void setSavePassword(boolean isSave);

	void setUserNameEditFocus();

	void setPasswordEditFocus();
}
