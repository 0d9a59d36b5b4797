package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0023;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;
import com.mirero.ecloud.communication.protocol.outgoing.Out0037;
import com.mirero.ecloud.communication.protocol.outgoing.Out0041;
import com.mirero.ecloud.communication.protocol.outgoing.Out0043;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.communication.protocol.outgoing.Out0055;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.communication.protocol.outgoing.Out0159;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.communication.protocol.outgoing.Out0211;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.DBLog;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * 
 * @ClassName: CommunicationService
 * @Description: ECloud 通讯后台服务
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private boolean isServiceRuning;
	private ECloudApp app;
	public SharedPreferences mPrefs;

	public ECloudMessenger messenger;
	public int userid;
	private int companyid;// 公司id

	private LinkedHashMap<Long, Out0061> out0061Queue;

	private NotificationManager mNotiManager;

	// 登录状态变量
	private boolean mStarted = false;
	private int srvdtimestamp; // 服务器<部门>时间戳
	private int lcldtimestamp; // 本地<部门>时间戳
	private int srvdutimestamp; // 服务器<员工/部门>时间戳
	private int lcldutimestamp; // 本地<员工/部门>时间戳
	private int srvutimestamp; // 服务器<员工>时间戳
	private int srvalbumtimestamp;// 服务器相册更新时间戳
	private int lclutimestamp; // 本地<员工>时间戳

	private DeptSync deptSync;
	private EmployeeDeptSync employeeDeptSync;
	private ChangeEmployeeSync changeEmployeeSync;
	private AlbumChangeListSync albumChangeListSync;
	private Vector<OutgoingMessage> contactUpdateQueue;

	private Out0061 out0061; // 消息发送

	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();

	private ChatDAO chatDAO;

	// 更新用户信息
	private int updateuserid;
	private OrganizationDAO orgDao;
	private ReceiveChatMessage receiveChatMessage;// 离线消息保存线程

	public String currentChatId;// 当前聊天窗口的会话对象

	private long keepAliveTime = 0; // 最后一次接收到消息的时间

	private ScheduleReconnect scheduleReconnect;

	/**
	 * 
	 * @Name:login
	 * @Description: 连接服务器并发送登录请求
	 * @param username
	 * @param password
	 * @return 连接是否成功
	 */
	public boolean login(String username, String password) {

		// The defaults are "" and 0 when no server has been saved.
		final String serviceip = mPrefs.getString("serviceip", "");
		final int port = mPrefs.getInt("serviceport", 0);

		System.out.println("messenger=" + (messenger == null));

		// The messenger is created once and reused, and its event adapter is attached only on
		// creation.
		if (messenger == null) {
			messenger = new ECloudMessenger();
			messenger.setCommunicationEvent(eCloudEventAdapter);
		}

		// The return value only tells whether the connection started, not whether the login
		// succeeded. The login request is sent only after a successful start.
		boolean ret = messenger.start(serviceip, port);
		if (ret) {
			try {
				OutgoingMessage out = new Out0021(username, password, app
						.getCurrentVersion());
				messenger.send(out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void exitApp() {
		// The logout message has to go out before logout(), because logout() stops the messenger
		// and sets it to null.
		Log.i("", "exitApp:执行logout方法");
		Out0023 out = new Out0023(0, ECloudApp.i().getLoginInfo().getUserid());
		messenger.send(out);
		DBLog.writeLoseMesage("exitApp:执行logout方法");

		logout();
	}

	/**
	 * synchronized plus the isServiceRuning guard make this run once: a repeated call returns true
	 * and changes nothing. It also clears isLoginAndWait, even on that early return.
	 */
	private synchronized boolean logout() {
		app.isLoginAndWait = false;
		if (!isServiceRuning) {
			return true;
		}
		isServiceRuning = false;

		if (albumDownLoadManager != null) {
			albumDownLoadManager.stopDown();
			albumDownLoadManager = null;
		}

		DBLog.writeLoseMesage("CommunicationService logout()退出");
		final Service service = this;
		// The messenger is stopped and destroyed on a separate thread, and the service then stops
		// itself there, so the caller does not wait on that shutdown. The state reset below runs
		// without waiting for that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				DBLog.writeLoseMesage("CommunicationService logout()线程启动退出");

				if (messenger != null) {
					messenger.stop();
					messenger.destroy();
					messenger = null;
				}
				service.stopSelf();

				DBLog.writeLoseMesage("CommunicationService logout()退出结束");

			}
		}).start();

		mNotiManager.cancelAll();
		stopKeepAlives();
		mPrefs.edit().putBoolean("repeatlogin", false).commit();
		mPrefs.edit().putBoolean("started", false).commit();
		mPrefs.edit().putBoolean("SuperFixUpdated", false).commit();

		app.getLoginInfo().setfreqcontacttime(0);
		app.getLoginInfo().setdefaultfreqcontacttime(0);

		// 清空拉去后台人员信息的时间
		app.getLoginInfo().setfreqdepttime(0);

		// 清空聊天列表
		chatDAO.cleanChats();

		mStarted = false;
		userid = 0;

		if (scheduleReconnect != null) {
			scheduleReconnect.stopSchedule();
			scheduleReconnect = null;
		}

		return true;
	}

	// 请求隐藏部门通知
	public void requestHideDeptUpdate() {
		// 先得到上次的通知时间
		int updateTime = mPrefs.getInt("hideDeptUpdateTime", 0);
		// The last stored notification time goes along with the request, and it is 0 if none was
		// ever saved.
		OutgoingMessage out = new Out0211(companyid, userid, 1, updateTime);
		messenger.send(out);
		DBLog.write_V39_Mesage("开始请求隐藏部门");
		System.out.println("开始请求隐藏部门==>" + companyid + " " + userid + " "
				+ updateTime);
	}

	// 获取离线消息
	private void getOffMessage() {
		// Saving is switched on before the request is sent, so the offline replies get stored.
		receiveChatMessage.startSaveOffline(0);// 启动会话信息保存状态
		OutgoingMessage out = new Out0085(userid);
		messenger.send(out);
	}

	// 检查通讯录是否需要更新
	private void checkContactUpdate() {
		Log.i("CommunicationService", "lcldtimestamp:" + this.lcldtimestamp
				+ " lcldtimestamp:" + this.lcldtimestamp);
		// 最后加入队列的同步对象，完成回调设置在它上面
		int stepid;
		OutgoingMessage outmsg;
		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(outmsg);
			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
		}

		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(outmsg);
			employeeDeptSync = new EmployeeDeptSync(userid, companyid,
					srvdutimestamp, mPrefs);
			stepid = 2;
		} else {
			stepid = 1;
		}

		// The employee change sync runs only when a local employee timestamp exists (above 0).
		// Otherwise the server timestamp is saved as the local baseline and nothing is downloaded.
		if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(outmsg);
			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			stepid = 3;
		} else {
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}

		if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
			OutgoingMessage out = contactUpdateQueue.remove(0);
			if (out instanceof Out0037) {
				deptSync.start();
				// These step numbers, 1, 2 and 4, are what the UI gets through the "step" extra of
				// the download-step broadcast.
				app.SetOrgDownloadStep(1);
				Intent i = new Intent();
				i.setAction("com.mirero.ecloud.im.download.step");
				i.putExtra("step", 1);
				sendBroadcast(i);
			} else if (out instanceof Out0043) {
				employeeDeptSync.start();
				app.SetOrgDownloadStep(2);
				Intent i = new Intent();
				i.setAction("com.mirero.ecloud.im.download.step");
				i.putExtra("step", 2);
				sendBroadcast(i);
			} else if (out instanceof Out0041) {
				changeEmployeeSync.start();
				app.SetOrgDownloadStep(4);
				Intent i = new Intent();
				i.setAction("com.mirero.ecloud.im.download.step");
				i.putExtra("step", 4);
				sendBroadcast(i);
			}

			if (stepid == 1) {
				deptSync.setCompleteCallback(synsCompleteCallback);
			} else if (stepid == 2) {
				employeeDeptSync.setCompleteCallback(synsCompleteCallback);
			} else if (stepid == 3) {
				changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
			}

			messenger.send(out);
		} else {
			// 处理隐藏部门
			requestHideDeptUpdate();

			// 离线消息保存堵塞
			receiveChatMessage.startSaveOffline(0);// 启动会话信息保存状态
			OutgoingMessage outofandctlList = new Out0085(userid);
			messenger.send(outofandctlList);
			// 处理相册变更
			handleAlbumChangeList();
			// 相册下载
			if (albumDownLoadManager == null) {
				albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				albumDownLoadManager.start();
			} else if (!albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
		}
	}

	private AlbumDownLoadManager albumDownLoadManager;

	// 对服务器返回的相册信息处理
	public void handleAlbumChangeList() {
		// 第一次登陆或者没有更新过
		if (app.getCompanyInfo().getalbumtime() == 0) {
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		} else {
			int localAlbumUpdateTime = app.getCompanyInfo().getalbumtime();
			// 相册信息有更新
			if (srvalbumtimestamp > localAlbumUpdateTime) {
				albumChangeListSync = new AlbumChangeListSync(srvalbumtimestamp);
				albumChangeListSync.start();
				OutgoingMessage out = new Out0159(userid, companyid,
						localAlbumUpdateTime);
				messenger.send(out);
			}
		}
	}

	/**
	 * 
	 * @Name:editUserInfo
	 * @Description: 修改个人信息
	 * @param type
	 * @param content
	 */
	public void editUserInfo(int type, String content) {
		OutgoingMessage out = new Out0029(userid, type, content);
		messenger.send(out);
	}

	/**
	 * 
	 * @Name:getContactInfo
	 * @Description: 拉去联系人信息
	 * @param userid
	 * @param chattype
	 */
	public void getContactInfo(int userid, int chattype) {
		// Only chattype 0 and 1 do anything. Type 1 queues an album download stamped with the
		// server album time, and only when the download manager exists.
		if (chattype == 0) {
			updateuserid = userid;
			OutgoingMessage out = new Out0045(userid, 0);
			if (messenger != null)
				messenger.send(out);
		} else if (chattype == 1) {
			Employee emp = new Employee();
			emp.setUserid(userid);
			emp.setAlbumUpdateTime(srvalbumtimestamp);

			if (albumDownLoadManager != null) {
				albumDownLoadManager.addDownload(emp);
			}
		}
	}

	// 拉取在线状态
	public void pullStatus(int PullStatusType, int[] users) {
		// 100 and 101 are control codes, not status types, and for them users is never read. For
		// 101, if nothing has arrived for more than 15 s (15 * 1000 ms), a reconnect is requested.
		if (PullStatusType == 100) {
			checkTime();
			return;
		} else if (PullStatusType == 101) {
			if (System.currentTimeMillis() - keepAliveTime > 15 * 1000) {
				Log.i("CommunicationService", "重连触发来自时间校验");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自时间校验");
				if (scheduleReconnect != null) {
					scheduleReconnect.notifyConnect();
				} else {
					DBLog.writeLoseMesage("CommunicationService：重连线程未启动");
				}
			} else {
				DBLog.writeLoseMesage("开屏时间校验成功");
			}

			return;
		}

		// An empty id list sends nothing.
		if (users.length == 0) {
			Log.i("CommunicationService", "状态拉取请求ID为空");
			return;
		}
		OutgoingMessage out = new Out0182(companyid, userid, PullStatusType,
				users);
		if (messenger != null)
			messenger.send(out);
	}

	// 拉取群信息
	public void getChatGroupInfo(String groupId) {
		OutgoingMessage out = new Out0055(userid, groupId);
		messenger.send(out);
	}

	// 设置当前会话id
	public void setChatId(final String chatId, int chatType) {
		currentChatId = chatId;
		if (!TextUtils.isEmpty(chatId)) {
			// A null or empty chatId is still stored, but nothing is fetched. For chatType 0 the
			// id must be numeric, because Integer.valueOf throws otherwise.
			if (chatType == 0) {
				// 如果个人信息更新时间大于当前用户更新时间
				// 则到后台拉取个人信息
				if (orgDao.isUpdateUserInfo(Integer.valueOf(chatId))) {
					OutgoingMessage out = new Out0045(Integer.valueOf(chatId),
							1);
					messenger.send(out);
				}
			} else {
				// 创建用户成员列表集合
				HashSet<Integer> userids = new HashSet<Integer>();
				chatDAO.loadChatMemberId(chatId, userids);
				for (int id : userids) {
					// 如果个人信息更新时间大于当前用户更新时间
					// 则到后台拉取个人信息
					if (orgDao.isUpdateUserInfo(id)) {
						OutgoingMessage out = new Out0045(id, 0);
						messenger.send(out);
					}
				}
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param to
	 * @param from
	 * @param msgid
	 * @param msgtype
	 * @param msgbody
	 * @param msgformat
	 * @param roomtype
	 *            0个人，其他为群
	 * @param type
	 * @param issend
	 */
	public void sendMessage(int to, String from, long msgid, int msgtype,
			String msgbody, int msgformat, int roomtype, int type, int issend) {
		long toId = 0;

		// For roomtype 7, from is parsed as a long into the last constructor argument, and issend
		// becomes the receiver.
		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat, 0,
					to, type, Long.valueOf(from));
			out0061.setReceiver(issend); // 设置收信人

		} else {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, toId);

			// Sending overwrites currentChatId with from.
			this.currentChatId = from;

			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				// The prefix is added after out0061 is built, so only the broadcast text carries
				// it: "name" and "hi" give "name:hi".
				msgbody = app.getLoginInfo().getUsername() + ":" + msgbody;
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		}

		// The message is recorded by msgid even when there is no messenger. A repeated msgid
		// replaces the earlier entry.
		out0061Queue.put(msgid, out0061);

		if (messenger == null)
			return;

		messenger.send(out0061);

		// 更新会话列表
		int size = conversationCallback.beginBroadcast();
		for (int i = 0; i < size; i++) {
			try {
				conversationCallback.getBroadcastItem(i).onChatArrived(from,
						msgbody, msgformat, msgtype, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		conversationCallback.finishBroadcast();
	}

	public void sendMessageWithReceipt(int to, String from, long msgid,
			int msgtype, String msgbody, int msgformat, int roomtype, int type,
			int issend, int receivecount, long contactMsgId) {
		long toId = 0;

		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat, 0,
					to, type, receivecount, Long.valueOf(from));

			out0061.setReceiver(issend); // 设置收信人
		} else if (roomtype != 7 && msgtype == 50) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, receivecount, contactMsgId);

			this.currentChatId = from;

			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				msgbody = app.getLoginInfo().getUsername() + ":" + msgbody;
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		} else {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, receivecount, toId);
			this.currentChatId = from;

			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				msgbody = app.getLoginInfo().getUsername() + ":" + msgbody;
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		}

		out0061Queue.put(msgid, out0061);
		if (messenger == null)
			return;

		messenger.send(out0061);
		// 更新会话列表
		try {
			int beginSize = conversationCallback.beginBroadcast();
			for (int i = 0; i < beginSize; i++) {
				conversationCallback.getBroadcastItem(i).onChatArrived(from,
						msgbody, msgformat, msgtype, 0);
			}
			conversationCallback.finishBroadcast();
		} catch (Exception e) {
			DBLog.write_V39_Mesage("CommunicationService beginBroadcast exception");
			e.printStackTrace();
		}
	}

	/**
	 * 发送文件消息
	 * 
	 * @param to
	 * @param from
	 * @param msgid
	 * @param msgtype
	 * @param msgbody
	 * @param msgformat
	 * @param roomtype
	 * @param msgname
	 * @param msgurl
	 * @param filesize
	 * @param type
	 * @param issend
	 */
	public void sendFileMessage(int to, String from, long msgid, int msgtype,
			String msgbody, int msgformat, int roomtype, String msgname,
			String msgurl, int filesize, int type, int issend) {
		String display = "";
		// The group prefix is kept apart in display so the file message body goes out unchanged.
		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					0, to, type, Long.valueOf(from));
			out0061.setReceiver(issend); // 设置收信人
		} else {
			this.currentChatId = from;

			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, 0L);

			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				display = app.getLoginInfo().getUsername() + ":";
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		}

		// The file fields are set on every path, including roomtype 7.
		out0061.setFilename(msgname);
		out0061.setUrl(msgurl);
		out0061.setFilesize(filesize);

		out0061Queue.put(msgid, out0061);

		if (messenger == null)
			return;

		messenger.send(out0061);
		// 更新会话列表
		int size = conversationCallback.beginBroadcast();
		for (int i = 0; i < size; i++) {
			try {
				conversationCallback.getBroadcastItem(i).onChatArrived(from,
						display + msgbody, msgformat, msgtype, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		conversationCallback.finishBroadcast();
	}

}
