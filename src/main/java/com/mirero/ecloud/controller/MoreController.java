package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.ui.MoreScreen;

/**
 * Controller of the settings pages. It binds to CommunicationService when it is made; it sends
 * the message synchronisation setting (whether messages are synchronised with the user's other
 * terminals) to the server as a user setting, and reports the server's answer to the screen
 * (setMessageSyncMode: 0 done, 1 failed or no answer within 30 s). It also starts a full reload
 * of the contacts.
 */
public class MoreController {

	/** User setting (Out0029 edit type) of the message synchronisation: "1" on, "0" off. */
	private static final int EDIT_MSG_SYNC = 16;
	private static final long SYNC_TIMEOUT = 30 * 1000;

	private Context context;
	private MoreScreen screen;
	private ICommunicationService iCommunicationService;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean syncPending = false;
	private boolean bound = false;

	private final Runnable syncTimeout = new Runnable() {
		@Override
		public void run() {
			finishSync(1);
		}
	};

	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(final int ret, int res, String value) throws RemoteException {
			if (res != EDIT_MSG_SYNC) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					finishSync(ret == 0 ? 0 : 1);
				}
			});
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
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

	public MoreController(Context context, MoreScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent intent = new Intent(context, CommunicationService.class);
		bound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/** Turns the message synchronisation on ("1") or off ("0"); the answer goes to setMessageSyncMode. */
	public void setSync(String value) {
		if (iCommunicationService == null) {
			screen.setMessageSyncMode(1);
			return;
		}
		handler.removeCallbacks(syncTimeout);
		syncPending = true;
		try {
			iCommunicationService.editUserInfo(EDIT_MSG_SYNC, value);
		} catch (RemoteException e) {
			e.printStackTrace();
			finishSync(1);
			return;
		}
		handler.postDelayed(syncTimeout, SYNC_TIMEOUT);
	}

	private void finishSync(int result) {
		if (!syncPending) {
			return;
		}
		syncPending = false;
		handler.removeCallbacks(syncTimeout);
		screen.setMessageSyncMode(result);
	}

	/** Has the service load the organisation and the contacts again from the start. */
	public void refreshContacts() {
		if (iCommunicationService == null) {
			return;
		}
		try {
			iCommunicationService.refreshContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		syncPending = false;
		handler.removeCallbacksAndMessages(null);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (bound) {
			context.unbindService(mServiceConnection);
			bound = false;
		}
	}
}
