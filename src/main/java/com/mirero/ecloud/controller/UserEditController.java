/*
 * Drives the profile editing screen: initData reads the employee record from OrganizationDAO and
 * pushes each field to UserEditScreen, and each setter sends one field change to a bound
 * communication service over AIDL. Each edit shows a non-cancelable progress dialog, starts a new
 * TimeoutThread and builds a SettingHandler before calling editUserInfo. The service answers
 * through mCallback, which saves the value locally and posts a code to the thread. The thread
 * waits up to 30 seconds and forwards 0 for success, or 1 for failure or timeout, to the handler,
 * which closes the dialog and either reloads the screen or shows a toast. initialize binds the
 * service that the edits and destroy call through.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.mirero.ecloud.AlbumViewActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.UserEditScreen;
import com.mirero.ecloud.utils.AlbumUpLoad;
import com.mirero.ecloud.utils.CRC8;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.Vector;

public class UserEditController {

	/**
	 * Field codes passed to editUserInfo; the same code comes back as res in the callback, where
	 * saveUserInfo uses it to pick the Employee field to update.
	 */
	private final static int EDIT_SEX = 0;
	private final static int EDIT_PHONE = 5;
	private final static int EDIT_SIGN = 8;
	private final static int EDIT_TEL = 4;
	private final static int EDIT_HOMETEL = 10;
	private final static int EDIT_EMETEL = 11;
	private final static int EDIT_EMAIL = 14;
	private final static int EDIT_ALBUM = 15;

	private UserEditScreen screen;
	private OrganizationDAO dao;
	private Employee employee;
	/**
	 * Set when a sign, sex or album edit succeeds and read through isEdit(); nothing in this class
	 * sets it back to false.
	 */
	private boolean isEdit = false;
	/**
	 * Rounded album bitmap shown on screen; viewAlbum only opens when it is non-null, and destroy
	 * recycles it.
	 */
	private Bitmap albumBitmap;
	private String mlocalAlbum;
	private int mUserid;

	/**
	 * Null until onServiceConnected runs; every edit method and destroy call through it.
	 */
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	/**
	 * Replaced on each edit, and mCallback notifies whichever instance is current, so a result
	 * goes to the thread of the latest edit.
	 */
	private TimeoutThread timeoutThread;
	private SettingHandler settingHandler;
	private Context context;

	public UserEditController(Context context, UserEditScreen screen) {
		this.screen = screen;
		this.context = context;
		dao = OrganizationDAO.getInstance();

	}

	/**
	 * Service answer for an edit: ret 0 means accepted, so the value is saved before the thread
	 * gets 0; any other ret sends 1. It runs on a binder thread, so UI work is left to
	 * SettingHandler.
	 */
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(int ret, int res, String value) throws RemoteException {
			if (ret == 0) {
				saveUserInfo(res, value);
				if (res == UserEditController.EDIT_SIGN || res == UserEditController.EDIT_SEX
						|| res == UserEditController.EDIT_ALBUM) {
					// Only sign, sex and album changes mark the profile as edited; phone, tel,
					// home, emergency and email changes do not.
					isEdit = true;
				}
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}
		}

	};

	/**
	 * Registers mCallback as soon as the binder arrives so edit answers reach this controller; a
	 * disconnect unregisters it on the old interface.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public void initialize() {
		Intent intent = new Intent(context, CommunicationService.class);
		// BIND_AUTO_CREATE creates the service if needed; the interface arrives later,
		// asynchronously, in onServiceConnected.
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destroy() {
		if (albumBitmap != null) {
			albumBitmap.recycle();
		}
		try {
			// The callback is unregistered while the binding is still held, then the binding is
			// released.
			iCommunicationService.unregisterUserSetting(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}

	public void initData(int userid) {
		mUserid = userid;
		employee = new Employee();
		// The new Employee is discarded; employee holds whatever getEmployee returns for this id.
		employee = dao.getEmployee(mUserid);
		screen.setSex(employee.getSex());
		// Language 0 shows the native name; otherwise the English name is used when it is
		// non-empty, falling back to the user code.
		if (ECloudApp.i().GetCurrnetLang() == 0) {
			screen.setUserName(employee.getUsername());
		} else {
			if (employee.getUsernameEn() != null && employee.getUsernameEn().length() > 0) {
				screen.setUserName(employee.getUsernameEn());
			} else {
				screen.setUserName(employee.getUsercode());
			}
		}
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		// Sex 1 gets the lady placeholder, any other value the man placeholder; setAlbum replaces
		// it when an album file can be read.
		if (employee.getSex() == 1) {
			screen.setAlbumRes(R.drawable.lady);
		} else {
			screen.setAlbumRes(R.drawable.man);
		}
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setSign(employee.getSign());
		screen.setHomeTel(employee.getHometel());
		screen.setEmeTel(employee.getEmergencytel());
		setAlbum(mUserid);
	}

	public void refreshUser() {
		// Reloads from the DAO, which saveUserInfo has just written, so the screen shows the saved
		// values.
		initData(mUserid);
	}

	public void setAlbum(int uid) {
		// Reads only when external storage is mounted; with no readable file the placeholder from
		// initData stays.
		if (FileHelper.isSDCardMounted()) {
			albumBitmap = FileHelper.readUserAlbum(uid,160, 120,1);
			if (albumBitmap != null) {
				albumBitmap = ImageUtil.toRoundCorner(albumBitmap, 5f);
				screen.setAlbum(albumBitmap);
			}
		}
	}

	public void updateAlbum(final String localAlbum) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_album),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		// An empty name clears the album: the service is told directly with an empty value and no
		// upload happens.
		if ("".equals(localAlbum)) {
			try {
				iCommunicationService.editUserInfo(EDIT_ALBUM, "");
			} catch (RemoteException e) {
				timeoutThread.notifySetting(1);
			}
		} else {
			String myPath = FileHelper.ecloud_album + localAlbum;
			AlbumUpLoad albumUpLoad = new AlbumUpLoad(new AlbumUpLoad.UploadListener() {

				@Override
				public void onTransferred(int num) {

				}

				@Override
				public void onSuccess(String rec) {
					Log.i("AlbumUpload", rec);
					mlocalAlbum = localAlbum;
					try {
						long time = System.currentTimeMillis() / 1000;
						iCommunicationService.editUserInfo(EDIT_ALBUM, time + "");
					} catch (RemoteException e) {
						timeoutThread.notifySetting(1);
					}
				}

				@Override
				public void onError() {
					Log.i("AlbumUpload", "失败");
					timeoutThread.notifySetting(1);
				}

				@Override
				public void onCancel() {

				}
			}, context);
			// Seconds since the epoch; for user 42 at time 1000 the checksum input is "421000".
			long time = System.currentTimeMillis() / 1000;
			// checksum over the user id followed by the upload time
			String md5Str = mUserid + "" + time;
			albumUpLoad.upload(mUserid + "", time + "", CRC8.getCrc8(md5Str), myPath);
		}
	}

	/**
	 * Same steps as the other setters; a RemoteException reports code 1 at once, so the handler
	 * still closes the dialog.
	 */
	public void setPhone(String phone) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_phone),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_PHONE, phone);
		} catch (RemoteException e) {
			e.printStackTrace();
			timeoutThread.notifySetting(1);
		}
	}

	public void setSign(String sign) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_sign),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_SIGN, sign);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setSex(int sex) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_sex),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			// Sex goes out as its decimal string and is parsed back with Integer.valueOf on
			// success.
			iCommunicationService.editUserInfo(EDIT_SEX, String.valueOf(sex));
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setTel(String tel) {
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_office_phone), false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_TEL, tel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setHomeTel(String homeTel) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_home_phone),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_HOMETEL, homeTel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setEmeTel(String emeTel) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_sos_phone),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMETEL, emeTel);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public void setEmail(String email) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.setting_email),
				false, false);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		settingHandler = new SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMAIL, email);
		} catch (RemoteException e) {
			timeoutThread.notifySetting(1);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void viewAlbum() {
		// The extras come from the stored employee record, not from the bitmap.
		if (albumBitmap != null) {
			Intent intent = new Intent(context, AlbumViewActivity.class);
			intent.putExtra("contactid", employee.getUserid());
			intent.putExtra("contactname", employee.getUsername());
			intent.putExtra("albumname", employee.getLocalalbum());
			intent.putExtra("album", employee.getAlbum());
			context.startActivity(intent);
		}
	}

	/**
	 * Copies a confirmed value into employee and persists the whole record with saveLoginInfo for
	 * every res code, including codes with no branch.
	 */
	private void saveUserInfo(int res, String value) {
		if (res == EDIT_ALBUM) {
			// For the album the value is the upload time; a temp file for this user is renamed to
			// the final album file and the small copy is deleted.
			employee.setAlbumUpdateTime(Integer.parseInt(value));
			dao.saveAlbumUpdateTime(mUserid, Integer.parseInt(value));
			File tempFile = new File(FileHelper.ecloud_album + "temp" + mUserid);
			if (tempFile.exists()) {
				File file = new File(FileHelper.ecloud_album + mUserid);
				tempFile.renameTo(file);
			}
			FileHelper.deleteUserAlbum("small" + mUserid);
		} else if (res == EDIT_PHONE) {
			employee.setPhone(value);
		} else if (res == EDIT_SEX) {
			employee.setSex(Integer.valueOf(value));
		} else if (res == EDIT_SIGN) {
			employee.setSign(value);
		} else if (res == EDIT_HOMETEL) {
			employee.setHometel(value);
		} else if (res == EDIT_TEL) {
			employee.setTel(value);
		} else if (res == EDIT_EMETEL) {
			employee.setEmergencytel(value);
		} else if (res == EDIT_EMAIL) {
			employee.setEmail(value);
		}
		dao.saveLoginInfo(employee);
	}

	/**
	 * One-shot waiter that turns a posted code, or 30 seconds of silence, into one handler
	 * message.
	 */
	private class TimeoutThread extends Thread {
		private Vector<Integer> notifier;

		public TimeoutThread() {
			notifier = new Vector<Integer>();
		}

		@Override
		public void run() {
			// Holding the lock across the check and the wait keeps a notifySetting that lands in
			// between from being lost.
			synchronized (notifier) {

				try {
					// the answer may have come before this thread took the lock
					if (notifier.isEmpty()) {
						notifier.wait(30000);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Still empty after the wait means timeout or interrupt, reported as failure 1.
				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(1);
				} else {
					int res = notifier.remove(0);
					settingHandler.sendEmptyMessage(res);
				}
			}
		}

		/**
		 * Queues the code and wakes the waiter; if the waiter has not started yet, its isEmpty
		 * check finds the code.
		 */
		public void notifySetting(int res) {
			synchronized (notifier) {
				notifier.add(res);
				notifier.notify();
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that builds it, so messages run on the thread
	 * that started the edit; it keeps that edit's dialog.
	 */
	static class SettingHandler extends Handler {

		private ProgressDialog progressDialog;
		private Context context;
		private UserEditController controller;

		public SettingHandler(ProgressDialog progressDialog, Context context, UserEditController controller) {
			this.progressDialog = progressDialog;
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog closes for both outcomes; what 0 reloads the screen, any other value
			// shows the failure toast.
			progressDialog.dismiss();
			if (msg.what == 0) {
				controller.refreshUser();
			} else {
				Toast.makeText(context, "个人信息设置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
