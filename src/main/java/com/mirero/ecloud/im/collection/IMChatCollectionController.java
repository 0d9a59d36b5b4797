/*
 * Connects the favorites screen to a background query thread and to the communication service.
 * initialize must run first. It starts the LoadCollectionChatContent worker, creates the shared
 * query model and binds to CommunicationService. loadChatContent fills that model and queues it.
 * The worker returns results through loadComplete, which records the page and forwards them to the
 * screen. Once the service connects, a registered callback queues a full reload from page 0
 * whenever a message arrives. destroy unregisters the callback, unbinds and stops the worker.
 */
package com.mirero.ecloud.im.collection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMChatCollectionController implements LoadCollectionChatContent.LoadCollectionMessageLisenter{

	private ChatDAO chatDAO;
	private Context context;

	/**
	 * Holds the page value from the last loadComplete, which the worker has already advanced past
	 * the loaded page, so the next request asks for the following page.
	 */
	private int currentPage = 0;
	private int userid;
	private String usercode;
	private Object chatid;
	private LoadCollectionChatContent loadCollectionContent;
	/**
	 * A single request object that each loadChatContent call mutates and queues again. Queued
	 * entries may therefore be the same object, and the worker reads whatever values it holds when
	 * processed.
	 */
	private LoadCollectionChatContent.HistoryModel model;
	private ChatCollectionScreen screen;
	
	private CollectionServiceConnection mServiceConnection;
	private ICommunicationService iCommunicationService;
	
	public IMChatCollectionController(Context context,ChatCollectionScreen screen) {
		this.context = context;
		this.screen  = screen;
	}

	public void initialize(int userid,String usercode){
		this.userid = userid;
		this.usercode = usercode;
		
		chatDAO = ChatDAO.getInstance();
		
		// The worker is created before the model because HistoryModel is an inner class and needs
		// a worker instance.
		loadCollectionContent = new LoadCollectionChatContent(userid, this);
		loadCollectionContent.start();
		model = loadCollectionContent.new HistoryModel();
		
		Intent service = new Intent(context,CommunicationService.class);
		mServiceConnection = new CollectionServiceConnection();
    	// Binding is asynchronous; iCommunicationService stays null until onServiceConnected runs.
    	context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The callback is unregistered only if the service had connected; unbinding and stopping the
	 * worker assume initialize ran.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterChatMessage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		loadCollectionContent.stopLoad();
	}
	//type为tab的名称，mode为1时按type筛选，为6时沿用当前类型，其余查询全部
	public synchronized void loadChatContent(String queryParam,String type,int mode) {
		// Tab labels map to type codes: text 0, picture 1, audio 2, image-text the RobotMessage
		// constant, and file 4. A label matching none keeps the previous type.
		if(mode == 1){
			if(type.equals(ECloudApp.i().getResources().getString(R.string.text_collection))){
				model.type = 0;
			}else if(type.equals(ECloudApp.i().getResources().getString(R.string.picture_collection))){
				model.type = 1;
			}else if(type.equals(ECloudApp.i().getResources().getString(R.string.audio_collection))){
				model.type = 2;
			}else if(type.equals(ECloudApp.i().getResources().getString(R.string.image_text))){
				model.type = RobotMessage.SINGLE_IMAGE_TEXT_TYPE;
			}else if(type.equals(ECloudApp.i().getResources().getString(R.string.file_collection))){
				model.type = 4;
			}
			model.queryParam = queryParam;
			model.currentPage = currentPage;
		}else if(mode == 6){
			model.queryParam = queryParam;
			model.currentPage = currentPage;
		}
		else{
			model.type = 10;
			model.queryParam = queryParam;
			model.currentPage = currentPage;
		}
		loadCollectionContent.notifyContentLoad(model);
	}

	/**
	 * Makes the next query start from the first page.
	 */
	public void resetCurrentPage() {
		currentPage = 0;
	}

	/**
	 * 收藏记录查询完成
	 */
	@Override
	public void loadComplete(int pagetTotal, int currentPage,ArrayList<ChatFavoriteModel> messages) {
		// Runs on the worker thread, so the screen receives results off the main thread.
		this.currentPage = currentPage;
		screen.loadComplete(pagetTotal,currentPage, messages);
	}
	
	private final class CollectionServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registering here means onMessageReceive starts triggering reloads only after the
			// connection exists.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerChatMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Invoked by the service through the binder; only onMessageReceive acts, and the other
	 * callbacks are empty.
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

		@Override
		public void onNewMessageArrive() throws RemoteException {
		}

		@Override
		public void onMessageReceive(int chatId, String message) throws RemoteException {
			// Locks the controller so this does not interleave with loadChatContent. It swaps in a
			// fresh model of type 10 at page 0, leaving already queued objects untouched.
			synchronized (IMChatCollectionController.this) {
				if(loadCollectionContent !=null && loadCollectionContent.isRunning()){
					model = loadCollectionContent.new HistoryModel();
					model.type = 10;
					model.currentPage = 0;
					loadCollectionContent.notifyContentLoad(model);
				}
			}
		}

		@Override
		public void onMessageSent(int messageSendId, int status) throws RemoteException {

		}
		
		@Override
		public void onUserStatusChange(Map statusMap) throws RemoteException {
		}

		@Override
		public void onGroupUpdate(String ywgroupid, String groupname) throws RemoteException {
		}

		@Override
		public void onGroupQuit(int chatId) throws RemoteException {
		}

		@Override
		public void onSendFail() throws RemoteException {
		}

		@Override
		public void onMessageReadNotice(int from,int chatid, long lastreadtime)
				throws RemoteException {
		}
	};
	
	/**
	 * Collects the message ids in list order and sends them in one notice. This needs the service
	 * to be connected, since iCommunicationService is used without a null check.
	 */
	void sendCollectionMod(List<ChatFavoriteModel> messages){
		long[] mMsgid = new long[messages.size()];
		for (int i = 0; i < messages.size(); i++) {
			mMsgid[i] = messages.get(i).getMsg_id();
		}
		try {
			iCommunicationService.collectionModNotice("",0, 3, 0, 0, "", 0, 0, 0, "", "", messages.size(), mMsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
}
