/*
 * Logs in again with the last user's stored credentials through the bound CommunicationService and
 * reports the outcome on the UI thread. login starts a LoginTimeOut thread that calls the service
 * and waits up to 35000 ms for the onLogin callback, then hands the result code to a LoginHandler,
 * which dismisses the progress dialog and shows a message. initialize binds the service before
 * login is used, and destroy unregisters the callback and unbinds.
 */
package com.mirero.ecloud.controller;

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
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.communication.Result;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.ILoginCallback;

import java.util.Vector;

public class ReLoginController {
	private Activity activity;
	/**
	 * Callbacks that arrive before any login call has created loginTimeOut are ignored.
	 */
	private ILoginCallback.Stub mCallback = new ILoginCallback.Stub() {
		@Override
		public void onLogin(int code) throws RemoteException {
			if (loginTimeOut == null) {
				return;
			}
			loginTimeOut.notifyLogin(code);
		}
	};
	private LoginTimeOut loginTimeOut;
	private ICommunicationService iCommunicationService;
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
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerLoginCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	private ProgressDialog progressDialog;
	/**
	 * When true, the handler finishes the activity after every result, whether success or failure.
	 */
	private boolean isDialog = true;
	private LoginHandler loginHandler;

	public ReLoginController(Context context) {
		// The context is cast, so it must be an Activity.
		this.activity = (Activity) context;
	}

	public void initialize(boolean isDialog) {
		this.isDialog = isDialog;
		Intent serIntent = new Intent(activity, CommunicationService.class);
		activity.bindService(serIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		try {
			if (iCommunicationService != null)
				iCommunicationService.unregisterLoginCallback(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.unbindService(mServiceConnection);
	}

	/**
	 * Reads credentials saved under login_info; missing values become empty strings and are still
	 * sent. LoginHandler is created on the calling thread, so login is called on the UI thread.
	 */
	public void login() {
		SharedPreferences sp = activity.getSharedPreferences(
				"login_info", Context.MODE_PRIVATE);
		final String username = sp.getString("lastuser", "");
		final String password = sp.getString("lastuser_password", "");
		progressDialog = ProgressDialog
				.show(activity, null, activity.getResources().getString(
						R.string.logining), false, false);
		loginHandler = new LoginHandler(progressDialog, activity, isDialog);
		loginTimeOut = new LoginTimeOut(username, password);
		loginTimeOut.start();
	}

	/**
	 * Marks the app as logged out and finishes each non-null activity in ECloudApp.activityList.
	 */
	public void logout() {
		ECloudApp.i().setLogout(true);
		for (Activity a : ECloudApp.activityList) {
			if (a != null) {
				a.finish();
			}
		}
	}

	private class LoginTimeOut extends Thread {
		private final String username;
		private final String password;
		private Vector<Integer> notifier = new Vector<Integer>();

		public LoginTimeOut(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public void run() {
			boolean result = false;
			try {
				// A false return or any exception, including a null iCommunicationService before
				// the connection, skips the wait and reports code 9.
				result = iCommunicationService.login(username, password);
			} catch (Exception e1) {
				e1.printStackTrace();
				result = false;
			}
			if (!result) {
				loginHandler.sendEmptyMessage(9);
				return;
			}

			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) {
						notifier.wait(35000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Still empty after the wait means no callback arrived within 35000 ms, which is
				// reported as code 1; otherwise the callback's code is passed on unchanged.
				if (notifier.isEmpty()) {
					// timeout
					loginHandler
							.sendEmptyMessage(1);
				} else {
					int resultCode = notifier.remove(0);
					loginHandler.sendEmptyMessage(resultCode);
				}
			}
		}

		public void notifyLogin(int code) {
			synchronized (notifier) {
				notifier.add(code);
				notifier.notify();
			}
		}
	}

	static class LoginHandler extends Handler {
		private ProgressDialog progressDialog;
		private Activity activity;
		private boolean isDialog;

		public LoginHandler(ProgressDialog progressDialog, Activity activity,
				boolean isDialog) {
			this.progressDialog = progressDialog;
			this.activity = activity;
			this.isDialog = isDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int code = msg.what;
			if (code != 0) {
				if (ECloudApp.i().isServerOverload()
						&& !NetworkUtil.isNetworkAvailable().equals("none")) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.server_overload_hint),
							Toast.LENGTH_SHORT).show();
				} else if (ECloudApp.i().isForbidden() && !NetworkUtil.isNetworkAvailable().equals("none")) {
					Toast.makeText(
							ECloudApp.i(),
							ECloudApp.i().getResources().getString(R.string.forbidden_notify_title),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, Result.ResultMessage.get(code),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (isDialog)
				activity.finish();
			ECloudApp.i().setConnecting(false);
		}
	}
}
