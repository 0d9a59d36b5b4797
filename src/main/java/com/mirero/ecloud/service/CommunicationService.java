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
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.outgoing.Out0037;
import com.mirero.ecloud.communication.protocol.outgoing.Out0041;
import com.mirero.ecloud.communication.protocol.outgoing.Out0043;
import com.mirero.ecloud.communication.protocol.outgoing.Out0045;
import com.mirero.ecloud.communication.protocol.outgoing.Out0064;
import com.mirero.ecloud.communication.protocol.outgoing.Out0081;
import com.mirero.ecloud.communication.protocol.outgoing.Out0093;
import com.mirero.ecloud.communication.protocol.outgoing.Out0130;
import com.mirero.ecloud.communication.protocol.outgoing.Out0133;
import com.mirero.ecloud.communication.protocol.outgoing.Out0175;
import com.mirero.ecloud.communication.protocol.outgoing.Out0190;
import com.mirero.ecloud.communication.protocol.outgoing.Out0206;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.data.PlatformChat;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.im.activity.YhwyChatActivity;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.im.data.Broadcast;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.model.VirtualGroupInfo;
import com.mirero.ecloud.model.WhiteMemberModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.ContactDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.ScreenshotRegexp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.support.v4.app.NotificationCompat;
import android.os.AsyncTask;
import android.os.IBinder;
import com.mirero.ecloud.communication.protocol.outgoing.Out0021;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0085;
import com.mirero.ecloud.utils.ContactsFileDownload;
import com.mirero.ecloud.utils.RsaUtils;
import com.mirero.ecloud.communication.protocol.outgoing.Out0023;
import com.mirero.ecloud.communication.protocol.outgoing.Out0029;
import com.mirero.ecloud.communication.protocol.outgoing.Out0055;
import com.mirero.ecloud.communication.protocol.outgoing.Out0159;
import com.mirero.ecloud.communication.protocol.outgoing.Out0182;
import com.mirero.ecloud.communication.protocol.outgoing.Out0211;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0051;
import com.mirero.ecloud.communication.protocol.outgoing.Out0057;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.communication.protocol.outgoing.Out0089;
import com.mirero.ecloud.communication.protocol.outgoing.Out0097;
import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.communication.protocol.outgoing.Out0109;
import com.mirero.ecloud.communication.protocol.outgoing.Out0113;
import com.mirero.ecloud.communication.protocol.outgoing.Out0117;
import com.mirero.ecloud.communication.protocol.outgoing.Out0119;
import com.mirero.ecloud.communication.protocol.outgoing.Out0121;
import com.mirero.ecloud.communication.protocol.outgoing.Out0177;
import com.mirero.ecloud.communication.protocol.outgoing.Out0186;
import com.mirero.ecloud.communication.protocol.outgoing.Out0193;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screens bind to this service through the CommunicationBinder returned by onBind and register
 * remote callbacks in the RemoteCallbackList fields below; results of server requests come back
 * through those lists rather than as return values. The lint suppression covers the Integer-keyed
 * HashMaps and HashSets used for user status and member ids.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {

	private final static String TAG = "CommunicationService";
	/**
	 * Notification channel id. onCreate creates a channel with this same id on API 26 and later,
	 * and both the schedule notifications and showNotification post to it.
	 */
	public  static final String ChannelId = "dordator.hx";

	/**
	 * Action of the intent that the repeating alarm delivers back to onStartCommand, which then
	 * calls keepAlive(); aliveIntent is built with this same action string in onCreate.
	 */
	public static final String ACTION_KEEPALIVE = "com.mirero.ecloud.communication.KEEP_ALIVE";
	/**
	 * Broadcast action for a reconnect; it is not sent or handled anywhere in this class.
	 */
	public static final String ACTION_INTENT_RECONNECT = "com.mirero.ecloud.im.reconnect";
	/**
	 * Broadcast sent after a successful login so screens can show the connected state; onLogin
	 * sends it from both of its success branches.
	 */
	public static final String ACTION_INTENT_CONNECT = "com.mirero.ecloud.im.connect";
	/**
	 * Broadcast sent when the network goes away, when the server says the account is forbidden, or
	 * when a lost connection will not be retried.
	 */
	public static final String ACTION_INTENT_DISCONNECT = "com.mirero.ecloud.im.disconnect";
	/**
	 * Broadcast sent when a message shows a sender to be online, and after a full status answer
	 * (isAlone 0) is applied.
	 */
	public static final String ACTION_INTENT_ONLINE = "com.mirero.ecloud.im.online";
	public static final String ACTION_INTENT_UPGRADER = "com.mirero.ecloud.im.upgrader";
	public static final String ACTION_INTENT_DOWNLOADAPP = "com.mirero.ecloud.im.downloadapp";
	/**
	 * Broadcast whose extra databasecopyedBroadcast carries a code: 0 download started, 2 copy
	 * succeeded, 5 migrate, 6 normal login finished loading, 10 hidden-department sync ended.
	 */
	public static final String ACTION_INTENT_DATABASE_COPYED = "com.mirero.ecloud.im.database.copyed";
	/**
	 * Broadcast sent by onEntireUpdate with the server tick under the extra timeStamp.
	 */
	public static final String ACTION_INTENT_ENTIREUPDATE_NOTICE = "com.mirero.ecloud.im.entireupdate.notice";
	/**
	 * Broadcast whose extra step reports organisation download progress: 1 departments, 2
	 * department users, 4 employees, 0 finished.
	 */
	public static final String ACTION_INTENT_DOWNLOAD_STEP = "com.mirero.ecloud.im.download.step";
	/**
	 * When delivered to onStartCommand this action clears isBackground, cancels the app-name
	 * notification, may stop foreground mode and can restart the online interval timer.
	 */
	public static final String ACTION_BACKGROUND = "com.mirero.ecloud.communication.BACKGROUND";
	/**
	 * When delivered to onStartCommand this action sets isBackground to true and stores it in
	 * prefs under Background, which onCreate reads back after a restart.
	 */
	public static final String ACTION_FOREGROUND = "com.mirero.ecloud.communication.FOREGROUND";
	/**
	 * When delivered to onStartCommand this action logs out and stops the service.
	 */
	public static final String ACTION_STOP = "com.mirero.ecloud.communication.STOP";

	/**
	 * When delivered to onStartCommand this action removes the chat notification posted under the
	 * app-name id.
	 */
	public static final String ACTION_CANCEL_NOTIFICATION = "com.mirero.ecloud.communication.cancel_notification";

	/**
	 * One minute in milliseconds, the same period startKeepAlives gives the repeating alarm.
	 */
	public static final long KEEP_ALIVE_INTERVAL = 60000L;

	public static final long PULL_STATUS_INTERVAL = 180000L;

	/**
	 * Pref key in the login_info file holding the last user name; reconnectIfNecessary reads it to
	 * rebuild the Out0021 login.
	 */
	public final static String LASTUSER = "lastuser";
	/**
	 * Pref key in the login_info file holding the password sent again by reconnectIfNecessary.
	 */
	public final static String LASTUSER_PASSWORD = "lastuser_password";
	/**
	 * Created in onCreate only after the logout check; if onCreate returns early this stays null
	 * and onBind hands out null.
	 */
	private CommunicationBinder communicationBinder;
	/**
	 * When true, onLogin reports the result to loginCallbacks. The database download handler sets
	 * it false before replaying a held-back login, so the replay saves login info instead of
	 * reporting twice; onLogin sets it back to true at its end.
	 */
	private boolean bonloginCallback = true;
	/**
	 * Every broadcast over these lists pairs beginBroadcast with finishBroadcast; the
	 * RemoteCallbackList drops callbacks whose client process has died, so the counts returned can
	 * shrink between calls.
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
	/**
	 * Notification large icon, decoded once on first use in showNotification and reused for later
	 * notifications.
	 */
	private Bitmap largeIcon;
	private NotificationManager mNotiManager;

	/**
	 * These three hold the login answer while the prebuilt database downloads;
	 * databaseDownloadHandler feeds them back into onLogin when the download ends.
	 */
	private Employee lastemployee;
	private LoginParam lastloginParam;
	private int lastresult;

	/**
	 * Keep-alive thread used on devices whose model string starts with MI instead of the repeating
	 * alarm; stopKeepAlives stops it and sets it to null.
	 */
	private AliveThread aliveThread;
	/**
	 * Explicit intent to this service with the keep-alive action. startKeepAlives and
	 * stopKeepAlives both build their PendingIntent from this same intent with request code 0, so
	 * the cancel matches the alarm that was set.
	 */
	private Intent aliveIntent = new Intent();

	private OrganizationDAO orgDao;
	private VirtualGroupDAO virtualGroupdao;
	private AlbumDownLoadManager albumDownLoadManager;
	/**
	 * The application singleton, set first thing in onCreate; most methods read login, company and
	 * config info through it.
	 */
	private ECloudApp app;

	/**
	 * Millisecond time the user came online; set at login and reset when the service sees the
	 * background action more than 600 seconds later.
	 */
	private long onLineIntervalTime;

	/**
	 * The four sync helpers are created by checkContactUpdate or handleAlbumChangeList only when
	 * the server reports newer data; each one receives the download pages for its part of the
	 * organisation.
	 */
	private ChangeEmployeeSync changeEmployeeSync;

	private EmployeeDeptSync employeeDeptSync;

	private DeptSync deptSync;

	private AlbumChangeListSync albumChangeListSync;

	/**
	 * Ids collected by updateContactInfo from both the organisation and chat tables; being a set,
	 * each id is requested once.
	 */
	private HashSet<Integer> needUpdateContacts;

	private int companyid;
	public int userid;
	/**
	 * Last user whose details were requested through getContactInfo with chattype 0;
	 * onEmployeeInfoDownload tells contactInfoCallback only when the downloaded employee has this
	 * id.
	 */
	private int updateuserid;
	/**
	 * Counts keep-alive answers with result 2; onAlive reconnects on the first two and marks a
	 * repeat login on the third.
	 */
	private int repeatlogintimes;

	private TopicDownloader td;
	/**
	 * This service, stored in onCreate; onLogin passes it to a new ScheduleReconnect when the old
	 * thread is missing or has ended.
	 */
	public CommunicationService serviceinevent;

	private ChatDAO chatDAO;

	private MenuDownloader md;

	/**
	 * Read notices that arrived online and were parked so they can be applied again once the
	 * message they refer to has its receipt members saved; onMessageReceive and onGroupInfoGet
	 * replay and remove them.
	 */
	public Vector<SysncOffLineModel> sysncOffLine;

	/**
	 * Maps a message id to its group id for group messages whose receipt members could not be
	 * saved because the group was unknown; onGroupInfoGet saves them once the group info arrives.
	 */
	public Hashtable<String, String> sysncOffLineMessage;

	/**
	 * Broadcast parts waiting for the server's answer, keyed by part timestamp; onLogin resends
	 * every entry and onBroadcastMessageSent removes one per answer.
	 */
	public LinkedHashMap<Long, Out0069> out0069Queue;
	/**
	 * Chat messages waiting for a send result, keyed by local message id. LinkedHashMap keeps
	 * insertion order, so a resend after login goes out in the order the messages were written;
	 * onSent removes an entry when its result comes back.
	 */
	private LinkedHashMap<Long, Out0061> out0061Queue;
	/**
	 * The most recently built chat message. Each send method overwrites it, so the queue, not this
	 * field, keeps earlier messages reachable.
	 */
	private Out0061 out0061;
	private Out0106 message106;
	/**
	 * Keep-alive message built for the logged-in user in onLogin; keepAlive sends it on every
	 * tick.
	 */
	private Out0027 out0027;

	/**
	 * Set true by each onStartCommand; logout does its work only when this is true and clears it,
	 * so a second logout in a row returns at once.
	 */
	private boolean isServiceRuning;

	/**
	 * Pending organisation requests in the order departments, department users, employees.
	 * checkContactUpdate sends the head; onDeptDownload and onUserDeptDownload send the next one
	 * when their last page arrives.
	 */
	private Vector<OutgoingMessage> contactUpdateQueue;

	/**
	 * Name of the pref key holding the last hidden-department update time, the value sent in
	 * Out0211.
	 */
	public static final String hideDeptUpdateTimeStr = "hideDeptUpdateTime";

	/**
	 * The package-named prefs file holding login flags, sync timestamps, notification options and
	 * the server address.
	 */
	public SharedPreferences mPrefs;

	/**
	 * Chat currently open on screen. Group handlers push in-chat callbacks only when the group id
	 * equals this, and the send methods overwrite it with the chat they send to.
	 */
	public String currentChatId;

	private ReceiveChatMessage receiveChatMessage;

	/**
	 * Device model string set in onCreate; a value starting with MI selects the keep-alive thread
	 * and the logout-on-restart rule. Until onCreate sets it, it is empty and startsWith returns
	 * false.
	 */
	private String mobileVision = "";

	/**
	 * True once a login succeeds. keepAlive sends only while this is true, onDisconnected ignores
	 * drops while it is false, and onUserRelogin or logout clears it.
	 */
	private boolean mStarted = false;

	private ECloudMessengerFactory messengerFactory;

	public ECloudMessenger messenger;
	public ConnectivityManager mConnMan;
	/**
	 * Set true in onCreate and not cleared anywhere in this class, so reconnectIfNecessary works
	 * even before the first login of a service run.
	 */
	private boolean isRecon = false;
	/**
	 * True after the network receiver was unregistered for a forbidden account; a later successful
	 * login registers it again and onDestroy skips the second unregister.
	 */
	private boolean isConnectivityUnregister =false;

	/**
	 * Server rank and region times from the login answer; onUpdateUserRank and onUpdateUserRegion
	 * store them in prefs once the update succeeds.
	 */
	private int srvranktimestamp;
	private int srvregiontimestamp;

	/**
	 * Reconnect thread. onCreate starts it, onLogin starts a new one if it has ended, and logout
	 * stops it and sets it to null.
	 */
	private ScheduleReconnect scheduleReconnect;
	/**
	 * Millisecond time of the last login or server time answer. keepAlive reconnects when it is
	 * more than two minutes old, and pullStatus(101) when it is more than 15 seconds old.
	 */
	private long keepAliveTime = 0;

	/**
	 * Time of the last notification that sounded or vibrated; showNotification allows sound and
	 * vibration again only after 2000 ms have passed.
	 */
	private long notificationTime = 0;
	/** 是否在后台 */
	private boolean isBackground = false;

	/**
	 * Registered in onCreate for connectivity changes. When a network is up it may restart the
	 * connection through the reconnect thread; when none is up it marks the app offline at once.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Either network being connected counts as online, and a reconnect may follow; only
			// when both are down is the offline branch taken. A device without a mobile radio has
			// no mobile network info, which counts as disconnected.
			NetworkInfo mobileInfo = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Mobile and Wi-Fi states are read separately; the result is online if either one
			// reports CONNECTED.
			NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
			NetworkInfo.State wifiState   = mConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			DBLog.writeLoseMesage("mobile State: " + mobileState);
			DBLog.writeLoseMesage("wifi State: " + wifiState);
			DBLog.writeLoseMesage("mStarted:" + mStarted);

			DBLog.writeReConnectMesage("mStarted: " + mStarted);
			DBLog.writeLoseMesage("mConnectivityChanged：ECloudApp.i().isConnect():" + ECloudApp.i().isConnect());
			// With a network available, a reconnect is scheduled only when the app is not
			// connected or the isAvailable pref asks for one.
			if (mobileState.equals(NetworkInfo.State.CONNECTED) || wifiState.equals(NetworkInfo.State.CONNECTED)) {
				// A login displaced by another login on the same account is not reconnected by
				// network changes; onAlive sets this flag after the third repeat-login answer.
				if(app.isRepeatLogin()){
					DBLog.writeLoseMesage("网络变化，但不符重连条件，不做重连");
					return;
				}
				// When this pref is true a reconnect is forced even while the app believes it is
				// connected.
				boolean isAvailable = mPrefs.getBoolean("isAvailable", false);
				if(!ECloudApp.i().isConnect() || isAvailable ){
					// The reconnect thread is null after logout, and no reconnect is attempted
					// then.
					if(scheduleReconnect == null){
						DBLog.writeLoseMesage("mConnectivityChanged：scheduleReconnect is null");
						return;
					}
					// An attempt already in progress is left alone, so several network events in a
					// row do not stop and restart the same connection.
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
				// No network: the connected and no-network flags are set and the disconnect
				// broadcast goes out, without touching the messenger or the reconnect thread.
				DBLog.writeReConnectMesage("快速提示无网络");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().setNoNetwork(true);
				Intent disconnectIntent = new Intent(CommunicationService.ACTION_INTENT_DISCONNECT);
				sendBroadcast(disconnectIntent);
			}
		}
	};

	/**
	 * The lcl fields hold the times of the local copy of each organisation part, the srv fields
	 * the server's times from the login answer. A part is requested when its server time is
	 * greater: with lcldtimestamp 100 and srvdtimestamp 150, checkContactUpdate queues an Out0037
	 * department request starting from 100.
	 */
	private int lclutimestamp;

	private int lclfreqcontacttimestamp;

	private int lclfixgrouptimestamp;

	private int lclfreqdepttimestamp;

	private int lclconcernusertimestamp;

	private int lcldefaultfreqcontacttimestamp;

	private int lcldtimestamp;

	private int lcldutimestamp;

	/**
	 * Server-side times filled from the login answer in onLogin; handlers write them into login
	 * info or company info once the matching data has been stored.
	 */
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
			// Events go through databaseDownloadHandler so the work runs on the thread that
			// created the service, not on the download's own thread. Code 0 means the download
			// started.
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

		// Completion is reported straight from the download thread: the stored download step goes
		// back to 0 and screens get a step 0 broadcast.
		@Override
		public void onComplete() {
			DBLog.write_V39_Mesage("download finish");
			app.SetOrgDownloadStep(0);
			Intent intent = new Intent();
			intent.setAction(CommunicationService.ACTION_INTENT_DOWNLOAD_STEP);
			intent.putExtra("step", 0);
			sendBroadcast(intent);
		}

		// Code 5 leads to a databasecopyedBroadcast of 5 in the handler.
		@Override
		public void onMigrate() {
			Message msg = databaseDownloadHandler.obtainMessage();
			msg.what = 5;
			databaseDownloadHandler.sendMessage(msg);
		}
	};

	/**
	 * Turns download codes into broadcasts and pref flags, then releases a login held back by
	 * onLogin. Codes 1, 2 and 3 (error, copy success, copy failure) all set databasecopyed and
	 * databasecopyed39 to 1, so the next login does not download again; code 2 also broadcasts
	 * success.
	 */
	private Handler databaseDownloadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Same prefs file as mPrefs, since both are named after the package-name string
			// resource.
			SharedPreferences sharedPreferences = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), MODE_PRIVATE);
			sharedPreferences.getInt("databasecopyed", 0);
			int what = msg.what;
			if (what == 0) {
				Intent intent = new Intent();
				intent.setAction(CommunicationService.ACTION_INTENT_DATABASE_COPYED);
				intent.putExtra("databasecopyedBroadcast", 0);
				sendBroadcast(intent);
			} else if (what == 1) {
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

			// Any code stored here is 0 or more, and onLogin starts a download only while
			// dbcopyStep is below 0, so no second download starts in this process.
			app.dbcopyStep = what;

			if (what >= 0) {
				DBLog.write_V39_Mesage("download 100=====what>" + what);
				// For end codes 1, 2 and 3 the held login is released: databaseEncrypted becomes 1
				// and bonloginCallback false before the stored answer is fed back into onLogin.
				// With databasecopyed and databaseEncrypted both 1, that replay takes the
				// full-login branch and saves login info instead of calling the clients again.
				if (what == 1 || what == 3 || what == 2) {
					sharedPreferences.edit().putInt("databaseEncrypted", 1).commit();
					app.isLoginAndWait = false;
					bonloginCallback = false;
					DBLog.write_V39_Mesage("download 101=====>");
					// Deliver the login result held back until the database copy finished
					eCloudEventAdapter.onLogin(lastresult, lastemployee, lastloginParam);

				}

			}
		};
	};
	
	/**
	 * Receives each decoded server event from the messenger. Each method updates the database and
	 * the application state, then reports to the matching callback list; they run on whatever
	 * thread the messenger calls them from.
	 */
	private final CommunicationEvent eCloudEventAdapter = new CommunicationEvent() {
		
		// Result 0 is success and takes one of two branches; the tail reports the result to
		// clients, results 3 and 4 end the session as an invalid user, and result 12 shuts down
		// reconnecting for a forbidden account.
		@Override
		public void onLogin(int result, Employee employee, LoginParam loginParam) {
			
			Log.i("CommunicationService", "Login Result:" + result);
			
			int iUserID = 0;
			int iDB=0;
			int iDBEncrypted=0;
			
			
			// The connecting flag is cleared whatever the result, so screens stop waiting even on
			// failure.
			ECloudApp.i().setConnecting(false);
			
			if (result == 0) {
				DBLog.writeLoseMesage("CommunicationService onLogin()成功");
				
				// A forbidden account unregistered the network receiver; a later successful login
				// registers it again.
				if(isConnectivityUnregister)
				{
					registerReceiver(mConnectivityChanged, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
					isConnectivityUnregister = false;
				}
				
				iUserID = mPrefs.getInt("userid", 0);//上次ECLOUD数据库中保存的用户ID
				// 1 once a database download has ended in this or an earlier run; 0 means the
				// prebuilt database was never copied.
				iDB = mPrefs.getInt("databasecopyed", 0);
				
				//判断数据库是否加密，没加密不管iDB是多少，都去复制预制库
				iDBEncrypted = mPrefs.getInt("databaseEncrypted", 0);
				
				

				DBLog.write_V39_Mesage("download 0==>"+iDBEncrypted);
				DBLog.write_V39_Mesage("download 1==>"+app.dbcopyStep);
				DBLog.write_V39_Mesage("download 2==tamp>"+iDB);
				DBLog.write_V39_Mesage("download 3==Encrypted>"+iDBEncrypted);

				// Downloads the prebuilt database when it was never copied or is not marked
				// encrypted, and no download began in this process. Example: databasecopyed 0,
				// databaseEncrypted 0, dbcopyStep -1 starts a download; databasecopyed 1,
				// databaseEncrypted 1 goes to the normal branch whatever dbcopyStep is.
				if ((iDB == 0  && app.dbcopyStep<0) ||iDBEncrypted == 0  && app.dbcopyStep < 0) {
					//等待数据库结果
					DBLog.write_V39_Mesage("download  4==>");
					// The answer is kept for the replay that databaseDownloadHandler makes once
					// the download ends.
					lastresult=result;
					lastemployee=employee;
					lastloginParam=loginParam;
					app.isLoginAndWait = true;
					ECloudApp.i().isLoaded = true;
					// Setting the step to 0 before starting the download keeps a second login in
					// this run from starting another.
					app.dbcopyStep = 0;
					DatabaseDownload databaseDownload = new DatabaseDownload( app, databaseDownloadListener);
					databaseDownload.startDownload();
					// A reconnect thread that was never created or has finished is replaced, so
					// later drops can still be retried.
					if(null==scheduleReconnect||!scheduleReconnect.isAlive()){
						scheduleReconnect = new ScheduleReconnect(serviceinevent);
						scheduleReconnect.start();
					}
					
					// A successful login counts as fresh server contact, so keepAlive does not
					// reconnect during the next two minutes.
					keepAliveTime=System.currentTimeMillis();
					scheduleReconnect.notifyConnected();
					
					
					// Keep-alives start as soon as the login succeeds, even though the stored data
					// is not loaded yet.
					out0027 = new Out0027(employee.getUserid());
					startKeepAlives();
					app.getCompanyInfo().setcompanyid(
							loginParam.getCompanyID());
					app.getConfigInfo().setGroupMaxMemberNum(
							loginParam.wGroupMaxMemberNum);
					UserStatus tmpStatus=new UserStatus();
					tmpStatus.setLogintype(1);
					tmpStatus.setOnLinetype(1);
					app.setUserStatus(employee.getUserid(), tmpStatus);
					ECloudApp.i().bFirstChechTime=true;
					
					
					
					app.getCompanyInfo().setcompanyid(
							loginParam.getCompanyID());
					mStarted = true;
					userid=employee.getUserid();
					companyid=employee.getEnterpriseid();
					
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("started", true);
					editor.putBoolean("repeatlogin", false);
					editor.putInt("userid", employee.getUserid());
					editor.putInt(String.valueOf(employee.getUserid())+"syncvalue", loginParam.getSyntype());
					editor.commit();
					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					app.setServerCurrentTime(loginParam.getServercurrenttime());
					app.setElapsedRealtime(SystemClock.elapsedRealtime());
					
					app.getLoginInfo().setUserid(
							userid);
					app.getLoginInfo()
							.setUsername(
									employee.getUsername());
					app.getLoginInfo().setUsername_en(
							employee.getUsernameEn());
					app.getLoginInfo().setSex(
							employee.getSex());
					app.getLoginInfo().setSign(
							employee.getSign());
					app.getLoginInfo().setUsercode(
							employee.getUsercode());
					app.getLoginInfo().setCompanyid(
							companyid);
					app.getLoginInfo().setPurviews(
							loginParam.getPurview());
					app.getLoginInfo().setPurviewParams(
							loginParam.getPurviewAttr());
					// In this waiting branch clients hear about the login at once; the method then
					// returns, and the replay after the download saves login info rather than
					// calling them a second time.
					int i = loginCallbacks
							.beginBroadcast();
					
					DBLog.writeLoseMesage("download n===>>"+i);
					
					for (int j = 0; j < i; j++) {
						try {
							loginCallbacks
									.getBroadcastItem(j).onLogin(
											result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					loginCallbacks.finishBroadcast();
					Intent connect = new Intent(
							"com.mirero.ecloud.im.connect");
					sendBroadcast(connect);
					// Skips the sync requests and the shared tail below; the replay made after the
					// download runs them.
					return;
				} else {
					// Normal login: the local database is usable, so stored data is loaded and
					// sync requests go out.
					DBLog.write_V39_Mesage("download test start dbcopyStep=2");
					
					// Step 2 marks the database ready, which also keeps any later login in this
					// run from starting a download.
					app.dbcopyStep = 2;
					app.isLoginAndWait = false;
					app.isLoaded = false;
					// The DAO singletons are fetched here because this is the first point where
					// the local database is known to be in place.
					chatDAO = ChatDAO.getInstance();
					orgDao = OrganizationDAO.getInstance();
					
					if(null==scheduleReconnect||!scheduleReconnect.isAlive()){
						scheduleReconnect = new ScheduleReconnect(serviceinevent);
						scheduleReconnect.start();
					}
					
					keepAliveTime=System.currentTimeMillis();
					scheduleReconnect.notifyConnected();
					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					
					// Screens learn of the connection before the organisation data below is loaded
					// or synced.
					Intent connect = new Intent(
							"com.mirero.ecloud.im.connect");
					sendBroadcast(connect);
					
					
					out0027 = new Out0027(employee.getUserid());
					startKeepAlives();
					
					DBLog.write_V39_Mesage("download test start other 3");
	
					System.out.print("1用户id========>>>>"+app.getLoginInfo().getUserid());
					try{
						
						
						// Company and login info load from the database here; the local timestamps
						// read further down come from these objects. A failure is logged and login
						// continues with whatever the objects already held.
						app.getCompanyInfo().setcompanyid(
								loginParam.getCompanyID());
						
						if(!app.isLoginAndWait){
							orgDao.loadCompanyInfo(app.getCompanyInfo());
						}
						app.getLoginInfo().setUserid(employee.getUserid());
						
						if(!app.isLoginAndWait){
							orgDao.loadLoginInfo(app.getLoginInfo());
						}
					}catch(Exception e){
						
						DBLog.write_V39_Mesage("download test start load info Exception");
						e.printStackTrace();
					}
					
					onLineIntervalTime = System.currentTimeMillis();
					
					
					app.getConfigInfo().setGroupMaxMemberNum(
							loginParam.wGroupMaxMemberNum);


					UserStatus tmpStatus=new UserStatus();
					tmpStatus.setLogintype(1);
					tmpStatus.setOnLinetype(1);
					app.setUserStatus(employee.getUserid(), tmpStatus);
					
					// Caches from the previous session, including the super-group tracking lists,
					// are emptied before new data arrives.
					app.chatMap.clear();
					app.imageCache.clear();

					
					app.superGroupList.clear();
					app.superGroupSize.clear();
					app.superGroupReceivedSize.clear();
					ECloudApp.i().bFirstChechTime=true;
					
					// 得到本地时间戳
					lcldtimestamp = app.getCompanyInfo().getdupdatetime();
					lclutimestamp = app.getCompanyInfo().getuupdatetme();
					lcldutimestamp = app.getCompanyInfo().getduupdatetime();
					
					
					
					// The three local organisation times are also written to prefs.
					SharedPreferences.Editor timestampEditor = mPrefs.edit();

					timestampEditor.putInt("lcldtimestamp", lcldtimestamp);
					timestampEditor.putInt("lclutimestamp", lclutimestamp);
					timestampEditor.putInt("lcldutimestamp", lcldutimestamp);
					timestampEditor.commit();

					lclfixgrouptimestamp = app.getLoginInfo().getvgrouptime();
					lclfreqcontacttimestamp = app.getLoginInfo()
							.getfreqcontacttime();
					lcldefaultfreqcontacttimestamp = app.getLoginInfo()
							.getdefaultfreqcontacttime();
					lclfreqdepttimestamp = app.getLoginInfo()
							.getfreqdepttime();
					// The concern-user time lives only in prefs, unlike the other roaming times,
					// which come from login info.
					lclconcernusertimestamp = mPrefs.getInt("concernusertimestamp", 0);
					

					// Limits and intervals sent by the server at login are copied into the config
					// object for use elsewhere.
					app.getConfigInfo().setStatusPullTimeout(
							loginParam.cMobileGetStatusInterval);
					app.getConfigInfo().setStatusPullMax(
							loginParam.wGetStatusMaxNum);
					app.getConfigInfo()
							.setStatusPullMaxRecentContact(
									loginParam.wPCUploadRecentContact);
					app.getConfigInfo().setSelfInfoSubmitSpan(
							loginParam.cModifyPersonalAuditPeriod);
					app.getConfigInfo().setFileSizeMax(
							loginParam.cMobileMaxSendFileSize);
					app.getConfigInfo()
							.setSubscribeMax(
									loginParam.wPCTempSubscribeMaxNum);
					app.getConfigInfo().setServiceipValidSpan(
							loginParam.cMobileServiceExpiry);
					app.getCompanyInfo().setcompanyid(
							loginParam.getCompanyID());
					mStarted = true;
					userid = employee.getUserid();
					companyid = employee.getEnterpriseid();
					
					// Server times are kept in fields so checkContactUpdate and the download
					// handlers can compare against them and store them once data arrives.
					srvdtimestamp = loginParam.getDtimestamp();
					srvutimestamp = loginParam.getUtimestamp();
					srvdutimestamp = loginParam.getDutimestamp();
					srvalbumtimestamp = loginParam.othersPortraitTime;
					srvranktimestamp = loginParam.getRanktimestamp();
					srvworktimestamp = loginParam.getProtimestamp();
					srvregiontimestamp = loginParam.getAreatimestamp();
					srvfixgrouptimestamp = loginParam.getVgutimestamp();

					srvSelfinfoTime = loginParam.getSelfInfoTime();
					srvSelfalbumTime = loginParam.selfPortraitTime;
					app.getCompanyInfo().dupdatetime_server = srvdtimestamp;
					// Without a messenger none of the requests below can be sent; the return also
					// skips the result report to loginCallbacks in the tail.
					if (messenger == null)
						return;
					// Stored before the requests below: their answers (own details, org sync) refresh this row.
					app.getLoginInfo().setUserid(userid);
					app.getLoginInfo().setUsername(employee.getUsername());
					app.getLoginInfo().setUsername_en(employee.getUsernameEn());
					app.getLoginInfo().setSex(employee.getSex());
					app.getLoginInfo().setSign(employee.getSign());
					app.getLoginInfo().setUsercode(employee.getUsercode());
					app.getLoginInfo().setCompanyid(companyid);
					app.getLoginInfo().setPurviews(loginParam.getPurview());
					app.getLoginInfo().setPurviewParams(loginParam.getPurviewAttr());
					// The login row is saved before the sync requests, whose answers update it.
					orgDao.saveLoginInfo(employee);
					// 重发队列中未确认的消息
					
					for (OutgoingMessage qmsg61 : out0061Queue.values()) {
						messenger.send(qmsg61);
					}

					// Both queued lists are resent on each full login; entries stay queued until
					// onSent or onBroadcastMessageSent removes them, so a message can go out more
					// than once if answers were lost.
					for (Out0069 qmsg69 : out0069Queue.values()) {
						messenger.send(qmsg69);
					}

					// 发送状态请求消息
					Out0045 qmsg45 = new Out0045(app.getLoginInfo()
							.getUserid(), 1);
					// Out0045 with type 1 for the user's own id asks for the user's own details;
					// the answer arrives in onEmployeeInfoDownload.
					messenger.send(qmsg45);

					// Out0190 is sent with company id and user id right after the status request.
					Out0190 qmsg190 = new Out0190(companyid, userid);
					messenger.send(qmsg190);

					int timeStamp = (int) System.currentTimeMillis() / 1000;
					// Downloads a menu; when it completes, the id it returns is added to robotList
					// once, and status handlers then skip that user.
					getMenu(999996);

					// 如果切换帐号，重新刷新通讯录
					if (iUserID != 0
							&& iUserID != employee.getUserid()) {
						// A stored user id of 0 means no earlier login, so nothing is refreshed.
						// Example: stored 1001 and login as 1002 calls refreshContacts, which
						// zeroes the local times so the checkContactUpdate that follows requests
						// from 0.
						refreshContacts();
					}
					//读取离线消息（通讯录同步之后，或无需同步时即刻）
					checkContactUpdate();
					
					// 固定群组
					boolean superFixUpdated = mPrefs
							.getBoolean("SuperFixUpdated", false);
					// SuperFixUpdated false asks for every fixed group (time 0), otherwise only
					// changes after the local time; logout resets the flag, so the first login of
					// a session asks for everything.
					Log.i("CommunicationService", "服务器固定组时间戳="
							+ loginParam.getVgutimestamp());
					if (!superFixUpdated
							|| lclfixgrouptimestamp < loginParam
									.getVgutimestamp()) {
						Out0081 qmsg81;
						if(!superFixUpdated)
						{
							qmsg81 = new Out0081(userid, 0);
						}
						else
						{
							qmsg81 = new Out0081(userid, lclfixgrouptimestamp);
						}
						
						messenger.send(qmsg81);
						app.isSuperRequsted = true;
						DBLog.writeLoseMesage("onLogin() 发送更新固定群组请求");
						mPrefs.edit().putBoolean("SuperFixUpdated", true)
								.commit();
					}
					else
					{
						app.isSuperRequsted=false;
					}


					// If either frequent-contact time is behind, both lists (types 1 and 6) are
					// requested from 0; the server times are kept so onRoamData can store them
					// once the ids arrive.
					if (lclfreqcontacttimestamp < loginParam.freqContactTime || lcldefaultfreqcontacttimestamp < loginParam.defaultFreqContactTime) {
						// 常用联系人
						Out0175 qmsg175_1 = new Out0175(userid, companyid, 1, 0);
						srvfreqcontacttimestamp = loginParam.freqContactTime;
						messenger.send(qmsg175_1);
						
						Out0175 qmsg175_2 = new Out0175(userid, companyid, 6, 0);
						srvdefaultfreqcontacttimestamp = loginParam.defaultFreqContactTime;
						messenger.send(qmsg175_2);
					}

					// Frequent departments are requested from the local time; onRoamData type 2
					// stores the server time afterwards.
					if (lclfreqdepttimestamp < loginParam.freqDeptTime) {
						// 常用部门
						Out0175 qmsg175_2 = new Out0175(userid, companyid, 2,
								lclfreqdepttimestamp);
						srvfreqdepttimestamp = loginParam.freqDeptTime;
						messenger.send(qmsg175_2);
					}
					
					// Concern users are requested from the pref time with Out0175 type 3.
					if (lclconcernusertimestamp < loginParam.concernUserTime) {
						// 关注人
						Out0175 qmsg175_3 = new Out0175(userid, companyid, 3,
								lclconcernusertimestamp);
						messenger.send(qmsg175_3);
					}

					// 用户级别、职务、地域
					int lclranktimestamp = mPrefs.getInt("ranktimestamp", 0);
					// Rank, work and region lists are fetched only when the pref time is behind
					// the server; each update handler stores the server time only on result 0, so
					// a failure is asked again at the next login.
					if (lclranktimestamp < srvranktimestamp) {
						messenger.send(new Out0117(userid, companyid, lclranktimestamp));
					}
					int lclworktimestamp = mPrefs.getInt("worktimestamp", 0);
					if (lclworktimestamp < srvworktimestamp) {
						messenger.send(new Out0119(userid, companyid, lclworktimestamp));
					}
					int lclregiontimestamp = mPrefs.getInt("regiontimestamp", 0);
					if (lclregiontimestamp < srvregiontimestamp) {
						messenger.send(new Out0121(userid, companyid, lclregiontimestamp));
					}

					// The same session flags written in the waiting branch are stored here too.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putBoolean("started", true);
					editor.putBoolean("repeatlogin", false);
					editor.putInt("userid", employee.getUserid());
					editor.putInt(String.valueOf(employee.getUserid())+"syncvalue", loginParam.getSyntype());
					editor.commit();
					app.setForbidden(false);
					app.setConnect(true);
					app.setRepeatLogin(false);
					app.setServerCurrentTime(loginParam.getServercurrenttime());
					app.setElapsedRealtime(SystemClock.elapsedRealtime());
					
					
					Log.i("CommunicationService", "登录响应--个人头像服务时间戳:"+employee.getAlbumUpdateTime());
					
					// One avatar download manager is kept per session; logout stops it and sets it
					// to null.
					if(albumDownLoadManager==null){
						albumDownLoadManager = new AlbumDownLoadManager(app,userid);
					}
					/*
					 * 服务器返回的自身头像时间戳大于本地保存的时间戳时，需要下载
					 */
					if(app.getLoginInfo().getalbumtime_self() < loginParam.selfPortraitTime){
						// Only id and new time are filled in; that is what the manager needs to
						// fetch the user's own avatar.
						Employee emp = new Employee();
						emp.setUserid(employee.getUserid());
						emp.setAlbumUpdateTime(loginParam.selfPortraitTime);
						albumDownLoadManager.addDownload(emp);
					}
					// Out0206 asks for favorites newer than the latest one stored locally for this
					// user.
					int msgtime = chatDAO
							.getCollectionMaxTime(userid);
					Out0206 qmsg0206 = new Out0206(userid, companyid, msgtime);
					messenger.send(qmsg0206);

					Log.i("CommunicationService", "databasecopyedBroadcast"
							+ "====>>");
					// Code 6 tells screens that the normal login finished loading.
					Intent intent = new Intent();
					intent.setAction("com.mirero.ecloud.im.database.copyed");
					intent.putExtra("databasecopyedBroadcast", 6);
					sendBroadcast(intent);
				}
			}

			// Reached by every result except the waiting branch and a missing messenger. When
			// bonloginCallback is false this is the replay after a download, clients were already
			// told, so the login info is saved instead.
			if (bonloginCallback) {
				int i = loginCallbacks.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						loginCallbacks.getBroadcastItem(j).onLogin(result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				loginCallbacks.finishBroadcast();
			} else {
				// 登录自动保存登录信息
				OrganizationDAO
						.getInstance()
						.SaveLoginInfo(
								app.getLoginInfo()
										.getUserid(),
								app.getLoginInfo()
										.getUsercode(),
								app.getLoginInfo()
										.getCompanyid(),
								app.getLoginInfo()
										.getLoginName(),
								app.getLoginInfo()
										.getLoginPassword(),
								true);
			}
			// Reset so the next login reports to clients again.
			bonloginCallback = true;
			// If the login screen is still open after success, the main screen is started and the
			// login screen finished.
			if (result == 0 && app.GetIsLoginActivity()) {

				DBLog.writeLoseMesage("退出后服务未及时退出,强制跳转");
				
				Intent intent = new Intent(app.loginActivity, IMManager.getInstance().getMainFragment());
				app.loginActivity.startActivity(intent);
				app.loginActivity.finish();
			}

			// Results 3 and 4 mark the user invalid in prefs, close every open activity, log out
			// and stop the service.
			if (result == 4 || result == 3) {
				// 无效用户处理
				mPrefs.edit().putBoolean("invaliduser", true).commit();
				DBLog.writeLoseMesage("无效用户，客户端退出");

				app.setLogout(true);
				mPrefs.edit().putBoolean("started", false)
						.commit();
				for (Activity activity : ECloudApp.activityList) {

					if (activity != null) {

						activity.finish();
					}
				}
				logout();
				stopSelf();

			}
			// 账户已被禁用：断开连接并停止定时重连
			if (result == 12) {
				// Result 12 sets the forbidden flag, drops the link and stops all reconnecting;
				// the receiver is unregistered so network changes cannot reconnect either.
				DBLog.writeLoseMesage("onLogin() 账户已被禁用");
				app.setForbidden(true);
				ECloudApp.i().setConnect(false);
				ECloudApp.i().clearUserLogintype();
				disconnect();
				// isConnectivityUnregister makes the next successful login register the receiver
				// again and keeps onDestroy from unregistering it twice.
				unregisterReceiver(mConnectivityChanged);
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;
				Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		// Each call makes a new MenuDownloader and overwrites md; onComplete adds the returned id
		// to robotList.
		private void getMenu(int appid){
			md = new MenuDownloader();
			md.setListener(new MenuDownloader.DownloadListener() {
				public void onError() {
				}

				// An id already in robotList is not added again.
				public void onComplete(int id) {
					for (RobotUser current : ECloudApp.i().robotList) {
						if (current.getUserId() == id) {
							return;
						}
					}
					RobotUser robot = new RobotUser();
					robot.setUserId(id);
					ECloudApp.i().robotList.add(robot);
				}

				public void onTransferred(int progress) {
				}
			});
			md.download(appid);
		}
		
		// Type codes match the Out0175 requests from onLogin: 1 frequent contacts, 2 frequent
		// departments, 6 default frequent contacts. An empty set changes nothing, so the local
		// time stays behind and the next login asks again.
		@Override
		public void onRoamData(int type, HashSet<Integer> ids) {
			if (ids.size() <= 0)
				return;
			if (type == 1) {
				orgDao.add2Favorite(userid, ids);
				app.getLoginInfo().setfreqcontacttime(srvfreqcontacttimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			} else if (type == 2) {
				orgDao.add2FavoriteDept(userid, ids);
				app.getLoginInfo().setfreqdepttime(srvfreqdepttimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			}else if (type == 6) {
				orgDao.add2DefaultFavorite(ids);
				app.getLoginInfo().setdefaultfreqcontacttime(srvdefaultfreqcontacttimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			}

		}

		// Result 2 reports that the same account logged in elsewhere. Example: repeatlogintimes 0
		// and then 1 each trigger a reconnect; at 2 the repeat-login flag is set in the app and in
		// prefs and the counter returns to 0, after which network changes and drops no longer
		// reconnect.
		@Override
		public void onAlive(int result) {

			DBLog.writeLoseMesage("CommunicationService：心跳返回　 result:" + result);
			if (result == 2) {
				if (repeatlogintimes < 2) {
					DBLog.writeReConnectMesage("CommunicationService：心跳返回　repeatlogintimes："
							+ repeatlogintimes);
					scheduleReconnect.notifyConnect();
					repeatlogintimes++;

				} else {
					app.setRepeatLogin(true);
					mPrefs.edit().putBoolean("repeatlogin", true)
							.commit();
					repeatlogintimes = 0;
				}
			} else if (result == 12) {
				DBLog.writeLoseMesage("onAlive() 账户已被禁用");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().clearUserLogintype();
				disconnect();
				unregisterReceiver(mConnectivityChanged);
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;
				Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		// Answer to Out0083. Storing server time together with elapsedRealtime lets other code
		// estimate the server time later: with 1,000,000 s stored and 5,000 ms elapsed since, the
		// estimate is 1,000,005,000 ms. It also refreshes keepAliveTime, which keeps keepAlive
		// from reconnecting.
		@Override
		public void onServTime(int userid, int servtime) {
			app.setServerCurrentTime(servtime);
			app.setElapsedRealtime(SystemClock.elapsedRealtime());
			
			keepAliveTime = System.currentTimeMillis();
			DBLog.writeLoseMesage("CommunicationService onServTime() keepAliveTime:收到时间校验应答:"+keepAliveTime);
			DBLog.writeLoseMesage("CommunicationService onServTime() servtime:收到时间校验应答:"+servtime);
		}

		// Ignored before a login has succeeded. Otherwise the link is closed, and the reconnect
		// thread is notified unless a repeat login, a forbidden account or server overload is
		// flagged; in those cases screens are told the connection is gone.
		@Override
		public void onDisconnected() {
			if (!mStarted)
				return;
			DBLog.writeLoseMesage("onDisconnected:----------------执行disconnect方法------------------------");
			DBLog.writeLoseMesage("onDisconnected:repeatlogin:" + app.isRepeatLogin()
					+ " forbidden:" + app.isForbidden() + " overload:"
					+ app.isServerOverload());
			disconnect();
			if (!app.isRepeatLogin() && !app.isForbidden()&&!app.isServerOverload()) {
				Log.i("CommunicationService", "onDisconnected:通知执行定时重连计划");
				DBLog.writeLoseMesage("onDisconnected:通知执行定时重连计划");
				scheduleReconnect.notifyConnect();
			}else{
				ECloudApp.i().setConnect(false);
				ECloudApp.i().clearUserLogintype();
				Intent connect = new Intent(
						"com.mirero.ecloud.im.disconnect");
				sendBroadcast(connect);
			}
		}

		// A count of 0 ends the offline save mode that startSaveOffline began; other counts are
		// only logged.
		@Override
		public void onOfflineMessage(int count) {

			Log.i("CommunicationService", "离线消息应答总数：" + count);
			if (count > 0) {
				DBLog.writeLoseMesage("离线消息应答总数：" + count);
			} else {
				DBLog.writeLoseMesage("离线消息应答总数：" + count);
				receiveChatMessage.stopSaveOffline();
			}
		}

		// Asks for the user's own status, marks the sender online for a live message, records
		// receipt members for messages the user sent from another terminal, refreshes group info
		// for group messages, then saves the message live or through the offline path.
		@Override
		public void onMessageReceive(ChatMessage msg) {
			
			
			int[] userids=new int[1];
			userids[0]=userid;
			
			// Pull type 3 with the user's own id, through pullStatus, which sends Out0182.
			pullStatus(3, userids);
			
			// A live message from a sender whose status is offline (0) marks that sender online
			// with login type 3 and tells screens.
			if(msg.getOffline()!=1&&app.getUserOnLineType(msg.getSenderId())==0)
			{
				UserStatus tmpStatus=new UserStatus();
				tmpStatus.setLogintype(3);
				tmpStatus.setOnLinetype(1);
				app.setUserStatus(msg.getSenderId(), tmpStatus);
				
				Intent connect = new Intent(
						"com.mirero.ecloud.im.online");
				sendBroadcast(connect);
			}

			// A message whose sender is the user came from another terminal. The group flag maps
			// to a chat type: 0 becomes 3, 1 becomes 4, 2 becomes 5. For 3 (single chat) gid is
			// the user's own id and the sender is swapped to the receiver.
			if (msg.getSenderId() == userid) {
				int chattype = msg.getGroupFlag();
				if (chattype == 0) {
					chattype = 3;
				} else if (chattype == 1) {
					chattype = 4;
				} else if (chattype == 2) {
					chattype = 5;
				}

				String gid = "";
				if (chattype == 0) {
					gid = String.valueOf(msg.getSenderId());
				} else if (chattype == 3) {
					gid = String.valueOf(msg.getSenderId());
					msg.setSenderId(msg.getReceiverId());

				} else {
					gid = msg.getGroupId();
				}
				
				// Receipt members are recorded only for messages with the callreply or receipt
				// flag.
				if ((chattype == 3 || chattype == 4 || chattype == 5)
						&& (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
					// 保存失败时重新获取群组信息，并记下待处理的消息
					if(-1==YhbyDAO.getInstance().saveYhbyMember(gid, msg.getSenderId(), msg.getMessageId()+"")){
						// A return of -1 means the member could not be saved; group info is
						// requested, and group messages (type 4) are parked in sysncOffLineMessage
						// so onGroupInfoGet can save them when it arrives.
						getChatGroupInfo(gid);
						if(chattype == 4&&!sysncOffLineMessage.containsKey(msg.getMessageId()+"")){
							sysncOffLineMessage.put(msg.getMessageId()+"", msg.getGroupId()+"");
						}
					
					}else{
						// 处理先于消息到达的阅读通知
						if(sysncOffLine.size()>0){
							// tmpOffLine is the same vector object; the loop walks a copy so
							// removing from the live vector inside it is allowed.
							Vector<SysncOffLineModel> tmpOffLine=sysncOffLine;
							for (SysncOffLineModel current : new Vector<SysncOffLineModel>(sysncOffLine)) {
								if(current.getMsgid()==msg.getMessageId()){
									onMessageReadNotice(current.getSenderid(), current.getRecverid(), current.getMsgid(), current.getMsgtype(), current.getReadtime(),1);
									tmpOffLine.remove(current);
								}
							}
							sysncOffLine=tmpOffLine;
						}
					}
				}
			}


			try {
				// Group info is requested again for each group message, so membership stays
				// current.
				if (msg.getGroupFlag() == 1) {
					DBLog.write_GROUP_Mesage("消息收到，重新获取群组信息");
					getChatGroupInfo(msg.getGroupId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Department rows for the sender from getHXuserDepts are saved when any are returned.
			ArrayList<UserDept> userDeptList = ContactDAO.getInstance()
					.getHXuserDepts(msg.getSenderId());
			if (userDeptList.size() > 0) {
				ContactDAO.getInstance().saveUserDepts(userDeptList);
			}
			// Live messages are stored at once; offline ones go through the offline save path,
			// which onOfflineMessage ends.
			if (msg.getOffline() != 1) {
				receiveChatMessage.save2DB(msg);
			} else {
				receiveChatMessage.saveOffline(msg);
			}
		}

		@Override
		public void onReadedNotice(ArrayList<ReadedNotice> rns) {

			receiveChatMessage.updateReaded2DB(rns);
		}

		// Matches a send result to the queued message by local id; an unknown id does nothing.
		// Result 0 marks it sent and records receipt members for group messages that ask for
		// receipts, 9 marks it and flags the group deleted, 68 signals customer service offline,
		// and any other result marks it failed (2), with 6 also removing the user from the group.
		@Override
		public void onSent(int sendResult, long localMsgId) {
			Out0061 out0061 = out0061Queue.remove(localMsgId);
			if (out0061 != null) {
				String receiverId = out0061.getGroupId();
				int localMsg_id = out0061.getLocalmsgid();
				if (sendResult == 0) {
					chatDAO.updateSendStatus(String.valueOf(localMsg_id), 0);
					if ((out0061.getGroupFlag() == 1 || out0061.getGroupFlag() == 2)
							&& (out0061.getMsg_type() == 1 || out0061
									.getReceipt() == 1)) {
						 YhbyDAO.getInstance().saveYhbyMember(receiverId,
								 userid, String.valueOf(out0061.getMessage_id()));
					}
				} else if (sendResult == 9) {
					// Status 9 is stored and the group is marked for deletion through
					// updateVGroup2Delete.
					chatDAO.updateSendStatus(String.valueOf(localMsg_id), 9);
					chatDAO.updateVGroup2Delete(receiverId);
				} else if (sendResult == 68) {
					try {
						getApplicationContext()
								.getContentResolver()
								.notifyChange(
										Contact.Contacts.Customer_Service_not_online,
										null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Result 6: the user is no longer a member, so the membership row is removed
					// and a notice saved with the estimated server time in seconds.
					if (sendResult == 6) {
						// 您不是该群成员，无法发送信息。删除群成员
						chatDAO.removeChatMember(receiverId, userid);
						// Estimated server time in ms: server seconds times 1000 plus the time
						// elapsed since they arrived.
						long timestamp = ECloudApp.i().getServerCurrentTime() * 1000L
								+ (SystemClock.elapsedRealtime() - ECloudApp.i()
										.getElapsedRealtime());
						int nid = chatDAO
								.saveChatNotice(
										receiverId,
										"您不是该群组的成员,无法发送信息.",
										userid,
										(int) (timestamp / 1000L));
						// 判读是否是当前会话
						if (!TextUtils.isEmpty(currentChatId)
								&& currentChatId.equals(receiverId)) {
							callChatMessageCallback(3, receiverId, 0, 0,
									0, 0, "", 0, nid);
						}
					}

					chatDAO.updateSendStatus(String.valueOf(localMsg_id), 2);
				}
				callChatMessageCallback(2, receiverId, 0, 0, 0, 0, "", sendResult,
						localMsg_id);

				// Besides the chat callbacks, the one-call-many-responses screens get the same
				// result.
				int n = yhwyMessageCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						yhwyMessageCallback.getBroadcastItem(i).onMessageSent(
								sendResult, localMsg_id);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhwyMessageCallback.finishBroadcast();
			}
		}
		
		@Override
		public void onMessageReadSent(int result, long timestamp) {
			
		}

		// Only message types 0 and 1 are handled. A live notice (offline 0) is also parked in
		// sysncOffLine in case its message has not been saved yet; replays from onMessageReceive
		// and onGroupInfoGet pass offline 1, so they are not parked again.
		@Override
		public void onMessageReadNotice(int senderId, int receiverId,long msgId, int msgType, int readTime,int offline) {
			if (msgType == 1 || msgType == 0) {
				if (offline == 0) {
					SysncOffLineModel sysncOffLineModel = new SysncOffLineModel();
					sysncOffLineModel.setSenderid(senderId);
					sysncOffLineModel.setRecverid(receiverId);
					sysncOffLineModel.setMsgid(msgId);
					sysncOffLineModel.setMsgtype(msgType);
					sysncOffLineModel.setReadtime(readTime);
					if (!sysncOffLine.contains(sysncOffLineModel)) {
						sysncOffLine.add(sysncOffLineModel);
					}
				}
				
				// Read flag and read time are written for the message, then both callback lists
				// are told.
				YhbyDAO.getInstance().updateReadFlag(String.valueOf(msgId), senderId, readTime);
				chatDAO.updateYhbyReadTag(String.valueOf(msgId), 1);
				YhbyDAO.getInstance().updateReadTime(String.valueOf(msgId), receiverId, readTime);
				callChatMessageCallback(7, "", senderId, receiverId, msgId, 0, "", 0, 0);
				
				int n = yhbyMessageCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						yhbyMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderId, receiverId, msgId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				yhbyMessageCallback.finishBroadcast();
			}
		}

		// Message type 1 is a one-call-many-responses broadcast stored as a chat (msg type 2) with
		// a status-bar notification; any other type is inserted as a plain broadcast and only the
		// broadcast and chat lists are notified.
		@Override
		public void onBroadcastMessageNotice(int senderId, int receiverId,
				int createTime, String subject, String content,
				long broadcastId, int messageType, int msgType,
				long broadcastSrcId, int fileSize, String fileName, String url) {
			if (msgType == 1) {

				ChatContentModel model = new ChatContentModel();
				model.setAttachment("");
				model.setAttachmentName(fileName);
				model.setAttachmentSize(fileSize);
				model.setAttachmentUrl(url);
				model.setChatid(String.valueOf(broadcastSrcId));
				model.setChattime(createTime);
				model.setContenttype(messageType);
				model.setDownload(false);
				model.setFromToFlag(1);
				model.setMsgid(broadcastId);
				model.setMsgType(2);
				model.setReadflag(0);
				model.setSelfid(receiverId);
				model.setUserid(senderId);
				model.setSrcMsgid(broadcastSrcId);
				// Only text (0) and type 7 keep their content; other types, such as files, store
				// empty content.
				if (messageType == 0 || messageType == 7) {
					model.setContent(content);
				} else {
					model.setContent("");
				}
				chatDAO.saveBroadcast(model);
				try {
					getContentResolver().notifyChange(Chat.CONTENT_URI, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int i = conversationCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						conversationCallback.getBroadcastItem(j)
								.onChatArrived(
										String.valueOf(broadcastSrcId),
										model.getContent(), createTime,
										messageType, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();

				// 发消息通知
				String chatName;
				String title;
				// Notification text is chosen from unread counts below.
				String senderName = orgDao.getEmployeeName(senderId);
				String ticker = senderName + ":" + "[一呼万应]";

				// 未读消息
				int newcount = chatDAO.getUnreadCount(
						String.valueOf(broadcastSrcId), userid);

				// 未讀消息（兩條以上）
				int unreadMessageCount = chatDAO.getUnreaderMessageCount(String
						.valueOf(userid));
				// 未讀者
				int unreadContactCount = chatDAO.getContactCountWithUnReadMsg(userid);

				// More than one contact and more than one message gives a summary under the app
				// name, e.g. 3 contacts and 5 messages give "have 3 contact_send_you 5
				// new_message"; otherwise more than one unread in this chat puts the count into
				// the title; else the sender's name alone.
				if (unreadContactCount > 1 && unreadMessageCount > 1) {
					String have = app.getResources()
							.getString(R.string.have);
					String contactSendYou = app.getResources().getString(
							R.string.contact_send_you);
					String newMessage = app.getResources().getString(
							R.string.new_message);
					chatName = have + unreadContactCount + contactSendYou + unreadMessageCount + newMessage;
					title = getApplication().getString(
							R.string.app_name);
				} else if (newcount > 1) {
					title = senderName + "(" + newcount
							+ app.getResources().getString(R.string.new_message)
							+ ")";
					chatName = "[一呼万应]";
				} else {
					title = senderName;
					chatName = "[一呼万应]";
				}

				Intent intent = new Intent();
				Class<?> cls;
				// The chat screen opens directly only when some activity is alive and exactly one
				// contact has unread messages; otherwise the main screen opens.
				if (ECloudApp.activityList.size() > 0 && unreadContactCount == 1) {
					cls = YhwyChatActivity.class;
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("subject", senderName);
					intent.putExtra("chatid", String.valueOf(broadcastSrcId));
					intent.putExtra("chattype", 7);
					intent.putExtra("yhwyReceiveId", senderId);
				} else {
					cls = IMManager.getInstance().getMainFragment();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				intent.setClass(getApplicationContext(), cls);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				showNotification(pendingIntent, ticker, title, chatName);
			} else {
				chatDAO.insertBroadcast(senderId, createTime, receiverId,
						subject, content);
				try {
					getContentResolver()
							.notifyChange(Broadcast.CONTENT_URI, null);
					getContentResolver().notifyChange(Chat.CONTENT_URI, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Replies to a broadcast the user sent; a reply to an unknown broadcast is dropped.
		@SuppressLint("NewApi")
		@Override
		public void onBroadcastMessageReply(ChatMessage reply) {

			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
			// Stops here unless the original broadcast exists locally.
			if (!broadcastDAO.existBroadcast(reply.getScrMessageId()))
				return;

			chatDAO.saveBroadcast2Chat(reply.getScrMessageId(),
					reply.getSenderId(), userid);

			broadcastDAO.saveBroadcastReplyRecord(reply.getScrMessageId(),
					reply.getSenderId(), reply.getSendtime());

			String content = "";
			HashMap<String, String> contentMap = new HashMap<String, String>();
			String attachment = "";
			String attachmentName = "";
			String attachmentUrl = "";
			int messageType = reply.getMessageType();
			ChatContentModel model = new ChatContentModel();

			// A text reply is scanned for embedded images. If no text remains and images were
			// found, the first image becomes the attachment and the type becomes 1; remaining
			// images stay on the model.
			if (messageType == 0) {

				content = ScreenshotRegexp.findImages(
						reply.getMessage(), contentMap);
				if ("".equals(content) && contentMap.size() != 0) {
					Iterator<String> iterator = contentMap.keySet()
							.iterator();
					if (iterator.hasNext()) {
						attachmentName = contentMap.remove(iterator.next());
						attachmentUrl = attachmentName.substring(0, 6);
						reply.setUrl(attachmentUrl);
						reply.setFilename(attachmentName);
					}
					messageType = 1;
				}
				if (contentMap.size() != 0) {
					model.setImages(contentMap);
				}
			} else if (messageType == 7) {
				content = reply.getMessage();
			}
			model.setSelfid(userid);
			model.setUserid(reply.getSenderId());
			model.setContent(content);
			model.setContenttype(messageType);
			model.setChattime(reply.getSendtime());
			model.setAttachment(attachment);
			model.setAttachmentName(reply.getFilename());
			model.setAttachmentUrl(reply.getUrl());
			model.setAttachmentSize(reply.getFilesize());
			model.setMsgid(reply.getMessageId());
			model.setReceipt(reply.getReceipt());
			model.setMsgType(reply.getCallreply());
			model.setFromToFlag(1);
			model.setChatid(String.valueOf(reply.getSenderId()));
			model.setSrcMsgid(reply.getScrMessageId());
			model.setReadflag(1);
			try {
				chatDAO.saveBroadcastReply(model);
				try {
					getContentResolver().notifyChange(
							Uri.withAppendedPath(
									BroadcastChat.CONTENT_URI,
									String.valueOf(reply
											.getScrMessageId())),
							null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Below Jelly Bean the app's own message resolver is notified as well.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					app.getMessageContentResolver()
							.notifyMessageChange(
									Uri.withAppendedPath(
											BroadcastChat.CONTENT_URI,
											String.valueOf(reply
													.getScrMessageId())));
				}
				// Out0064 acknowledges the reply only after it is saved; if saving throws, no
				// acknowledgement goes out.
				Out0064 qmsg = new Out0064(reply.getReceiverId(), reply
						.getMessageId(), reply.getNetId());
				messenger.send(qmsg);
			} catch (Exception e) {
				e.printStackTrace();
				DBLog.writeLoseMesage("在线消息入库失败:" + e.getMessage());
			}
		}

		// The timestamp identifies one sent part. The broadcast id comes from the queued message
		// or, when the queue lost it, from the database. After the part is deleted, a remaining
		// count of 0 marks the broadcast sent: a broadcast sent as 3 parts completes on the third
		// answer with result 0.
		@Override
		public void onBroadcastMessageSent(int result, long timestamp) {
			Out0069 oMsg = out0069Queue.remove(timestamp);
			BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
			if (result == 0) {
				long id = 0;
				if (oMsg != null) {
					id = oMsg.getScrMessageId();
				} else {
					id = broadcastDAO
							.getBroadcastIdFromSendQueue(timestamp);
				}
				broadcastDAO.deleteBroadcastSendQueue(timestamp, id);
				// Parts still queued in the database for this broadcast and user.
				int queuedParts = broadcastDAO.getBroadcastSendQueue(id,
						userid);
				if (queuedParts == 0) {
					broadcastDAO.updateBroadcastStatus(0, id, userid);
					int n = broadcastMessageCallback.beginBroadcast();
					for (int j = 0; j < n; j++) {
						try {
							broadcastMessageCallback.getBroadcastItem(j)
									.onMessageSent(result, id);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					broadcastMessageCallback.finishBroadcast();
				}
			}
		}

		// On the last page of departments the next queued request goes out, with its sync helper
		// started first so it is ready for the pages; the page itself goes to deptSync last.
		@Override
		public void onDeptDownload(ArrayList<DeptInfo> deptList, boolean isLast) {
			if (isLast) {
				// An Out0043 head reports step 2 and starts the department-user sync; an Out0041
				// head starts the employee sync.
				if (contactUpdateQueue.size() > 0) {
					OutgoingMessage oMsg = contactUpdateQueue.remove(0);
					if (oMsg instanceof Out0043) {
						app.SetOrgDownloadStep(2);
						Intent intent = new Intent();
						intent.setAction("com.mirero.ecloud.im.download.step");
						intent.putExtra("step", 2);
						sendBroadcast(intent);

						employeeDeptSync.start();

					} else if (oMsg instanceof Out0041) {
						changeEmployeeSync.start();
					}
					messenger.send(oMsg);
				}
			}
			deptSync.syncDept(deptList, isLast);

		}

		// Department-user pages, handled as in onDeptDownload: on the last page an Out0041 head
		// starts the employee sync with step 4 before being sent.
		@Override
		public void onUserDeptDownload(
				ArrayList<UserDept> userDeptList, boolean isLast) {
			if (isLast) {
				if (contactUpdateQueue.size() > 0) {
					OutgoingMessage oMsg = contactUpdateQueue.remove(0);
					if (oMsg instanceof Out0041) {
						app.SetOrgDownloadStep(4);
						Intent intent = new Intent();
						intent.setAction("com.mirero.ecloud.im.download.step");
						intent.putExtra("step", 4);
						sendBroadcast(intent);

						changeEmployeeSync.start();

					}
					messenger.send(oMsg);
				}
			}
			employeeDeptSync.syncEmployeeDept(userDeptList, isLast);

		}

		// Employee change pages go straight to the employee sync helper.
		@Override
		public void onChangeEmployeeDownload(int updateTime,
				ArrayList<ChangeEmployee> changeEmployeeList, boolean isLast) {
			changeEmployeeSync.syncEmployee(changeEmployeeList, isLast);
		}

		// For edit types 15, 8, 0, 5 and 4, Out0093 tells the peers of chats from getTenChat about
		// the change; every result is then reported to editUserInfoCallback.
		@Override
		public void onUserInfoEdit(int result, int edittype, String edittext) {

			if (edittype == 15 || edittype == 8 || edittype == 0
					|| edittype == 5 || edittype == 4) {
				Log.i("CommunicationService", "个人资料编辑 编辑成功======" + edittext);
				
				ArrayList<ChatModel> chatList = chatDAO.getTenChat(userid);

				if (chatList.size() > 0) {
					ArrayList<Integer> singleChatIds = new ArrayList<Integer>();
					ArrayList<String> groupChatIds = new ArrayList<String>();

					// Chat type 1 is a group (string id), type 0 a single chat whose id parses as
					// a user id; other types are left out.
					for (ChatModel cs : chatList) {
						if (cs.getChattype() == 1) {
							groupChatIds.add(cs.getChatid());
						} else if (cs.getChattype() == 0) {
							singleChatIds.add(Integer.valueOf(cs.getChatid()));
						}
					}
					Out0093 out0093 = new Out0093(userid, edittype, edittext,
							singleChatIds, groupChatIds);
					messenger.send(out0093);

				}
			}
			int n = editUserInfoCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					editUserInfoCallback.getBroadcastItem(i).onSuccess(result,
							edittype, edittext);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			editUserInfoCallback.finishBroadcast();
		}

		// Result 0 saves the new group, its members and a notice naming the invited members;
		// result 10 saves group and members without a notice; result 70 only notifies its content
		// URI. Every result is then reported to groupChatCallback.
		@Override
		public void onGroupCreated(int result, String groupId,
				String groupname, int timestamp, int[] members) {
			if (result == 0) {
				ChatModel c = new ChatModel();
				c.setChatid(groupId);
				c.setChattime(timestamp);
				c.setChattype(1);
				if (TextUtils.isEmpty(groupname))
					c.setSubject("");
				else
					c.setSubject(groupname);

				// 获取登录者姓名
				String username = ECloudApp.i().getLoginInfo()
						.getUsername();
				// Clears a subject that starts with the creator's name unless the name is followed
				// by "、". Example: name U with subject "U group" is cleared, "U、V" is kept; names
				// of 16 characters or more never clear it.
				if (username != null && username.length() > 0
						&& username.length() < 16
						&& c.getSubject().startsWith(username)
						&& !c.getSubject().startsWith(username + "、"))
					c.setSubject("");
				c.setContent("");
				c.setSelfid(userid);
				c.setCreatorid(userid);
				c.setContenttype(0);
				c.setCreateTime(timestamp);
				c.setIs_show(1);
				chatDAO.saveChat(c);

				StringBuilder sq = new StringBuilder();
				sq.append(app.getResources()
						.getString(
								R.string.you_invite));
				// j counts names already written so commas fall between them; the user's own id is
				// added as a member but left out of the text. Example: members 5, self, 7 produce
				// "name5,name7".
				for (int i = 0, j = 0; i < members.length; i++) {
					int memberId = members[i];
					String memberName = orgDao.getEmployeeName(memberId);
					chatDAO.addChatMember(groupId, memberId, memberName);
					if (memberId != userid) {
						if (j != 0) {
							sq.append(",");
						}
						sq.append(memberName);
						j++;
					}
				}
				sq.append("加入了群聊");

				chatDAO.saveChatNotice(groupId, sq.toString(), userid,
						timestamp);
				chatDAO.saveGroupTimespan(groupId, timestamp);
				int k = conversationCallback.beginBroadcast();
				for (int i = 0; i < k; i++) {
					try {
						conversationCallback.getBroadcastItem(i).onChatArrived(
								groupId, sq.toString(), timestamp,
								0, 0);

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			} else if (result == 10) {
				// Result 10 stores the group and members but writes no notice text.
				ChatModel c = new ChatModel();
				c.setChatid(groupId);
				c.setChattime(timestamp);
				c.setChattype(1);
				c.setSubject(groupname);
				c.setContent("");
				c.setSelfid(userid);
				c.setCreatorid(userid);
				c.setContenttype(0);
				c.setCreateTime(timestamp);
				chatDAO.saveChat(c);

				for (int i = 0; i < members.length; i++) {
					int memberId = members[i];
					String memberName = orgDao.getEmployeeName(memberId);
					chatDAO.addChatMember(groupId, memberId, memberName);
				}
				chatDAO.saveGroupTimespan(groupId, timestamp);

			} else if (result == 70) {

				// Result 70 only notifies the Virtual_group_70 URI.
				try {
					getApplicationContext()
							.getContentResolver()
							.notifyChange(
									Contact.Contacts.Virtual_group_70, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Clients are told the result even when creation failed.
			int i = groupChatCallback.beginBroadcast();
			for (int j = 0; j < i; j++) {
				try {
					groupChatCallback.getBroadcastItem(j).onGroupCreated(
							result, groupId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			groupChatCallback.finishBroadcast();
		}

		// Someone created a group that includes the user. An existing chat is edited; a new one is
		// shown at once only when the user created it from another terminal. Members are added, a
		// notice is saved, and the open chat and conversation list are updated.
		@Override
		public void onGroupCreateNotice(int senderId, String groupId,
				String groupname, int timestamp, int[] members) {

			// Decides between editing an existing chat and inserting a new one.
			boolean hasCreated = chatDAO.existChat(groupId, userid);

			boolean isSelf = false;

			Log.i("", "createUserid" + "===>>" + senderId);

			Log.i("", "ECloudApp.i().getLoginInfo().getUserid()" + "===>>"
					+ ECloudApp.i().getLoginInfo().getUserid());

			if (senderId == ECloudApp
					.i().getLoginInfo().getUserid()) {

				isSelf = true;
			}

			Log.i("", "isSelf" + "===>>" + isSelf);

			if (hasCreated) {

				chatDAO.groupEdit(senderId, userid, timestamp,
						groupId, groupname, members);

			} else {
				ChatModel c = new ChatModel();
				c.setChatid(groupId);
				c.setChattime(timestamp);
				c.setChattype(1);
				c.setSubject(groupname);
				c.setContent("");
				c.setSelfid(userid);
				c.setCreatorid(senderId);
				c.setContenttype(0);
				c.setCreateTime(timestamp);
				if (isSelf) {
					c.setIs_show(1);
				} else {
					c.setIs_show(0);
				}
				chatDAO.saveChat(c);
			}

			StringBuilder sq = new StringBuilder();
			sq.append(orgDao.getEmployeeName(senderId));
			sq.append(app.getResources().getString(
					R.string.group_chat_invite));

			// Member rows are written inside one transaction on the helper's writable database.
			// getContactInfo also runs per member, so each sends Out0045 type 0 and updateuserid
			// ends as the last member.
			SQLiteDatabase db = DatabaseHelper
					.getInstance(ECloudApp.i())
					.getWritableDatabase("<database-password>");
			db.beginTransaction();// begin transaction
			for (int i = 0, j = 0; i < members.length; i++) {
				int memberId = members[i];
				getContactInfo(memberId, 0);
				String memberName = orgDao.getEmployeeName(memberId);
				chatDAO.addChatMember(groupId, memberId, memberName);
				if (userid != memberId) {
					if (j != 0) {
						sq.append(",");
					}
					sq.append(memberName);
					j++;
				}
			}

			db.setTransactionSuccessful();// transaction is successful
			db.endTransaction();

			int noticeId = chatDAO.saveChatNotice(groupId, sq.toString(),
					userid, timestamp);
			chatDAO.saveGroupTimespan(groupId, timestamp);

			// When this group is open, the chat screen gets a group reload (6) and then the new
			// notice (3).
			if (!TextUtils.isEmpty(currentChatId)
					&& currentChatId.equals(groupId)) {
				callChatMessageCallback(6, groupId, 0, 0, 0, 0, "", 0, 0);
				callChatMessageCallback(3, groupId, 0, 0, 0, 0, "", 0, noticeId);
			}

			// Only the user's own creation is pushed to the conversation list here.
			if(isSelf){
				
				int n = conversationCallback.beginBroadcast();
				for (int j = 0; j < n; j++) {
					try {
						conversationCallback.getBroadcastItem(j).onChatArrived(
								groupId, sq.toString(), timestamp,
								0, 0);

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
		}

		// Answer to the user's own rename. On result 0 the subject, common group name and time are
		// stored and a notice saved; every result goes to updateChatCallback.
		@Override
		public void onGroupEdit(int result, String groupId, String groupname,
				int timestamp) {
			if (result == 0) {
				chatDAO.updateChatSubject(groupname, timestamp, groupId,
						userid);
				orgDao.updateCommonGroupName(userid, groupId,
						groupname);
				chatDAO.saveGroupTimespan(groupId, timestamp);
				StringBuilder sq = new StringBuilder();
				sq.append(app.getResources().getString(
						R.string.you_change_group_name));
				sq.append(groupname);
				int msgid = chatDAO.saveChatNotice(groupId,
						sq.toString(), userid, timestamp);
				
				if (!TextUtils.isEmpty(currentChatId)
						&& currentChatId.equals(groupId)) {

					callChatMessageCallback(3, groupId, 0, 0, 0, 0, "", 0, msgid);
					callChatMessageCallback(5, groupId, 0, 0, 0, 0, groupname, 0, 0);
					
				}

				int i = conversationCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						conversationCallback.getBroadcastItem(j)
								.onUpdateGroupTitle(groupId, groupname,
										sq.toString(), timestamp, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
			// Reported for failures as well as success.
			int k = updateChatCallback.beginBroadcast();
			for (int j = 0; j < k; j++) {
				try {
					updateChatCallback.getBroadcastItem(j).onGroupUpdate(result,
							groupId, groupname);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			updateChatCallback.finishBroadcast();
		}

		// A rename or offset change pushed by the server; ignored for chats the user does not
		// have.
		@Override
		public void onGroupEditNotice(String groupId, String groupname,
				int offset, int senderId, int timestamp) {
			if (!chatDAO.existChat(groupId, userid)) {
				return;
			}
			// A null name skips the notice but still updates the offset and time below.
			if (groupname != null) {
				StringBuilder sq = new StringBuilder();
				if (senderId == userid) {
					sq.append("您");
				} else {
					sq.append(orgDao.getEmployeeName(senderId));
				}
				sq.append(app.getResources().getString(
						R.string.change_group_name));
				sq.append(groupname);
				
				orgDao.updateCommonGroupName(userid, groupId,
						groupname);
				int noticeId = chatDAO.saveChatNotice(groupId, sq.toString(),
						userid, timestamp);
				if (!TextUtils.isEmpty(currentChatId)
						&& currentChatId.equals(groupId)) {
					callChatMessageCallback(3, groupId, 0, 0, 0, 0, "", 0, noticeId);
					callChatMessageCallback(5, groupId, 0, 0, 0, 0, groupname, 0, 0);
				}
				int j = conversationCallback.beginBroadcast();
				for (int i = 0; i < j; i++) {
					try {
						conversationCallback.getBroadcastItem(i)
								.onUpdateGroupTitle(groupId, groupname,
										sq.toString(), timestamp, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
			
			// Subject, offset and time are stored whether or not the name changed.
			chatDAO.updateChatSubject(groupname, offset, timestamp,
					groupId, userid);
			chatDAO.saveGroupTimespan(groupId, timestamp);
		}

		// Answer to Out0055. On success the group members are rewritten, messages parked for this
		// group get their receipt members saved, matching parked read notices are applied, and the
		// conversation list refreshes the title.
		@Override
		public void onGroupInfoGet(int result, int senderId, String groupId,
				String groupname, int timestamp, int[] members) {

			if (result == 0) {

				DBLog.write_GROUP_Mesage("CommunicationService onGroupInfoGet() success, groupname:"
						+ groupname + ", users number:" + members.length);
				chatDAO.groupEdit(senderId, userid, timestamp, groupId,
						groupname, members);
				
				// Only groups with parked messages go through the retry loop.
				if(sysncOffLineMessage.containsValue(groupId+"")){
					Iterator<Map.Entry<String, String>> itKv = sysncOffLineMessage.entrySet().iterator();
					Map.Entry<String, String> mapMessage = null;
					while(itKv.hasNext()){
						mapMessage = itKv.next();
						String key = mapMessage.getKey();
						if(mapMessage.getValue().equals(groupId+"")){
							YhbyDAO.getInstance().saveYhbyMember(groupId, senderId, key);
							if(sysncOffLine.size()>0){
								Vector<SysncOffLineModel> tmpOffLine=sysncOffLine;
								// Iterates over a copy so parked notices can be removed from the
								// live vector inside the loop.
								for (SysncOffLineModel current : new Vector<SysncOffLineModel>(sysncOffLine)) {
									if(current.getMsgid() ==Long.valueOf(key)){
										onMessageReadNotice(current.getSenderid(), current.getRecverid(), current.getMsgid(), current.getMsgtype(), current.getReadtime(),1);
										tmpOffLine.remove(current);
									}
								}
								sysncOffLine=tmpOffLine;
							}
							// Removing through the iterator lets entries be dropped from the
							// Hashtable during iteration.
							itKv.remove();
						}
					}
				}
				chatDAO.saveGroupTimespan(groupId, timestamp);

				int i = conversationCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						conversationCallback.getBroadcastItem(j)
								.onUpdateGroupTitle(groupId, groupname, "", 0,
										0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();

			}else{
				DBLog.write_GROUP_Mesage("CommunicationService onGroupInfoGet() not success, groupname:"
						+ groupname);
			}

		}

		// Answer to the user's own member edit; offset 0 adds members, any other value removes
		// them. The result goes to groupChatCallback for offset 0 and to quitGroupCallback for
		// offset 1.
		@Override
		public void onGroupMemberEdit(int result, String groupId, int offset,
				int timestamp, int[] members) {

			if (result == 0) {
				StringBuilder sq = new StringBuilder();
				for (int i = 0; i < members.length; i++) {
					int memberId = members[i];
					String memberName = orgDao.getEmployeeName(memberId);
					sq.append(memberName);
					if (i < members.length - 1)
						sq.append(",");
					// Each member row is added or removed as the name is appended.
					if (offset == 0) {
						chatDAO.addChatMember(groupId, memberId, memberName);
					} else {
						chatDAO.removeChatMember(groupId, memberId);
					}
				}
				// The member names are wrapped in the invite or removal wording.
				if (offset == 0) {
					sq.insert(
							0,
							app.getResources().getString(
									R.string.you_invite));
					sq.append(app.getResources().getString(
							R.string.join_group_chat));
				} else {
					sq.insert(
							0,
							app.getResources().getString(
									R.string.nin_jiang));
					sq.append(app.getResources().getString(
							R.string.yi_chu_qun_liao));
				}

				int noticeId = chatDAO.saveChatNotice(groupId,
						sq.toString(), userid, timestamp);
				if (!TextUtils.isEmpty(currentChatId)
						&& currentChatId.equals(groupId)) {

					callChatMessageCallback(3, groupId, 0, 0, 0, offset, "", 0, noticeId);
					
				}

				chatDAO.saveGroupTimespan(groupId, timestamp);
				chatDAO.updateChatGroupTime(timestamp,
						groupId, userid);

			}
			// Clients hear about failures too; offsets other than 0 and 1 reach no callback list.
			if (offset == 0) {
				int i = groupChatCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						groupChatCallback.getBroadcastItem(j)
								.onGroupMemberEdit(result, groupId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				groupChatCallback.finishBroadcast();
			} else if (offset == 1) {
				int i = quitGroupCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						quitGroupCallback.getBroadcastItem(j).onRemoveMember(
								result, groupId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				quitGroupCallback.finishBroadcast();
			}

		}

		// A member change pushed by the server. In the background the group info is fetched first.
		// For chats the user has, members are added or removed, a notice is built, and the user's
		// own removal turns the chat to type 100.
		@Override
		public void onGroupMemberEditNotice(int senderId, String groupId,
				int offset, int timestamp, int[] members) {
			// 获取虚拟群信息
			if(isBackground()){
				// Runs before the existence check, so group info is requested even for chats the
				// user lacks.
				getChatGroupInfo(groupId);
			}
			// Chats not stored locally are ignored after the info request.
			if (!chatDAO.existChat(groupId, userid)) {
				return;
			}
			int noticeId;
			chatDAO.saveGroupTimespan(groupId, timestamp);
			chatDAO.updateChatGroupTime(timestamp, groupId,
					userid);

			StringBuilder sq = new StringBuilder();
			String from;
			if (senderId == userid) {
				from = "您";
			} else {
				ArrayList<UserDept> userDeptList = ContactDAO
						.getInstance().getHXuserDepts(senderId);
				if (userDeptList.size() > 0) {
					ContactDAO.getInstance().saveUserDepts(userDeptList);
				}
				from = orgDao.getEmployeeName(senderId);
			}

			for (int i = 0; i < members.length; i++) {
				ArrayList<UserDept> userDeptList = ContactDAO
						.getInstance().getHXuserDepts(members[i]);
				if (userDeptList.size() > 0) {
					ContactDAO.getInstance().saveUserDepts(userDeptList);
				}
				String memberName = orgDao.getEmployeeName(members[i]);
				if (members[i] == app.getLoginInfo().getUserid()) {
					sq.append(app.getResources().getString(
							R.string.ni));
				} else {
					sq.append(memberName);
				}
				if (i < members.length - 1)
					sq.append(",");
				if (offset == 0) {
					chatDAO.addChatMember(groupId, members[i], memberName);
				} else {
					chatDAO.removeChatMember(groupId, members[i]);

					// The user was removed: chat type and group delete status become 100, and an
					// open chat gets a quit callback.
					if (members[i] == userid) { // 自己被请离群聊

						chatDAO.updateChatType(userid, groupId, 100);
						orgDao.updateGroupDeleteStatus(groupId, userid,
								100);
						if (!TextUtils.isEmpty(currentChatId)
								&& currentChatId.equals(groupId)) {

							callChatMessageCallback(6, groupId, 0, 0, 0, 1, "", 0, 0);
							
						}
					}
				}
			}
			// Offset 0 builds "X invited … joined"; any other offset builds the removal wording.
			if (offset == 0) {
				sq.insert(0, from + "邀请");
				sq.append("加入了群聊");
			} else {
				sq.insert(
						0,
						from
								+ app.getResources().getString(
										R.string.jiang));
				sq.append(app.getResources().getString(
						R.string.yi_chu_qun_liao));
			}
			noticeId = chatDAO.saveChatNotice(groupId, sq.toString(),
					userid, timestamp);
			if (!TextUtils.isEmpty(currentChatId)
					&& currentChatId.equals(groupId)) {
				callChatMessageCallback(3, groupId, 0, 0, 0, 0, "", 0, noticeId);
			}

			int j = conversationCallback.beginBroadcast();
			for (int i = 0; i < j; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(
							groupId, sq.toString(), timestamp,
							0, 0);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		// Result 0 deletes the chat and the user's group row and tells the conversation list.
		@Override
		public void onQuitGroup(int result, String groupId) {
			if (result == 0) {
				chatDAO.deleteChat(groupId, userid);
				orgDao.deleteGGroup(groupId, userid);
				int i = conversationCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						conversationCallback.getBroadcastItem(j).onGroupQuit(
								groupId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			}
			// Quit callbacks are made only when the group is the open chat, and they carry the
			// result even on failure.
			if (!TextUtils.isEmpty(currentChatId)
					&& currentChatId.equals(groupId)) {
				int i = quitGroupCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						quitGroupCallback.getBroadcastItem(j).onQuitGroup(
								result, groupId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				quitGroupCallback.finishBroadcast();
			}

		}

		// Someone left a group; ignored for chats the user does not have.
		@Override
		public void onQuitGroupNotice(int senderId, int timestamp,
				String groupId) {

			if (!chatDAO.existChat(groupId, userid)) {
				return;
			}

			// The user left from another terminal: the chat is deleted, the list reloads, an open
			// chat gets a quit callback, and the list is told the group was quit.
			if (senderId == userid) { // 退出群聊

				chatDAO.deleteChat(groupId, userid);
				orgDao.deleteGGroup(groupId, userid);

				int i = conversationCallback.beginBroadcast();
				for (int j = 0; j < i; j++) {
					try {
						conversationCallback.getBroadcastItem(j).onReload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();

				if (!TextUtils.isEmpty(currentChatId)
						&& currentChatId.equals(groupId)) {

					callChatMessageCallback(6, groupId, 0, 0, 0, 1, "", 0, 0);
					
				}

				int i1 = conversationCallback.beginBroadcast();
				for (int j = 0; j < i1; j++) {
					try {
						conversationCallback.getBroadcastItem(j).onGroupQuit(
								groupId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				conversationCallback.finishBroadcast();
			} else {
				// 其它群友退出

				String from = orgDao.getEmployeeName(senderId);

				// Another member left: a notice is saved and their membership row removed.
				String to = app.getResources().getString(
						R.string.already_exit_group);
				int noticeId = chatDAO.saveChatNotice(groupId, from + to,
						userid, timestamp);
				chatDAO.removeChatMember(groupId, senderId);
				if (!TextUtils.isEmpty(currentChatId)
						&& currentChatId.equals(groupId)) {

					callChatMessageCallback(3, groupId, 0, 0, 0, 0, "", 0, noticeId);
					
				}

				chatDAO.saveGroupTimespan(groupId, timestamp);
			}
		}

		// Fixed-group data is stored, and the timestamp is saved under the user id as the pref
		// key.
		@Override
		public void onVirtualGroupDownload(String groupId, String groupTitle,
				int timestamp, int[] members) {
			orgDao.updateVGroup(userid, groupId, groupTitle, members);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(String.valueOf(userid), timestamp);
			editor.commit();
		}

		// Stores a downloaded employee, refreshes the user's own login fields when it is the user,
		// queues an avatar download when the server avatar is newer, and tells contactInfoCallback
		// when it answers getContactInfo.
		@Override
		public void onEmployeeInfoDownload(int result, int updatetype,
				Employee employee) {

			// 获取用户详细信息
			if (result == 0) {
				int albumtime_server = employee.getAlbumUpdateTime();
				Log.i("CommunicationService", "获取用户详细信息--用户"+employee.getUsername()+"id="+employee.getUserid()+"时间戳为:"+ albumtime_server);

				int albumtime_local = orgDao.getAlbumUpdateTime(employee
						.getUserid());
				// Marked initialized before saving, which records that full details have been
				// fetched.
				employee.setInitialize(1);
				orgDao.updateEmployee(employee);
				if (employee.getUserid() == app.getLoginInfo()
						.getUserid()) {
					app.getLoginInfo().setUsername_en(
							employee.getUsernameEn());
					app.getLoginInfo().setUsercode(
							employee.getUsercode());
					app.getLoginInfo().setinfotime_self(srvSelfinfoTime);
					orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				}

				// Avatars download only when the server time is newer and a download manager
				// exists for the session.
				if (albumtime_server > albumtime_local && albumDownLoadManager != null) {
					albumDownLoadManager.addDownload(employee);
				}
				
				// Only the user last requested by getContactInfo with chattype 0 is reported to
				// contactInfoCallback.
				if(updateuserid==employee.getUserid())
				{
					int n = contactInfoCallback.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							contactInfoCallback.getBroadcastItem(i)
									.onGetContactInfo(1);
						} catch (RemoteException e) {
						}
					}
					contactInfoCallback.finishBroadcast();
				}
			}
		}

		// Edit type 15 carries an avatar time as text: the server time is stored at once, the
		// local time only after a background download succeeds, so a failed download leaves the
		// two different. Other types update the contact field directly.
		@Override
		public void onUserInfoEditNotice(int userId, int editType,
				final String newInfo) {
			if (editType == 15) {
				if (!TextUtils.isEmpty(newInfo)) {
					orgDao.saveSerAlbumUpdateTime(userId, Integer.parseInt(newInfo));
					final int tuserid = userId;
					
					new Thread(new Runnable() {

						@Override
						public void run() {

							AlbumDownLoad albumDownLoad = new AlbumDownLoad(app.getApplicationContext());
							if(albumDownLoad.download(userid, tuserid, 1)){
								orgDao.saveAlbumUpdateTime(tuserid,Integer.parseInt(newInfo));
							}
						}
					}).start();
				}
			} else {
				orgDao.updateContactInfo(editType, newInfo, userId);
			}

		}

		// Status push: robot users are skipped, each status is stored, and the online sets of the
		// user's departments are updated unless the user's status is hidden. All three callback
		// lists get the full map, robots included.
		@Override
		public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
			for (Map.Entry<Integer, UserStatus> entry : userStatus.entrySet()) {
				Integer key = entry.getKey();
				UserStatus val = entry.getValue();

				System.out
						.println("onUserStatusNotice userStatus==============>>>>>>>>>"
								+key);
				System.out
						.println("onUserStatusNotice userStatus==============>>>>>>>>>logintype:"
								+val.getLogintype());
				System.out
				.println("onUserStatusNotice userStatus==============>>>>>>>>>onlinetype"
				+val.getOnLinetype());
			}
			// A user in robotList keeps no stored status and is not placed in department online
			// sets.
			Boolean isExist=false;
			for (Integer key : userStatus.keySet()) {
				isExist=false;
				for(RobotUser current:ECloudApp.i().robotList){
					if (key==current.getUserId()) {
						isExist=true;break;
					}
				}
				if(isExist)
				{
					continue;
				}
				
				UserStatus tmpValue=userStatus.get(key);
				app.setUserStatus(key, tmpValue);
				// A special user with a hide flag that hides status is stored but not added to or
				// removed from department online sets.
				if (app.getSpecialUserList().containsKey(key)) {
					int hideflag = app.getSpecialUserList().get(key);
					if (app.isStatusHidden(hideflag))
						continue;
				}

				// Online types 1 and 2 add the user to each department's online set; any other
				// type removes the user.
				for (int deptid : orgDao.getUserDeptNoHide(key)) {
					if (tmpValue.getOnLinetype() == 1
							|| tmpValue.getOnLinetype() == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid)
									.getOnlineuser().add(key);
					} else {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid)
									.getOnlineuser().remove(key);
					}
				}

			}
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onUserStatusChange(
							userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();

			n = userStatusCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					userStatusCallback.getBroadcastItem(i).onUserStatusChange(
							userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			userStatusCallback.finishBroadcast();
			// finishBroadcast runs in finally so the list is released even if a callback throws
			// something other than RemoteException.
			try{
			n = chatMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					chatMessageCallback.getBroadcastItem(i).onUserStatusChange(
							userStatus);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				chatMessageCallback.finishBroadcast();
			}
		}

		// Same status handling as onUserStatusNotice but without client callbacks. isAlone 0 marks
		// a full answer: it sends the online broadcast and, when the special-list time differs
		// from either stored time, Out0130 asks for the special and white lists.
		@Override
		public void onEmployeeStateGet(HashMap<Integer, UserStatus> userStatus,
				int isAlone) {
			// 处理接收状态结果
			Boolean isExist=false;
			for (Integer key : userStatus.keySet()) {
				isExist=false;
				for(RobotUser current:ECloudApp.i().robotList){
					if (key==current.getUserId()) {
						isExist=true;break;
					}
				}
				if(isExist)
				{
					continue;
				}
				UserStatus tmpValue=userStatus.get(key);
				app.setUserStatus(key, tmpValue);
				if (app.getSpecialUserList().containsKey(key)) {
					int hideflag = app.getSpecialUserList().get(key);
					if (app.isStatusHidden(hideflag))
						continue;
				}

				for (int deptid : orgDao.getUserDeptNoHide(key)) {
					if (tmpValue.getOnLinetype() == 1
							|| tmpValue.getOnLinetype() == 2) {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid)
									.getOnlineuser().add(key);
					} else {
						if (app.getDeptTreeMap().containsKey(deptid))
							app.getDeptTreeMap().get(deptid)
									.getOnlineuser().remove(key);
					}
				}
			}
			
			if (isAlone == 0) {
				Intent connect = new Intent("com.mirero.ecloud.im.online");
				sendBroadcast(connect);
				
				int specialTimeStamp = app.getLoginInfo().getSpecialTimeStamp();
				int specialTimeStampPref = mPrefs.getInt("special_time_stamp", 0);
				int whiteTimeStampPref = mPrefs.getInt("white_time_stamp", 0); 
				// Example: login info reports special time 50 and both prefs hold 40, so Out0130
				// is sent with 40 and 40.
				if(specialTimeStamp != specialTimeStampPref || specialTimeStamp != whiteTimeStampPref){
					int userId = app.getLoginInfo().getUserid();
					int[] deptIds = OrganizationDAO.getInstance().getUserDept(userId);
					Out0130 qmsg = new Out0130(userId, 1, deptIds, specialTimeStampPref, whiteTimeStampPref, 1);
					messenger.send(qmsg);
				}
			}
		}

		// Only failures of message 61 are handled: the chat is marked failed and the chat screen
		// told. The entry stays in out0061Queue, so the next full login resends it.
		@Override
		public void exceptionCaught(int msgid, MessageNotSendException e) {
			if (msgid == 61) {
				Out0061 out = (Out0061) e.getECloudMessage();
				chatDAO.updateSendStatus(String.valueOf(out
						.getLocalmsgid()), 2);
				// 异常
				callChatMessageCallback(4, "", 0, 0, 0, 0, "", 0, 0);
			}
		}

		@Override
		public void onSpecialListGet(int hasUpdated, int offset,
				List<SpecialMemberModel> specialList,
				List<WhiteMemberModel> whiteList) {

		}

		// Schedule creation results go only to publishScheduleCallback.
		@Override
		public void onCreatSchedule(int result, String scheduleId,
				int createTime) {
			int n = publishScheduleCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					publishScheduleCallback.getBroadcastItem(i).onPublisSchedule(result,
							scheduleId, createTime);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			publishScheduleCallback.finishBroadcast();			
		}

		// Stores a new or changed schedule with its members, posts a status-bar notification, and
		// tells scheduleNoticeCallback.
		@Override
		public void onCreatScheduleNotice(ScheduleModel model) {
			model.setCreatorName(orgDao.getEmployeeName(model.getCreatorId()));
			model.setSelfId(userid);
			if(model.getCreatorId() == userid){
				model.setReadFlag(1);
			}else{
				model.setReadFlag(0);
			}
			// The row id returned here is the PendingIntent request code below, so each schedule's
			// notification keeps its own date extras.
			int scheduleRowId = ScheduleDAO.getInstance().saveSchedule(model);
			
			for(int i = 0; i < model.getUsers().length; i++){
				int toId = model.getUsers()[i];
				String toName = orgDao.getEmployeeName(toId);
				ScheduleDAO.getInstance().saveScheduleMember(model.getScheduleId(), toId, toName);
			}

			// While the schedule screen is showing, the intent gets no target class.
			boolean isFore = mPrefs.getBoolean("in_schedule_screen", false);

            String str = null;
			if(model.getOperType() == 1){
				str = model.getCreatorName() + "创建了新日程";
			}else{
				str = model.getCreatorName() + "修改了日程";
			}
			str = "标题:" + model.getTitle();
			//notify in status_bar
			final NotificationCompat.Builder nf = new NotificationCompat.Builder(ECloudApp.i(), ChannelId)
					.setSmallIcon(R.drawable.ic_notificatioin).setTicker("日程助手").setContentTitle("日程助手")
					.setContentText(str).setWhen(System.currentTimeMillis());
			// 设置notification默认声音效果
			nf.setDefaults(Notification.DEFAULT_SOUND);
			nf.setAutoCancel(true);
			Intent intent = new Intent();
			
			// Only when the schedule screen is not showing does the notification open
			// ScheduleListActivity, with a unique action so the intent is not merged with an
			// earlier one.
			if(isFore == false){
				intent.setClass(ECloudApp.i(),ScheduleListActivity.class);
				intent.setAction(Long.toString(System.currentTimeMillis()));
			}
			
			Calendar cal = Calendar.getInstance();
			// The start time is a long, so seconds times 1000 does not overflow as an int would for
			// any current date. Calendar.MONTH counts from 0.
			cal.setTimeInMillis(model.getStarttime() * 1000);
			
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);

			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			
			nf.setContentIntent(PendingIntent.getActivity(ECloudApp.i(), scheduleRowId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

			//发出通知
			mNotiManager.cancel(100);
			// Id 100 is cancelled first, so only the latest schedule notice stays in the status
			// bar.
			mNotiManager.notify(100, nf.build());
			
			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i).onScheduleNotice(model.getScheduleId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		@Override
		public void onPlatformScheduleMessageNotice(String scheduleMessage) {
			System.out.println(" 收到日程消息 ： "+scheduleMessage);
		}
		
		
		@Override
		public void onDeleteSchedule(int result, String scheduleId) {
			if (result == 0) {
				ScheduleDAO.getInstance().deleteSchedule(
						scheduleId.trim(), userid);
				ScheduleDAO.getInstance().deleteScheduleMember(
						scheduleId.trim(), userid);
			}

			int i = scheduledeleteCallback.beginBroadcast();
			for (int j = 0; j < i; j++) {

				try {
					scheduledeleteCallback.getBroadcastItem(j).onDelete(result,
							scheduleId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduledeleteCallback.finishBroadcast();
		}

		// Deletion pushed by the server; the schedule is read before it is deleted, since the
		// notification uses its title.
		@Override
		public void onDeleteScheduleNotice(int operaterId, String scheduleId,
				String title) {
			ScheduleModel model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
			
			ScheduleDAO.getInstance().deleteSchedule(
					scheduleId, userid);
			ScheduleDAO.getInstance().deleteScheduleMember(
					scheduleId, userid);

			String str = null;
			str = orgDao.getEmployeeName(operaterId) + "删除了日程";
			str = "标题:" + model.getTitle();
			//notify in status_bar
			final NotificationCompat.Builder nf = new NotificationCompat.Builder(ECloudApp.i(), ChannelId)
					.setSmallIcon(R.drawable.ic_notificatioin).setTicker("日程助手").setContentTitle("日程助手")
					.setContentText(str).setWhen(System.currentTimeMillis());
			// 设置notification默认声音效果
			nf.setDefaults(Notification.DEFAULT_SOUND);
			nf.setAutoCancel(true);
			Intent intent = new Intent();
			
			// The content intent has no target class, so the notification just goes away when
			// tapped.
			nf.setContentIntent(PendingIntent.getActivity(ECloudApp.i(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			//发出通知
			mNotiManager.cancel(110);
			// Delete notices use id 110, so they do not replace creation notices at 100.
			mNotiManager.notify(110, nf.build());
			
			int n = scheduleNoticeCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					scheduleNoticeCallback.getBroadcastItem(i).onScheduleDeleteNotice(scheduleId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			scheduleNoticeCallback.finishBroadcast();
		}

		// A service-account message: saved, reported to platformMessageCallback, written into a
		// conversation row, and shown as a notification.
		@Override
		public void onPlatformMessageNotice(PlatformMessage message) {
			PlatFormDao dao = PlatFormDao.getInstance();
			long msgid=dao.savePlatformChat(message,userid);//
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i).onPlatformMessageNotice(message.getFromuser(),msgid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();		
			// The account's title and picture come from the stored platform list.
			Platform user=dao.getServivce(Integer.valueOf(message.getFromuser()));
			String chatId="0000000000000000000";
			String pname=message.getTitle();
			String senderName=user.getTitle();
			// One fixed platform id gets its own chat row; every other account shares one common
			// service-account row whose preview is "title:message" and whose sender is the
			// service-account label.
			if(user.getPid()==Integer.valueOf("1387201386")){
				chatId="1387201386";
			}else{
				pname=user.getTitle()+":"+message.getTitle();
				senderName="服务号";
			}
			// The conversation row gets the sender, time and preview chosen above.
			chatDAO.updateWXChat(chatId, senderName, message.getCreatetime(), pname, userid);
			int n1 = conversationCallback.beginBroadcast();
			for (int i = 0; i < n1; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onChatArrived(chatId, pname, message.getCreatetime(), 0, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
			
			try {
				getContentResolver().notifyChange(PlatformChat.CONTENT_URI,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//发消息通知
			String chatName;
			String title;
			String ticker=user.getTitle()+":"+message.getTitle();
			
			// 未读消息
			int newcount = chatDAO.getUnreadCount(chatId,userid);
	
			// 未讀消息（兩條以上）
			int unreadMessageCount = chatDAO.getUnreaderMessageCount(String
					.valueOf(userid));
			// 未讀者
			int unreadContactCount = chatDAO.getContactCountWithUnReadMsg(userid);
	
			// Same notification choice as for broadcasts: a multi-contact summary, else a count
			// when this chat has more than one unread, else the message title.
			if (unreadContactCount > 1 && unreadMessageCount > 1) {
				String have = app.getResources()
						.getString(R.string.have);
				String contactSendYou = app.getResources().getString(
						R.string.contact_send_you);
				String newMessage = app.getResources().getString(
						R.string.new_message);
				chatName = have + unreadContactCount + contactSendYou + unreadMessageCount + newMessage;
				title = getApplication().getString(
						R.string.app_name);
			} else if (newcount > 1) {
				chatName = newcount+ECloudApp.i().getResources().getString(R.string.new_message);
				title = user.getTitle();
			}else{
				chatName = message.getTitle();
				title = user.getTitle();
			}
	
			Intent intent = new Intent();
			Class<?> cls;
			// The platform chat screen opens directly only with a live activity and exactly one
			// unread contact.
			if (ECloudApp.activityList.size() > 0 && unreadContactCount == 1) {
				cls = PlatformChatActivity.class;
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("pid", user.getPid());
				intent.putExtra("subject", user.getTitle());
				intent.putExtra("desc", user.getDesc());
				intent.putExtra("imagePath", user.getImgpath());
			} else {
				cls = IMManager.getInstance().getMainFragment();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			intent.setClass(getApplicationContext(), cls);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
	
			showNotification(pendingIntent, ticker, title, chatName);
		}
		
		
		
		// Results are relayed to platformMessageCallback unchanged.
		@Override
		public void onPlatformMessageRsp(int result) {
			
			
			int n = platformMessageCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					platformMessageCallback.getBroadcastItem(i).onPlatformMessageRsp(result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			platformMessageCallback.finishBroadcast();
		}
		
		// The platform list is saved and the result kept under the pref key "<userid>_p".
		@Override
		public void onPlatformSync(int result, ArrayList<Platform> platformList) {
			PlatFormDao  pdao=PlatFormDao.getInstance();
			pdao.savePlatform(userid, platformList);
			mPrefs.edit()
			.putInt(userid+"_p", result)
			.commit();
		}
	

		// The first 11 characters of groupId are the parent chat id and characters 1 to 10 the
		// platform id; groupId "X1234567890…" gives cid "X1234567890" and fid "1234567890". The
		// group and its members are stored, then the parent chat is created or updated with the
		// notice.
		@Override
		public void onPlatGroupCreateNotice(int senderId, String groupId,
				String groupname, int timestamp, int[] members) {
			boolean hasCreated;
			PlatFormDao dao = PlatFormDao.getInstance();
			String cid=groupId.substring(0, 11);
			String fid=groupId.substring(1, 11);
			String name=dao.getTitleByID(Integer.valueOf(fid));
			// An existing group is edited with the platform id as its creator.
			hasCreated = chatDAO.existChat(groupId, userid);
			if (hasCreated) {
				chatDAO.groupEdit(Integer.valueOf(fid), userid, timestamp, groupId, groupname, members);
			} else {
				ChatModel c = new ChatModel();
				c.setChatid(groupId);
				c.setChattime(timestamp);
				c.setChattype(1);
				c.setSubject(groupname);
				c.setContent("");
				c.setGrouptype(4);
				c.setSelfid(userid);
				c.setCreatorid(Integer.valueOf(fid));
				c.setContenttype(0);
				chatDAO.saveChat(c);
			}

			StringBuilder sq = new StringBuilder();
			String memberName;
			for (int i = 0; i < members.length; i++) {
				 memberName = orgDao.getEmployeeName(members[i]);
				chatDAO.addChatMember(groupId, members[i], memberName);
				sq.append(memberName);
				if (i != members.length - 1)
					sq.append(",");
			}
			sq.append(app.getResources().getString(R.string.jia_ru_le));
			sq.append(name);
			sq.append(app.getResources().getString(R.string.group_chat));
			chatDAO.saveChatNotice(groupId, sq.toString(), userid, timestamp);
			// The group's timestamp is stored under the group id as the pref key.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(groupId, timestamp);
			editor.commit();
			
			// The parent chat row shows the latest join notice, created with group type 1 when it
			// is missing.
			if (chatDAO.existChat(cid, userid))
				chatDAO.updateChat(sq.toString(), timestamp, cid,
						0, userid);
			else {

				ChatModel c = new ChatModel();
				c.setChatid(cid);
				c.setChattime(timestamp);
				c.setChattype(1);
				c.setSubject(name);
				c.setContent(sq.toString());
				c.setGrouptype(1);
				c.setSelfid(userid);
				c.setCreatorid(userid);
				c.setContenttype(0);
				chatDAO.saveChat(c);
			}

			int i1 = conversationCallback.beginBroadcast();
			for (int j = 0; j < i1; j++) {
				try {
					conversationCallback.getBroadcastItem(j).onReload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		// Ranks are saved whatever the result, but the server time is stored only on result 0.
		@Override
		public void onUpdateUserRank(int result, ArrayList<UserRank> ranks) {
			orgDao.updateRank(ranks, companyid);
			if(result==0){
				mPrefs.edit().putInt("ranktimestamp", srvranktimestamp).commit();  
			}
		}

		// Work data is saved; the server time is stored only on result 0.
		@Override
		public void onUpdateUserWork(int result,
				ArrayList<UserWork> putData) {
			orgDao.updateWork(putData, companyid);
			if(result==0){
				mPrefs.edit().putInt("worktimestamp", srvworktimestamp).commit();  
			}
		}

		// Region data is saved; the server time is stored only on result 0.
		@Override
		public void onUpdateUserRegion(int result,
				ArrayList<UserRegion> users) {
			orgDao.updateRegion(users, companyid);
			if(result==0){
				mPrefs.edit().putInt("regiontimestamp", srvregiontimestamp).commit();  
			}
		}

		
		// Acknowledges with Out0133, stores the new special and white times, applies white-list
		// changes and then special-member changes, reloads department user counts and the
		// special-user map, and tells the conversation list to reload.
		@Override
		public void onSpecialListUpdateNotice(
				int updatetime, int updatetime_white, List<SpecialMemberModel> specialList,
				List<WhiteMemberModel> whiteList, long reserve) {
			Out0133 out = new Out0133(reserve, userid, 0);
			messenger.send(out);
			
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("special_time_stamp", updatetime);
			editor.putInt("white_time_stamp", updatetime_white);
			editor.commit();
			
			OrganizationDAO dao = OrganizationDAO.getInstance();
			// 本人被移出白名单时不再视为在白名单中
			boolean bInWhiteList = true;
			if(whiteList.size() > 0){
				for(WhiteMemberModel w : whiteList){
					if(w.getWhiteId() == userid && w.getOperType() == 3){
						bInWhiteList = false;
						break;
					}
				}
			}
			// Operation 3 removes a white-list entry and reapplies the special member's hide type;
			// any other operation saves the entry and applies hide type 0.
			for (WhiteMemberModel w : whiteList) {
				int hidetype = 0;
				if(w.getOperType() == 3){
					hidetype = dao.getSpecialHideType(w.getSpecialId());
					dao.deleteSpecialWhite(w.getSpecialId(), w.getWhiteId());
				}else{
					dao.saveSpecialWhite(w.getSpecialId(), w.getWhiteId());
				}
				updateSpecialOrg(w.getIdType(), w.getSpecialId(), hidetype);
				
				Log.i("CommunicationService", "白名单变更: " + w.toString());
			}
			
			// Operation 3 removes a special member and applies 0; others store the hide type and
			// apply it only if the user is not on that member's white list or was removed from the
			// white list above.
			for (SpecialMemberModel s : specialList) {
				int hidetype = 0;
				if(s.getOperType() == 3){
					hidetype = 0;
					dao.deleteSpecialHideType(s.getSpecialId());
				}else{
					hidetype = dao.isInWhiteList(s.getSpecialId(), userid) && bInWhiteList ? 0 : s.getHideType();
					dao.saveSpecialHideType(s.getSpecialId(), s.getHideType(), s.getIdType());
				}
				updateSpecialOrg(s.getIdType(), s.getSpecialId(), hidetype);
				
				// A special user removed from the list takes the hide type of the first department
				// returned for that user.
				if(s.getOperType() == 3 && s.getIdType() == 0){
					int[] deptIds = dao.getUserDept(s.getSpecialId());
					int defaultHideType = dao.getDeptHideType(deptIds[0]);	
					dao.updateDeptUserHideType(s.getSpecialId(), defaultHideType);
				}
			}
			// Department user counts and the special-user map are reloaded from the database after
			// all changes.
			orgDao.loadDeptUserCount(app.getDeptTreeMap());
			orgDao.getSpecialUserList(app.getSpecialUserList());
			int n = conversationCallback.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					conversationCallback.getBroadcastItem(i).onReload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			conversationCallback.finishBroadcast();
		}

		// The fixed group is stored and the fixed-group time advanced to the server's.
		@Override
		public void onFixedGroupCreated(int result, String tick,
				String orgCode, String name, int iconType, int size, ArrayList<HashMap<String, Integer>> changes) {
			orgDao.createFixedGroup(result, tick, orgCode,name, iconType, size, changes);		
			app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
			orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
		}

		// The fixed-group time advances only when the stored members reach the reported size;
		// otherwise the local time is kept so the next login asks again. Example: size 120 with 80
		// rows stored keeps the old time.
		@Override
		public void onSuperFixedGroupCreated(int result, String tick,
				String orgCode, String name, int iconType, int size,
				ArrayList<HashMap<String, Integer>> changes, int groupGrade, int timeStamp) {
			orgDao.createSuperFixedGroup(result, tick, orgCode,name, iconType, size, changes, groupGrade, timeStamp);
			int trueSum=orgDao.getFixGroupMemberSum(tick);
			if(trueSum>=size){
				app.getLoginInfo().setvgrouptime(srvfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
				DBLog.writeLoseMesage("onSuperFixedGroupCreated() 更新时间戳 for sum:"+size+",trueNum:"+trueSum);
			}else{
				app.getLoginInfo().setvgrouptime(lclfixgrouptimestamp);
				orgDao.saveLoginInfoTimestamp(app.getLoginInfo());
			}
			
		}

		@Override
		public void onFixedGroupMemberChange(int result, int timeStamp,
				int operType, String tick,int size, ArrayList<HashMap<String, Integer>> changes) {
			orgDao.changeFixedGroupMember(result, timeStamp,operType, tick,size, changes);		
		}

		@Override
		public void onFixedGroupDelete(int result, int timestamp, String groupTick) {
			orgDao.deleteFixedGroup(result, timestamp, groupTick);		
		}

		@Override
		public void onFxedGroupNameChange(int result, int timestamp,
				String groupTick, String name) {
			orgDao.updateFixedGroup(result, timestamp, groupTick, name, null);		
		}

		@Override
		public void onFxedGroupNoticeChange(int result, int timestamp,
				String groupTick, String notice) {
			orgDao.updateFixedGroup(result, timestamp, groupTick, null, notice);		
		}

		// Another login took over this account: mStarted is cleared, which stops keep-alive sends
		// and makes onDisconnected ignore the drop, and the kick broadcast carries code 1.
		@Override
		public void onUserRelogin(int userid, int logintype) {
			Log.i("CommunicationService", "接收到重登录响应userid=" + userid + "=======loginType=" + logintype);
			
			mStarted = false;
			mPrefs.edit().putBoolean("started", false).commit();
			
			
			Intent intent = new Intent();  
	        intent.setAction("com.mirero.ecloud.im.kick");
	        intent.putExtra("code", 1);
	        getApplicationContext().sendBroadcast(intent);
		}

		// The loop only logs each entry; the map goes to the album sync helper created in
		// handleAlbumChangeList.
		@Override
		public void onAlbumChangeList(int result,
				HashMap<Integer, Integer> usersMap, boolean isLast) {
			Iterator<Map.Entry<Integer, Integer>> iterator = usersMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Integer, Integer> entry = iterator.next();
	
				int changeType = entry.getValue();
				final int userId = entry.getKey();
				
				Log.i("CommunicationService", "头像更新===userid:"+userId+"-----changeType:"+changeType);

			}
			albumChangeListSync.syncAlbum(usersMap, isLast);
		}
		
		// Screens receive the server tick so they can start a full update; entireUpdateDone
		// reports the end back.
		@Override
		public void onEntireUpdate(int tick, int compid, int type) {
			Intent intent = new Intent();
			intent.setAction("com.mirero.ecloud.im.entireupdate.notice");
			intent.putExtra("timeStamp", tick);
			CommunicationService.this.sendBroadcast(intent);
		}


		// Results are relayed to roamDataEditCallback.
		@Override
		public void onRoamDataEditAck(int result) {
			int i = roamDataEditCallback.beginBroadcast();
			for (int j = 0; j < i; j++) {
				try {
					roamDataEditCallback.getBroadcastItem(j).onEdited(result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			roamDataEditCallback.finishBroadcast();
		}

		// On success, the first part flagged in message106 is requested from its local time:
		// departments first, then department users, then users.
		@Override
		public void onContactsAck(int result, ContactAck ack) {
			if (result == 0) {

				if (message106.getTypeDept() == 1) {
					Out0037 qmsg37 = new Out0037(userid,
							companyid, lcldtimestamp);
					messenger.send(qmsg37);
				} else if (message106.getTypeDeptUser() == 1) {
					Out0043 qmsg43 = new Out0043(userid,
							companyid, lcldutimestamp);
					messenger.send(qmsg43);
				} else if (message106.getTypeUser() == 1) {
					Out0041 qmsg41 = new Out0041(userid,
							companyid, lclutimestamp);
					messenger.send(qmsg41);
				}
			} else {
				DBLog.writeLoseMesage("onContactsAck() failed");
			}
		}

		@Override
		public void collectionSyncResponse(int result, int param1, int param2) {
			
		}

		@Override
		public void collectionModResponse(int result, int param1, int param2) {
		}

		// Update types 1 and 2 save a favorite, type 3 deletes count ids, and others are logged.
		// Chat screens then get onMessageReceive(0, "") to reload.
		@Override
		public void collectionNotice(ChatFavoriteModel model, int count, long[] ids) {
			Log.i("IncomingMessage", String.format("收藏通知被调用!"));
			switch (model.getUpdatetype()) {
			case 1:
			case 2:
				receiveChatMessage.saveCollectionDB(model);
				break;
			case 3:
				for (int i = 0; i < count; i++) {
					 chatDAO.deleteCollectionContent(ids[i]);					
				}
				break;
			default:
				Log.i("IncomingMessage",
						String.format("未能识别的收藏通知 type = %s", model.getUpdatetype()));
				break;
			}
			// finishBroadcast is in finally so the list is released even if a callback throws.
			try {
				int n = chatMessageCallback.beginBroadcast();
				for (int i = 0; i < n; i++) {
					chatMessageCallback.getBroadcastItem(i).onMessageReceive(
							0, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				chatMessageCallback.finishBroadcast();
			}
		}

		@Override
		public void onCompLastTimeNotice(int result, int deptTime,
				int userTime, int deptUserTime, int userRank) {
			
		}

		@Override
		public void onScreenGroup(int result, String groupId) {
			
		}

		@Override
		public void virtualGroupNotice(int terminalType, int dwCompID,
				int dwUserID, int wTotalNum, int wCurNum,
				VirtualGroupInfo virtualGroupInfo) {
			System.out.println("2virtual====>>>cTerminalType===>>"+terminalType);
			System.out.println("2virtual====>>>dwCompID===>>"+dwCompID);
			System.out.println("2virtual====>>>dwUserID===>>"+dwUserID);
			System.out.println("2virtual====>>>wTotalNum===>>"+wTotalNum);
			System.out.println("2virtual====>>>wCurNum===>>"+wCurNum);
			System.out.println("2virtual====>>>virtualGroupInfo===>>"+virtualGroupInfo.getBaseInfo().getStrOncall());
			System.out.println("2virtual====>>>virtualGroupInfo getMemberList size===>>"+virtualGroupInfo.getMemberList().size());
		}

		@Override
		public void virtualGroupResp(int dwResult, int cTerminalType,
				int dwCompID, int dwUserID, int wVirGroupNum) {
			System.out.println("1virtual====>>>dwResult===>>"+dwResult);
			System.out.println("1virtual====>>>cTerminalType===>>"+cTerminalType);
			System.out.println("1virtual====>>>dwCompID===>>"+dwCompID);
			System.out.println("1virtual====>>>dwUserID===>>"+dwUserID);
			System.out.println("1virtual====>>>wVirGroupNum===>>"+wVirGroupNum);
		}

		// The value is the id of a forbidden user; only a match with the logged-in user shuts down
		// the link and reconnecting.
		@Override
		public void onForbidden(int result) {
			// 服务器通知某个用户id被禁用，当前用户被禁用时断开连接
			if(result==ECloudApp.i().getLoginInfo().getUserid())
			{
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用");
				ECloudApp.i().setConnect(false);
				ECloudApp.i().clearUserLogintype();
				DBLog.writeLoseMesage("onForbidden() 账户已被禁用 ECloudApp.i().getForbidden() = "+ECloudApp.i().isForbidden());
				unregisterReceiver(mConnectivityChanged);
				scheduleReconnect.notifyCancelConnect();
				scheduleReconnect.stopSchedule();
				isConnectivityUnregister = true;
				disconnect();
				Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
				sendBroadcast(intent);
			}
		}

		// Hidden-department pages. The default hide type is applied once while updateHideType is 0
		// and the flag set to 1; each page stores the update time, and the last page clears the
		// waiting flags and sends code 10 and step 0.
		@Override
		public void onHideDeptDownload(ArrayList<DeptInfo> changeDepts,
				boolean isEnd, int defaultHideType, int updateTime) {
			
			OrganizationDAO dao = OrganizationDAO.getInstance();
			if(mPrefs.getInt("updateHideType", 0) == 0){
				dao.updateDefaultDeptIsShow(defaultHideType);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putInt("updateHideType", 1);
				editor.commit();
			}
			// Stored on every page, so the next request continues from the latest time seen.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("hideDeptUpdateTime", updateTime);
			editor.commit();
			
			if(changeDepts != null && changeDepts.size() > 0){
				dao.updateHideDeptIsShow(changeDepts);
			}
			
			if(isEnd){
				app.isLoginAndWait = false;
				ECloudApp.i().isLoaded = false;
				
				Intent databaseIntent = new Intent();
				databaseIntent.setAction("com.mirero.ecloud.im.database.copyed");
				databaseIntent.putExtra("databasecopyedBroadcast", 10);
				sendBroadcast(databaseIntent);
				
				app.SetOrgDownloadStep(0);
				Intent intent = new Intent();
				intent.setAction("com.mirero.ecloud.im.download.step");
				intent.putExtra("step", 0);
				sendBroadcast(intent);
			}
		}
	};

	// 服务开始事件的监听，既服务事件一跟服务的监听做了绑定
	@Override
	public IBinder onBind(Intent intent) {
		// Clients get the binder created in onCreate.
		Log.i("CommunicationService", "CommunicationService onBind");

		return communicationBinder;
	}

	// 服务停止事件的监听
	@Override
	public boolean onUnbind(Intent intent) {
		// Only logs; the superclass result decides whether onRebind is used.
		Log.i("CommunicationService", "CommunicationService onUnbind");
		DBLog.writeReConnectMesage("CommunicationService onUnbind");
		return super.onUnbind(intent);
	}
	
	/**
	 * Sets up the receiver, prefs, messenger and state for a new service run. stopKeepAlives runs
	 * before mobileVision is read, so it takes the alarm branch and cancels any pending keep-alive
	 * alarm. On a model starting with MI that stored serviceDisconnected, the service logs out and
	 * stops instead of preparing for a login.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		DBLog.writeReConnectMesage("CommunicationService onCreate");
		// The explicit keep-alive intent is filled in here, before any PendingIntent is built from
		// it.
		aliveIntent.setClass(this, CommunicationService.class);
		aliveIntent.setAction("com.mirero.ecloud.communication.KEEP_ALIVE");
		app = ECloudApp.i();
		// 获得网络连接服务
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Registered before the early-return path, so onDestroy's unregister still matches a
		// registration.
		registerReceiver(mConnectivityChanged, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		mPrefs = getSharedPreferences(app.getResources().getString(
				R.string.packagename), Activity.MODE_PRIVATE);
		// 获取状态通知栏管理
		mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 停止心跳
		stopKeepAlives();
		// 初始化rsa公钥和密钥
		RsaUtils rsaUtils = new RsaUtils(this);
		// RSA setup runs before the messenger exists.
		rsaUtils.initRsa();

		// The messenger reports all server events to eCloudEventAdapter.
		messenger = new ECloudMessenger();
		messenger.setCommunicationEvent(eCloudEventAdapter);// 消息接收事件
		// 小米机型服务断开后重新创建时直接退出登录
		mobileVision = android.os.Build.MODEL;
		SharedPreferences loginPrefs;
		loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
		(loginPrefs.getString("lastuser", "")).toLowerCase();
		loginPrefs.getString("lastuser_password", "");

		
		// Pref flag that, together with an MI model, makes a re-created service log out.
		boolean serviceDisconnected = mPrefs.getBoolean("serviceDisconnected",
				false);
		// The flag is cleared before logging out, so the next start proceeds normally; open
		// activities are finished and the service stops.
		if (mobileVision.startsWith("MI") && serviceDisconnected) {
			DBLog.writeReConnectMesage("CommunicationService　onCreate　logout isBackground:"
					+ loginPrefs.getBoolean("Background", false));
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

		// The binder is created only on the normal path.
		communicationBinder = new CommunicationBinder(this);

		// A new run starts disconnected; isRecon lets reconnectIfNecessary work before any login.
		mStarted = false;
		isRecon = true;
		mPrefs.edit().putBoolean("started", false).commit();
		ECloudApp.i().setConnect(false);
		// The background state and repeat-login flag are restored from prefs after a restart.
		isBackground = mPrefs.getBoolean("Background", false);
		app.setRepeatLogin(mPrefs.getBoolean("repeatlogin", false));
		// 得到隐藏群组和个人
		chatDAO = ChatDAO.getInstance();
		// Hidden chat statuses are loaded into the application's map.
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
		// Both send queues start empty in each service run, so messages queued before the process
		// died are not resent.
		out0069Queue = new LinkedHashMap<Long, Out0069>();
		// 同步离线的消息
		sysncOffLine = new Vector<SysncOffLineModel>();
		sysncOffLineMessage = new Hashtable<String, String>();

		if (mStarted) {
			stopKeepAlives();
		}

		// The receiver registered above is active.
		isConnectivityUnregister = false;
		// 写日志
		Log.i("CommunicationService", "CommunicationService onCreate");
		DBLog.writeLoseMesage("CommunicationService onCreate，version date:"
				+ getResources().getString(R.string.update_label_time));
		// The channel must exist on API 26 and later for notifications using ChannelId to appear.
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

		// Every start command, even with a null intent, allows logout to run again.
		isServiceRuning = true;
		if (intent != null) {
			// 获得当前需要干嘛的Action
			final String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				// 发送心跳
				if (action.equals("com.mirero.ecloud.communication.KEEP_ALIVE")) {
					// The repeating alarm's intent triggers a keep-alive send.
					keepAlive();
				}
				// 退出登录
				else if (action.equals("com.mirero.ecloud.communication.STOP")) {
					// The STOP action logs out and stops the service.
					logout();
					stopSelf();
				}
				// 并在后台运行
				else if (action.equals("com.mirero.ecloud.communication.FOREGROUND")) {
					// This action sets isBackground true and stores it.
					isBackground = true;
					mPrefs.edit().putBoolean("Background", true).commit();
				}
				// 不在后台运行
				else if (action.equals("com.mirero.ecloud.communication.BACKGROUND")) {
					// This action clears isBackground and removes the chat notification.
					isBackground = false;
					mPrefs.edit().putBoolean("Background", false).commit();
					mNotiManager.cancel(R.string.app_name);
					// Foreground mode is stopped only when the showIcon pref, default true, is
					// set.
					boolean isShowSysIcon = mPrefs.getBoolean("showIcon", true);
					DBLog.writeReConnectMesage("====isShowSysIcon1======"
							+ isShowSysIcon);
					if (isShowSysIcon) {
						// 停止前台服务
						stopForeground(true);
					}

					if (mStarted) {
						// Seconds since the user came online; over 600 the start time is reset,
						// e.g. 900 s online resets it to now.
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
					// URL and version come from prefs written by reconnectIfNecessary.
					String downLoadUrl = mPrefs.getString("upgradeurl", "");
					UpdateAppAsycTask downLoadTask = new UpdateAppAsycTask(
							downLoadUrl, app, "知信" + " "
									+ mPrefs.getString("version", ""));
					// Runs on the thread pool so the download does not block the main thread.
					downLoadTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
		// START_STICKY asks the system to restart the service after it is killed, with a null
		// intent.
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
		// Notifications and keep-alives end and the receiver is unregistered unless a forbidden
		// account already did it.
		mNotiManager.cancelAll();
		stopForeground(true);
		stopKeepAlives();
		// Skipping avoids unregistering a receiver that is no longer registered.
		if (!isConnectivityUnregister) {
			unregisterReceiver(mConnectivityChanged);
		}
		// The repeat-login flag is cleared so the next run can reconnect.
		mPrefs.edit().putBoolean("repeatlogin", false).commit();
		mStarted = false;
		userid = 0;
		// The reconnect thread is stopped if one exists.
		if (scheduleReconnect != null) {
			scheduleReconnect.stopSchedule();
		}
		// 关闭服务直接退出
		android.os.Process.killProcess(android.os.Process.myPid());
		// The process is killed after cleanup, so nothing later in this process runs.
		System.exit(0);
	}

	// 断线重连
	public boolean reconnectIfNecessary() {
		// Runs when a login has succeeded or after onCreate: it closes the old link, resolves the
		// server address, stores it with upgrade info, starts the messenger and resends Out0021
		// with the saved credentials. It returns true when the login was sent; the answer arrives
		// in onLogin.
		if (mStarted || isRecon) {

			// The old link and its keep-alives stop before a new one starts.
			disconnect();

			DBLog.writeReConnectMesage("reconnectIfNecessary... 执行重连操作");

			messengerFactory = ECloudMessengerFactory.getInstance();
			// initService resolves the server; a failure is logged and false returned.
			if (messengerFactory.initService(this)) {
				String serviceip = messengerFactory.getServiceip();
				int serviceport = messengerFactory.getServiceport();

				// Address and upgrade info go to prefs, where login() and the app-download action
				// read them.
				SharedPreferences settings = app.getSharedPreferences(
						app.getResources().getString(R.string.packagename),
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("serviceip", messengerFactory.getServiceip());
				editor.putInt("serviceport", messengerFactory.getServiceport());
				editor.putString("version", messengerFactory.getUpgradeVer());
				editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
				editor.commit();

				// A messenger destroyed by logout is created again.
				if (messenger == null) {
					messenger = new ECloudMessenger();
					messenger.setCommunicationEvent(eCloudEventAdapter);
				}

				// A failure to start the link is logged and false returned.
				if (messenger.start(serviceip, serviceport)) {

					// Credentials are read from the login_info prefs file.
					SharedPreferences loginPrefs = getSharedPreferences(
							"login_info", MODE_PRIVATE);
					String name = loginPrefs.getString("lastuser", "");
					String password = loginPrefs.getString("lastuser_password", "");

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
		// False both when no reconnect is allowed and when a step failed.
		return false;
	}

	/**
	 * Set by the background actions and restored from prefs in onCreate.
	 */
	public boolean isBackground() {
		return this.isBackground;
	}

	/**
	 * Synchronized with keepAlive and stopKeepAlives on this instance. The messenger is stopped
	 * but kept for reuse; logout is where it is destroyed.
	 */
	private synchronized void disconnect() {
		stopKeepAlives();
		// No messenger exists after logout, and then nothing is stopped.
		if (messenger != null) {
			messenger.stop();
		}
		Log.i("CommunicationService", "service disconnect..");
	}

	// Sends a keep-alive message to the back end on a regular basis
	public synchronized void keepAlive() {
		// Sends Out0027 and the time request Out0083 while logged in. onServTime refreshes
		// keepAliveTime; if more than 120,000 ms have passed, the reconnect thread is notified.
		// Example: last answer at t and this tick at t + 125 s reconnects.
		DBLog.writeLoseMesage("enter keepAlive() 进入心跳发送");
		if (null == messenger) {
			DBLog.writeLoseMesage("enter keepAlive(), messenger == null");
			return;
		}
		// Nothing is sent before a login succeeds or after a kick.
		if (mStarted) {
			// Send the keep-alive message
			if (out0027 != null) {
				// out0027 is built in onLogin, so it is null only if no login has succeeded yet.
				messenger.send(out0027);
			} else {
				DBLog.writeLoseMesage("enter keepAlive(), out0027 == null");
			}
			// The time request also works as the liveness probe, since only its answer updates
			// keepAliveTime.
			Out0083 out0083 = new Out0083();
			messenger.send(out0083);
			DBLog.writeLoseMesage("CommunicationService：keepAlive() System.currentTimeMillis():"
					+ System.currentTimeMillis());
			DBLog.writeLoseMesage("CommunicationService：keepAlive() keepAliveTime:"
					+ keepAliveTime);
			// 心跳没收到服务器响应 自动走重连
			if ((System.currentTimeMillis() - keepAliveTime) > 1000 * 60 * 2) { // 两分钟
				// With one tick a minute, roughly two missed answers trigger a reconnect.
				Log.i("CommunicationService", "重连触发来自keepAlive()");
				DBLog.writeLoseMesage("CommunicationService：重连触发来自keepAlive()");
				scheduleReconnect.notifyConnect();
			}
		} else {
			DBLog.writeLoseMesage("enter keepAlive(), mStarted == false");
		}
	}

	/**
	 * MI models use a thread; others use a repeating RTC_WAKEUP alarm whose first fire is 60 s
	 * from now and then every 60 s, delivering the keep-alive action to onStartCommand.
	 */
	private void startKeepAlives() {
		// Not synchronized, unlike stopKeepAlives; each call on MI creates and starts a new
		// thread.
		if (mobileVision.startsWith("MI")) {
			aliveThread = new AliveThread(this);
			aliveThread.start();
			DBLog.writeLoseMesage("CommunicationService MI, started KeepAlive");
		} else {
			// Flags 0 on the PendingIntent, with the same intent and code used in stopKeepAlives.
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent,
					0); // Get an instance of the Alarm Manager
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 每分钟发送一次心跳
			am.setRepeating(AlarmManager.RTC_WAKEUP, System
					.currentTimeMillis()
					+ 60000L, 60000L, pi);
			// Calling again replaces the alarm, since the PendingIntent matches.
			DBLog.writeLoseMesage("CommunicationService not MI, started KeepAlive");
		}
	}

	// Stops keep-alives
	private synchronized void stopKeepAlives() {

		// On MI the thread is asked to stop and dropped; otherwise the alarm is cancelled through
		// a matching PendingIntent.
		if (mobileVision.startsWith("MI")) {
			if (aliveThread != null) {
				DBLog.writeLoseMesage("CommunicationService enter keepAlive() 停止心跳");
				this.aliveThread.stopAlive();
				aliveThread = null;
			}
		} else {
			// A PendingIntent equal to the one the alarm uses lets cancel remove it.
			PendingIntent pi = PendingIntent.getService(this, 0, aliveIntent,
					0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(pi);
		}
	}
	/**
	 * Attached by checkContactUpdate to the last queued sync helper, so it runs once the whole
	 * organisation sync ends.
	 */
	private SynsCompleteCallback synsCompleteCallback = new SynsCompleteCallback() {

		// Resets the hidden-department time and flag to ask for the full list, starts offline
		// saving and asks for offline messages, handles avatar changes and starts avatar
		// downloads. It then blocks the calling thread for ten seconds before clearing the waiting
		// flags.
		public void onSynsComplete() {
			// Zeroing the time makes Out0211 request every hidden department from the start.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("hideDeptUpdateTime", 0);
			editor.putInt("updateHideType", 0);
			editor.commit();
			// The hidden-department answers arrive in onHideDeptDownload.
			requestHideDeptUpdate();

			// Offline saving starts before Out0085, so offline messages that arrive are saved
			// through the offline path.
			receiveChatMessage.startSaveOffline(0);
			Out0085 out0085 = new Out0085(userid);
			if (messenger != null) {
				messenger.send(out0085);
			}

			// Album changes are checked once the organisation data is in place.
			handleAlbumChangeList();
			
			if (albumDownLoadManager != null
					&& !albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
			// The sleep blocks whichever thread called onSynsComplete for ten seconds.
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
			// Sends step 0, resets the hide-type flag, then asks for offline messages and starts
			// avatar work, like onSynsComplete but without a hidden-department request or a sleep.
			System.out.println("同步隐藏部门完成");
			DBLog.write_V39_Mesage("onSysnHideComplete step==>同步隐藏部门完成");
			app.SetOrgDownloadStep(0);
			Intent downlaodIntent = new Intent();
			downlaodIntent.setAction("com.mirero.ecloud.im.download.step");
			downlaodIntent.putExtra("step", 0);
			CommunicationService.this.sendBroadcast(downlaodIntent);

			// With the flag at 0 the next hidden-department answer applies the default hide type
			// again.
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

	/**
	 * Removes the schedule helper chat row and its two pref flags.
	 */
	private void deleteScheduleChat() {

		chatDAO.deleteChat("000000000000000001", userid);
		mPrefs.edit().remove("schedule_help").commit();
		mPrefs.edit().remove("schedule_opened").commit();
	}

	/**
	 * Collects ids needing fresh details from both the organisation and chat tables; the set sends
	 * one Out0045 type 1 per id.
	 */
	private void updateContactInfo() {
		needUpdateContacts = new HashSet<Integer>();
		orgDao.getNeedUpdateUser(userid, needUpdateContacts);
		chatDAO.getNeedUpdateUser(userid, needUpdateContacts);
		for (int uid : needUpdateContacts) {
			Out0045 out0045 = new Out0045(uid, 1);
			messenger.send(out0045);
		}
	}

	/**
	 * Bridges contact-file downloads into the event adapter. A null data list marks the end, so
	 * the matching handler is called with isLast true.
	 */
	public ContactsFileDownload.DownloadListener downloadListener = new ContactsFileDownload.DownloadListener() {
		public void onTransferred(int retry) {
		}

		public void onComplete() {
		}

		// Non-null data is one page; null passes isLast true with no page.
		public void onUserData(ArrayList<ChangeEmployee> userData) {
			if (userData != null) {

				eCloudEventAdapter.onChangeEmployeeDownload(0, userData, false);
			} else {
				eCloudEventAdapter.onChangeEmployeeDownload(0, userData, true);
			}
		}

		// Null means the department file ended.
		public void onDeptData(ArrayList<DeptInfo> deptData) {
			if (deptData != null) {
				eCloudEventAdapter.onDeptDownload(deptData, false);
			} else {
				eCloudEventAdapter.onDeptDownload(deptData, true);
			}
		}

		// Null means the department-user file ended.
		public void onDeptUserData(ArrayList<UserDept> userDeptData) {
			if (userDeptData != null) {
				eCloudEventAdapter.onUserDeptDownload(userDeptData, false);
			} else {
				eCloudEventAdapter.onUserDeptDownload(userDeptData, true);
			}
		}

		// Errors are not reported anywhere.
		public void onError() {
		}

		public void onCopySuccess() {
		}

		public void onCopyFailure() {
		}
	};

	/**
	 * 
	 * @Name:login
	 * @Description: 连接服务器并发送登录请求
	 * @param username
	 * @param password
	 * @return 连接是否成功
	 */
	public boolean login(String username, String password) {

		// Address and port come from prefs written by reconnectIfNecessary; before that they are
		// "" and 0.
		final String serviceip = mPrefs.getString("serviceip", "");
		final int port = mPrefs.getInt("serviceport", 0);

		System.out.println("messenger=" + (messenger == null));

		// A messenger destroyed by logout is created again.
		if (messenger == null) {
			messenger = new ECloudMessenger();
			messenger.setCommunicationEvent(eCloudEventAdapter);
		}

		// The return value reports only whether the link started; the login answer arrives in
		// onLogin.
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
		// True even if sending the login threw, since that exception is only printed.
		return ret;
	}

	/**
	 * Out0023 tells the server of the exit before logout; logout then stops the messenger on a
	 * background thread.
	 */
	public void exitApp() {
		Log.i("", "exitApp:执行logout方法");
		// The id comes from the login info, not the userid field.
		Out0023 out = new Out0023(0, ECloudApp.i().getLoginInfo().getUserid());
		messenger.send(out);
		DBLog.writeLoseMesage("exitApp:执行logout方法");

		logout();
	}

	/**
	 * Stops the messenger on a new thread and then the service; on the calling thread it clears
	 * notifications, keep-alives, session flags, roaming times and chats, and drops the reconnect
	 * thread.
	 */
	private synchronized boolean logout() {
		app.isLoginAndWait = false;
		// Already logged out since the last start command, or no start command was ever received:
		// nothing is done.
		if (!isServiceRuning) {
			return true;
		}
		// Cleared first so a second call returns early.
		isServiceRuning = false;

		// Avatar downloads stop and a new manager is created at the next login.
		if (albumDownLoadManager != null) {
			albumDownLoadManager.stopDown();
			albumDownLoadManager = null;
		}

		DBLog.writeLoseMesage("CommunicationService logout()退出");
		final Service service = this;
		// Stopping and destroying the messenger runs off the calling thread; service.stopSelf
		// follows on that thread.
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

		// These steps run at once, while the messenger may still be stopping.
		mNotiManager.cancelAll();
		stopKeepAlives();
		// Clearing SuperFixUpdated makes the next login ask for every fixed group.
		mPrefs.edit().putBoolean("repeatlogin", false).commit();
		mPrefs.edit().putBoolean("started", false).commit();
		mPrefs.edit().putBoolean("SuperFixUpdated", false).commit();

		// Zero roaming times make the next login ask for all frequent contacts and departments.
		app.getLoginInfo().setfreqcontacttime(0);
		app.getLoginInfo().setdefaultfreqcontacttime(0);

		// 清空拉去后台人员信息的时间
		app.getLoginInfo().setfreqdepttime(0);

		// 清空聊天列表
		chatDAO.cleanChats();

		// Cleared so keepAlive and onDisconnected do nothing.
		mStarted = false;
		userid = 0;

		// The reconnect thread stops and is dropped, so network changes no longer reconnect.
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
		// Out0211 carries the last stored time; 0 asks for every hidden department. The answer
		// comes in onHideDeptDownload.
		OutgoingMessage out = new Out0211(companyid, userid, 1, updateTime);
		messenger.send(out);
		DBLog.write_V39_Mesage("开始请求隐藏部门");
		System.out.println("开始请求隐藏部门==>" + companyid + " " + userid + " "
				+ updateTime);
	}

	// 获取离线消息
	private void getOffMessage() {
		// Offline saving starts before the Out0085 request goes out.
		receiveChatMessage.startSaveOffline(0);// 启动会话信息保存状态
		OutgoingMessage out = new Out0085(userid);
		messenger.send(out);
	}

	// 检查通讯录是否需要更新
	private void checkContactUpdate() {
		// Builds contactUpdateQueue from the parts whose server time is newer, sends its head, and
		// attaches synsCompleteCallback to the last helper. With nothing to sync, hidden
		// departments, offline messages and avatars are handled at once.
		Log.i("CommunicationService", "lcldtimestamp:" + this.lcldtimestamp
				+ " lcldtimestamp:" + this.lcldtimestamp);
		// 最后加入队列的同步对象，完成回调设置在它上面
		int stepid;
		// outmsg always holds the most recently queued request.
		OutgoingMessage outmsg;
		// a new login's sync starts afresh: what the lost connection left queued is not answered
		contactUpdateQueue = null;
		// Departments queue Out0037 from the local time.
		if (srvdtimestamp > lcldtimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0037(userid, companyid, lcldtimestamp);
			contactUpdateQueue.add(outmsg);
			deptSync = new DeptSync(companyid, srvdtimestamp, mPrefs);
		}

		// Department users queue Out0043; stepid records whether this is the last queued helper so
		// far.
		if (srvdutimestamp > lcldutimestamp) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0043(userid, companyid, lcldutimestamp);
			contactUpdateQueue.add(outmsg);
			employeeDeptSync = new EmployeeDeptSync(userid, companyid,
					srvdutimestamp, mPrefs);
			// stepid 2 means department users are last unless employees follow; stepid 1
			// otherwise.
			stepid = 2;
		} else {
			stepid = 1;
		}

		// Employee changes are fetched only when the local time is above 0. With a local time of
		// 0, such as after refreshContacts, no Out0041 is queued and the server time is stored
		// directly.
		if (srvutimestamp > lclutimestamp && lclutimestamp > 0) {
			if (contactUpdateQueue == null) {
				contactUpdateQueue = new Vector<OutgoingMessage>();
			}
			outmsg = new Out0041(userid, companyid, lclutimestamp);
			contactUpdateQueue.add(outmsg);
			changeEmployeeSync = new ChangeEmployeeSync(srvutimestamp, mPrefs);
			stepid = 3;
		} else {
			// No employee sync: the server time is stored as the local time.
			ECloudApp.i().getCompanyInfo().setuupdatetme(srvutimestamp);
			orgDao.saveCompanyInfo();
		}

		// Only the head goes out now; onDeptDownload and onUserDeptDownload send the rest as each
		// part's last page arrives. Example: departments and employees newer, department users
		// not, gives queue [Out0037, Out0041], stepid 3, and the employee helper carries the
		// completion callback.
		if (contactUpdateQueue != null && contactUpdateQueue.size() > 0) {
			OutgoingMessage out = contactUpdateQueue.remove(0);
			if (out instanceof Out0037) {
				deptSync.start();
				app.SetOrgDownloadStep(1);
				Intent intent = new Intent();
				intent.setAction("com.mirero.ecloud.im.download.step");
				intent.putExtra("step", 1);
				sendBroadcast(intent);
			} else if (out instanceof Out0043) {
				employeeDeptSync.start();
				app.SetOrgDownloadStep(2);
				Intent intent = new Intent();
				intent.setAction("com.mirero.ecloud.im.download.step");
				intent.putExtra("step", 2);
				sendBroadcast(intent);
			} else if (out instanceof Out0041) {
				changeEmployeeSync.start();
				app.SetOrgDownloadStep(4);
				Intent intent = new Intent();
				intent.setAction("com.mirero.ecloud.im.download.step");
				intent.putExtra("step", 4);
				sendBroadcast(intent);
			}

			// The completion callback goes on the last queued helper: 1 departments, 2 department
			// users, 3 employees.
			if (stepid == 1) {
				deptSync.setCompleteCallback(synsCompleteCallback);
			} else if (stepid == 2) {
				employeeDeptSync.setCompleteCallback(synsCompleteCallback);
			} else if (stepid == 3) {
				changeEmployeeSync.setCompleteCallback(synsCompleteCallback);
			}

			// The head is sent after its helper started.
			messenger.send(out);
		} else {
			// 处理隐藏部门
			requestHideDeptUpdate();

			// 离线消息保存堵塞
			receiveChatMessage.startSaveOffline(0);// 启动会话信息保存状态
			// Nothing to sync: offline saving starts and offline messages are requested right
			// away.
			OutgoingMessage out = new Out0085(userid);
			messenger.send(out);
			// 处理相册变更
			handleAlbumChangeList();
			// 相册下载
			if (albumDownLoadManager == null) {
				// The manager is created and started if the login did not create one.
				albumDownLoadManager = new AlbumDownLoadManager(app, userid);
				albumDownLoadManager.start();
			} else if (!albumDownLoadManager.isRunning()) {
				albumDownLoadManager.start();
			}
		}
	}

	// 对服务器返回的相册信息处理
	public void handleAlbumChangeList() {
		// 第一次登陆或者没有更新过
		if (app.getCompanyInfo().getalbumtime() == 0) {
			// First run or never updated: the server time is taken as the local time and no change
			// list is fetched.
			app.getCompanyInfo().setalbumtime(srvalbumtimestamp);
			orgDao.saveCompanyInfo();
		} else {
			// Later runs compare the stored time with the server's.
			int localAlbumUpdateTime = app.getCompanyInfo().getalbumtime();
			// 相册信息有更新
			if (srvalbumtimestamp > localAlbumUpdateTime) {
				// A newer server time creates the album sync helper and sends Out0159 from the
				// local time; answers arrive in onAlbumChangeList.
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
		// The answer arrives in onUserInfoEdit.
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
		// Chattype 0 asks for details (Out0045 type 0) and remembers the id for
		// contactInfoCallback; chattype 1 queues an avatar download with the server album time;
		// other values do nothing.
		if (chattype == 0) {
			updateuserid = userid;
			OutgoingMessage out = new Out0045(userid, 0);
			if (messenger != null)
				messenger.send(out);
		} else if (chattype == 1) {
			// Only the id and album time are filled, and the download is skipped when no manager
			// exists.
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
		// 100 only sends a time request. 101 reconnects when no server answer came within 15,000
		// ms, e.g. 20 s since the last answer. Other types send Out0182 for the given users; an
		// empty array sends nothing.
		if (PullStatusType == 100) {
			checkTime();
			return;
		} else if (PullStatusType == 101) {
			// 15 seconds is much shorter than keepAlive's two minutes.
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

		// An empty array is logged and ignored.
		if (users.length == 0) {
			Log.i("CommunicationService", "状态拉取请求ID为空");
			return;
		}
		// The answer arrives in onEmployeeStateGet.
		OutgoingMessage out = new Out0182(companyid, userid, PullStatusType,
				users);
		if (messenger != null)
			messenger.send(out);
	}

	// 拉取群信息
	public void getChatGroupInfo(String groupId) {
		// The answer arrives in onGroupInfoGet.
		OutgoingMessage out = new Out0055(userid, groupId);
		messenger.send(out);
	}

	// 设置当前会话id
	public void setChatId(final String chatId, int chatType) {
		// Records the open chat, then asks for fresh details of the peer or of every group member
		// that isUpdateUserInfo reports as stale.
		currentChatId = chatId;
		if (!TextUtils.isEmpty(chatId)) {
			// Chat type 0 means a single chat whose id is the peer's user id.
			if (chatType == 0) {
				// 如果个人信息更新时间大于当前用户更新时间
				// 则到后台拉取个人信息
				if (orgDao.isUpdateUserInfo(Integer.valueOf(chatId))) {
					// The peer is requested with type 1, group members with type 0.
					OutgoingMessage out = new Out0045(Integer.valueOf(chatId),
							1);
					messenger.send(out);
				}
			} else {
				// 创建用户成员列表集合
				HashSet<Integer> userids = new HashSet<Integer>();
				// Member ids are collected into a set, so each is requested once.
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
		// Builds Out0061. Room type 7 is a service-account message whose receiver is issend and
		// whose extra id is from parsed as a long; otherwise from is the chat id, groups get it as
		// group id and single chats parse it as the receiver.
		long toId = 0;

		// Service-account messages do not change currentChatId.
		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat, 0,
					to, type, Long.valueOf(from));
			out0061.setReceiver(issend); // 设置收信人

		} else {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, toId);

			// Sending makes this the current chat.
			this.currentChatId = from;

			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				// The name prefix is added after Out0061 was built, so only the conversation list
				// shows "name:body".
				msgbody = app.getLoginInfo().getUsername() + ":" + msgbody;
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		}

		// Queued by msgid before the messenger check, so a message sent while disconnected is
		// resent at the next full login.
		out0061Queue.put(msgid, out0061);

		// Without a messenger the conversation list is not updated either.
		if (messenger == null)
			return;

		// The result comes back in onSent, which removes this entry.
		messenger.send(out0061);

		// 更新会话列表
		int size = conversationCallback.beginBroadcast();
		// Each conversation callback is told of the outgoing message.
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

	/**
	 * Like sendMessage but carries a receive count; message type 50 outside room type 7 also
	 * carries contactMsgId.
	 */
	public void sendMessageWithReceipt(int to, String from, long msgid,
			int msgtype, String msgbody, int msgformat, int roomtype, int type,
			int issend, int receivecount, long contactMsgId) {
		long toId = 0;

		// Service-account messages use receivecount and the chat id as a long.
		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat, 0,
					to, type, receivecount, Long.valueOf(from));

			out0061.setReceiver(issend); // 设置收信人
		} else if (roomtype != 7 && msgtype == 50) {
			// Type 50 passes receivecount and contactMsgId.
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
			// the callers (IMChatController, IMManager) pass the message's receipt flag as issend
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, issend, toId);
			// As in sendMessage, sending makes this the current chat.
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

		// Queued before the messenger check, so it is resent at the next full login.
		out0061Queue.put(msgid, out0061);
		if (messenger == null)
			return;

		messenger.send(out0061);
		// 更新会话列表
		try {
			// A RemoteException here aborts the remaining callbacks, but finally still ends the
			// broadcast.
			int beginSize = conversationCallback.beginBroadcast();
			for (int i = 0; i < beginSize; i++) {
				conversationCallback.getBroadcastItem(i).onChatArrived(from,
						msgbody, msgformat, msgtype, 0);
			}
		} catch (Exception e) {
			DBLog.write_V39_Mesage("CommunicationService beginBroadcast exception");
			e.printStackTrace();
		} finally {
			conversationCallback.finishBroadcast();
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
		// display holds the name prefix shown for group chats only.
		String display = "";
		// Service-account file messages use the chat id as a long and issend as receiver.
		if (roomtype == 7) {
			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					0, to, type, Long.valueOf(from));
			out0061.setReceiver(issend); // 设置收信人
		} else {
			this.currentChatId = from;

			out0061 = new Out0061(userid, msgid, msgtype, msgbody, msgformat,
					roomtype, to, type, 0L);

			// Groups get the group id; single chats parse the chat id as the receiver.
			if (roomtype != 0) {
				// FOR 群聊
				out0061.setGroupID(currentChatId);
				display = app.getLoginInfo().getUsername() + ":";
			} else {
				// 个人聊天
				out0061.setReceiver(Integer.parseInt(currentChatId));
			}
		}

		// File name, URL and size are set in every branch.
		out0061.setFilename(msgname);
		out0061.setUrl(msgurl);
		out0061.setFilesize(filesize);

		// Queued for resend like text messages.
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
    /**
     *  发送文件消息并要求回执
     * @param retrytime
     * @param chatid 为groupid或receiver, 或public receiver
     * @param msgid
     * @param msgtype
     * @param content
     * @param userid
     * @param chattype 0 为单聊, 7 为服务号, 其他为群聊
     * @param filename
     * @param downurl
     * @param filesize
     * @param mesfrom
     * @param flag
     * @param messageFrom 服务号消息的接收者
     */
    public void sendFileMessageWithReceipt(int retrytime, String chatid, long msgid, int msgtype, String content, int userid, int chattype, String filename, String downurl, int filesize, int mesfrom, int flag, int messageFrom) {
        // The parameter userid hides the field; this.userid is the sender, while the parameter is
        // what goes to the constructor and to onChatArrived.
        String showcontent = content;
        // Chat type 7 is a service account whose receiver is messageFrom.
        if (chattype == 7) {
            out0061 = new Out0061(this.userid, msgid, msgtype, content, userid, 0, retrytime, mesfrom, flag, Long.valueOf(chatid));
            out0061.setReceiver(messageFrom);
        } else {
            // Other chat types make this the current chat.
            currentChatId = chatid;
            out0061 = new Out0061(this.userid, msgid, msgtype, content, userid, chattype, retrytime, mesfrom, flag, 0);
            if (chattype != 0) {
                out0061.setGroupID(currentChatId);
                showcontent = app.getLoginInfo().getUsername() + ":" + content;
            } else {
                out0061.setReceiver(Integer.parseInt(chatid));
            }
        }
        out0061.setFilename(filename);
        out0061.setUrl(downurl);
        out0061.setFilesize(filesize);
        // Queued before the messenger check, like the other send methods.
        out0061Queue.put(msgid, out0061);
        if (messenger == null) {
            return;
        }
        messenger.send(out0061);
        final int count = conversationCallback.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                conversationCallback.getBroadcastItem(i).onChatArrived(chatid, showcontent, userid, msgtype, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        conversationCallback.finishBroadcast();
    }
    /**
     * 发送消息收取回执
     * @param userid
     * @param msgid
     * @param messageFrom
     * @param fromSource
     */
    public void sendReceipt(int userid, long msgid, int messageFrom, int fromSource) {
        // Built before the messenger check; without a messenger the receipt is dropped, not
        // queued.
        Out0073 out = new Out0073(this.userid, userid, msgid, messageFrom, fromSource);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    /**
     * 消息同步回执
     * @param fromid
     * @param msgids
     */
    public void sendSyncRead(int fromid, List<ChatSysModel> msgids) {
        // Not sent and not queued when the messenger is missing.
        Out0186 out = new Out0186(fromid, msgids);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    /**
     * 更新群组推送标志
     * @param version
     * @param groupId
     * @param flag
     */
    public void groupPushFlag(int version, String groupId, int flag) {
        // Not sent when the messenger is missing.
        Out0113 out = new Out0113(version, groupId, flag);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    public void createChatGroup(String chatid, String groupname, int[] membersid) throws RemoteException {
        for (int i = 0; i < membersid.length; i++) {
            System.out.println("1000添加人员测试=>chatid:" + chatid + " groupname:" + groupname + " membersid:" + membersid[i]);
        }
        // Timestamp in seconds from the server-time estimate: 1,000,000 s stored with 30,000 ms
        // elapsed gives 1,000,030. The answer arrives in onGroupCreated.
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        int timestamp = (int) (currentserverTime / 1000);
        Out0047 out = new Out0047(userid, chatid, groupname, timestamp, membersid);
        messenger.send(out);
    }
    /**
     * 群组修改组名
     * @param groupid
     * @param groupname
     */
    public void updateChatGroup(String groupid, String groupname) {
        // Same server-time estimate; the answer arrives in onGroupEdit.
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        int timestamp = (int) (currentserverTime / 1000);
        Out0051 out = new Out0051(userid, groupid, groupname, timestamp);
        messenger.send(out);
    }
    /**
     * 群组添加人员和删除人员
     * @param groupid
     * @param type
     * @param membersid
     */
    public void editChatGroupMember(String groupid, int type, int[] membersid) throws RemoteException {
        // Same server-time estimate for the member edit.
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        int timestamp = (int) (currentserverTime / 1000);
        Out0057 out = new Out0057(userid, groupid, type, timestamp, membersid);
        messenger.send(out);
    }
    /**
     * 退出群组
     * @param groupid
     */
    public void quitGroup(String groupid) {
        // The answer arrives in onQuitGroup.
        Out0089 out = new Out0089(userid, groupid);
        messenger.send(out);
    }
    /**
     * The answer arrives in onCreatSchedule.
     */
    public void publishSchedule(int userid, String title, String pcontent, String stime, String etime, int delay, int on, int isremind, int scope, int[] userids) {
        Out0102 out = new Out0102(userid, title, pcontent, stime, etime, delay, on, isremind, scope, userids);
        messenger.send(out);
    }
    /**
     * The answer arrives in onDeleteSchedule.
     */
    public void deleteSchedule(int userid, String title, String pcontent) {
        Out0109 out = new Out0109(userid, title, pcontent);
        messenger.send(out);
    }
    /**
     * Sends the reply with the user's code and event type upMessage; the result comes back in
     * onPlatformMessageRsp.
     */
    public void sendPlatformMsg(String reply, int puserid) {
        String eventType = "upMessage";
        Out0097 out = new Out0097(1, app.getLoginInfo().getUsercode(), puserid, reply, eventType);
        messenger.send(out);
    }
    /**
     * Reads the parts queued for this send time and user, each a JSON object with msgid and
     * receiver array arr, and sends each as Out0069 queued by msgid. A part that fails to parse is
     * printed and skipped; onBroadcastMessageSent counts the parts still left.
     */
    public void sendBroadcastMessage(int userid, int version, int messagetype, int sendtype, long sendtime, String otherids) {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        // One entry per part, each carrying its own receiver list.
        List<String> msgList = broadcastDAO.getBroadcastSendQueueList(sendtime, userid);
        for (String item:msgList) {
            try {
                // msgid becomes the part timestamp that the server's answer refers to.
                JSONObject obj = new JSONObject(item);
                long timestamp = obj.getLong("msgid");
                JSONArray receivers = (JSONArray) obj.get("arr");
                Out0069 out = new Out0069(userid, receivers, receivers.length(), timestamp, version, messagetype, sendtype, sendtime, otherids);
                // Queued before sending so the answer can find it.
                out0069Queue.put(timestamp, out);
                messenger.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Same as sendBroadcastMessage, with file details added to each part.
     */
    public void sendBroadcastFileMessage(int userid, int version, int messagetype, int sendtype, long sendtime, String otherids, String filename, String downurl, int filesize) {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        List<String> msgList = broadcastDAO.getBroadcastSendQueueList(sendtime, userid);
        for (String item:msgList) {
            try {
                JSONObject obj = new JSONObject(item);
                long timestamp = obj.getLong("msgid");
                JSONArray receivers = (JSONArray) obj.get("arr");
                Out0069 out = new Out0069(userid, receivers, receivers.length(), timestamp, version, messagetype, sendtype, sendtime, otherids);
                // File size, name and URL go on every part.
                out.setFileValue(filesize, filename, downurl);
                out0069Queue.put(timestamp, out);
                messenger.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 更新特殊组织的隐藏设置
     * @param objectType 0：user, 1:department
     */
    private void updateSpecialOrg(int objectType,int objectID,int hideType) {
        // For a user (type 0) the hide type is stored, an existing entry in the special-user map
        // is updated or removed, and the user is taken out of or put back into department online
        // sets. For a department (type 1) only its show flag is stored.
        OrganizationDAO dao = OrganizationDAO.getInstance();
        // Other object types do nothing.
        if (objectType == 0) {
            dao.updateDeptUserHideType(objectID, hideType);
            int[] deptids = orgDao.getUserDeptNoHide(objectID);
            // Hide type 0 removes the user from the special map; other values update the entry
            // only if present.
            if(hideType == 0) {
                if (app.getSpecialUserList().containsKey(objectID)) {
                    app.getSpecialUserList().remove(Integer.valueOf(objectID));
                }
            }else {
                if (app.getSpecialUserList().containsKey(objectID)) {
                    app.getSpecialUserList().put(objectID,hideType);
                }
            }
            // Fully or status-hidden users are removed from each department's online set.
            if (app.isAllHidden(hideType) || app.isStatusHidden(hideType)) {
                for (int deptid : deptids) {
                    if (app.getDeptTreeMap().containsKey(deptid)) {
                        DeptTree item = app.getDeptTreeMap().get(deptid);
                        item.getOnlineuser().remove(objectID);
                    }
                }
            }else{
                // Visible users are added back only when their status is 1 or 2.
                int status = app.getUserOnLineType(objectID);
                for (int deptid : deptids) {
                    // 1 在线, 2 忙碌
                    if (status == 1 || status == 2) {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            DeptTree item = app.getDeptTreeMap().get(deptid);
                            item.getOnlineuser().add(objectID);
                        }
                    }
                }
            }
        } else if(objectType == 1){
            // Departments store the hide type as their show setting.
            dao.updateDeptIsShow(objectID, hideType);
        }
    }
    public void onReceiveOfflineFinish() {
        int time = lcldtimestamp;
    }
    /**
     * From API 26 the notification goes to the channel "dordator.hx", which must exist for it to
     * show there.
     */
    public void showNotification(PendingIntent pendingIntent, String tickerText, String title, String text) {

        // When the user's own login type is 3, no sound or vibration is produced.
        int status = app.getUserLogintype(userid);

        // Lights and sound to start with; sound is masked out below when not allowed.
        int flag = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        // Recall markers become readable text before emoticon codes are converted.
        tickerText = EmoticonRegexp.findNotifictionEmoticon(tickerText.replace("@\"recall msg\"", "[撤回一条消息]"));
        // Robot responses skip the escaping and only have emoticons converted.
        if (text.contains("robotResponse")) {
            if (text.contains("[/wx]，")) {
                text = text.replace("[/wx]，", "");
            }
            text = EmoticonRegexp.findNotifictionEmoticon(text);
        }else {
            text = text.replace("&", "&amp;").replace(" ", "&nbsp;").replace("&nbsp;", " ").replace("@\"recall msg\"", "[撤回一条消息]").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
            text = EmoticonRegexp.findNotifictionEmoticon(text);
        }

        // bTimeSame is true when more than 2000 ms passed since the last sound or vibration.
        // Example: notices at 0 s and 1.5 s give the second one no sound or vibration.
        boolean bTimeSame = false;
        // notificationTime changes only when sound or vibration is allowed, so a steady stream
        // stays quiet until 2 s pass.
        if (System.currentTimeMillis() - notificationTime > 2000) {
            bTimeSame = true;
        }
        // Sound and vibration prefs default to on.
        boolean bplayByTang = mPrefs.getBoolean("playbytang", true);
        boolean bplayByShake = mPrefs.getBoolean("playbyshake", true);
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int audioMode = audioService.getRingerMode();
        // When Utils.isRunningForeground is false a full status-bar notification is posted;
        // otherwise only sound or vibration is given.
        boolean istop = Utils.isRunningForeground(this);
        // 判断为静音模式时，使用默认模式并使用闪灯
        if (!istop) {
            // The large icon is decoded once and reused.
            if(largeIcon == null){
                largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notificatioin);
            }
        // The status-bar notification opens the given PendingIntent.
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                .setContentIntent(pendingIntent)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.ic_notificatioin)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("dordator.hx");
        }
        // Lights only unless ringer and status allow more.
        int defaults = Notification.DEFAULT_LIGHTS;
        // Silent ringer or login type 3 keeps lights only.
        if (audioMode != AudioManager.RINGER_MODE_SILENT && status != 3) {
            // 播放声音设置
            if (bplayByTang && (audioMode == AudioManager.RINGER_MODE_NORMAL) && bTimeSame) {
                // Sound plays only in normal ringer mode with the sound pref on and outside the 2
                // s window.
                notificationTime = System.currentTimeMillis();
            } else {
                flag &= ~ Notification.DEFAULT_SOUND;
            }
            // 播放震动设置
            if (bplayByShake && bTimeSame) {
                // Vibration needs only the pref and the 2 s window, so vibrate mode can still
                // vibrate.
                builder.setVibrate(new long[] { 0, 100, 200, 100 });
                notificationTime = System.currentTimeMillis();
            }

            // The allowed sound and light flags replace the lights-only default.
            defaults = flag;
        }
        // Defaults are set on the builder before it is built.
        builder.setDefaults(defaults);

        // The same id is cancelled then reposted, so one chat notification is kept.
        mNotiManager.cancel(R.string.app_name);
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            mNotiManager.notify(R.string.app_name, builder.build());
        }else{
            // In the foreground, silent ringer or login type 3 gives nothing at all.
            if (audioMode == AudioManager.RINGER_MODE_SILENT || status == 3)
                return;
            // A bare Notification gives sound or vibration without a visible entry.
            if (bplayByTang || bplayByShake) {
                Notification notification = new Notification();
                // 播放声音设置
                if (bplayByTang && (audioMode == AudioManager.RINGER_MODE_NORMAL) && bTimeSame) {
                    notificationTime = System.currentTimeMillis();
                } else {
                    flag &= ~ Notification.DEFAULT_SOUND;
                }
                // 播放震动设置
                if (bplayByShake && bTimeSame) {
                    notification.vibrate = new long[] { 0, 100, 200, 100 };
                    notificationTime = System.currentTimeMillis();
                }
                try {
                    notification.defaults = flag;
                    mNotiManager.notify(R.string.app_name, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Codes: 1 new message, 2 send result, 3 message received with msgId and chat id, 4 send
     * failure, 5 group rename, 6 group quit with targetid, 7 read notice. An exception aborts the
     * loop, and finally still ends the broadcast.
     */
    public void callChatMessageCallback(int operation, String chatId, int senderId, int receiverId, long timestamp, int targetid, String groupName, int sendResult, int msgId) {
        try {
            // Every registered chat screen gets the same operation.
            int len = chatMessageCallback.beginBroadcast();
            for (int i = 0; i < len; i++) {

                if (operation == 1) {
                    chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
                } else if (operation == 2) {
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
                    chatMessageCallback.getBroadcastItem(i).onMessageSent(sendResult, msgId);
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
                } else if (operation == 3) {
                    chatMessageCallback.getBroadcastItem(i).onMessageReceive(msgId, chatId);
                } else if (operation == 4) {
                    chatMessageCallback.getBroadcastItem(i).onSendFail();
                    DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
                } else if(operation == 5){
                    chatMessageCallback.getBroadcastItem(i).onGroupUpdate(chatId,groupName);
                }else if(operation == 6){
                    chatMessageCallback.getBroadcastItem(i).onGroupQuit(targetid);
                }else if(operation ==7){
                    chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(senderId,receiverId,timestamp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatMessageCallback.finishBroadcast();
        }
    }
    /**
     * Out0083's answer arrives in onServTime.
     */
    public void checkTime() {
        if (messenger != null) {
            Out0083 out0083 = new Out0083();
            messenger.send(out0083);
        } else {
            DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
        }
    }

    /**
     * Local organisation times go to 0 so the next checkContactUpdate requests departments from
     * the start. If no sync is pending, the hidden-department list is requested from 0 at once.
     */
    public void refreshContacts() {
        if(OrganizationDAO.getInstance() == null){
            return;
        }
        // Zeroing lclutimestamp also means checkContactUpdate will not queue employee changes.
        lcldtimestamp = 0;
        lcldutimestamp = 0;
        lclutimestamp = 0;
        // A pending sync requests hidden departments itself when it completes.
        if(contactUpdateQueue == null || contactUpdateQueue.size() <= 0) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", 0);
            editor.commit();
            requestHideDeptUpdate();
        }
    }
    /**
     * The result arrives in onRoamDataEditAck.
     */
    public void RoamDataEdit(int requestType, int editType, int[] data) {
        if (messenger != null) {
            Out0177 out = new Out0177(userid, companyid, requestType, editType, data);
            messenger.send(out);
        }
    }
    /**
     * Clears the cached super-group lists and asks for every fixed group from 0; isSuperRequsted
     * marks the request.
     */
    public void updateSuperGroup() {
        if (messenger != null) {
            app.isSuperRequsted = true;
            app.superGroupList.clear();
            app.superGroupSize.clear();
            app.superGroupReceivedSize.clear();
            Out0081 out = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
            messenger.send(out);
        }
    }
    /**
     * 通知服务器全量更新完成
     * @param type
     * @param companyId
     */
    public void entireUpdateDone(int type,int companyId){
        // Reports the end of the full update started by the server's onEntireUpdate notice.
        Out0193 out = new Out0193(type,companyId);
        messenger.send(out);
    }
    /**
     * 修改收藏消息通知服务器
     */
    public void collectionModNotice(String message, int msg_type, int updatetype, int id, int serder ,
            String groupid, long msg_id, int sendtime, int filelen,String fileName,String fileurl,int user,long[] ids){
        // Builds a favorite change and sends it as Out0208; nothing is sent without a messenger.
        ChatFavoriteModel model = new ChatFavoriteModel();
        model.setMessage(message);
        model.setMsg_type(msg_type);
        model.setUpdatetype(updatetype);
        model.setId(id);
        model.setUpdatetime((int)(System.currentTimeMillis()/1000));
        model.setSerder(serder);
        // A null or empty group id marks a single chat (0), any other value a group (1).
        if(groupid == null || groupid.equals("")){
            model.setIsgroup(0);
        }else{
            model.setIsgroup(1);
        }
        model.setGroupid(groupid);
        model.setMsg_id(msg_id);
        model.setSendtime(sendtime+"");
        // The size is the message length in characters.
        model.setMsg_size(message.length());
        model.setFilelen(filelen+"");
        model.setFileName(fileName);
        model.setFileurl(fileurl);
        // Sender fields come from the login info and the user argument.
        Out0208 out = new Out0208(companyid, ECloudApp.i().getLoginInfo().getUserid() , user , model ,ids);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }

    private void loadDeptMap() {}
}
