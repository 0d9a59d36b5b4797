/*
 * Drives a schedule detail screen for one user. The constructor binds to CommunicationService, and
 * once the service connects it registers a delete callback. initialize must run before
 * queryScheduleModel, and queryScheduleModel must have found a schedule before startChat or
 * deleteSchedule, since both read the stored model. A delete request goes out through the service,
 * and its result comes back through the callback to a Handler that closes the hosting Activity on
 * success. Member lists are loaded and sorted off the main thread, then handed to the screen.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.CreatGroupDialog;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.ScheduleDetailScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScheduleDetailController {
	/**
	 * Used as the launch context and, after a successful delete, cast to Activity, so it must be
	 * an Activity.
	 */
	private Context context;
	private ScheduleDetailScreen screen;
	
	/**
	 * Shown while a delete request is pending. It is dismissed either on the RemoteException path
	 * or by deleteHandler.
	 */
	private ProgressDialog progressDialog;
	private ScheduleDAO scheduleDAO; 
	private ChatDAO chatDAO;
	/**
	 * Set by queryScheduleModel and stays null if no schedule matched; startChat, deleteSchedule
	 * and deleteHandler read it directly.
	 */
	private ScheduleModel model;
	/**
	 * Assigned only in onServiceConnected; deleteSchedule and onDestory call it directly, so the
	 * binding must have completed first.
	 */
	private ICommunicationService iCommunicationService;
	private int userid;
	
	public ScheduleDetailController(Context context, ScheduleDetailScreen screen) {
		this.context = context;
		this.screen = screen;
		// Binding is asynchronous, and the service proxy arrives later in
		// mServiceConnection.onServiceConnected.
		context.bindService(new Intent(context, CommunicationService.class),  
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void initialize(int userid) {
		this.userid=userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
	}
	
	public void queryScheduleModel(String scheduleid){
		
		model = scheduleDAO.queryScheduleByID(scheduleid.trim(),userid);
		if (model == null) {
			return;
		}
		// A read flag of 0 means unread. Storage is updated to 1, but the model passed to the
		// screen keeps the flag value it was loaded with.
		if(model.getReadFlag()==0){
			scheduleDAO.updateUnreadSchedule(scheduleid, 1, userid);
		}
		screen.bindData(model);
	}
	
	public void updateScheduleType(String scheduleid,int type){
		scheduleDAO.updateScheduleType(scheduleid, type, userid);
	}
	
	public void startChat(){
		// If a chat already exists, ChatActivity opens directly with chat type 1. Otherwise
		// CreatGroupDialog opens with the schedule id so a group can be created first.
		boolean exist = chatDAO.existChat(model.getChatid(),userid);
		if (!exist) {
			Intent intent = new Intent(context, CreatGroupDialog.class);
			intent.putExtra("schedule_id", model.getScheduleId());
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", model.getTitle());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", 1);
			context.startActivity(intent);
		}
	}
	
	public void deleteSchedule(){
		// Only the schedule's creator may delete. Anyone else gets a notice dialog, and no request
		// is sent.
		if(model.getCreatorId() == userid){
			progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleteSchedule),false, false);
			try {
				// The outcome arrives later through mCallback rather than as a return value, so
				// the progress dialog stays up until deleteHandler runs.
				iCommunicationService.deleteSchedule(model.getCreatorId(), 
											model.getScheduleId(), model.getChatid());
			} catch (RemoteException e) {
				e.printStackTrace();
				// When the remote call fails no callback will follow, so the dialog is dismissed
				// here.
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}else{
			showNoticeMsg(context.getResources().getString(R.string.noPermiDeleteSchedule));
		}
	}
	
	public void showNoticeMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.custom_hint));
		builder.setMessage(msg);
		builder.setNegativeButton(context.getResources().getString(R.string.ok), null);
		builder.show();
	}
	
	/**
	 * Unregistering comes before unbinding. A failure to unregister is only logged, so the unbind
	 * still happens.
	 */
	public void onDestory(){
		try {
			iCommunicationService.unregisterScheduleDelete(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on a binder thread, so it only forwards the result code to deleteHandler.
	 */
	private IScheduleDeleteCallback.Stub mCallback = new IScheduleDeleteCallback.Stub() {

		@Override
		public void onDelete(int res, String subject) throws RemoteException {
			deleteHandler.sendEmptyMessage(res);
		}
	};
	
	/**
	 * Created along with the field initializers, so it handles messages on the looper of the
	 * thread that constructed the controller.
	 */
	private Handler deleteHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Result code 0 is the success case: the host Activity finishes with RESULT_OK and
			// extras carrying the schedule id and a delete flag. Any other code only dismisses the
			// dialog and shows a failure toast.
			if(msg.what == 0){
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				Activity activity = (Activity)context;
				Intent intent = new Intent();
				intent.putExtra("schedule_id", model.getScheduleId());
				intent.putExtra("delete", true);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}else{
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	
	
	public void loadMember(String scheduleId) {
		// With the thread pool executor, this load runs in parallel with other AsyncTasks instead
		// of queuing behind them.
		new LoadMember().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scheduleId);
	}
	
	/**
	 * Reorders the list in place. Members whose login type is non-zero come first, and each group
	 * is in collator order of user name. For example, B online, A offline and C online end up as
	 * B, C, A. Each member's login type is also stored on its model as state.
	 */
	public void sortContact(ArrayList<ChatMemberModel> list){
		ArrayList<ChatMemberModel> online = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offline = new ArrayList<ChatMemberModel>();
		final Collator myCollator = Collator.getInstance();
		for(ChatMemberModel model: list){
			int state = ECloudApp.i().getUserLogintype(model.getUserid());
			model.setState(state);
			if(state != 0)
				online.add(model);
			else
				offline.add(model);
		}
		Collections.sort(online, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(), rhs.getUsername());
			}
		});
		Collections.sort(offline, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel lhs, ChatMemberModel rhs) {
				return myCollator.compare(lhs.getUsername(), rhs.getUsername());
			}
		});
		list.clear();
		list.addAll(online);
		list.addAll(offline);
		online.clear();
		offline.clear();
	}
	
	private class LoadMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>> {

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			// Both the query and the sort run on the background thread. Only the sorted list
			// reaches the screen, in onPostExecute on the main thread.
			ArrayList<ChatMemberModel> list = scheduleDAO.loadScheduleMember(params[0]);
			sortContact(list);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.loadMember(result);
			super.onPostExecute(result);
		}
	}
}
