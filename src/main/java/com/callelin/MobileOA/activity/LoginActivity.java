/*
 * Drives the sign-in screen, taking the typed user name and password through a chain of network
 * calls before opening the main screen. A successful login saves the session, then shows a
 * one-time declaration dialog per user or goes straight on to fetch the profile, avatar, dashboard
 * data and message settings, each step starting the next from its success callback. Any failure or
 * non-"1" result dismisses the shared wait dialog and stops the chain. The info field is the
 * record being built and saved throughout, and showWaitDialog is reused by every step to report
 * progress.
 */
package com.callelin.MobileOA.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.callelin.MobileOA.DBmodel.LoginInfo;
import com.callelin.MobileOA.Logic.DesktopLogic;
import com.callelin.MobileOA.Logic.ImageDownloadLogic;
import com.callelin.MobileOA.Logic.LoginLogic;
import com.callelin.MobileOA.Logic.MyProfileLogic;
import com.callelin.MobileOA.Logic.SettingLogic;
import com.callelin.MobileOA.R;
import com.callelin.MobileOA.app.GlobalPamas;
import com.callelin.MobileOA.dbDao.LoginDao;
import com.callelin.MobileOA.model.GestureLockEntity;
import com.callelin.MobileOA.model.MyProfileEntity;
import com.callelin.MobileOA.model.response.LoginResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.model.response.SettingsResult;
import com.callelin.MobileOA.utility.BitmapCache;
import com.callelin.MobileOA.utility.Constants;
import com.callelin.MobileOA.utility.ImageUtils;
import com.callelin.MobileOA.utility.Log;
import com.callelin.MobileOA.utility.UpdateContactDeptThread;
import com.callelin.MobileOA.utility.Utils;
import com.callelin.MobileOA.view.CustomAlertDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LoginActivity extends BaseActivity {
	private Dialog dialog;
	private EditText et_username, et_password;
	private CheckBox isAutoLogin;
	/**
	 * Current login record: filled from the intent, replaced on each user name edit by the stored
	 * row for that name, then completed by validate and saveLoginInfo.
	 */
	private LoginInfo info;
	private LoginDao loginDao;

	private LoginResult loginResult;
	private MyProfileLogic mProfileLogic;
	private DesktopLogic workPlatformLogic;
	private SettingLogic sLogic;
	private CustomAlertDialog showWaitDialog;
	private ImageDownloadLogic idLogic;

	private ImageView mImageView;
	private LinearLayout usernameDelete;
	private LinearLayout passwordDelete;

	/**
	 * Read per user id in showDeclarationDialog; true means the declaration dialog must be shown
	 * before continuing.
	 */
	private boolean first_declare = true;
	private BitmapCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginDao = new LoginDao(this);


		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		isAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
		mImageView = (ImageView) findViewById(R.id.image_head);
		usernameDelete = (LinearLayout) findViewById(R.id.iv_username);
		passwordDelete = (LinearLayout) findViewById(R.id.iv_password);
		setUserNamePasswordListener();
		getIntentData();

		
		// Resets the gesture lock state on every entry to this screen, so a lock left from an
		// earlier session is cleared until getProfile stores the new one.
		saveData("all_switch", true);
		saveData("all_gesturelock", false);
		getSP().edit().remove( "gesturelock" ).commit();
		isNeedLogin = false;
	}
	
	public void setData()
	{
		et_username.setText("demo_user");
		et_password.setText("PASSWORD_PLACEHOLDER");
	}

	/**
	 * Shows each field's clear button only while the field has focus and holds text; typing in the
	 * user name also reloads the matching saved account and avatar through checkExist.
	 */
	public void setUserNamePasswordListener() {
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (et_username.getText().toString().length() > 0) {
						usernameDelete.setVisibility(View.VISIBLE);
					}
					et_username.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {

						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (et_username.getText().toString().length() > 0) {
								usernameDelete.setVisibility(View.VISIBLE);
							} else {
								usernameDelete.setVisibility(View.GONE);
							}

							checkExist(et_username.getText().toString().trim());
						}
					});
				} else {
					usernameDelete.setVisibility(View.GONE);
				}
			}
		});

		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (et_password.getText().toString().length() > 0) {
						passwordDelete.setVisibility(View.VISIBLE);
					}
					et_password.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (et_password.getText().toString().length() > 0) {
								passwordDelete.setVisibility(View.VISIBLE);
							} else {
								passwordDelete.setVisibility(View.GONE);
							}
						}
					});
				} else {
					passwordDelete.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * When the caller passes a saved LoginUser, the name and avatar are prefilled; otherwise an
	 * empty record is used so later steps can still write into info.
	 */
	public void getIntentData() {
		info = (LoginInfo) getIntent().getSerializableExtra("LoginUser");
		Log.log("登录者信息", "" + info);
		if (info == null) {
			info = new LoginInfo();
		} else {
			et_username.setText(info.userName);
			loadHeadIcon(false, info.userIcon);
		}
	}

	/**
	 * Swaps info for the saved row of the typed name, so a known user keeps stored fields such as
	 * the icon; an unknown name gets a fresh record and the default avatar.
	 */
	public void checkExist(String userName) {
		info = loginDao.getLoginUser(userName);
		if (info == null) {
			info = new LoginInfo();
			mImageView.setImageResource(R.drawable.moren);
		} else {
			loadHeadIcon(false, info.userIcon);
		}
	}

	@Override
	protected void onClick(int vId) {
		switch (vId) {
		case R.id.iv_username:
			if (et_username != null) {
				et_username.setText("");
			}
			break;
		case R.id.iv_password:
			if (et_password != null) {
				et_password.setText("");
			}
			break;
		case R.id.bt_login:
			if (validate()) {
				login();
			}
			break;
		case R.id.tv_register: {
			Intent intent = new Intent(this, HtmlViewActivity.class);
			intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
			intent.putExtra("moduleName", "帮助");
			intent.putExtra("help", true);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when both trimmed fields are non-empty, copying them into info; the first
	 * empty field gets a prompt and the focus.
	 */
	private boolean validate() {
		boolean validateFlag = false;
		String userName = et_username.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showConfirmDialog("输入不完整", "请输入用户名");
			et_username.requestFocus();
		} else {
			// Typing a different name than the loaded record, ignoring case, first runs userQuit
			// before the record is reused for the new name.
			if( info.userName != null && !userName.equalsIgnoreCase( info.userName ) ) {
				userQuit( );
			}
			info.userName = userName;
			String passWord = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(passWord)) {
				showConfirmDialog("输入不完整", "请输入密码");
				et_password.requestFocus();
			} else {
				info.userPWD = passWord;
				validateFlag = true;
			}
		}
		return validateFlag;
	}

	/**
	 * First step of the chain; the wait dialog created here stays open until a later step
	 * dismisses it or the declaration dialog replaces it.
	 */
	private void login() {
		LoginLogic loginLogic = new LoginLogic() {

			@Override
			public void updateUIBySucess(LoginResult result) {
				loginResult = result;

				showDeclarationDialog(result.user_id);

			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("登录验证失败", result, false);
			}
		};
		showWaitDialog = showWaitDialog("正在登录...");
		// Stored as 1 or 0 rather than a boolean, matching the record's int field.
		info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0;
		loginLogic.login(info);

	}

	/**
	 * Runs after a successful login: saves the session, then branches on whether this user has
	 * already accepted the declaration.
	 */
	private void showDeclarationDialog(int userID){
		String spmsgtime = getSaveStringData( "msg_push_time"+userID, "0" );
		String msgtime = Utils.getMessageTime( );
		// The times are compared as strings, so the stored push time only moves forward; the
		// default "0" sorts before any time text.
		if( spmsgtime.compareTo( msgtime ) < 0 ) {
			saveData( "msg_push_time"+userID, msgtime );
		}

		first_declare = getSaveBooleanData("first_declaration"+userID, true);

		// Saved before the declaration branch, so the session is already stored even if the user
		// later refuses.
		saveLoginInfo(loginResult);
		getToken();

		if (first_declare) {
			showWaitDialog.setCancelable(true);
			showWaitDialog.dismiss();
			createDialog(userID);

		} else {
			modifiedOtherLoginInfo(loginResult);
			getProfile();
		}
	}

	/**
	 * Second step: on rn "1" it stores or clears the gesture lock settings, then continues to the
	 * avatar or directly to the dashboard.
	 */
	private void getProfile() {
		mProfileLogic = new MyProfileLogic(this) {
			@Override
			public void updateUIBySucess(MyProfileEntity result) {
				if (result != null && result.rn != null) {
					if (result.rn.equals("1")) {
						 GestureLockEntity entity = new GestureLockEntity();
						// The lock time is reset to -1 whichever branch below runs.
						saveData( "gesturelock_time", -1l );
						if(result.gesture!=null){
							entity=result.gesture;
							saveData("gesturelock", entity.secret_key);
							saveData("module_list_lock", new Gson().toJson(entity));
						}
						else{
							getSP( ).edit( ).remove( "gesturelock" ).commit( );
                            getSP().edit().remove("module_list_lock").commit();
						}
						
						
						if (result.avatar != null
								&& !result.avatar.trim().equals("")) {
							loadHeadIcon(true, result.avatar);
						} else {
							getDashboard();
						}
						return;
					}
				}
				// Reached for a null result or any rn other than "1", ending the chain without an
				// error message.
				dismissDialog();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("获取用户信息失败", result, false);
			}
		};
		showWaitDialog.updateMessage("获取用户信息...");
		mProfileLogic.profile();
	}

	/**
	 * Shows the avatar from the local cache folder if present, otherwise downloads it; with
	 * hasNext true it always continues to getDashboard, whether the download succeeds, fails or
	 * returns no bitmap.
	 */
	public void loadHeadIcon(final boolean hasNext, String avatar) {
		final String path = "/sdcard/demoOaCache/" + avatar;
		File dirFile = new File(path);
		// A name such as "../x.png" resolves outside the cache folder, so the file is neither read
		// from nor written to disk there.
		final boolean inCacheDir = isInsideDir(new File("/sdcard/demoOaCache/"), dirFile);
		if (!inCacheDir || !dirFile.exists()) {

			File pathdir = new File("/sdcard/demoOaCache/");
			if (!pathdir.exists() || !pathdir.isDirectory()) {
				pathdir.mkdir();
			}

			cache = BitmapCache.getInstance();
			idLogic = new ImageDownloadLogic(cache) {

				@Override
				public void UpdateUIBySucess(Bitmap bitmap) {
					if (bitmap == null) {
					} else {
						Bitmap round = ImageUtils.toRoundCorner(
								getApplicationContext(), bitmap, 100.0F);
						mImageView.setImageBitmap(round);

						// Only images whose path stays in the cache folder are written back, so
						// the next call takes the local branch.
						if (inCacheDir) {
							try {
								ImageUtils.copyImage(bitmap, path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (hasNext) {
						getDashboard();
					}
				};

				@Override
				public void UpdateUIByError(VolleyError error) {
					if (hasNext) {
						getDashboard();
					}
				};
			};
			idLogic.downloadImage(avatar);
		} else {
			Bitmap bitmap = BitmapFactory
					.decodeFile("/sdcard/demoOaCache/" + avatar);
			Bitmap round = ImageUtils.toRoundCorner(getApplicationContext(),
					bitmap, 100.0F);
			mImageView.setImageBitmap(round);
			if (hasNext) {
				getDashboard();
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so "/sdcard/demoOaCache/a.png" passes
	 * while "/sdcard/demoOaCacheX/a.png" or the folder itself does not; an IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Third step: a non-empty dashboard response moves on to the settings request, an empty one
	 * ends the chain.
	 */
	public void getDashboard() {
		workPlatformLogic = new DesktopLogic() {

			@Override
			public void updateUIBySucess(String result) {
				if (!TextUtils.isEmpty(result)) {
					getSettings();
				} else {
					dismissDialog();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("获取工作平台数据失败", result, false);
			}
		};
		showWaitDialog.updateMessage("获取工作平台数据...");
		workPlatformLogic.workPlatform(this);
	}

	/**
	 * Fourth step: only rn "1" reaches the contacts update and the main screen.
	 */
	public void getSettings() {
		sLogic = new SettingLogic() {

			@Override
			public void updateUIBySucess(SettingsResult result) {
				Log.log("获取设置的数据", "" + result);
				if (null != result) {
					if ("1".equals(result.rn)) {
						updatedContactorsData();
						return;
					}
				}
				dismissDialog();
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("获取消息设置失败", result, false);
			}
		};
		showWaitDialog.updateMessage("获取消息提醒设置...");
		sLogic.get();
	}


	/**
	 * The contacts refresh thread is started and left running; the main screen opens at once
	 * without waiting for it.
	 */
	public void updatedContactorsData() {
		dismissDialog();

		UpdateContactDeptThread updateContactDeptThread = new UpdateContactDeptThread(
				this);
		updateContactDeptThread.start();

		intoMainActivity();
	}

	/**
	 * A touch down that reaches the activity, outside any view that consumes it, hides the soft
	 * keyboard while a focused view is attached to a window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					hideKeyboard();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (cache != null) {
			cache.release();
		}
		super.onDestroy();
	}

	/**
	 * Resets the shared navigation positions held in GlobalPamas, marks the user as logged in and
	 * records the contact update time before leaving; finish removes this screen from the back
	 * stack.
	 */
	private void intoMainActivity() {
		GlobalPamas.deptID = 0;
		GlobalPamas.changeId = 0;
		GlobalPamas.click_position = -1;
		GlobalPamas.scroll_right_position = 0;
		GlobalPamas.scroll_position = 0;
		saveData("sp_is_login_out", false);
		saveData("updateContactTime", Utils.getCurrentTime2());
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Per-user declaration dialog: agreeing saves the flag so later logins skip it, opens a new
	 * wait dialog and resumes the chain at the profile step; refusing dismisses both dialogs and
	 * stops there.
	 */
	private void createDialog(final int userID) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_declaration_dialog, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (!isFinishing()) {
			dialog.show();
		}

		Button btn_agree = (Button) view.findViewById(R.id.bt_agree);
		Button btn_refues = (Button) view.findViewById(R.id.bt_Refuse);

		btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				saveData("first_declaration"+userID, false);
				showWaitDialog = showWaitDialog("正在登录...");
				modifiedOtherLoginInfo( loginResult);
				getProfile();
				showWaitDialog.setCancelable(false);
			}
		});

		btn_refues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				dismissDialog();
			}
		});
	}

	/**
	 * Turns the response cookies into one "key=value;" string, e.g. a=1 and b=2 give "a=1;b=2;",
	 * or an empty string if there are none; it then marks this record current, publishes it in
	 * Constants.loginInfo and writes it to the database.
	 */
	public void saveLoginInfo(LoginResult result) {
		StringBuffer cookieSB = new StringBuffer();
		if (result.cookie != null) {
			for (int i = 0; i < result.cookie.size(); i++) {
				cookieSB.append(result.cookie.get(i).key + "="
						+ result.cookie.get(i).value);
				cookieSB.append(";");
			}
		}

		info.userID = result.user_id;
		info.userName = result.username;
		info.token = result.access_token;
		info.tokenExpire = result.token_expires_in;
		info.cookie = cookieSB.toString();
		info.cookieExpire = result.cookie_expires_in;
		info.isCurrentUser = 1;
		Constants.loginInfo = info;
		loginDao.createOrupdate(info);
	}

	/**
	 * Clears the current-user mark on every other stored account so only the newly logged-in user
	 * keeps isCurrentUser set to 1.
	 */
	public void modifiedOtherLoginInfo(LoginResult result) {
		List<LoginInfo> list = loginDao.getOtherLoginUser(result.user_id);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LoginInfo info = list.get(i);
				info.isCurrentUser = 0;
				loginDao.update(info);
				Log.e("修改其他登录信息中的iscurrentUser", "" + list.get(i).userID);
			}
		} else {
			Log.e("修改其他登录信息中的iscurrentUser", "~~~~~~~~~~~~~~~~~~~~~~~");
		}
	}

	/**
	 * Back closes the declaration and wait dialogs while the declaration is showing, otherwise
	 * finishes the activity; returning false leaves the key to any other handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null && dialog.isShowing()) {
				showWaitDialog.dismiss();
				showWaitDialog = null;
				dialog.dismiss();
				dialog = null;
			} else {
				LoginActivity.this.finish();
			}
		}
		return false;
	}
}
