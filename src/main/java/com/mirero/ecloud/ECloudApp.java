package com.mirero.ecloud;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.mirero.ecloud.model.CompanyInfo;
import com.mirero.ecloud.model.ConfigInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.service.MessageContentResolver;
import com.mirero.ecloud.service.PullStatusThread;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application base of the IM part. It holds the state that screens, controllers, DAOs and the
 * CommunicationService share in one process: the logged-in user (LoginInfo), the company and
 * configuration, the presence of users, the connection flags, the server time, the language and
 * the open activities. i() gives the one instance, set in onCreate.
 */
public class ECloudApp extends Application {

	private static ECloudApp instance;

	/**
	 * IM activities, newest first (BaseActivity adds itself with addFirst and removes itself when
	 * destroyed).
	 */
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Tags of the IM screens that are resumed and not yet stopped. Empty means the app runs in the
	 * background.
	 */
	public static List<String> activitys = new Vector<String>();

	/** Set while the first login waits for the database download. */
	public boolean isLoginAndWait = false;
	public boolean isLoaded = false;
	/** Step of the database copy; below zero until a login started it. */
	public int dbcopyStep = -1;
	public boolean bFirstChechTime = false;
	public boolean isSuperRequsted = false;

	/** Chat id to time of the newest saved message. */
	public HashMap<String, Integer> chatMap = new HashMap<String, Integer>();
	/** Chat id to the draft left in the input box. */
	public HashMap<String, String> contentMap = new HashMap<String, String>();
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	public ArrayList<RobotUser> robotList = new ArrayList<RobotUser>();
	/** Fixed groups whose rows were reset in this process (OrganizationDAO.createSuperFixedGroup). */
	public ArrayList<String> superGroupList = new ArrayList<String>();
	public HashMap<String, Integer> superGroupSize = new HashMap<String, Integer>();
	public HashMap<String, Integer> superGroupReceivedSize = new HashMap<String, Integer>();
	/** The IM login screen while it is shown. */
	public Activity loginActivity;

	private LoginInfo loginInfo;
	private CompanyInfo companyInfo;
	private ConfigInfo configInfo;

	private ConcurrentHashMap<Integer, UserStatus> userStatus = new ConcurrentHashMap<Integer, UserStatus>();
	private ConcurrentHashMap<Integer, Long> statusTimestamp = new ConcurrentHashMap<Integer, Long>();
	private PullStatusThread statusThread;

	private HashMap<String, Integer> hideStatus = new HashMap<String, Integer>();
	private HashMap<Integer, Integer> specialUserList = new HashMap<Integer, Integer>();
	private HashMap<Integer, DeptTree> deptTreeMap = new HashMap<Integer, DeptTree>();

	private AlbumDownLoadManager albumDownLoadManager;

	private long serverCurrentTime;
	private long elapsedRealtime;

	private volatile boolean connect = false;
	private volatile boolean connecting = false;
	private volatile boolean noNetwork = false;
	private volatile boolean forbidden = false;
	private volatile boolean repeatLogin = false;
	private volatile boolean serverOverload = false;
	private volatile boolean logout = false;
	private boolean isLoginActivity = false;
	private int orgDownloadStep = 0;
	private boolean isFreqConChanged = false;

	private String optVersion;
	private String optVersionURL;
	private boolean hasUpgrade = false;
	private boolean downloadapk = false;

	/** 0 Chinese, 1 English (the index of LanguageSettingActivity). */
	private int currentLang = 0;

	private String chatid = "";

	public static ECloudApp i() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		loginInfo = new LoginInfo();
		companyInfo = new CompanyInfo();
		configInfo = new ConfigInfo();
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		currentLang = prefs.getInt("lang_select_index", 0);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	/**
	 * Asks for the album of a user whose picture is missing (type 0) or older than the server's
	 * (type 1). The download runs in an AlbumDownLoadManager of the logged-in user; each user is
	 * queued once.
	 */
	public void getUserInfo(int userid, int type) {
		OrganizationDAO dao = OrganizationDAO.getInstance();
		if (dao == null || loginInfo.getUserid() == 0) {
			return;
		}
		synchronized (this) {
			if (albumDownLoadManager == null) {
				albumDownLoadManager = new AlbumDownLoadManager(this, loginInfo.getUserid());
			}
			if (!albumDownLoadManager.isRunning()) {
				if (albumDownLoadManager.getState() != Thread.State.NEW) {
					albumDownLoadManager = new AlbumDownLoadManager(this, loginInfo.getUserid());
				}
				albumDownLoadManager.start();
			}
		}
		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setAlbumUpdateTime(dao.getSerAlbumUpdateTime(userid));
		albumDownLoadManager.addDownload(employee);
	}

	/** Chat id to hidden flag (0 shown, 1 hidden), filled by ChatDAO.getHideStatus. */
	public HashMap<String, Integer> getHideStatus() {
		return hideStatus;
	}

	/** User id to hide type, for users whose hide type is not 0. */
	public HashMap<Integer, Integer> getSpecialUserList() {
		return specialUserList;
	}

	/**
	 * Department id to department node with its online users. Built from the database on first
	 * use after a login.
	 */
	public HashMap<Integer, DeptTree> getDeptTreeMap() {
		if (deptTreeMap.isEmpty()) {
			OrganizationDAO dao = OrganizationDAO.getInstance();
			if (dao != null) {
				dao.loadDeptTree(deptTreeMap);
				dao.loadDeptUserCount(deptTreeMap);
			}
		}
		return deptTreeMap;
	}

	public MessageContentResolver getMessageContentResolver() {
		return MessageContentResolver.getInstance();
	}

	// ---- presence ----

	/** 0 offline, 1 online, 2 busy/leave, 3 away; 0 for a user with no status. */
	public int getUserOnLineType(int userid) {
		UserStatus status = userStatus.get(userid);
		if (status == null) {
			return 0;
		}
		return status.getOnLinetype();
	}

	/** The terminal the user is logged in on; 0 when not logged in. */
	public int getUserLogintype(int userid) {
		UserStatus status = userStatus.get(userid);
		if (status == null) {
			return 0;
		}
		return status.getLogintype();
	}

	public void setUserStatus(int userid, UserStatus status) {
		if (status == null) {
			userStatus.remove(userid);
		} else {
			userStatus.put(userid, status);
		}
	}

	/** Forgets all presence, as when the connection is lost. */
	public void clearUserLogintype() {
		userStatus.clear();
	}

	/** Hide type 1 hides the user completely. */
	public boolean isAllHidden(int hideType) {
		return hideType == 1;
	}

	/** The presence of the user is not shown (hide type 3, or hidden completely). */
	public boolean isStatusHidden(int hideType) {
		return hideType == 3 || isAllHidden(hideType);
	}

	/** The contact data (phones, mail, position) of the user is not shown (hide type 4). */
	public boolean isDataHidden(int hideType) {
		return hideType == 4 || isAllHidden(hideType);
	}

	/** No chat may be started with the user (hide type 5). */
	public boolean isNoSession(int hideType) {
		return hideType == 5 || isAllHidden(hideType);
	}

	public PullStatusThread GetStatusThread() {
		return statusThread;
	}

	public void SetStatusThread(PullStatusThread thread) {
		this.statusThread = thread;
	}

	/** Time (ms) of the last status pull of a user, 0 if never. */
	public long GetStatusTimestamp(int userid) {
		Long time = statusTimestamp.get(userid);
		return time == null ? 0 : time;
	}

	public void SetStatusTimestamp(int userid, long time) {
		statusTimestamp.put(userid, time);
	}

	// ---- server time ----

	/** Server time in seconds, as of getElapsedRealtime(). */
	public long getServerCurrentTime() {
		return serverCurrentTime;
	}

	public void setServerCurrentTime(long serverCurrentTime) {
		this.serverCurrentTime = serverCurrentTime;
	}

	/** SystemClock.elapsedRealtime() when the server time was taken. */
	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	// ---- connection ----

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}

	public boolean isNoNetwork() {
		return noNetwork;
	}

	public void setNoNetwork(boolean noNetwork) {
		this.noNetwork = noNetwork;
	}

	public boolean isForbidden() {
		return forbidden;
	}

	public boolean getForbidden() {
		return forbidden;
	}

	public void setForbidden(boolean forbidden) {
		this.forbidden = forbidden;
	}

	public boolean isRepeatLogin() {
		return repeatLogin;
	}

	public void setRepeatLogin(boolean repeatLogin) {
		this.repeatLogin = repeatLogin;
	}

	public boolean isServerOverload() {
		return serverOverload;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean GetIsLoginActivity() {
		return isLoginActivity;
	}

	public void SetIsLoginActivity(boolean isLoginActivity) {
		this.isLoginActivity = isLoginActivity;
	}

	/** Step of the organisation download (0 none or done, 1 departments, 2 members, 3 saving, 4 changes). */
	public int GetOrgDownloadStep() {
		return orgDownloadStep;
	}

	public void SetOrgDownloadStep(int step) {
		this.orgDownloadStep = step;
	}

	public boolean GetIsFreqConChanged() {
		return isFreqConChanged;
	}

	public void SetIsFreqConChanged(boolean changed) {
		this.isFreqConChanged = changed;
	}

	// ---- version and upgrade ----

	/** versionName of the installed package. */
	public String getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Latest version reported by the access server (In0010). */
	public String getOptVersion() {
		return optVersion;
	}

	public void setOptVersion(String optVersion) {
		this.optVersion = optVersion;
	}

	public void setOptVersionURL(String optVersionURL) {
		this.optVersionURL = optVersionURL;
	}

	public boolean isHasUpgrade() {
		return hasUpgrade;
	}

	public void setHasUpgrade(boolean hasUpgrade) {
		this.hasUpgrade = hasUpgrade;
	}

	public boolean isDownloadapk() {
		return downloadapk;
	}

	public void setDownloadapk(boolean downloadapk) {
		this.downloadapk = downloadapk;
	}

	// ---- language ----

	public int GetCurrnetLang() {
		return currentLang;
	}

	public void SetCurrnetLang(int lang) {
		this.currentLang = lang;
	}

	/** Sets the locale of the app's resources: 0 simplified Chinese, 1 English. */
	public void switchLanguage(int lang) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (lang == 1) {
			config.locale = Locale.ENGLISH;
		} else {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}
		// the host's "follow the system" language reads the default locale back when it restarts
		if (!config.locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
			Locale.setDefault(config.locale);
		}
		resources.updateConfiguration(config, dm);
	}

	// ---- current chat ----

	/** The chat shown on screen, "" when none. */
	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
}
