/*
 * Holds shared constants: SharedPreferences file names and keys, intent action strings, URL scheme
 * strings, query separators, notification ids and numeric status codes. Only fields declared final
 * are fixed; the other static fields can be reassigned by any code, and sessionId reads null until
 * something assigns it. In the shown code, BrowserActivity reads SP_BROWSER_KEY_CLEAR_CACHE_BOOL,
 * SIGNATURE and REQUEST_TS from here.
 */
package com.mirero.ecloud.brower;

public class Const {

	/**
	 * Not final, so any code can reassign it at runtime, and readers see whatever value was last
	 * set.
	 */
	public static String IS_OVERDUE = "is_overdue";
	
	public static String IS_SETTING = "is_setting";
	
	public static final String OA_UNREAD_COUNT = "oa_unread_count";

	 
	/**
	 * These two keys are the ones BrowserActivity.updateCookie looks up in the cookie map.
	 */
	public static final String REQUEST_TS = "requestTs";
	public static final String SIGNATURE = "signature";
	
	public static final String LOGIN_INFO_SP = "login_info";
	public static final String PUSH_SERVICE_SWITCH = "push_service_switch";
	/**
	 * LOGINING is true and NOLOGIN is false, so a stored login flag can be compared against either
	 * one.
	 */
	public static final boolean LOGINING = true;
	public static final boolean NOLOGIN = false;
	public static final boolean PUSH_SERVICE_ON = true;
	public static final boolean PUSH_SERVICE_OFF = false;
	/**
	 * Login status is 0 and logout status is 1.
	 */
	public static final int WANXIN_LOGIN_STATUS = 0;
	public static final int WANXIN_LOGOUT_STATUS = 1;
	public static final int LOGOUT_FROM_ME = 1;
	/**
	 * These three ids all differ, so notifications posted with them through NotificationManager
	 * would not replace one another.
	 */
	public static final int JTOA_NOTIFICATION_ID = 1472656;
	public static final int SJBPT_NOTIFICATION_ID = 1193040;
	public static final int NOTIFICATION_ID_ICON = 65536;
	/**
	 * OVERRIDE_SCHEME equals APP_SCHEME_START without the "://" separator.
	 */
	public static final String APP_SCHEME_START = "wandaappoa://";
	public static final String OVERRIDE_SCHEME = "wandaappoa";
	/**
	 * Joining two final string constants gives a compile-time constant, so these values are fixed
	 * when the class is compiled.
	 */
	public static final String HOME_FROM_APP = APP_SCHEME_START + "homeview";
	public static final String CHAT_FROM_APP = APP_SCHEME_START +  "chatView";
	public static final String ACTION_OA_PAGENAME = "cn.wanda.app.gw";
	public static final String OA_HOME_SCHEME_NOTICE = "wdappoa://notice";
	
	
	public static String SHAKE_NOTICE = "shakeNotice";  //摇一摇
	public static String OA_COUNT_REFRESH = "is_first_login";
	public static String MESSAGE_NOTICE = "messageNotice";    //消息提示
	public static String NOTIFICATION_ICON_NOTICE = "notivicationIconNotice";  //通知栏显示提示
	public static String VOICE_NOTICE = "voiceNotice";     //声音提示
	public static String SpName = "com.mirero.oa.security.LocusPassWordView.";
	public static String PASSWORD = "password";
	public static String ACCOUNT = "account";
	public static String KEY_CURRENT_ERROR_LOG_FILE_NAME = "error_log";
	
	public static String SP_FILE_NAME_COMMON = "oa_common";
	public static String SP_OAAPROVE = "oaaprove";
	public static String SP_COUNT_FILE = "oa_count";
	/**
	 * Home page index 0 is the default page and 1 is the table page.
	 */
	public static final int HOME_TABLE_PAGE = 1; //table页面
	public static final int HOME_DEFAULT_PAGE = 0 ;  //默认页面
	public static final String HOME_NIGHT_CACHE = "homeNightPage";
	public static final String HOME_DAY_CACHE = "homeDayPage";
	//setting
	public static String LOCALE_SETTING = "localeSetting";
	public static final String SETTING_INFO_SP = "setting_info";
	public static final String USER_ID = "userId";
	public static final String ISLOGIN = "isLogin";
	 
	public static final String USER_LOFIN_ID = "userLoginId";
	
	/**
	 * Locale codes are 1 for Chinese and 2 for English.
	 */
	public static final int LOCALE_CN = 1;
	public static final int LOCALE_EN = 2;
	
	public static final String DEVID = "deviceId";
	public static final String APPKEY = "appKey";
	public static final String APP_VERSION = "appVersion";
	
	public static final String AuthToken = "AuthUser_AuthToken";
	public static final String AuthNum = "AuthUser_AuthNum";
	public static final String AuthMAC = "AuthUser_AuthMAC";
	
	/**
	 * Separators for a URL query string. For example, "a" + QUESTION_MARK + "k" + EQUAL_MARK + "v"
	 * + AND_MARK + "k2" + EQUAL_MARK + "v2" gives "a?k=v&k2=v2".
	 */
	public static final String QUESTION_MARK = "?";
	public static final String EQUAL_MARK = "=";
	public static final String AND_MARK = "&";
	public static final String USER_ICON_URL = "iconUrl";
	
	public static final String USER_EMAIL = "userEmail";
	
	/**
	 * Limit of 140 characters.
	 */
	public static final int MAX_LIMIT_CHARACTER_NUM = 140;
	
	/**
	 * BrowserActivity.onStart reads this key from the "browser" preferences. A true value clears
	 * the WebView caches once and resets the key to false.
	 */
	public static final String SP_BROWSER_KEY_CLEAR_CACHE_BOOL = "clear_cache";
	
	
	public static final String HOME_BACKGROUD_SP = "home_backgroud_sp";
	public static final String APP_SERVICE_SP = "app_service_info";
	public static final String APP_MSG_PUSH_SP = "app_msg_push_info";
	public static final String APP_REPORT_SP = "app_report_info";
	public static final String APP_LOGIN_INFO_SP = "app_login_info";
	public static final String IM_IS_LOGIN = "im_is_login";
	public static final String IM_UNREAD_COUNT = "unReadCount";
	public static final String APP_PORTRAIT_SP = "app_portrait_info";
	
	
	/**
	 * Sp for User Info
	 */
	public static final String USER_INFO_SP = "userInfo_sp";
	
	
	/**
	 * *  应用账户高级管理 *
	 */
	public static final String APP_STATUS = "application_status";
	/** Tab 服务 */
	public static final String SERVICE_APP_TOP = "service_app_top";
	/** Tab 举报 */
	public static final String REPORT_APP_TOP = "report_app_top";
	
	/** ADVERT SP **/
	public static final String ADVERT_INFO_SP = "advert_info_sp";
	public static final String ADVERT_STATE = "advert_state";
	public static final String ADVERT_TYPE = "advert_type";
	public static final String ADVERT_TITLE = "advert_title";
	public static final String ADVERT_MSG = "advert_msg";
	public static final String ADVERT_URLTYPE = "advert_urltype";
	public static final String ADVERT_IFSKIP = "advert_ifskip";
	public static final String ADVERT_URL = "advert_url";
	public static final String ADVERT_IMAGE_URL = "advert_image_url";
	public static final String ADVERT_SDCARD_FILEPATH = "advert_sdcard_filepath";
	public static final String ADVERT_INFO = "advert_info";
	public static final String ADVERT_IFUPDATE = "advert_ifupdate";
	public static final String ADVERT_IFFORCE = "advert_ifforce";
	public static final String ADVERT_APPVERSION = "advert_appversion";
	public static final String ADVERT_STARTTIME = "advert_starttime";
	public static final String ADVERT_ENDTIME = "advert_endtime";
	
	/**
	 * Update status codes are 1 for force, 2 for choose and 3 for skip.
	 */
	public static final int UPDATE_STATUS_FORCE = 1;
	public static final int UPDATE_STATUS_CHOOSE = 2;
	public static final int UPDATE_STATUS_SKIP = 3;
	
	
	/**  RSA para  **/
	public static final String RSA_USER_PWD = "rsa_user_pwd";
	public static final String USER_PWD = "User_Pwd";

	
	/**  saved user login  **/
	public static final String LASTUSER = "lastuser";
	public static final String LASTUSER_PASSWORD = "lastuser_password";
	
	
	/***
	 *  Empty String 
	 */
	public static final String EMPTY_STR = "";

	/***
	 * Enpty Integer
	 */
	public static final int EMPTY_INT = 0;
	
	
	/**
	 * 系统消息推送Sp
	 */
	public static final String MSG_PUSH_INFO = "msg_push_info";
	
	/**
	 * Message type strings; they are plain uppercase strings, so any comparison with them is
	 * case-sensitive.
	 */
	public static final String MSG_TYPE_JTOA = "JTOA";
	public static final String MSG_TYPE_SJBPT = "SJBPT";
	
	public static final String MSG_TYPE_YDYYPT = "YDYYPT";
	
	public static final String APPROVE = "todo";

	/**
	 * Each action string is ACTION_OA_PAGENAME followed by a dot and a suffix.
	 */
	public static final String INTENT_ACTION_ACTIVITY_CHANGED = "cn.wanda.app.gw.activity_changed";
	public static final String INTENT_ACTION_OA_LOGOUT = "cn.wanda.app.gw.oa_logout";
	public static final String INTENT_ACTION_OA_UNREAD_COUNT  = "cn.wanda.app.gw.oa_unread_count";
	public static final String INTENT_ACTION_USERINFO_CHANGED = "cn.wanda.app.gw.userInfo_changed";
	public static final String INTENT_ACTION_USERINFO_FAILED = "cn.wanda.app.gw.userInfo_failed";
	public static final String INTENT_ACTION_LOCALE_CHANGED = "cn.wanda.app.gw.locale_changed";
	public static final String INTENT_ACTION_NOTICE_LOGOUT = "cn.wanda.app.gw.notice_logout";
	/**  RTX Setting  */
	public static String RTX_SIGN = "RTX_SIGN_PLACEHOLDER";
	/**
	 * These RTX values are not final. The type codes 1 to 3 and the on/off codes 1 and 2 reuse the
	 * same numbers, so a value only has meaning within its own group.
	 */
	public static  int RTX_MESSAGE_TYPE = 1; //陀飞轮设置
	public static  int RTX_SOUND_TYPE = 2; //声音提示
	public static  int RTX_VIBRATE_TYPE = 3; //震动提示
	public static  int RTX_MESSAGE_USABLE = 1; //开启提示
	public static  int RTX_MESSAGE_UNABLE = 2; //关闭提示

	
	/**  IM服务数据处理状态  **/
	public static final String SP_NAME_OA_SERVICE_RECEIVE_STATE = "oa_service_receive_state";
	/**
	 * Static and not final, so one value is shared across the whole process; it is null until
	 * assigned.
	 */
	public 	static String sessionId;
	
	public static final String NOTICE = "notice";
	public static final String REPORT = "report";
	public static final String HOME = "home";
	
	/**
	 * Has the same value as the literal BrowserActivity.onStart passes to getSharedPreferences.
	 * BrowserActivity's own constant with this name holds a different value, so the two cannot be
	 * swapped.
	 */
	public static final String SP_BROWSER_FILE_NAME = "browser";
	
	//过滤类型
		public static final String VID = "vid";
	
	
}
