package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0027;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.SysncOffLineModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.VirtualGroupDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.ContactsFileDownload;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.RsaUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
	private ECloudMessengerFactory messengerFactory;
	public ECloudMessenger messenger;
	private ReceiveChatMessage receiveChatMessage;// 接收处理聊天的类
	private ScheduleReconnect scheduleReconnect;// 重连线程
	public CommunicationService serviceinevent;
	public int userid;// 当前用户的id
	private HashSet<Integer> needUpdateContacts;// 登录之后
												// 需要查询详细的联系人的ID集合
	private final Intent aliveIntent = new Intent();
	private boolean mStarted = false;
	private boolean isRecon = false; // 记录是否已经进行重连的工作
	private NotificationManager mNotiManager; // 状态管理器
	public ConnectivityManager mConnMan;
	public SharedPreferences mPrefs;
	private long keepAliveTime = 0;
	private LinkedHashMap<Long, Out0061> out0061Queue;
	private Out0027 out0027;
	public LinkedHashMap<Long, Out0069> out0069Queue;
	public Vector<SysncOffLineModel> sysncOffLine;
	public Hashtable<String, String> sysncOffLineMessage;
	private long onLineIntervalTime;
	private boolean isBackground = false;
	private String mobileVision = "";
	private ECloudApp app;
	private boolean isConnectivityUnregister = false;
	private VirtualGroupDAO virtualGroupdao;
	private ChatDAO chatDAO;
	private OrganizationDAO orgDao;
	private CommunicationBinder communicationBinder;

	// 服务开始事件的监听，既服务事件一跟服务的监听做了绑定
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("CommunicationService", "CommunicationService onBind");

		return communicationBinder;
	}

	// 服务停止事件的监听
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("CommunicationService", "CommunicationService onUnbind");
		DBLog.writeReConnectMesage("CommunicationService onUnbind");
		return super.onUnbind(intent);
	}

	private AliveThread aliveThread;
	
	private AlbumDownLoadManager albumDownLoadManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DBLog.writeReConnectMesage("CommunicationService onCreate");
		aliveIntent.setClass(this, CommunicationService.class);
		aliveIntent.setAction("com.mirero.ecloud.communication.KEEP_ALIVE");
		app = ECloudApp.i();
		// 获得网络连接服务
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mPrefs = getSharedPreferences(app.getResources().getString(
				R.string.packagename), Activity.MODE_PRIVATE);
		// 获取状态通知栏管理
		mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 停止心跳
		stopKeepAlives();
		// 初始化rsa公钥和密钥
		RsaUtils rsaUtils = new RsaUtils(this);
		rsaUtils.initRsa();

		messenger = new ECloudMessenger();
		messenger.setCommunicationEvent(eCloudEventAdapter);// 消息接收事件
		// 小米机型服务断开后重新创建时直接退出登录
		mobileVision = android.os.Build.MODEL;
		SharedPreferences mPrefs2;
		mPrefs2 = getSharedPreferences("login_info", MODE_PRIVATE);
		(mPrefs2.getString("lastuser", "")).toLowerCase();
		mPrefs2.getString("lastuser_password", "");

		
		boolean serviceDisconnected = mPrefs.getBoolean("serviceDisconnected",
				false);
		if (mobileVision.startsWith("MI") && serviceDisconnected) {
			DBLog.writeReConnectMesage("CommunicationService　onCreate　logout isBackground:"
					+ mPrefs2.getBoolean("Background", false));
			mPrefs.edit().putBoolean("serviceDisconnected", false).commit();

			app.setLogout(true);
			mPrefs.edit().putBoolean("started", false).commit();
			for (Activity activity : ECloudApp.activityList) {
				if (activity != null) {
					activity.finish();
				}
			}
			logout();
			stopSelf();
			return;
		}

		communicationBinder = new CommunicationBinder(this);

		mStarted = false;
		isRecon = true;
		mPrefs.edit().putBoolean("started", false).commit();
		ECloudApp.i().setConnect(false);
		isBackground = mPrefs.getBoolean("Background", false);
		app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));
		// 得到隐藏群组和个人
		chatDAO = ChatDAO.getInstance();
		chatDAO.getHideStatus(app.getHideStatus());
		virtualGroupdao = VirtualGroupDAO.getInstance();
		orgDao = OrganizationDAO.getInstance();
		serviceinevent = this;
		// 初始化重连线程
		scheduleReconnect = new ScheduleReconnect(this);
		scheduleReconnect.start();

		receiveChatMessage = new ReceiveChatMessage(this);
		// 创建标签汇集的表
		out0061Queue = new LinkedHashMap<Long, Out0061>();
		out0069Queue = new LinkedHashMap<Long, Out0069>();
		// 同步离线的消息
		sysncOffLine = new Vector<SysncOffLineModel>();
		sysncOffLineMessage = new Hashtable<String, String>();

		if (mStarted) {
			stopKeepAlives();
		}

		isConnectivityUnregister = false;
		// 写日志
		Log.i("CommunicationService", "CommunicationService onCreate");
		DBLog.writeLoseMesage("CommunicationService onCreate，version date:"
				+ getResources().getString(R.string.update_label_time));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					"dordator.hx", "华信", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[] { 0, 100, 200,
					100 });
			mNotiManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		registerReceiver(mConnectivityChanged, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		isServiceRuning = true;
		if (intent != null) {
			// 获得当前需要干嘛的Action
			final String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				// 发送心跳
				if (action.equals("com.mirero.ecloud.communication.KEEP_ALIVE")) {
					keepAlive();
				}
				// 退出登录
				else if (action.equals("com.mirero.ecloud.communication.STOP")) {
					logout();
					stopSelf();
				}
				// 并在后台运行
				else if (action.equals("com.mirero.ecloud.communication.FOREGROUND")) {
					isBackground = true;
					mPrefs.edit().putBoolean("Background", true).commit();
				}
				// 不在后台运行
				else if (action.equals("com.mirero.ecloud.communication.BACKGROUND")) {
					isBackground = false;
					mPrefs.edit().putBoolean("Background", false).commit();
					mNotiManager.cancel(R.string.app_name);
					boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
					DBLog.writeReConnectMesage("====isShowSysIcon1======"
							+ isShowSysIcon);
					if (isShowSysIcon) {
						// 停止前台服务
						stopForeground(true);
					}

					if (mStarted) {
						int intervalTime = (int) ((System.currentTimeMillis() - onLineIntervalTime) / 1000);
						// 超过十分钟则重置上线时间
						if (intervalTime > 600) {
							onLineIntervalTime = System.currentTimeMillis();
						}
					}
				}
				// 取消通知
				else if (action
						.equals("com.mirero.ecloud.communication.cancel_notification")) {
					mNotiManager.cancel(R.string.app_name);
				}

				// 下载安装apk
				else if (action
						.equals("com.mirero.ecloud.im.downloadapp")) {
					String downLoadUrl = mPrefs.getString("upgradeurl", "");
					UpdateAppAsycTask downLoadTask = new UpdateAppAsycTask(
							downLoadUrl, app, "知信" + " "
									+ mPrefs.getString("version", ""));
					downLoadTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出服务时候直接关闭进程
		Log.i("CommunicationService", "CommunicationService onDestroy");
		Log.i("CommunicationService", "服务已停止");
		DBLog.writeLoseMesage("服务已经停止");
		DBLog.writeReConnectMesage("服务已经停止");
		mNotiManager.cancelAll();
		stopForeground(true);
		stopKeepAlives();
		if (!isConnectivityUnregister) {
			unregisterReceiver(mConnectivityChanged);
		}
		mPrefs.edit().putBoolean("repeatlogin", false).commit();
		mStarted = false;
		userid = 0;
		if (scheduleReconnect != null) {
			scheduleReconnect.stopSchedule();
		}
		// 关闭服务直接退出
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 断线重连
	public boolean reconnectIfNecessary() {
		if (mStarted || isRecon) {

			disconnect();

			DBLog.writeReConnectMesage("reconnectIfNecessary... 执行重连操作");

			messengerFactory = ECloudMessengerFactory.getInstance();
			if (messengerFactory.initService(this)) {
				String serviceip = messengerFactory.getServiceip();
				int serviceport = messengerFactory.getServiceport();

				ECloudApp app = this.app;
				SharedPreferences settings = app.getSharedPreferences(
						app.getResources().getString(R.string.packagename),
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("serviceip", messengerFactory.getServiceip());
				editor.putInt("serviceport", messengerFactory.getServiceport());
				editor.putString("version", messengerFactory.getUpgradeVer());
				editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
				editor.commit();

				if (messenger == null) {
					messenger = new ECloudMessenger();
					messenger.setCommunicationEvent(eCloudEventAdapter);
				}

				if (messenger.start(serviceip, serviceport)) {

					SharedPreferences mPrefs = getSharedPreferences(
							"login_info", MODE_PRIVATE);
					String name = mPrefs.getString("lastuser", "");
					String password = mPrefs.getString("lastuser_password", "");

					Out0021 out0021 = new Out0021(name, password,
							app.getCurrentVersion());

					messenger.send(out0021);
					DBLog.writeLoseMesage("reconnectIfNecessary() 已发送重新登录请求name:"
							+ name);
					return true;
				} else {
					DBLog.writeLoseMesage("reconnectIfNecessary() messenger.start()失败");
				}
			} else {
				DBLog.writeLoseMesage("reconnectIfNecessary() messengerFactory.initService()失败");
			}
		}
		return false;
	}

	public boolean isBackground() {
		return this.isBackground;
	}

	private synchronized void disconnect() {
		stopKeepAlives();
		if (messenger != null) {
			messenger.stop();
		}
		Log.i("CommunicationService", "service disconnect..");
	}

	// Sends a keep-alive message to the back end on a regular basis
	public synchronized void keepAlive() {
		DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
		if (null == messenger) {
			DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
			return;
		}
		if (mStarted) {
			// Send the keep-alive message
			if (out0027 != null) {
				messenger.send(out0027);
			} else {
				DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
			}
			Out0083 out0083 = new Out0083();
			messenger.send(out0083);
			DBLog.writeLoseMesage("CommunicationService：keepAlive() System.currentTimeMillis():"
					+ System.currentTimeMillis());
			DBLog.writeLoseMesage("CommunicationService：keepAlive() keepAliveTime:"
					+ keepAliveTime);
			// 心跳没收到服务器响应 自动走重连
			if ((System.currentTimeMillis() - keepAliveTime) > 1000 * 60 * 2) { // 两分钟
				Log.i("CommunicationService", "重连触发来自keepAlive()");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自keepAlive()");
				scheduleReconnect.notifyConnect();
			}
		} else {
			DBLog.writeLoseMesage("enter keepAlive(), mStarted == false");
		}
	}

	private void startKeepAlives() {
		if (mobileVision.startsWith("MI")) {
			aliveThread = new AliveThread(this);
			aliveThread.start();
			DBLog.writeLoseMesage("CommunicationService MI, started KeepAlive");
		} else {
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent,
					0); // Get an instance of the Alarm Manager
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 每分钟发送一次心跳
			am.setRepeating(AlarmManager.RTC_WAKEUP, System
					.currentTimeMillis()
					+ 60000L, 60000L, pi);
			DBLog.writeLoseMesage("CommunicationService not MI, started KeepAlive");
		}
	}

	// Stops keep-alives
	private synchronized void stopKeepAlives() {

		if (mobileVision.startsWith("MI")) {
			if (aliveThread != null) {
				DBLog.writeLoseMesage("CommunicationService enter keepAlive() 停止心跳");
				this.aliveThread.stopAlive();
				aliveThread = null;
			}
		} else {
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent,
					0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(pi);
		}
	}

	private boolean isServiceRuning = false;
	private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

		public void onSynsComplete() {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("hideDeptUpdateTime", 0);
			editor.putInt("updateHideType", 0);
			editor.commit();
			requestHideDeptUpdate();

			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			if (messenger != null) {
				messenger.send(out0085);
			}

			handleAlbumChangeList();
			
			if (albumDownLoadManager != null
					&& !albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
			try {
				Thread.sleep(10 * 1000);
				app.isLoginAndWait = false;
				ECloudApp.i().isLoaded = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// 同步隐藏部门完成
		public void onSysnHideComplete() {
			System.out.println("同步隐藏部门完成");
			DBLog.write_V39_Mesage("onSysnHideComplete step==>同步隐藏部门完成");
			app.SetOrgDownloadStep(0);
			Intent downlaodIntent = new Intent();
			downlaodIntent.setAction("com.mirero.ecloud.im.download.step");
			downlaodIntent.putExtra("step", 0);
			CommunicationService.this.sendBroadcast(downlaodIntent);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("updateHideType", 0);
			editor.commit();
			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			if (messenger != null) {
				messenger.send(out0085);
			}

			handleAlbumChangeList();
			
			if (albumDownLoadManager != null
					&& !albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}

		}

	};

	private void deleteScheduleChat() {

		chatDAO.deleteChat("000000000000000001", userid);
		mPrefs.edit().remove("schedule_help").commit();
		mPrefs.edit().remove("schedule_opened").commit();
	}

	private void updateContactInfo() {
		needUpdateContacts = new HashSet<Integer>();
		orgDao.getNeedUpdateUser(userid, needUpdateContacts);
		chatDAO.getNeedUpdateUser(userid, needUpdateContacts);
		for (int uid : needUpdateContacts) {
			Out0045 out0045 = new Out0045(uid, 1);
			messenger.send(out0045);
		}
	}

	public ContactsFileDownload.DownloadListener downloadListener = new ContactsFileDownload.DownloadListener() {
		public void onTransferred(int retry) {
		}

		public void onComplete() {
		}

		public void onUserData(ArrayList<ChangeEmployee> userData) {
			if (userData != null) {

				eCloudEventAdapter.onChangeEmployeeDownload(0, userData, false);
			} else {
				eCloudEventAdapter.onChangeEmployeeDownload(0, userData, true);
			}
		}

		public void onDeptData(ArrayList<DeptInfo> deptData) {
			if (deptData != null) {
				eCloudEventAdapter.onDeptDownload(deptData, false);
			} else {
				eCloudEventAdapter.onDeptDownload(deptData, true);
			}
		}

		public void onDeptUserData(ArrayList<UserDept> userDeptData) {
			if (userDeptData != null) {
				eCloudEventAdapter.onUserDeptDownload(userDeptData, false);
			} else {
				eCloudEventAdapter.onUserDeptDownload(userDeptData, true);
			}
		}

		public void onError() {
		}

		public void onCopySuccess() {
		}

		public void onCopyFailure() {
		}
	};


}
