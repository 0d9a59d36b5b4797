/*
 * Drives a schedule-editing screen: it binds to CommunicationService, gathers the member list on a
 * background worker, and publishes the schedule through the service while a second thread waits
 * for the remote callback. Each member-loading job goes through LoadData's queue, builds grid rows
 * and posts them as message 4 to publishHandler, which replaces the screen's list on the UI
 * thread. membersList is shared by the worker, the publish thread and the methods the screen
 * calls. Callers run initialize before LoaderMember, publishSchedule once the service has
 * connected, and destroy to unregister, unbind and stop the worker.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.PublishScheduleScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishScheduleController {
	private PublishScheduleScreen screen;
	private Context context;
	private ProgressDialog progressDialog;
	private ServiceConnection mServiceConnection;
	private ICommunicationService iCommunicationService;
	/**
	 * Remote callback from the service: a zero error code forwards the task id to the waiting
	 * publish thread, and any other code forwards -1, which that thread reports as a failure. It
	 * reaches the thread created by the latest publishSchedule call.
	 */
	private IPublicshSheduleCallback.Stub mCallback = new IPublicshSheduleCallback.Stub() {
		@Override
		public void onPublisSchedule(int errorcode, String errorMsg,
				int taskid) throws RemoteException {
			if (errorcode == 0) {
				scheduleTimeOutThread.notifyReuslt(taskid);
			} else {
				scheduleTimeOutThread.notifyReuslt(-1);
			}
		}
	};
	/**
	 * Created on the constructing thread, so the controller must be built on the UI thread. The
	 * context is cast to Activity, so it must be one. Codes: -1 failed, 0 created, 2 modified, 3
	 * timed out, 4 the member grid's new rows (obj), which replace the screen's list data here.
	 */
	private Handler publishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = (Activity) PublishScheduleController.this.context;
			switch (msg.what) {
			case -1:
				progressDialog.dismiss();
				Toast.makeText(PublishScheduleController.this.context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				progressDialog.dismiss();
				Toast.makeText(PublishScheduleController.this.context, "创建成功", Toast.LENGTH_SHORT).show();
				activity.setResult(Activity.RESULT_OK, new Intent());
				activity.finish();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(PublishScheduleController.this.context, "修改成功", Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(PublishScheduleController.this.context, "网络超时!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				screen.getListData().clear();
				screen.getListData().addAll((ArrayList<ChatMemberModel>) msg.obj);
				screen.updateGridView();
				break;
			}
		}
	};
	private OrganizationDAO ogrDAO;
	private ChatDAO chatDAO;
	private LoadData loadData;
	private ScheduleDAO scheduleDAO;
	private PublishScheduleTimeOutThread scheduleTimeOutThread;
	/**
	 * Sent to the service with every publish and also picks the progress dialog text.
	 */
	private int operType = 1; // 1: new 2: modify
	private String scheduleId;
	/**
	 * Selects the first load job in initialize and decides in publishSchedule whether chatId may
	 * be used as the group id.
	 */
	private int fromTag; // 0: group chat, 1: self only, 2: schedule detail, 3: single chat
	/**
	 * Selected members in grid order; getSelectedMember, getMemberCount, the ids sent by
	 * publishSchedule and the member rows saved after creation all read this list.
	 */
	private ArrayList<ChatMemberModel> membersList = new ArrayList<ChatMemberModel>();
	private ScheduleModel scheduleModel;

	/**
	 * Binding starts at once with BIND_AUTO_CREATE; iCommunicationService stays null until
	 * onServiceConnected runs.
	 */
	public PublishScheduleController(Context context,
			PublishScheduleScreen screen) {
		this.context = context;
		this.screen = screen;
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				try {
					iCommunicationService
							.unregisterPublishSchedule(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The publish callback is registered as soon as the binder is available, so
				// results can reach mCallback from then on.
				iCommunicationService = ICommunicationService.Stub
						.asInterface(service);
				try {
					iCommunicationService
							.registerPublishSchedule(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		this.context.bindService(new Intent(context, CommunicationService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fixes the mode and the scheduleId, then starts the loader thread and queues one job whose
	 * type equals fromTag. Example: fromTag 2 sets operType to 2 and queues a type 2 job, which
	 * loads the stored members and the schedule fields; any other fromTag leaves operType at 1.
	 */
	public void initialize(int userid, String chatid, String scheduleId,
			int fromTag) {
		this.fromTag = fromTag;
		if (fromTag == 2) {
			operType = 2;
		}
		// An empty id is replaced by ConstantModel.getGroupId(userid), and the same value goes to
		// the screen and to the field that the type 2 job and the member saves read.
		if (TextUtils.isEmpty(scheduleId))
			scheduleId = ConstantModel.getGroupId(userid);
		screen.setScheduleId(scheduleId);
		this.scheduleId = scheduleId;
		ogrDAO = OrganizationDAO.getInstance();
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();

		loadData = new LoadData();
		loadData.start();
		Param param = new Param();
		param.type = fromTag;
		param.userid = userid;
		param.chatid = chatid;
		param.scheduleid = scheduleId;
		loadData.notify(param);
	}

	/**
	 * Queues a type 4 job for a JSON array of objects with userid and username, the format
	 * getSelectedMember produces; initialize must have run so that loadData exists.
	 */
	public void LoaderMember(String jsonStr) {
		Param param = new Param();
		param.type = 4;
		param.data = jsonStr;
		loadData.notify(param);
	}

	/**
	 * Removes only the first in-memory entry with that user id, then deletes the stored member row
	 * whether or not one was found in memory; the grid is not refreshed here.
	 */
	public void deleteMember(String scheduleid, int userid) {
		ChatMemberModel model;
		Iterator<ChatMemberModel> itr = membersList.iterator();
		while (itr.hasNext()) {
			model = itr.next();
			if (model.getUserid() == userid) {
				itr.remove();
				break;
			}
		}
		scheduleDAO.deleteMember(scheduleid, userid);
	}

	public int getMemberCount() {
		return membersList.size();
	}

	/**
	 * Serialises membersList as a JSON array such as [{"userid":7,"username":"x"}]; on a
	 * JSONException it still returns the members built up to that point.
	 */
	public String getSelectedMember() {
		ChatMemberModel model;
		JSONArray array = new JSONArray();
		JSONObject object;
		try {
			Iterator<ChatMemberModel> iterator = membersList.iterator();
			while (iterator.hasNext()) {
				model = iterator.next();
				object = new JSONObject();
				object.put("userid", model.getUserid());
				object.put("username", model.getUsername());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * Job descriptor for LoadData: types 0 to 3 mirror fromTag and type 4 adds members from the
	 * JSON in data; only the fields the chosen type reads need to be set.
	 */
	public class Param {
		public int type = 0;
		public int userid;
		public String chatid;
		public String data;
		public String scheduleid;
	}

	/**
	 * Single worker that runs jobs in FIFO order. Jobs run after the queue lock is released, so
	 * notify() and stopTask() do not wait for the current job.
	 */
	private class LoadData extends Thread {
		private Vector<Param> queue = new Vector<Param>();
		private boolean isRunning = true;

		public LoadData() {
		}

		public void run() {
			Param param;
			// If the thread is woken with an empty queue, as stopTask does, the else branch ends
			// the loop; an interrupt during the wait also ends it.
			while (isRunning) {
				synchronized (queue) {
					if (queue.isEmpty()) {
						if (!isRunning) {
							return;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					if (!queue.isEmpty()) {
						param = queue.remove(0);
					} else {
						isRunning = false;
						break;
					}
				}
						// Type 2 reads the controller's scheduleId field rather than
						// param.scheduleid; initialize sets both to the same value.
						switch (param.type) {
						case 0:
							saveMemberFromGroupChat(param.chatid);
							break;
						case 1:
							saveSelf(param.userid);
							break;
						case 2:
							loadMember(scheduleId);
							// The screen receives the stored schedule on this worker thread, not
							// through publishHandler.
							ScheduleModel schedule = scheduleDAO
							.queryScheduleByID(scheduleId, param.userid);
							screen
							.setScheduleParamValue(schedule);
							break;
						case 3:
							saveMemberFromSingeChat(param.chatid, param.userid);
							break;
						case 4:
							loadNewAddMember(param.data);
						}
			}
		}

		public void notify(Param param) {
			synchronized (queue) {
				queue.add(param);
				queue.notify();
			}
		}

		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}

		// SingeChat
		private void saveMemberFromSingeChat(String chatid, final int userid) {
			// Each job builds the grid's rows afresh and hands them to the UI thread. membersList is
			// only appended to.
			ArrayList<ChatMemberModel> rows = new ArrayList<ChatMemberModel>();
			// The current user's row comes first, then the chat partner's; chatid must hold the
			// partner's numeric user id because it is parsed with Integer.parseInt.
			ChatMemberModel model = new ChatMemberModel();
			Employee emp = ogrDAO.getEmployee(userid);
			model.setAlbum(emp.getAlbum());
			model.setItemtype(0);
			model.setSex(emp.getSex());
			model.setLocalAlbum(emp.getLocalalbum());
			model.setUserid(userid);
			model.setUsername(emp.getUsername());
			membersList.add(model);
			rows.add(model);

			model = new ChatMemberModel();
			emp = ogrDAO.getEmployee(Integer.parseInt(chatid));
			model.setAlbum(emp.getAlbum());
			model.setItemtype(0);
			model.setSex(emp.getSex());
			model.setLocalAlbum(emp.getLocalalbum());
			model.setUserid(Integer.parseInt(chatid));
			model.setUsername(emp.getUsername());
			membersList.add(model);
			rows.add(model);

			// A trailing row with itemtype 1 and no user data ends every row list built in this
			// class.
			model = new ChatMemberModel();
			model.setItemtype(1);
			rows.add(model);
			publishHandler.obtainMessage(4, rows).sendToTarget();
		}

		// GroupChat
		private void saveMemberFromGroupChat(String chatid) {
			ArrayList<ChatMemberModel> rows = new ArrayList<ChatMemberModel>();
			// Group-chat members are appended in the order the DAO returns them, without sorting.
			ArrayList<ChatMemberModel> list = chatDAO
			.loadChatMember(chatid);
			membersList.addAll(list);
			rows.addAll(list);
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			rows.add(model);
			publishHandler.obtainMessage(4, rows).sendToTarget();
		}

		private void saveSelf(int userid) {
			ArrayList<ChatMemberModel> rows = new ArrayList<ChatMemberModel>();
			ChatMemberModel model = new ChatMemberModel();
			Employee emp = ogrDAO.getEmployee(userid);
			model.setAlbum(emp.getAlbum());
			model.setItemtype(0);
			model.setSex(emp.getSex());
			model.setLocalAlbum(emp.getLocalalbum());
			model.setUserid(userid);
			model.setUsername(emp.getUsername());
			membersList.add(model);
			rows.add(model);
			model = new ChatMemberModel();
			model.setItemtype(1);
			rows.add(model);
			publishHandler.obtainMessage(4, rows).sendToTarget();
		}

		/**
		 * Merges the JSON members into membersList, skipping user ids already present, then
		 * rebuilds the whole grid from membersList. Album, sex and local album come from the
		 * organization record, but the username comes from the JSON. Example: membersList holds
		 * ids 5 and 9 and the JSON lists 9 and 12; only 12 is added, and the rows become the three
		 * sorted members, an itemtype 1 row and an itemtype 2 row.
		 */
		private void loadNewAddMember(String jsonStr) {
			ArrayList<ChatMemberModel> rows = new ArrayList<ChatMemberModel>();
			ChatMemberModel model;
			Employee emp;
			try {
				JSONArray array = new JSONArray(jsonStr);
				int userid = 0;
				String username = null;
				for (int i = 0; i < array.length(); i++) {
					model = new ChatMemberModel();
					JSONObject object = array.getJSONObject(i);
					userid = object.getInt("userid");
					username = object.getString("username");
					emp = ogrDAO.getEmployee(userid);
					model.setAlbum(emp.getAlbum());
					model.setItemtype(0);
					model.setSex(emp.getSex());
					model.setLocalAlbum(emp.getLocalalbum());
					model.setUserid(userid);
					model.setUsername(username);
					boolean alreadyAdded = false;
					Iterator<ChatMemberModel> iterator = membersList.iterator();
					while (iterator.hasNext()) {
						ChatMemberModel cmm = iterator.next();
						if (cmm.getUserid() == userid) {
							alreadyAdded = true;
						}
					}
					if (!alreadyAdded) {
						membersList.add(model);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sorting still runs after a JSONException, so members parsed before the bad entry are
			// kept.
			sortContact(membersList);
			rows.addAll(membersList);
			model = new ChatMemberModel();
			model.setItemtype(1);
			rows.add(model);
			// The itemtype 2 row is appended only when more than one member is selected.
			if (membersList.size() > 1) {
				model = new ChatMemberModel();
				model.setItemtype(2);
				rows.add(model);
			}
			publishHandler.obtainMessage(4, rows).sendToTarget();
		}

		/**
		 * Stored members are sorted before they are added, unlike the group-chat and single-chat
		 * paths.
		 */
		private void loadMember(String scheduleid) {
			ArrayList<ChatMemberModel> rows = new ArrayList<ChatMemberModel>();
			ArrayList<ChatMemberModel> list = scheduleDAO
			.loadScheduleMember(scheduleid);
			sortContact(list);
			membersList.addAll(list);
			rows.addAll(list);
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			rows.add(model);
			if (list.size() > 1) {
				model = new ChatMemberModel();
				model.setItemtype(2);
				rows.add(model);
			}
			publishHandler.obtainMessage(4, rows).sendToTarget();
		}

	}

	/**
	 * Reorders the list in place: members whose login type from ECloudApp is nonzero come first,
	 * then those with 0, and each group is ordered by the default-locale Collator on username. It
	 * also stores that login type on each model through setState. Example: online B, offline A and
	 * online C become B, C, A.
	 */
	public void sortContact(ArrayList<ChatMemberModel> contactlist) {
		ArrayList<ChatMemberModel> onLineLsit = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		Collator myCollator = Collator.getInstance();
		ChatMemberModel model;
		int stateId;
		Iterator<ChatMemberModel> iterator = contactlist.iterator();
		while (iterator.hasNext()) {
			model = iterator.next();
			stateId = ECloudApp.i().getUserLogintype(model.getUserid());
			model.setState(stateId);
			if (stateId == 0) {
				offLineList.add(model);
			} else {
				onLineLsit.add(model);
			}
		}
		Collections.sort(onLineLsit, new Comparator<ChatMemberModel>() {
			public int compare(ChatMemberModel c1, ChatMemberModel c2) {
				return myCollator.compare(c1.getUsername(), c2.getUsername());
			}
		});
		Collections.sort(offLineList, new Comparator<ChatMemberModel>() {
			public int compare(ChatMemberModel c1, ChatMemberModel c2) {
				return myCollator.compare(c1.getUsername(), c2.getUsername());
			}
		});
		// Clearing and refilling keeps the caller's list object, so loadNewAddMember sees the new
		// order in membersList itself.
		contactlist.clear();
		contactlist.addAll(onLineLsit);
		contactlist.addAll(offLineList);
		onLineLsit.clear();
		offLineList.clear();
	}

	/**
	 * Shows a non-cancelable progress dialog, builds scheduleModel from the arguments and
	 * membersList, chooses the chat id, and then starts a new PublishScheduleTimeOutThread that
	 * calls the service and waits for the result. scheduleModel is stored locally only after a
	 * successful creation.
	 */
	public void publishSchedule(int creatorId, String scheduleId, String schedulename,
			String content, int startTime, int endTime, int type, String chatId) {
		String message;
		if (operType == 1) {
			message = context.getResources()
			.getString(R.string.createSchedule);
		} else {
			message = context.getResources()
			.getString(R.string.modifySchedule);
		}
		progressDialog = ProgressDialog.show(context, null, message, false,
				false);
		scheduleModel = new ScheduleModel();
		scheduleModel.setCreatorId(creatorId);
		scheduleModel.setScheduleId(scheduleId);
		scheduleModel.setTitle(schedulename);
		scheduleModel.setContent(content);
		scheduleModel.setStarttime(startTime);
		scheduleModel.setEndtime(endTime);
		scheduleModel.setType(type);
		scheduleModel.setReadFlag(1);
		// User ids are copied into an array here, so later member changes are not sent, although
		// the save after success walks membersList again.
		int memberCount = membersList.size();
		int[] memberid = new int[memberCount];
		for (int i = 0; i < memberCount; i++) {
			memberid[i] = membersList.get(i).getUserid();
		}
		scheduleModel.setUsers(memberid);
		String creatorName = ogrDAO.getEmployeeName(creatorId);
		scheduleModel.setCreatorName(creatorName);
		scheduleModel.setSelfId(creatorId);

		String groupid = null;
		// Self-only (1) and single-chat (3) schedules always use the creator's own group id, and
		// other origins use chatId when it is not empty. Example: fromTag 0 with chatId "g1" sends
		// "g1", while fromTag 3 with the same chatId sends getGroupId(creatorId).
		if (fromTag == 1 || fromTag == 3) {
			groupid = ConstantModel.getGroupId(creatorId);
		} else {
			if (!TextUtils.isEmpty(chatId)) {
				groupid = chatId;
			} else {
				groupid = ConstantModel.getGroupId(creatorId);
			}
		}
		scheduleModel.setChatid(groupid);
		scheduleTimeOutThread = new PublishScheduleTimeOutThread(creatorId,
				scheduleId, schedulename, content, groupid, startTime, endTime,
				type, memberid);
		scheduleTimeOutThread.start();
	}

	/**
	 * Holds one publish request; run sends it and then waits for notifyReuslt, with the Vector
	 * serving as both the lock and a mailbox for the result.
	 */
	private class PublishScheduleTimeOutThread extends Thread {
		private Vector<Integer> notifier = new Vector<Integer>();
		private int creatorId;
		private String scheduleid;
		private String schedulename;
		private String content;
		private String groupid;
		private int starttime;
		private int endtime;
		private int type;
		private int[] memberid;

		public PublishScheduleTimeOutThread(int creatorId, String scheduleid,
				String schedulename, String content, String groupid,
				int starttime, int endtime, int type, int[] memberid) {
			this.creatorId = creatorId;
			this.scheduleid = scheduleid;
			this.schedulename = schedulename;
			this.content = content;
			this.groupid = groupid;
			this.starttime = starttime;
			this.endtime = endtime;
			this.type = type;
			this.memberid = memberid;
		}

		public void run() {
			try {
				iCommunicationService.publishSchedule(creatorId, scheduleid,
						schedulename, content, groupid, starttime, endtime,
						type, operType, memberid);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			// Emptiness is checked under the lock, so a callback that arrives before the wait
			// starts is already queued and the wait is skipped.
			synchronized (notifier) {
				try {
					// Waits at most 30000 ms, unless the result came first. An empty notifier
					// afterwards means no callback arrived.
					if (notifier.isEmpty()) {
						notifier.wait(30000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (notifier.isEmpty()) {
					// timeout
					publishHandler.sendEmptyMessage(3);
				} else {
					// -1 sends message -1; 1 saves scheduleModel and each member locally before
					// message 0; 2 sends message 2; any other value sends no message.
					int result = notifier.remove(0);
					if (result == -1) {
						publishHandler.sendEmptyMessage(-1);
					} else if (result == 1) {
						scheduleDAO.saveSchedule(scheduleModel);
						ChatMemberModel cmm;
						Iterator<ChatMemberModel> iterator = membersList
						.iterator();
						while (iterator.hasNext()) {
							cmm = iterator.next();
							// Members are saved under the controller's scheduleId field, not this
							// thread's scheduleid copy.
							scheduleDAO.saveScheduleMember(scheduleId, cmm
									.getUserid(), cmm.getUsername());
						}
						publishHandler.sendEmptyMessage(0);
					} else if (result == 2) {
						publishHandler.sendEmptyMessage(2);
					}
				}
			}
		}

		/**
		 * Runs on the binder callback thread; notify wakes run if it is already waiting.
		 */
		public void notifyReuslt(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}

	}

	/**
	 * Unregisters the callback only if the service connected, then unbinds and stops the loader,
	 * which needs loadData to have been created by initialize.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null)
				iCommunicationService.unregisterPublishSchedule(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		loadData.stopTask();
	}
}
