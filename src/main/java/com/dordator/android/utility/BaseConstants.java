/*
 * Gathers the app's shared values in one static class: folder paths built at class load from the
 * external storage root and the package name, key strings for stored settings, database table and
 * column names, protocol prefix strings, and integer codes for messages, requests and results.
 * Besides the constants it holds a few non-final statics (loginInfo, the client and device
 * strings, isMoni, notifiyIntentId, WEBVIEWS_BACKURL, SCAN_APPROVED). These are process-wide state
 * that any caller can read or overwrite, with no synchronization. The final String and boolean
 * literals are compile-time constants, so the compiler copies them into each class that uses them,
 * and changing one means recompiling those classes.
 */
package com.dordator.android.utility;

import android.os.Environment;

import com.dordator.android.DBmodel.LoginInfo;

public class BaseConstants {

	/**
	 * Null until some caller assigns it, so every reader must handle null, for example before a
	 * login has happened.
	 */
	public static LoginInfo loginInfo;
	
	/**
	 * Starts at 0 and is not final, so any class may change it.
	 */
	public static int notifiyIntentId;
	
    /**
     * These client and device strings start as literals rather than null, so string calls on them
     * don't throw before they are set. Any caller can replace them.
     */
    public static String client_id = "";

    public static String client_version = "";
    
    public static String device_token = "";

    public static String device_type = "";
    
    public static String company = "";

    public static String os_version = "";
    
    public static final String SP_NAME = "huaxiaSP";
    
    /**
     * A mutable flag that starts false and is shared by all callers.
     */
    public static boolean isMoni = false;

    public static final String SP_DB = "SQLiteDatabase";

    // 是否显示设备详细信息
    public static final boolean IS_SHOW_DEBUG_INFO = true;
    
    //网络请求类型：注意该参数影响到底请求的是线上OA还是测试OA
    public final static boolean IS_DEBUG = false;
    
    //IS_ZIP：zip包开关
	public final static boolean IS_ZIP = false;
	
	/**
	 * Each key string below must keep text that is unique within its own store, because two keys
	 * with the same text would read and write one shared value.
	 */
	public final static String SP_LAST_REFRESH_COOKIE_TIME = "lastRefreshCookieTime";
	
	public final static String SP_GESTURELOCK = "gesturelock";
	public final static String SP_GESTURELOCK_UNMATCH = "gesturelock_unMatch";
	
	public final static String SP_ISALLTODO = "isAllToDo";
	
	public final static String SP_FONT_TYPE = "fontType";

	//SD卡/package/cache/OaCache/
    public final static String CACHE_STORE_PATH = Environment.getExternalStorageDirectory() +"/Android/data/" + Utils.getPackageName() + "/cache/OaCache/";

	/**
	 * "utf-8" is a standard charset name, and Java's Charset lookup accepts it regardless of case.
	 */
	public final static String PROTOCOL_CHARSET = "utf-8";
	 /**
     * 网络QuestTimerOut
     */
    public static final int CON_TIME_OUT = 10 * 1000;

    /**
     * 读取流TimeOut
     */
    public static final int READ_TIME_OUT = 30 * 1000;

	/**
	 * 照片存放目录
	 */
	public final static String PHOT = CACHE_STORE_PATH + "picture/";

	/**
	 * .nomedia file
	 * */
	public final static String NOMEDIA_FILE = ".nomedia";

	/**
     * 文档存储目录
     */
	public final static String PATH_DOCUMENT_DIR = "/docment/";
	
	/**
     * zip包存储目录
     */
	public final static String PATH_ALLZIP_DIR = CACHE_STORE_PATH +"allzip/";

	/**
	 * Built like the other cache folders by appending to CACHE_STORE_PATH, which is computed once
	 * at class load from Environment.getExternalStorageDirectory() and Utils.getPackageName().
	 * Because of those calls, none of these paths is a compile-time constant, and each stays fixed
	 * for the process. For storage root S and package P the value is
	 * S/Android/data/P/cache/OaCache/communal/. Java rejects forward references in initializers,
	 * so these fields must stay below CACHE_STORE_PATH.
	 */
	public final static String COMMUNAL_PATH = CACHE_STORE_PATH + "communal/";
	
	/**
	 * 广告存放目录
	 */
	public final static String AD_PHOT = CACHE_STORE_PATH + "ad/";
    
	// 上传或者下载消息的标记
	public static final int WHAT_FILE_LENGTH = 0;
	/**
	 * Together with WHAT_FILE_LENGTH (0) these form four distinct codes, 0 to 3, so all four can
	 * be case labels in one switch.
	 */
	public static final int WHAT_UPDATE_PROGRESS = 1;
	public static final int WHAT_COMPLETE = 2;
	public static final int WHAT_FAIL = 3;

	//shared_preferences临时保存广告信息
    public final static String SP_ADSHOW = "adshow";
    public final static String SP_ADTIME = "adtime";
    public final static String SP_LVMIN = "lvmin";
    public final static String SP_LVMAX = "lvmax";
    public final static String SP_ADMAG ="admag";
    
    // 语言
    public final static String SP_LANGUAGE = "Language";
    
    // 是否开通环信
    public final static String SP_OPEN_HXIM = "is_open_hxIM";
    
    // 是否使用移动网络传输
    public final static String SP_USE_MOBILE_NETWORK = "sp_use_mobile_network";
    
    public final static String SP_IS_LOGIN_OUT = "sp_is_login_out";

    public final static String SP_HW_DECICETOKEN = "hw_decicetken";
    public final static String SP_MODULE_NUM = "sp_module_num";
    public final static String SP_UDATE_CONTACT_TIME = "update_contact_time";

    // 考勤设备
    public final static String SP_ATTENDANCE_DEVICE_PERSON = "attendance_device_person";
    public final static String SP_ATTENDANCE_DEVICE_BY_PERSON_TIME = "attendance_device_person_time";
    
    /**
     * Mutable and shared process-wide, so the last caller to assign it wins.
     */
    public static String WEBVIEWS_BACKURL = "";
    public final static String SP_OPENID = "openId" ;
    /**
     * Unlike the codes around it this is not final, so it can't be a switch case label and can be
     * reassigned at runtime. Its starting value of 101 equals SORT_OFF.
     */
    public static int SCAN_APPROVED = 101;
    
    /**
	 * 登录用户列
	 */
	public final static String LOGINUSER_COLUMN_ISAUTOLOGIN="isAutoLogin";
	public final static String LOGINUSER_COLUMN_ISCURRENTUSER="isCurrentUser";
	public final static String LOGINUSER_COLUMN_USERNAME="userName";
	public final static String LOGINUSER_COLUMN_USERID="userID";
	public final static String LOGINUSER_COLUMN_USERICON="userIcon";
	public final static String LOGINUSER_COLUMN_COOKIE="cookie";
	public final static String LOGINUSER_COLUMN_COOKIEEXPIRE="cookieExpire";
	public final static String LOGINUSER_COLUMN_TOKEN="token";
	public final static String LOGINUSER_COLUMN_TOKENEXPIRE="tokenExpire";

	/*
	 * 拍照接口
	 */
	public final static String TAKEPHOTO_PHOTOES = "photos";
	/**
	 * Keys grouped with TAKEPHOTO_PHOTOES. A sender and a receiver must use the same constant for
	 * a value to be found.
	 */
	public final static String TAKEPHOTO_PHOTONUM = "photoNum";
	public final static String TAKEPHOTO_PIC_SIZE = "picSize";
	public final static String TAKEPHOTO_PIC_WH = "picWH";
	public final static String TAKEPHOTO_PIC_TYPE = "picType";
	
	//Date类型
	public final static String CONTACT_BIRTHDAY = "birthday";
	
	

	// ----- shared_preferences存储key值------------
    public final static String SP_MESSAGE_PUSH_LAST_TIME = "sp_message_push_last_time";
    
    //拨打电话
    public final static String AGREEMENT_TEL = "tel:";
    
	//消息提醒：库中最后一条未读消息的时间
	public final static String SP_MESSAGE_LAST_PUSH_TIME = "msg_push_time";		

	/**
	* 分享功能
	*/
	public final static String AGREEMENT_SHARE = "hxoashare://share/";//分享功能分享内容协议

	public final static String CamCard_APPID = "";//名片全能王

	/**
	* 考勤 首页是否是考勤
	*/
	public final static String PASS_ISHOME = "pass_isHome";//是否是考勤
	public final static String PASS_PHOTO_PATH= "photo_path";//裁切图片的地址
	public final static String PASS_SIGN_PATH= "sign_path";//签名图片的地址
	public final static String PASS_SCAN_APPROVED = "approved";
	/**
	 * The codes 1001, 1004 and 1005 differ from each other and from every other int constant here
	 * (0–3, 101–104, 2001–2002), so they can share one switch with any of those groups.
	 */
	public final static int PASS_V_OA = 1001;//oa返回传递的值
	public final static int PASS_V_ZOOM = 1004 ;//zoom返回传递的值
	public final static int PASS_V_IM = 1005 ;//im返回传递的值

	/**
	* 考勤 升通讯录联系人
	*/
	public final static String PASS_ADDRESSBOOK = "pass_addressbook";

	public final static String ZOOM_DOMAIN ="www.zoomus.cn";

	public final static String ZOOM_KEY ="YOUR_ZOOM_KEY";
	public final static String ZOOM_SECRET = "YOUR_ZOOM_SECRET";

	/**
	 * Unlike most AGREEMENT_ values, these two are bare words with no "://" separator.
	 */
	public final static String AGREEMENT_INTERFACE = "hxinterface";

	public final static String AGREEMENT_RANGE = "range";

	/**
	* 首页是否是会议
	*/
	public final static String PASS_S_OA = "oa";//是否是会议
	/**
	 * The four values are distinct strings, so a comparison by equals tells each one apart.
	 */
	public final static String PASS_S_ZOOM = "zoom";//是否是会议
	public final static String PASS_S_IM = "im";//是否是会议
	public final static String PASS_To_ASD = "asd";//是否是会议

	/**
	 * Most AGREEMENT_ values are a scheme followed by "://", so a URL can be tested for one with
	 * startsWith. AGREEMENT_SHARE, AGREEMENT_SWEEP and AGREEMENT_SUBSCRIBEMSG also fix a host and
	 * a trailing slash, so a prefix test with them matches only that host.
	 */
	public final static String AGREEMENT_FAILED = "oasubmitfailed://";//表示失败
	public final static String AGREEMENT_SUCCESS ="oasubmitsuccess://";//表示成功
	public final static String AGREEMENT_SCHEDULE = "hxoaschedule://";//打开局方日程
	/**
	 * Has no "://", so a plain prefix test on it would also accept any longer scheme that begins
	 * with these letters.
	 */
	public final static String AGREEMENT_GESTURE = "hxoagesture";//设置手势密码
	public final static String AGREEMENT_CAMCARD = "hxoacamcard://";//名片全能王
	public final static String AGREEMENT_PERSON = "hxoaperson://";//返回在职用户的信息
	public final static String AGREEMENT_LOCATION = "hxoalocation://";//启动位置信息
	public final static String AGREEMENT_HXAPPTRANSFER = "hxapptransfer://";//进入应用的页面协议
	public final static String AGREEMENT_SWEEP = "hxoasweep://sweep/";//二维码扫描结果
	public final static String AGREEMENT_PERSONINFO = "hxoapersoninfo://";//返回在职用户的信息
	public final static String AGREEMENT_CONTACT = "hxoacontact://";//添加或者编辑通讯录
	public final static String AGREEMENT_GOTO = "hxoagoto://";//启动OA内部页面
	public final static String AGREEMENT_PHOTO = "hxoaphoto://";//打开相册
	public final static String AGREEMENT_TAB = "hxoatab://";//OA内的主页
	public final static String AGREEMENT_SIGN = "hxsign://";//签名
	public final static String AGREEMENT_MOBILEOACFLD ="mobileoacfld://";//ASD
	public final static String AGREEMENT_HXOAGOFUNC ="hxoagofunc://";//公共接口
	public final static String AGREEMENT_SUBSCRIBEMSG="hxoasubscribemsg://subscribemsg/";//留言功能分享内容协议

	public final static String AGREEMENT_BACK= "hxoaback://";//返回键
	public final static String AGREEMENT_SAVEPHOTO = "hxoasavephoto://";//保存图片
	public final static String AGREEMENT_CLIP = "hxoacopy://";//复制到剪贴板
	/**
	 * These two are query-style fragments rather than schemes, so they belong anywhere inside a
	 * URL rather than at its start.
	 */
	public final static String AGREEMENT_REFRESH= "refresh=0";// 含有这个内容表示允许下拉刷新，否则不允许下拉刷新
	public final static String AGREEMENT_ADD= "hxoaadd=true";
	
	/**
	 * AGREEMENT_CLOSE is a bare word, while AGREEMENT_FINISH is a full scheme prefix with "://".
	 */
	public final static String AGREEMENT_CLOSE= "webviews";// 关闭页面
	public final static String AGREEMENT_FINISH= "hxoafinish://";// 若方案中包含该字段说关闭此页，返回上一页

	/**
	 * 数据库tab
	 */
	public final static String TABLENAME_LOGINUSER ="LoginUser";
	public final static String TABLENAME_CONTACT ="Contact";
	public final static String TABLENAME_UNREADMESSAGE = "UnreadNotificationStat";
	public final static String TABLENAME_MESSAGESEARCHHISTORY="NotificationSearchHistory";
	public final static String TABLENAME_NOTIFICATIONTYPE="NotificationType";
	public final static String TABLENAME_NOTIFICATION="Notification";
	public final static String TABLENAME_CONTACTSEARCHHISTORY="ContactSearchHistory";
	public final static String TABLENAME_DEPARTMENT="Department";
	public final static String TABLENAME_MYCOLLECT = "MyCollectionListLM";
	public final static String TABLENAME_FREQUENTCOTACT = "FrequentContact";
	public final static String TABLENAME_NOTIFICATIONSETTING="NotificationSetting";
	/**
	 * The constant is named DESKTOP, but the stored table name is "Dashboard". Search by the
	 * string when tracing the schema.
	 */
	public final static String TABLENAME_DESKTOP = "Dashboard";
	
	

	/**
	 * 公用列
	 */
	public final static String COLUMN_ID = "_id";
	
	
	/**
	 * 我的收藏列
	 */
	public final static String MYCOLLECT_DETAILURL = "detailUrl";
	/**
	 * Column texts such as "title", "type", "userID", "typeID" and "count" recur across groups, so
	 * a text search finds several tables. Only the table a query targets keeps them apart.
	 */
	public final static String MYCOLLECT_TITLE = "title";
	public final static String MYCOLLECT_SOURCE = "source";
	/**
	 * Its column text "MyCollectDate" does not follow the constant's name, unlike its neighbours.
	 */
	public final static String MYCOLLECT_DATE = "MyCollectDate";
	public final static String MYCOLLECT_IMAGENAME = "imageName";
	public final static String MYCOLLECT_TYPE = "type";
	public final static String MYCOLLECT_TO_USER_ID = "toUserID";
	public final static String MYCOLLECT_BOOLEAN = "boolean_collect";
	public final static String MYCOLLECT_COLLECTIONTIME = "collectionTime";

	/**
	 * 快捷面板
	 */
	public final static String DESKTOP_ORDERINDEX = "orderIndex";
	public final static String DESKTOP_USERID = "userID";
	public final static String DESKTOP_TYPEID = "typeID";
	public final static String DESKTOP_BIZMODULEID = "bizModuleID";
	public final static String DESKTOP_MODULENAME = "moduleName";
	public final static String DESKTOP_DASHBOARDICON = "dashboardIcon";
	public final static String DESKTOP_MODULEDESCRIPTION = "moduleDescription";
	public final static String DESKTOP_PARAMETER = "parameter";
	public final static String DESKTOP_NOTIFICATTIONICON = "notificationIcon";
	public final static String DESKTOP_GOTOURL = "gotoURL";
	public final static String DESKTOP_MEMO = "memo";
    


	
	/**
	 * APP更新用action;
	 */
	public final static String UPGRADE_ACTION = "action_add_zx_id";
	

	/* ----------------------HXMessage--------------------------- */
	public final static String SP_FIX_REDMINE_1099 = "fix_redmine_1099";
    /**
     * Has the same text as NOTIFICATION_HTML, but the two are separate constants. Editing one
     * leaves the other unchanged.
     */
    public final static String SP_TODOTOREAD_COVER = "html";
    //消息置顶
    public final static String SP_MESSAGE_AUTO_ONTOP_1 = "message_auto_ontop_1";
    public final static String SP_MESSAGE_AUTO_ONTOP_122 = "message_auto_ontop_122";
	public final static String SP_APPROVAL_POP_LAST_SHOW_TIME = "approval_pop_last_show_time";
    
	//grid排序
	public final static String MODULE_LIST_LOCK = "module_list_lock";
	
	
	
	
	/**
	 * The SORT_ codes run from 101 to 104. SORT_OFF shares 101 with SCAN_APPROVED's starting
	 * value, so a handler that gets both can't tell them apart by number alone.
	 */
	public static final int SORT_OFF = 101;
	public static final int SORT_ON = 102;
	public static final int SORT_UPDATE = 103;
	public static final int SORT_VERIFY = 104;
	
	//离线的消息跳转为实时推送消息
	public static final int INTENT_TYPE_TODO = 1;
	//离线的消息跳转为历史代办消息
	public static final int INTENT_TYPE_TOREAD = 2;
	//离线的消息跳转为已办历史消息
	public static final int INTENT_TYPE_DONE = 3;
	
	//全局手势锁
	public static final String ALL_GESTURELOCK = "all_gesturelock";
	//全局切换开关
	public static final String ALL_SWITCH = "all_switch";
	
	//本地消息库
	public static final String SP_ACCOUNT_LAST_SYNC_TIME = "account_last_sync_time";
	/**
	 * 2001 and 2002 match no other int constant in this class.
	 */
	public static final int SAVE_MESSAGE = 2001;
	public static final int SAVE_MESSAGE_ERR = 2002;
	//已办数据返回的resultCode
	public static final int READMESSAGE_RESULTCODE = 1;
	//待办数据返回的resultCode
	public static final int READTODO_RESULTCODE = 2;
	
	/**
	 * 广播Action
	 */
	public final static String ACTION_MESSAGE_RECEIVER = "action_message_receiver";
	/**
	 * .如果app第一次下载，就进行数据库升级操作，否则就不进行。
	 */
	public static final String FIRST ="first_Import_database";
	/**
	 * .如果app第一次下载，就进行数据库升级操作，否则就不进行。
	 */
	public static final String isUpdateDB="isUpdateDB";
	
	
	/*---------- 通知消息列 --------*/
	public final static String NOTIFICATION_ID = "_id";
	/**
	 * "_id" repeats COLUMN_ID. Android's CursorAdapter needs a column with exactly this name.
	 */
	public final static String NOTIFICATION_NOTIFICATIONID = "notificationID";
	public final static String NOTIFICATION_TYPEID = "typeID";
	public final static String NOTIFICATION_TITLE = "title";
	public final static String NOTIFICATION_CONTENT = "content";
	public final static String NOTIFICATION_SENDTIME = "sendTime";
	public final static String NOTIFICATION_ISREAD = "isRead";
	public final static String NOTIFICATION_TODOTYPE = "todoType";
	public final static String NOTIFICATION_GOTOMODE = "gotoMode";
	public final static String NOTIFICATION_GOTOURL = "gotoURL";
	public final static String NOTIFICATION_ISTOP = "isTop";
	public final static String NOTIFICATION_FROMUSERID = "fromUserID";
	public final static String NOTIFICATION_TOUSERID = "toUserID";
	public final static String NOTIFICATION_URGENTTYPE = "urgentType";
	public final static String NOTIFICATION_ISTOPOFTOP = "isTopOfTop";
	public final static String NOTIFICATION_HTML = "html";
	public final static String NOTIFICATION_BIZMODULEID = "bizModuleID";
	public final static String NOTIFICATION_BIZENTITYID = "bizEntityID";
	
	/*----------await列--------*/
	public final static String UNREADMESSAGE_ID = "_id";
	/**
	 * Also reuses "_id", so cursors over this table meet the same CursorAdapter rule.
	 */
	public final static String UNREADMESSAGE_TYPEID = "typeID";
	public final static String UNREADMESSAGE_BIZMODULEID = "bizModuleID";
	public final static String UNREADMESSAGE_COUNT = "count";
	public final static String UNREADMESSAGE_UPDATETIME = "updateTime";
	public final static String UNREADMESSAGE_MODULENAME = "moduleName";
	public final static String UNREADMESSAGE_MODULEICON = "moduleIcon";
	public final static String UNREADMESSAGE_ORDERINTOP = "orderInTop";
	public final static String UNREADMESSAGE_TOUSERID = "toUserID";
	public final static String UNREADMESSAGE_TITLE = "title";
	public final static String UNREADMESSAGE_CONTENT = "content";
	public final static String UNREADMESSAGE_SENDTIME = "sendTime";
	public final static String UNREADMESSAGE_GOTOMODE = "gotoMode";
	public final static String UNREADMESSAGE_GOTOURL = "gotoURL";
	public final static String UNREADMESSAGE_TODOTYPE = "todoType";
	
	/*---------- 通讯录联系人列 --------*/
	public final static String CONTACT_USER_ID = "userID";
	public final static String  CONTACT_LAST_NAME = "lastName";
	public final static String CONTACT_FIRST_NAME = "firstName";
	public final static String CONTACT_FULLNAME = "fullName";
	public final static String CONTACT_FULLPINYINNAME = "fullPinYinName";
	public final static String CONTACT_GENDER = "gender";
	public final static String CONTACT_USERICON = "userIcon";
	public final static String CONTACT_USERICONBIG = "userIconBig";
	public final static String CONTACT_STATUS = "status";
	public final static String CONTACT_DEPT_ID = "deptID";
	public final static String CONTACT_DEPT_NAME = "deptName";
	public final static String CONTACT_TITLE = "title";
	public final static String CONTACT_SIGN = "sign";
	public final static String CONTACT_WORK_PHONE = "workPhone";
	public final static String CONTACT_PHONE = "phone";
	public final static String  CONTACT_EMAIL= "email";
	public final static String CONTACT_ADDRESS = "address";
    public final static String CONTACT_JOBLEVEL = "jobLevel";
    public final static String CONTACT_UNAVAILABLE = "unavailable";
	public final static String CONTACT_TOUSERID = "toUserID";
	public final static String CONTACT_UPDATETIME = "updateTime";
	public final static String CONTACT_ISDELETE = "isDelete";
	public final static String CONTACT_DELETETIME = "deleteTime";
	/**
	 * Uses snake_case text, unlike its camelCase neighbours, and queries must match the text
	 * exactly.
	 */
	public final static String CONTACT_PERSON_CODE_MDM = "person_code_mdm";
	public final static String CONTACT_ZX_ID = "zx_id";

	/*---------- 联系人搜索历史列 --------*/
	public final static String CONTACTSEARCHHISTORY_KEYWORD = "keyword";
	/**
	 * This group and the message search-history group use the same four column texts, and only the
	 * table name separates them.
	 */
	public final static String CONTACTSEARCHHISTORY_USERID = "userID";
	public final static String CONTACTSEARCHHISTORY_TIME = "time";
	public final static String CONTACTSEARCHHISTORY_COUNT = "count";
	
	/*---------- 消息搜索历史列 --------*/
	public final static String MESSAGESEARCHHISTORY_KEYWORD = "keyword";
	public final static String MESSAGESEARCHHISTORY_TIME = "time";
	public final static String MESSAGESEARCHHISTORY_USERID = "userID";
	public final static String MESSAGESEARCHHISTORY_COUNT = "count";
	
	/*---------- 通知消息分类型列 --------*/
	public final static String NOTIFICATIONTYPE_TYPEID = "typeID";
	public final static String NOTIFICATIONTYPE_TYPENAME = "typeName";

	/*---------- 部门的列--------*/
	public final static String DEPARTMENT_DEPTID = "deptID";
	public final static String DEPARTMENT_DEPTNAME = "deptName";
	public final static String DEPARTMENT_ISDELETE = "isDelete";
	public final static String DEPARTMENT_PARENTID = "parentID";

	/*---------- 发送Intent传值key --------*/
	public final static String INTENT_KEY_HELP = "help";
	public final static String INTENT_KEY_SIGN_URL = "signUrl";
	public final static String INTENT_KEY_ISGETSETTING = "isgetsetting";
	/**
	 * Holds the same text as INTENT_VALUE_2DEPTLIST, so the key and its value are identical
	 * strings.
	 */
	public final static String INTENT_KEY_2DEPTLIST = "detail2deptlist";
	
	/*---------- 发送Intent传值value --------*/
	public final static String INTENT_VALUE_2DEPTLIST = "detail2deptlist";
	public final static String INTENT_WEBVIEW_LOADURL = "webview_loadurl";
	
	/**
	 * 是否开启了手势解锁
	 */
	public final static String GESTURELOCK_ISCB = "gesturelock_iscb";
	
	/**
	 * 记录最后一次手势解锁时间
	 */
	public final static String GESTURELOCK_TIME = "gesturelock_time"; 
	/**
	 * 记录一次退出时手势解锁情况
	 */
	public final static String GESTURELOCK_ISQUIT = "gesturelock_isquit";
	/**
	 * 记录桌面排序手势解锁是否解锁
	 */
	public final static String GESTURELOCK_SORT = "gesturelock_sort";
	
	/*------- 待办消息intent存值 -----------*/
	public static final String INTENT_FLAG_TODO = "todo_intent_flag";
}
