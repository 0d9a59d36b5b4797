/*
 * Drives the login screen through two network steps and then opens the main screen. signup checks
 * the entered credentials and runs an access request on a background thread. A successful request
 * saves the returned server settings, starts CommunicationService and starts LoginTimeOut, which
 * asks the bound service to log in. The thread then waits up to 15 seconds for the service's login
 * callback and forwards the result code to LoginHandler on the UI thread. initialize must run
 * first, because it binds the service whose interface and callback registration the login step
 * depends on.
 */
package com.mirero.ecloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.Result;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.LoginScreen;

import java.util.Vector;

public class LoginController {
	/**
	 * Filled from the stored login info in initialize and replaced by the screen's fields in
	 * signup; these values are handed on to LoginHandler and LoginTimeOut.
	 */
	private String username, password;
	/**
	 * Stays null until onServiceConnected runs, so it is only usable after the bind started in
	 * initialize has completed.
	 */
	private ICommunicationService iCommunicationService;
	private AccessHandler accessHandler;
	private LoginScreen screen;
	private ProgressDialog progressDialog;
	private SharedPreferences settings;
	private Activity activity;

	/**
	 * Runs on a binder thread when the service reports a login result; it passes the code to the
	 * waiting LoginTimeOut thread, so loginTimeOut must already be assigned by the time the
	 * callback fires.
	 */
	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		@Override
		public void onLogin(int loginMsg) throws RemoteException {
			ECloudApp.i().SetIsLoginActivity(false);
			loginTimeOut.notifyLogin(loginMsg);
		}
	};

	/**
	 * Static, so it keeps no reference to the controller; the credentials and the save flag must
	 * be set through the setters before any message arrives.
	 */
	@SuppressLint("HandlerLeak")
	static class LoginHandler extends Handler {// 接收处理登陆消息
		private ProgressDialog progressDialog;
		private Activity activity;
		private String username, password;
		private boolean saveuser;

		public LoginHandler(ProgressDialog progressDialog, Activity activity) {
			this.progressDialog = progressDialog;
			this.activity = activity;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setSaveuser(boolean saveuser) {
			this.saveuser = saveuser;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before branching, so it closes on both failure and success.
			progressDialog.dismiss();
			int resultCode = msg.what;
			if (resultCode != 0) {
				Toast.makeText(activity, Result.ResultMessage.get(resultCode), Toast.LENGTH_SHORT)
						.show();
			} else {
				// In this branch only the in-memory login info is updated, including the save
				// flag, and nothing is written through the DAO.
				if (ECloudApp.i().isLoginAndWait) {
					ECloudApp app = ECloudApp.i();
					app.getLoginInfo().setLoginName(username);
					app.getLoginInfo().setLoginPassword(password);
					app.getLoginInfo().setSaveFlag(saveuser ? 1 : 0);
					Class<?> MainFragmentClz = IMManager.getInstance()
							.getMainFragment();
					Intent intent = new Intent(activity, MainFragmentClz);
					activity.startActivity(intent);
					activity.finish();
				} else { // 加载配置，组装配置信息
					// Saves the account and the save flag for the service-assigned user id, then
					// loads that user's configuration into the app before the main screen starts.
					OrganizationDAO dao = OrganizationDAO.getInstance();
					ECloudApp app = ECloudApp.i();
					dao.SaveLoginInfo(app.getLoginInfo().getUserid(), app
							.getLoginInfo().getUsercode(), app.getLoginInfo()
							.getCompanyid(), username, password, saveuser);
					app.getLoginInfo().setLoginName(username);
					app.getLoginInfo().setLoginPassword(password);
					dao.loadConfigInfo(app.getLoginInfo().getUserid(),
							app.getConfigInfo());// 根据账号加载配置信息
					Class<?> MainFragmentClz = IMManager.getInstance().getMainFragment();
					Intent intent = new Intent(activity, MainFragmentClz);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}

	private LoginHandler loginHandler;
	private LoginTimeOut loginTimeOut;

	/**
	 * Performs the blocking service login off the UI thread and turns the callback result, or its
	 * absence, into one message code for loginHandler.
	 */
	private class LoginTimeOut extends Thread {
		private final String username;
		private final String password;
		/**
		 * Serves as both the lock and a mailbox: notifyLogin adds the callback's code and wakes
		 * the waiting run.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		public LoginTimeOut(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public void run() {
			boolean success;
			try {
				success = iCommunicationService.login(username, password);
			} catch (RemoteException e1) {
				success = false;
				e1.printStackTrace();
			}
			// A false return or a RemoteException sends code 9 at once, without waiting for a
			// callback.
			if (!success) {
				loginHandler.sendEmptyMessage(9);
				return;
			}
			synchronized (notifier) {
				try {
					// The emptiness check skips the wait when the callback has already delivered
					// its code, so an early notify is not lost.
					if (notifier.isEmpty()) {
						notifier.wait(15000L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int loginMsg;
				// Still empty after the 15000 ms wait, so code 5 is sent; otherwise the first
				// queued code is passed on.
				if (notifier.isEmpty()) {
					loginMsg = 5;
					loginHandler.sendEmptyMessage(loginMsg);
				} else {
					loginMsg = notifier.remove(0);
					loginHandler.sendEmptyMessage(loginMsg);
				}
			}
		}
		public void notifyLogin(int loginMsg){
			synchronized (notifier) {
				notifier.add(loginMsg);
				notifier.notify();
			}
		}
	}

	/**
	 * Runs on the thread that called signup and receives 1 or 0 from the access thread there.
	 */
	@SuppressLint("HandlerLeak")
	private class AccessHandler extends Handler {// 接收处理接入消息

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ECloudMessengerFactory accessHttpUtil = ECloudMessengerFactory
						.getInstance();

				// A nonzero access result ends the attempt with a toast, and no service is
				// started.
				if (accessHttpUtil.getAccessResult() != 0) {
					progressDialog.dismiss();
					Toast.makeText(activity,
							Result.ResultMessage.get(accessHttpUtil.getAccessResult()),
							Toast.LENGTH_SHORT).show();
					return;
				}
				settings = activity.getSharedPreferences(activity
						.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("serviceip",
						accessHttpUtil.getServiceip());
				editor.putInt("serviceport",
						accessHttpUtil.getServiceport());
				editor.putString("version",
						accessHttpUtil.getUpgradeVer());
				editor.putString("upgradeurl",
						accessHttpUtil.getUpgradeUrl());
				// commit writes the server settings synchronously, so they are stored before the
				// service is started on the next lines.
				editor.commit();
				Intent serviceIntent = new Intent(
						activity.getApplicationContext(),
						CommunicationService.class);
				activity.startService(serviceIntent);
				//开始等待登陆回调，若超时未回调，则提示异常
				loginHandler = new LoginHandler(progressDialog, activity);
				loginHandler.setPassword(password);
				loginHandler.setUsername(username);
				loginHandler.setSaveuser(screen.isSavePassword());
				loginTimeOut = new LoginTimeOut(username, password);
				loginTimeOut.start();
			} else {
				progressDialog.dismiss();
				Toast.makeText(activity, "无法连接到服务,请稍候再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Registers mCallback as soon as the binder arrives, so login results from the service reach
	 * this controller.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			iCommunicationService = ICommunicationService.Stub.asInterface(binder);
			try {
				iCommunicationService.registerLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The null check always passes because the field is initialized; catching Exception also
	 * covers a service that never connected and is still null.
	 */
	public void onDestroy() {
		if (mServiceConnection != null) {
			try {
				iCommunicationService.unregisterLoginCallback(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.unbindService(mServiceConnection);
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            调用类的实例
	 * @param uiScreen
	 *            界面接口
	 */
	public LoginController(Activity activity, LoginScreen uiScreen) {
		this.screen = uiScreen;
		this.activity = activity;
	}

	/**
	 * 初始化方法
	 */
	public void initialize() {
		// Replaces the activity given to the constructor with the one that the screen reports.
		this.activity = (Activity) screen.getUiScreen();
		ECloudApp app = ECloudApp.i();
		this.username = app.getLoginInfo().getLoginName();
		this.password = app.getLoginInfo().getLoginPassword();
		int savePassword = app.getLoginInfo().getSaveFlag();
		SharedPreferences preferences = this.activity.getSharedPreferences(app.getResources()
				.getString(R.string.packagename), Context.MODE_PRIVATE);
		int count = preferences.getInt("logintimes", 0);
		// The stored user name is prefilled only after at least one recorded login; the password
		// is prefilled only when the save flag equals 1.
		if (count > 0) {
			screen.setUsername(this.username);
		}
		if (savePassword == 1) {
			screen.setPassword(password);
			screen.setSavePassword(true);
		}
		// BIND_AUTO_CREATE creates the service if it is not running, and mServiceConnection then
		// receives the interface.
		Intent serviceIntent = new Intent(activity, CommunicationService.class);
		activity.bindService(serviceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@SuppressWarnings("deprecation")
	public void signup() {
		username = screen.getUsername();
		password = screen.getPassword();
		// A null or whitespace-only user name or password stops the attempt, shows the field's
		// label and moves focus to that field.
		if (username == null || "".equals(username.trim())) {
			Toast.makeText(activity, R.string.login_label_username,
					Toast.LENGTH_SHORT).show();
			screen.setUserNameEditFocus();
			return;
		}
		if (password == null || "".equals(password.trim())) {
			Toast.makeText(activity, R.string.login_label_password,
					Toast.LENGTH_SHORT).show();
			screen.setPasswordEditFocus();
			return;
		}
		// Not cancelable, so the dialog stays up until one of the handlers dismisses it.
		progressDialog = ProgressDialog.show(activity, null, "正在登录...", false,
				false);
		accessHandler = new AccessHandler();

		// initService does network work, so it runs off the UI thread and reports back only
		// through accessHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ECloudMessengerFactory accessHttpUtil = ECloudMessengerFactory
						.getInstance();
				accessHttpUtil.setUser(username);
				boolean respsuccess = accessHttpUtil.initService(activity);
				if (respsuccess) {
					accessHandler.sendEmptyMessage(1);
					return;
				} else {
					accessHandler.sendEmptyMessage(0);
					return;
				}
			}
		}).start();
	}

	/**
	 * Any failure, including a service that is not yet bound, is caught and only printed.
	 */
	public void exit() {
		try {
			iCommunicationService.clientExit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
