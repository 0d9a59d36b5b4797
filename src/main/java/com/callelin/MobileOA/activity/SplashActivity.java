/*
 * Shows a fading splash screen and then decides where the app starts. It saves a screen-height
 * bucket once, and when the fade ends checkFirstLogin routes startup. On first import it copies
 * the bundled database and checks the version at once; otherwise it may first wait for the
 * address-update broadcast, which mHandler turns into a version check. A passing version check
 * leads to pass(), which sends auto-login users through a dashboard request and then a settings
 * request to MainActivity, and everyone else to login. updataBroadcastReceiver is shared by
 * checkFirstLogin, mHandler and onDestroy, which together keep it registered at most once.
 */
package com.callelin.MobileOA.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.callelin.MobileOA.DBmodel.LoginInfo;
import com.callelin.MobileOA.Logic.CheckVersionLogic;
import com.callelin.MobileOA.Logic.DesktopLogic;
import com.callelin.MobileOA.Logic.SettingLogic;
import com.callelin.MobileOA.R;
import com.callelin.MobileOA.app.GlobalPamas;
import com.callelin.MobileOA.control.MOAVersion;
import com.callelin.MobileOA.dbDao.ContactDao;
import com.callelin.MobileOA.dbDao.DeptDao;
import com.callelin.MobileOA.dbDao.LoginDao;
import com.callelin.MobileOA.model.ContactsJsonParseEntity;
import com.callelin.MobileOA.model.response.CheckVersionResult;
import com.callelin.MobileOA.model.response.RequestBaseResult;
import com.callelin.MobileOA.model.response.SettingsResult;
import com.callelin.MobileOA.service.UpdataBroadcastReceiver;
import com.callelin.MobileOA.utility.AssetsDatabaseManager;
import com.callelin.MobileOA.utility.Constants;
import com.callelin.MobileOA.utility.Log;
import com.callelin.MobileOA.utility.Utils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 启动页
 * 
 */
public class SplashActivity extends BaseActivity {
	private LoginInfo loginInfo;
	private DesktopLogic workPlatformLogic;
	private SettingLogic sLogic;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				// 通讯录更新广播已到达
				unregisterReceiver(updataBroadcastReceiver);
				updataBroadcastReceiver = null;
				checkVersion();
				break;
			}
		}

	};
	/**
	 * Non-null only while registered in checkFirstLogin; cleared by mHandler or onDestroy.
	 */
	UpdataBroadcastReceiver updataBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getApplicationContext(), R.layout.activity_splash, null);
		setContentView(view);
		//启动页面，不需要进入界面判断
		isNeedLogin = false;

		// A saved value of 0 means no bucket yet. Heights 1920, 1280, 960 and 800 store 1, 2, 3
		// and 4; a height of 720 stores nothing, so the check repeats on the next launch.
		if (getSaveIntData("resolution", 0) == 0) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			Log.log("AAA", ("屏幕分辨率：" + width + "/" + height));
			if (height > 1800) {
				saveData("resolution", 1);
			} else if (height > 1100) {
				saveData("resolution", 2);
			} else if (height > 900) {
				saveData("resolution", 3);
			} else if (height > 750) {
				saveData("resolution", 4);
			}
		}
		// Reset to -1 on every launch, whatever the resolution branch did.
		saveData("gesturelock_time", -1l);//默认值重置
		// Fades from 30% to full opacity over 1000 ms; startup routing waits for this animation to
		// end.
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		//渐变效果
		mAlphaAnimation.setDuration(1000l);
		//时间
		view.startAnimation(mAlphaAnimation);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.log("AAA", "checkFirstLogin");
				checkFirstLogin();
			}
		});

	}

	/**
	 * 判断是否是首次安装并进入登陆界面
	 */
	public void checkFirstLogin() {
		//复制数据库
		boolean firstImport = getSaveBooleanData("first_Import_database", true);
		getSaveBooleanData(Utils.getVersionName(), true);
		// On first import the version check starts immediately, without waiting for any
		// contact-update broadcast.
		if (firstImport) {//详细：如果删除过程序，sharepref清空，仍然要更新数据库。
			copyDataBase();
			Log.log("AAA", "copyDataBase");
			//只要安装就删除该缓存
			saveData("first_Import_database", false);
			saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
			Log.i("AAA", "checkVersion");
			checkVersion();
		} else {
			// Only this branch shows the wait dialog; the error callbacks and getDashboard dismiss
			// it.
			showWaitDialog("数据加载中");
			// The receiver is registered only while isUpdateDB is false, so the version check can
			// follow the broadcast through mHandler.
			if (!getSaveBooleanData("isUpdateDB", false)) {
				updataBroadcastReceiver = new UpdataBroadcastReceiver(mHandler);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("updataAddress");
				intentFilter.addAction("updataAddressError");
				registerReceiver(updataBroadcastReceiver, intentFilter);
			}
			// When updateAddressInt equals 1, the version check is not started here and is left to
			// mHandler's message 9.
			if (GlobalPamas.updateAddressInt != 1) {
				checkVersion();
			}
		}
	}

	/**
	 * 拷贝数据库
	 */
	public void copyDataBase() {
		// initManager must run before getManager; the database is then requested by its asset file
		// name.
		AssetsDatabaseManager.initManager(getApplication());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		mg.getDatabase("HuaXiaMobileOA.db");
	}

	/**
	 * 初始化所有的联系人的数据库
	 */
	public void loadAllDataOrmlite() {
		// 将所有的数据都拷贝到一个数据库里面去
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = getAssets().open("all", AssetManager.ACCESS_BUFFER);
			byte[] b = new byte[1024];
			int len = -1;
			// 假如InputStream 没有读完，那么继续
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			// 将数组输出流 转成string
			String json = new String(baos.toByteArray(), "utf-8");
			baos.close();
			// 引进一个解析json的类 gson，将数据封装到实体中
			ContactsJsonParseEntity result = new Gson().fromJson(json, ContactsJsonParseEntity.class);

			ContactDao contactDao = new ContactDao(this);
			DeptDao deptDao = new DeptDao(this);
			contactDao.addContact(result.persons);

			deptDao.addDept(result.depts);
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, "预制数据库成功", 0).show();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same read and parse as loadAllDataOrmlite but from "all.json", using the caller's DAOs and
	 * the addJson methods, and it also resets update_contact_time.
	 */
	public void loadAllData(ContactDao contactDao, DeptDao deptDao) {
		// 将所有的数据都拷贝到一个数据库里面去
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = null;
		try {

			in = getAssets().open("all.json", AssetManager.ACCESS_BUFFER);
			byte[] b = new byte[1024];
			int len = -1;
			// 假如InputStream 没有读完，那么继续
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			// 将数组输出流 转成string
			String json = new String(baos.toByteArray(), "utf-8");
			baos.close();
			// 引进一个解析json的类 gson，将数据封装到实体中
			ContactsJsonParseEntity result = new Gson().fromJson(json, ContactsJsonParseEntity.class);

			contactDao.addJsonContact(result.persons);
			deptDao.addJsonDept(result.depts);
			saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A successful check goes on to judgeVersion; a failed one dismisses the dialog and shows a
	 * dialog built from the error code and message.
	 */
	public void checkVersion() {
		CheckVersionLogic ckLogic = new CheckVersionLogic() {

			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				judgeVersion(result);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				showConfirmFinishDialog(result.error, result.msg, SplashActivity.this);
			}
		};
		ckLogic.check();
	}

	private void judgeVersion(CheckVersionResult result) {
		// In this class, only the "not upgrading now" and "already newest" outcomes go on to
		// pass().
		MOAVersion version = new MOAVersion(SplashActivity.this, result) {

			@Override
			public void TemporarilynotUpgrade() {
				pass();
			}

			@Override
			public void isNewestVersion() {
				pass();
			}

		};
		version.check();
	}

	@SuppressLint("SimpleDateFormat")
	public boolean checkTokenExpire(String expire) {
		Log.log("AAA", "检查token是否过期");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
		String curTime = df.format(new Date());// new Date()为获取当前系统时间
		Date expireTime;
		Date current;
		try {
			expireTime = df.parse(expire);
			current = df.parse(curTime);
			if (expireTime.getTime() > current.getTime()) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 通过，进入main页面
	 */
	public void pass() {
		LoginDao loginDao = new LoginDao(this);
		loginInfo = loginDao.getCurrentUser();
		// The global login info is set even when it is null.
		Constants.loginInfo = loginInfo;
		if (loginInfo == null) {
			intentToLogin();
		} else {
			if (loginInfo.isAutoLogin == 1) {
				getToken();
				// The push time is stored per user ID and compared as strings, so it is replaced
				// only when the saved value sorts before the current message time; the default "0"
				// sorts before typical digit strings.
				String spmsgtime = getSaveStringData("msg_push_time" + loginInfo.userID, "0");
				String msgtime = Utils.getMessageTime();
				if (spmsgtime.compareTo(msgtime) < 0)
					saveData("msg_push_time" + loginInfo.userID, msgtime);
				getDashboard();
			} else {
				intentToLogin();
			}
		}
	}

	public void getDashboard() {
		workPlatformLogic = new DesktopLogic() {

			@Override
			public void updateUIBySucess(String result) {
				// An empty dashboard result starts no further step, so the splash stays open.
				if (!TextUtils.isEmpty(result)) {
					getSettings();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				// If the dashboard request fails, the user goes to login only when the token has
				// expired; otherwise MainActivity opens with the cached login.
				if (checkTokenExpire(loginInfo.tokenExpire)) {
					intentToLogin();
					return;
				}
				intentToMain();
			}
		};
		workPlatformLogic.workPlatform(SplashActivity.this);
	}

	public void getSettings() {
		sLogic = new SettingLogic() {

			@Override
			public void updateUIBySucess(SettingsResult result) {
				Log.log("获取设置的数据", result + "");
				// Only rn equal to "1" opens MainActivity; any other result leaves the splash
				// screen open.
				if (result != null && result.rn.equals("1")) {
					intentToMain();
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				showConfirmFinishDialog(result.error, result.msg, SplashActivity.this);
			}
		};
		sLogic.get();
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before the broadcast arrives.
		if (updataBroadcastReceiver != null) {
			unregisterReceiver(updataBroadcastReceiver);
			updataBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	protected void intentToMain() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		// Finishing removes the splash from the back stack.
		this.finish();
	}

	/**
	 * Routes the same way as pass() but without network requests, using only the locally stored
	 * token expiry.
	 */
	public void toMainOrLogin() {
		LoginDao loginDao = new LoginDao(this);
		loginInfo = loginDao.getCurrentUser();
		if (loginInfo == null) {
			intentToLogin();
		} else {
			if (loginInfo.isAutoLogin == 1) {
				if (checkTokenExpire(loginInfo.tokenExpire)) {
					intentToLogin();
				} else {
					intentToMain();
				}
			} else {
				intentToLogin();
			}
		}
	}
}
