package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0027;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0106;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.SysncOffLineModel;
import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.mirero.ecloud.service.aidl.IContactUpdateCallback;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.VirtualGroupDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.DatabaseDownload;
import com.mirero.ecloud.utils.MenuDownloader;
import com.mirero.ecloud.utils.TopicDownloader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private final static String TAG = "CommunicationService";
	public  static final String ChannelId = "dordator.hx";

	public static final String ACTION_KEEPALIVE = "com.mirero.ecloud.communication.KEEP_ALIVE";
	public static final String ACTION_INTENT_RECONNECT = "com.mirero.ecloud.im.reconnect";
	public static final String ACTION_INTENT_CONNECT = "com.mirero.ecloud.im.connect";
	public static final String ACTION_INTENT_DISCONNECT = "com.mirero.ecloud.im.disconnect";
	public static final String ACTION_INTENT_ONLINE = "com.mirero.ecloud.im.online";
	public static final String ACTION_INTENT_UPGRADER = "com.mirero.ecloud.im.upgrader";
	public static final String ACTION_INTENT_DOWNLOADAPP = "com.mirero.ecloud.im.downloadapp";
	public static final String ACTION_INTENT_DATABASE_COPYED = "com.mirero.ecloud.im.database.copyed";
	public static final String ACTION_INTENT_ENTIREUPDATE_NOTICE = "com.mirero.ecloud.im.entireupdate.notice";
	public static final String ACTION_INTENT_DOWNLOAD_STEP = "com.mirero.ecloud.im.download.step";
	public static final String ACTION_BACKGROUND = "com.mirero.ecloud.communication.BACKGROUND";
	public static final String ACTION_FOREGROUND = "com.mirero.ecloud.communication.FOREGROUND";
	public static final String ACTION_STOP = "com.mirero.ecloud.communication.STOP";

	public static final String ACTION_CANCEL_NOTIFICATION = "com.mirero.ecloud.communication.cancel_notification";

	/**
	 * Value in milliseconds: 60000 ms is one minute between keep-alives.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 60000L;

	/**
	 * Value in milliseconds: 180000 ms is three minutes between status pulls.
	 */
	public static final long PULL_STATUS_INTERVAL = 180000L;

	public final static String LASTUSER = "lastuser";
	public final static String LASTUSER_PASSWORD = "lastuser_password";
	private CommunicationBinder communicationBinder;
	/**
	 * Set false once the login result held back during the database copy has been passed to
	 * eCloudEventAdapter.
	 */
	private boolean bonloginCallback = true;
	/**
	 * RemoteCallbackList keeps client callbacks registered over binder and drops an entry when its
	 * process dies. Every callback type below follows this pattern.
	 */
	public RemoteCallbackList<ILoginCallback> loginCallbacks = new RemoteCallbackList<ILoginCallback>();
	public RemoteCallbackList<IContactUpdateCallback> contactUpdateCallback = new RemoteCallbackList<IContactUpdateCallback>();
	public RemoteCallbackList<IEditUserCallback> editUserInfoCallback = new RemoteCallbackList<IEditUserCallback>();
	public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<IConversationCallback>();
	public RemoteCallbackList<IContactViewCallback> contactInfoCallback = new RemoteCallbackList<IContactViewCallback>();
	public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<IChatMessageCallback>();
	public RemoteCallbackList<IUserStatusCallback> userStatusCallback = new RemoteCallbackList<IUserStatusCallback>();
	public RemoteCallbackList<IGroupChatCallback> groupChatCallback = new RemoteCallbackList<IGroupChatCallback>();
	public RemoteCallbackList<IQuitGroupCallback> quitGroupCallback = new RemoteCallbackList<IQuitGroupCallback>();
	public RemoteCallbackList<IUpdateChatCallback> updateChatCallback = new RemoteCallbackList<IUpdateChatCallback>();
	public RemoteCallbackList<IPublicshSheduleCallback> publishScheduleCallback = new RemoteCallbackList<IPublicshSheduleCallback>();
	public RemoteCallbackList<IPlatformMessageCallback> platformMessageCallback = new RemoteCallbackList<IPlatformMessageCallback>();
	public RemoteCallbackList<IScheduleNoticeCallback> scheduleNoticeCallback = new RemoteCallbackList<IScheduleNoticeCallback>();
	public RemoteCallbackList<IScheduleDeleteCallback> scheduledeleteCallback = new RemoteCallbackList<IScheduleDeleteCallback>();
	public RemoteCallbackList<IChatYhbyMessageCallback> yhbyMessageCallback = new RemoteCallbackList<IChatYhbyMessageCallback>();
	public RemoteCallbackList<IBroadcastMessageCallback> broadcastMessageCallback = new RemoteCallbackList<IBroadcastMessageCallback>();
	public RemoteCallbackList<IYhwyChatMessageCallback> yhwyMessageCallback = new RemoteCallbackList<IYhwyChatMessageCallback>();
	public RemoteCallbackList<IRoamDataEditCallback> roamDataEditCallback = new RemoteCallbackList<IRoamDataEditCallback>();
	private Bitmap largeIcon;
	private NotificationManager mNotiManager;

	private Employee lastemployee;
	private LoginParam lastloginParam;
	/**
	 * Together with lastemployee and lastloginParam, this holds the login outcome until the
	 * database copy ends and it can be delivered.
	 */
	private int lastresult;

	private AliveThread aliveThread;
	private Intent aliveIntent = new Intent();

	private OrganizationDAO orgDao;
	private VirtualGroupDAO virtualGroupdao;
	private AlbumDownLoadManager albumDownLoadManager;
	private ECloudApp app;

	private long onLineIntervalTime;

	private ChangeEmployeeSync changeEmployeeSync;

	private EmployeeDeptSync employeeDeptSync;

	private DeptSync deptSync;

	private AlbumChangeListSync albumChangeListSync;

	private HashSet<Integer> needUpdateContacts;

	private int companyid;
	public int userid;
	private int updateuserid;
	private int repeatlogintimes;

	private TopicDownloader td;
	public CommunicationService serviceinevent;

	private ChatDAO chatDAO;

	private MenuDownloader md;

	/**
	 * Vector and Hashtable synchronize each single call, but not a sequence of calls.
	 */
	public Vector<SysncOffLineModel> sysncOffLine;

	public Hashtable<String, String> sysncOffLineMessage;

	/**
	 * LinkedHashMap iterates in insertion order, so queued Out0069 messages come out in the order
	 * they were added.
	 */
	public LinkedHashMap<Long, Out0069> out0069Queue;
	private LinkedHashMap<Long, Out0061> out0061Queue;
	private Out0061 out0061;
	private Out0106 message106;
	private Out0027 out0027;

	private boolean isServiceRuning;

	private Vector<OutgoingMessage> contactUpdateQueue;

	public static final String hideDeptUpdateTimeStr = "hideDeptUpdateTime";

	public SharedPreferences mPrefs;

	public String currentChatId;

	private ReceiveChatMessage receiveChatMessage;

	private String mobileVision = "";

	private boolean mStarted = false;

	private ECloudMessengerFactory messengerFactory;

	public ECloudMessenger messenger;
	public ConnectivityManager mConnMan;
	private boolean isRecon = false;
	private boolean isConnectivityUnregister =false;

	private int srvranktimestamp;
	private int srvregiontimestamp;

	private ScheduleReconnect scheduleReconnect;
	private long keepAliveTime = 0;

	private long notificationTime = 0;
	/** 是否在后台 */
	private boolean isBackground = false;

	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Either network being connected counts as online, and a reconnect may follow; only
			// when both are down is the offline branch taken.
			NetworkInfo.State mobileState = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifiState   = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			DBLog.writeLoseMesage("mobile State: " + mobileState);
			DBLog.writeLoseMesage("wifi State: " + wifiState);
			DBLog.writeLoseMesage("mStarted:" + mStarted);

			DBLog.writeReConnectMesage("mStarted: " + mStarted);
			DBLog.writeLoseMesage("mConnectivityChanged：ECloudApp.i().isConnect():" + ECloudApp.i().isConnect());
			if (mobileState.equals(NetworkInfo.State.CONNECTED) || wifiState.equals(NetworkInfo.State.CONNECTED)) {
				// While a repeat login is flagged, network changes never start a reconnect.
				if(app.isRepeatLogin()){
					DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
					return;
				}
				// The "isAvailable" preference forces a reconnect even when the app already
				// reports itself connected.
				boolean isAvailable = mPrefs.getBoolean("isAvailable", false);
				if(!ECloudApp.i().isConnect() || isAvailable ){
					// Without a scheduler there is nothing to drive the reconnect, so the event is
					// dropped.
					if(scheduleReconnect == null){
						DBLog.writeLoseMesage("mConnectivityChanged：scheduleReconnect is null");
						return;
					}
					// A second network event during a running reconnect is ignored, so only one
					// attempt runs at a time.
					if(!scheduleReconnect.isConnecting()){
						Log.i(TAG, "mConnectivityChanged：通知执行定时重连计划");
						DBLog.writeLoseMesage("CommunicationService mConnectivityChanged：通知执行定时重连计划");
						// 通知服务器disconnect之后执行定时重连
						disconnect();
						scheduleReconnect.notifyConnect();
					}else{
						DBLog.writeLoseMesage("mConnectivityChanged：正在执行定时重连计划");
					}

				}
			} else {
				// Neither network is connected, so the app is marked offline and
				// ACTION_INTENT_DISCONNECT is broadcast at once; the reconnect scheduler is not
				// touched.
				DBLog.writeReConnectMesage("快速提示无网络");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().setNoNetwork(true);
				Intent intent1 = new Intent(CommunicationService.ACTION_INTENT_DISCONNECT);
				sendBroadcast(intent1);
			}
		}
	};

	private int lclutimestamp;

	private int lclfreqcontacttimestamp;

	private int lclfixgrouptimestamp;

	private int lclfreqdepttimestamp;

	private int lclconcernusertimestamp;

	private int lcldefaultfreqcontacttimestamp;

	private int lcldtimestamp;

	private int lcldutimestamp;

	private int srvutimestamp;

	private int srvfreqcontacttimestamp;

	private int srvfixgrouptimestamp;

	private int srvfreqdepttimestamp;

	private int srvdefaultfreqcontacttimestamp;

	private int srvdtimestamp;

	private int srvdutimestamp;

	private int srvalbumtimestamp;

	private int srvworktimestamp;

	private int srvSelfalbumTime;

	private int srvSelfinfoTime;

	// Download events are forwarded to databaseDownloadHandler as codes:
	// 0 start, 1 error, 2 copy success, 3 copy failure, 5 migrate
	private DatabaseDownload.DatabaseDownloadListener databaseDownloadListener = new DatabaseDownload.DatabaseDownloadListener() {
		@Override
		public void onTransferred(int progress) {
		}

		@Override
		public void onStart() {
			// Each event becomes a message whose what is the code listed above;
			// databaseDownloadHandler decides what each code does.
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 0;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 1;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onCopySuccess() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 2;
			databaseDownloadHandler.sendMessage(msg);
		}

		@Override
		public void onCopyFailure() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 3;
			databaseDownloadHandler.sendMessage(msg);
		}

		// Unlike the other callbacks, this one skips databaseDownloadHandler. It resets the
		// download step to 0 and broadcasts it directly.
		@Override
		public void onComplete() {
			DBLog.write_V39_Mesage("download finish");
			app.SetOrgDownloadStep(0);
			Intent intent = new Intent();
			intent.setAction(CommunicationService.ACTION_INTENT_DOWNLOAD_STEP);
			intent.putExtra("step", 0);
			sendBroadcast(intent);
		}

		@Override
		public void onMigrate() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 5;
			databaseDownloadHandler.sendMessage(msg);
		}
	};

	/**
	 * Built without a Looper, this Handler is bound to the looper of the thread that creates the
	 * service. Listener callbacks post here, so the preference writes and broadcasts run on that
	 * thread.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SharedPreferences sharedPreferences = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), 0);
			sharedPreferences.getInt("databasecopyed", 0);
			int what = msg.what;
			if (what == 0) {
				Intent intent = new Intent();
				intent.setAction(CommunicationService.ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 0);
				sendBroadcast(intent);
			} else if (what == 1) {
				// Error, copy success and copy failure all set both copy flags to 1. Only success
				// also broadcasts code 2.
				sharedPreferences.edit().putInt("databasecopyed", 1).commit();
				sharedPreferences.edit().putInt("databasecopyed39", 1).commit();
			} else if (what == 2) {
				Intent intent = new Intent();
				intent.setAction(CommunicationService.ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 2);
				sendBroadcast(intent);
				sharedPreferences.edit().putInt("databasecopyed", 1).commit();
				sharedPreferences.edit().putInt("databasecopyed39", 1).commit();
			} else if (what == 3) {
				sharedPreferences.edit().putInt("databasecopyed", 1).commit();
				sharedPreferences.edit().putInt("databasecopyed39", 1).commit();
			} else if (what == 5) {
				Intent intent = new Intent();
				intent.setAction(CommunicationService.ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 5);
				sendBroadcast(intent);
			}

			// Every code, including 0 and 5, is recorded as the current copy step.
			app.dbcopyStep = what;

			if (what >= 0) {
				DBLog.write_V39_Mesage("download 100=====what>" + what);
				// Only the end states 1, 2 and 3 release the held login. Codes 0 and 5 are
				// intermediate and keep it waiting.
				if (what == 1 || what == 3 || what == 2) {
					// The database is flagged as encrypted on error and on copy failure as well as
					// on success.
					sharedPreferences.edit().putInt("databaseEncrypted", 1).commit();
					app.isLoginAndWait = false;
					// Cleared so the deferred login result below is delivered once, after the copy
					// has ended.
					bonloginCallback = false;
					DBLog.write_V39_Mesage("download 101=====>");
					// Deliver the login result held back until the database copy finished
					eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);

				}

			}
		};
	};
}
