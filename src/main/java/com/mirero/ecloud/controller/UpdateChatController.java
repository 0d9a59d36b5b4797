/*
 * Renames a chat group through CommunicationService and reports the outcome to an
 * UpdateChatScreen. initialize binds the service, and the connection registers an update callback.
 * sendUpdateSubject then starts a worker thread that sends the request and waits up to 15 seconds
 * for the callback to hand it a result code. A result of 0 reports the new subject as finished,
 * any other code reports an error, and no result within the wait reports a timeout. The screen
 * methods are called on that worker thread, not on the main thread.
 */
package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.ui.UpdateChatScreen;

import java.util.Vector;

public class UpdateChatController {
	private UpdateChatScreen screen;
	private Context context;
	

	private String groupid;
	private int userid;
	private ICommunicationService iCommunicationService;
	/**
	 * Only the most recently started thread receives callback results.
	 */
	private UpdateChatTimeOutThread chatTimeOutThread;//会话名称改名任务线程
	
	public UpdateChatController(Context context, UpdateChatScreen screen) {
		this.context = context;
		this.screen = screen;
	}
	
	public void initialize(String groupid, int userid) {
		this.groupid = groupid;
		this.userid=userid;
		Intent intent=new Intent(context,CommunicationService.class);
		// Binding completes asynchronously, so sendUpdateSubject relies on onServiceConnected
		// having already set iCommunicationService.
		context.bindService(intent, mServiceConnection, context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unregistering comes before unbinding, while the proxy is still usable.
	 */
	public void destroy(){
		try {
			iCommunicationService.unregisterUpdateChat(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	public void sendUpdateSubject(String subject) {
		chatTimeOutThread=new UpdateChatTimeOutThread(groupid,subject);
		chatTimeOutThread.start();
	}
	
	
	private class UpdateChatTimeOutThread extends Thread {
		/**
		 * Serves both as the lock and as the queue that carries the result code from the callback
		 * thread to the waiting run method.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();
		private String groupid;
		private String subject;
		
		public UpdateChatTimeOutThread(String groupid,String subject){
			this.groupid=groupid;
			this.subject=subject;
		}
		
		@Override
		public void run() {
			try {
				iCommunicationService.updateChatGroup(groupid, subject);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			synchronized (notifier) {
				try {
					// A result added before this wait starts stays in notifier. It is then
					// found without waiting.
					if (notifier.isEmpty())
						notifier.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					screen.onError("更新失败,网络超时");
				} else {
					// Only the first queued result is used.
					int res = notifier.remove(0);
					if (res==0) {
						screen.onUpdateFinish(subject);
					} else
						screen.onError("更新失败");
				}
			}
		}
		
		/**
		 * Called on the binder thread from mCallback. Adding and notifying while holding the
		 * notifier lock wakes run if it is already waiting.
		 */
		public void notifyReuslt(int result){
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
	
	private IUpdateChatCallback.Stub mCallback = new IUpdateChatCallback.Stub() {
		@Override
		public void onGroupUpdate(int errorcode, String groupID, String chatsubject)
				throws RemoteException {
				// A result that arrives before any rename has been started is dropped.
				if(chatTimeOutThread!=null){
					chatTimeOutThread.notifyReuslt(errorcode);
				}
		}
		
	};
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUpdateChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUpdateChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
